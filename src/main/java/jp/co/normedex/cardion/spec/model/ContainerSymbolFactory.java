/*
 * Creates symbols that act as element containers. When one is initialised, it moves into the
 * symbol each diagram element that lies inside the symbol's content bounds and that the symbol
 * accepts, recording each move in the given edit.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

public class ContainerSymbolFactory extends SymbolFactory {

  public ContainerSymbolFactory(VersionedDiagram diagram, SymbolElement symbol) {
    super(diagram, symbol);
  }

  public Dimension getMinimumSize() {
    return getSymbol().getMinimumSize();
  }

  public void setSize(Dimension newSize) {
    getSymbol().setSize(newSize, null);
  }
    
  /**
   * The symbol must be an ElementContainer. Its content bounds are shifted by location, and the
   * enumerator returns true for each element so the whole diagram is scanned.
   */
  public ViewElementList getContainedElements(final Point location) {
    final ViewElementList elements = new ViewElementList();

    final SymbolElement symbol = getSymbol();
    final ElementContainer container = (ElementContainer) symbol;
    final Rectangle bounds = container.getContent().getContainerBounds();
    
    bounds.translate(location.x, location.y);
    
    VersionedDiagram.ElementEnumerator enumerator =
      new VersionedDiagram.ElementEnumerator() {
        public boolean nextElement(ViewElement element) {
          if (    container.accepts(element) &&
          element.isContainedIn(bounds)) {
            elements.add(element);
          }
          return true;
        }
      };
 
    symbol.getVersionedDiagram().enumerateElement(enumerator, false);

    return elements;
  }
  
  protected void initializeSymbol(PDiagramEdit edit) {
    SymbolElement symbol = getSymbol();
    ElementContainer container = (ElementContainer) symbol;

    
    // The (0,0) offset uses the content bounds just as the container reports them.
    ViewElementList elements = getContainedElements(new Point(0, 0));
    Enumeration e = elements.elements();
    while (e.hasMoreElements()) {
      container.getContent()
                    .changeElementContainer((ViewElement) e.nextElement(), edit);
    }
  }
}
