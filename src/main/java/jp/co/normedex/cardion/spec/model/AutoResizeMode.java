/*
 * Keeps a symbol's auto-resize flag and applies it. In auto mode the symbol is held at its
 * preferred size; otherwise it is only grown to its minimum size. setMode records the switch as
 * its own undoable diagram edit, while symbolReshaped and symbolContentsChanged add their work to
 * an edit the caller supplies.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AutoResizeMode {
  
  private boolean autoResize;
  
  private SymbolElement symbol;
  
  public AutoResizeMode(SymbolElement symbol, boolean initialMode) {
    this.symbol = symbol;
    this.autoResize = initialMode;
  }
  
  public boolean getMode() {
    return autoResize;
  }
  
  public void setMode(boolean newMode) {
    if (newMode == autoResize) {
      return;
    }
    
    // The write lock is held while the edit is built and published, and the finally block releases
    // it even if a step throws.
    VersionedDiagram diagram = symbol.getVersionedDiagram();
    diagram.writeLock();
    
    try {
      String name = diagram.getResource()
                      .getName("autoResizeMode", symbol.getElementName());
      PDiagramEdit edit = new PDiagramEdit(diagram, 3,
                                name, symbol);
      autoResize = newMode;
      
      // Undo and redo just flip the flag, which is enough because each one runs only from the
      // state the other left.
      AbstractUndoableEdit undo = new AbstractUndoableEdit() {
        public void undo() throws CannotUndoException {
          super.undo();
          autoResize = !autoResize;
        }
        public void redo() throws CannotRedoException {
          super.redo();
          autoResize = !autoResize;
        }
      };
      edit.addEdit(undo);
      
      // Turning auto mode on resizes the symbol at once, inside the same edit, so a single undo
      // reverts both.
      if (autoResize) {
        symbol.setSize(symbol.getPreferredSize(), edit);
      }
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }
  
  public void symbolReshaped(PDiagramEdit edit) {
    // A reshape that leaves the symbol off its preferred size counts as a manual resize, so auto
    // mode is switched off within the caller's edit.
    if (    autoResize &&
        !symbol.getSize().equals(symbol.getPreferredSize())) {
      autoResize = false;
      AbstractUndoableEdit undo = new AbstractUndoableEdit() {
        public void undo() throws CannotUndoException {
          super.undo();
          autoResize = true;
        }
        public void redo() throws CannotRedoException {
          super.redo();
          autoResize = false;
        }
      };
      edit.addEdit(undo);
    }
  }

  public boolean symbolContentsChanged(PDiagramEdit edit) {
    Dimension size = symbol.getSize();

    if (autoResize) {
      Dimension preferredSize = symbol.getPreferredSize();
      if (! size.equals(preferredSize)) {
        symbol.setSize(preferredSize, edit);
        return true;
      }
    } else {
      Dimension minimumSize = symbol.getMinimumSize();
      
      // Each dimension grows on its own: a size of 40x20 with a minimum of 50x10 becomes 50x20.
      // The method returns true only when it set a size.
      if (minimumSize.width  > size.width ||
          minimumSize.height > size.height) {
        size.width  = Math.max(size.width , minimumSize.width );
        size.height = Math.max(size.height, minimumSize.height);
        symbol.setSize(size, edit);
        return true;
      }
    }
    return false;
  }
}
