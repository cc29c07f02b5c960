/*
 * Groups the sub-edits of one diagram operation into a CompoundEdit. It also records which view
 * elements were targeted, added, removed, reshaped or had their contents changed. When the
 * compound ends and at each redo, fireEvents reports these lists to the VersionedDiagram as they
 * happened. At undo, added and removed are swapped. Undo and redo run under the diagram's write
 * lock. All constructors chain to the five-argument one, which picks the lists to fill from the
 * event type.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Rectangle;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * 
 * UNDO関連のパラメータをカプセル化しているオブジェクトです。
 * 
 */
public class PDiagramEdit extends CompoundEdit
{
	private static final long serialVersionUID = 5926061280650785777L;
	
	/**
	 * In the five-argument constructor, the event type decides which element list is set from the
	 * target lists. OTHER sets none.
	 */
	public final static int ELEMENT_ADDITION = 0;
	public final static int ELEMENT_REMOVE = 1;
	public final static int ELEMENT_RESHAPE = 2;
	public final static int ELEMENT_CONTENTS_CHANGE = 3;
	public final static int OTHER = 4;

	private VersionedDiagram diagram;
	
	private int eventType;
	private String presentationName;
	
	private ViewElementList undoTargets;
	private ViewElementList redoTargets;
	
	/**
	 * 追加・削除された要素
	 */
	private ViewElementList addedElements;
	private ViewElementList removedElements;
	
	private ViewElementList reshapedElements;
	private ViewElementList contentsChangedElements;

	private Rectangle validateArea;
	
	public PDiagramEdit(VersionedDiagram d, int type, String name) {
		this(d, type, name, (ViewElementList)null, (ViewElementList)null);
	}
	
	public PDiagramEdit(VersionedDiagram d, int type, String name,
	        ViewElement undoTarget, ViewElement redoTarget) {
		this(d, type, name,
		        undoTarget == null ? null : new ViewElementList(),
		        redoTarget == null ? null : new ViewElementList());
		// For ELEMENT_ADDITION and ELEMENT_CONTENTS_CHANGE, addedElements or
		// contentsChangedElements is the very same list object as these targets. These adds
		// therefore reach it directly.
		if (undoTarget != null) undoTargets.add(undoTarget);
		if (redoTarget != null) redoTargets.add(redoTarget);
		// The removed or reshaped list was copied before the target was added, so it gets it too.
		if (removedElements != null) removedElements.add(undoTarget);
		if (reshapedElements != null) reshapedElements.add(undoTarget);
	}
	
	public PDiagramEdit(VersionedDiagram d, int type, String name, ViewElement target) {
		this(d, type, name, target == null ? null : new ViewElementList());
		// Through the list constructor below, undoTargets is null only for ELEMENT_ADDITION, so
		// the target then goes to redoTargets. For the other types except removal, undo and redo
		// share one list, so one add covers both.
		if (undoTargets != null) {
			undoTargets.add(target);
		} else if (redoTargets != null) {
			redoTargets.add(target);
		}
		// The removed or reshaped list was copied before the target was added, so it gets it too.
		if (removedElements != null) removedElements.add(target);
		if (reshapedElements != null) reshapedElements.add(target);
	}
	
	public PDiagramEdit(VersionedDiagram d, int type, String name,
	        ViewElementList targets) {
		// An addition has nothing to restore on undo, and a removal has nothing to show on redo.
		// So one side is null, and otherwise both sides share the same list.
		this(d, type, name,
		        (type == ELEMENT_ADDITION) ? null : targets,
		        (type == ELEMENT_REMOVE) ? null : targets);
	}
	
	public PDiagramEdit(VersionedDiagram d, int type, String name,
	        ViewElementList undoTargets, ViewElementList redoTargets) {
		this.diagram = d;
		this.eventType = type;
		this.presentationName = name;
		this.undoTargets = undoTargets;
		this.redoTargets = redoTargets;
		switch (eventType) {
		case ELEMENT_ADDITION:
			addedElements = redoTargets;
			break;
		case ELEMENT_REMOVE:
			// ELEMENT_REMOVE and ELEMENT_RESHAPE call shallowClone on undoTargets, so they need a
			// non-null undo list.
			removedElements = undoTargets.shallowClone();
			break;
		case ELEMENT_RESHAPE:
			reshapedElements = undoTargets.shallowClone();
			break;
		case ELEMENT_CONTENTS_CHANGE:
			contentsChangedElements = undoTargets;
			break;
		}
	}
	
	/**
	 * 編集内容とその領域を追加する。
	 * 
	 * @param anEdit
	 * @param bounds
	 */
	public void addEdit(UndoableEdit anEdit, Rectangle bounds){
		// The area replaces any earlier one rather than being merged with it.
		super.addEdit(anEdit);
		validateArea = bounds;
	}
	
	public ViewElementList getTargetElements() {
		// canRedo is true after an undo. Then the undo-side targets are returned, and otherwise
		// the redo-side ones.
		return canRedo() ? undoTargets : redoTargets; 
	}
	
	public void addValidateArea(Rectangle area) {
		validateArea = area;
	}
	
	/**
	 * 再描画対象領域の取得を行う。
	 * 
	 * @return validateArea
	 */
	public Rectangle getValidateArea(){
		// A copy is returned, so callers cannot change the stored rectangle.
		return validateArea == null ? null : new Rectangle(validateArea);
	}
	
	/**
	 * 追加された枝を登録する。
	 * 
	 * @param element
	 */
	public void addAddedElement(ViewElement element) {
		// Registration only counts before end(). After that, CompoundEdit reports it as not in
		// progress and the element is ignored. Duplicates are dropped by a non-recursive contains
		// check.
		if (isInProgress()) {
			if (addedElements == null)
				addedElements = new ViewElementList();
			if (!addedElements.contains(element, false))
				addedElements.add(element);
		}
	}
	/**
	 * 削除された枝を登録する。
	 * 
	 * @param element
	 */
	public void addRemovedElement(ViewElement element) {
		if (isInProgress()) {
			if (removedElements == null)
				removedElements = new ViewElementList();
			if (!removedElements.contains(element, false))
				removedElements.add(element);
		}
	}
	/**
	 * 大きさ変更された枝を登録する。
	 * 
	 * @param element
	 */
	public void addReshapedElement(ViewElement element) {
		if (isInProgress()) {
			if (reshapedElements == null)
				reshapedElements = new ViewElementList();
			if (!reshapedElements.contains(element, false))
				reshapedElements.add(element);
		}
	}
	
	public boolean containsInTarget(ViewElement element, boolean recursive) {
		return (undoTargets != null && undoTargets.contains(element, recursive)) ||
			   (redoTargets != null && redoTargets.contains(element, recursive));
	}
	
	public boolean containsInRemovedElements(ViewElement element) {
		if (removedElements == null) return false;
		// The check is recursive here, unlike the duplicate checks in the add methods.
		return removedElements.contains(element, true);
	}
	
	private void fireEvents(boolean undo) {
		if (addedElements != null) {
			// On undo, added elements are reported as removed and removed ones as added. Reshape
			// and contents events go out the same way in both directions.
			if (undo) diagram.fireElementsRemoved(addedElements);
			else diagram.fireElementsAdded(addedElements);
		}
		if (removedElements != null) {
			if (undo) diagram.fireElementsAdded(removedElements);
			else diagram.fireElementsRemoved(removedElements);
		}
		if (reshapedElements != null) {
			diagram.fireElementsReshaped(reshapedElements);
		}
		if (contentsChangedElements != null) {
			diagram.fireElementsContentsChanged(contentsChangedElements);
		}
	}
	
	public void redo() throws CannotRedoException {
		// The lock is held while the sub-edits run and events fire. The finally block releases it
		// even if super.redo throws.
		diagram.writeLock();
		try {
			super.redo();
			fireEvents(false);
		}
		finally {
			diagram.writeUnlock();
		}
	}

	public void undo() throws CannotUndoException {
		diagram.writeLock();
		try {
			super.undo();
			fireEvents(true);
		}
		finally {
			diagram.writeUnlock();
		}
	}
	
	/**
	 * Always significant, so an UndoManager treats each of these edits as its own undo step.
	 */
	public boolean isSignificant() {
		return true;
	}
	
	public String getPresentationName() {
		return presentationName;
	}
	
	public int getEventType() {
		return eventType;
	}
	
	public String getUndoPresentationName() {
		// The undo and redo names are the presentation name with an "UNDO " or "REDO " prefix.
		return "UNDO " + presentationName;
	}
	
	public String getRedoPresentationName() {
		return "REDO " + presentationName;
	}
	
	public void end() {
		// Closing the compound fires the forward events once. Later addXxxElement calls then have
		// no effect.
		super.end();
		fireEvents(false);
	}
	
}
