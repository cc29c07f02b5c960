/*
 * Models a terminate pseudostate drawn as an X, made of the two diagonals of its bounds, with its
 * initial size taken from the resource dimension "terminateSymbol". The factory applies the
 * diagram's colour and thickness tables under the same key. drawSymbol draws the diagonals from
 * (0,0), so it expects a Graphics already translated to the symbol. contains, drawHighlight and
 * drawOutline build the same diagonals in absolute bounds coordinates. The symbol refuses
 * transitions to final state symbols and otherwise defers to the superclass.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * Terminate symbol class.
 */
public class TerminateSymbol extends PseudostateSymbol {

    public static SymbolFactory getFactory(StateDiagram diagram) {
	return new SymbolFactory(diagram, new TerminateSymbol()){
		// Only symbols in a versioned diagram get the per-diagram colour and thickness.
		protected void initializeSymbol(PDiagramEdit edit) {
		    TerminateSymbol symbol = (TerminateSymbol)getSymbol();
		    VersionedDiagram diag = symbol.getVersionedDiagram();
		    if(diag != null) {
			symbol.setForegroundColorImpl(
					  diag.getForegroundColorTable()
					  .get("terminateSymbol"));
			symbol.setLineThicknessImpl(
					diag.getLineThicknessTable()
					.get("terminateSymbol"));
		    }
		}
	    };
    }

    private static Dimension getInitialSize() {
	Dimension size =
	    Resource.getInstance().getDimension("terminateSymbol");
	return size;
    }

    public static TerminateSymbol newInstance(StateDiagram diagram) {
	TerminateSymbol symbol = new TerminateSymbol();
	symbol.setContainer(diagram, null);
	return symbol;
    }

    private TerminateSymbol() {
	super(getInitialSize());
    }

    public String getElementKeyName() { return "terminateSymbol"; }

    public String getElementName() {
	return Resource.getInstance().getName(getElementKeyName());
    }

    protected synchronized void drawSymbol(final Graphics g,
					   DrawingOption option) {
	//Draw shape
	if(getForegroundColor() == null) {
	    // Without a colour of its own, the symbol uses the resource default for this type.
	    g.setColor(Resource.getInstance()
		       .getForegroundColor("terminateSymbol"));
	} else {
	    g.setColor(getForegroundColor());
	}
	int thickness = getLineThickness();
	Rectangle bounds = getBounds();
	// Corners are symbol-local, so (0,0) is the top-left of the bounds.
	Point p1 = new Point(0, 0);
	Point p2 = new Point(bounds.width, bounds.height);
	Point p3 = new Point(bounds.width, 0);
	Point p4 = new Point(0, bounds.height);
	GraphicsSupport.drawLine(g, p1, p2, thickness);
	GraphicsSupport.drawLine(g, p3, p4, thickness);
    }

    public boolean acceptsTransitionTarget(final StateVertexSymbol target) {
	// A final state symbol is never accepted as a target. Other targets follow the superclass
	// rule.
	if(target instanceof FinalStateSymbol) {
	    return false;
	}
	return super.acceptsTransitionTarget(target);
    }

    protected Point getTextOffset() {
	Dimension size = getSize();
	// Places the name to the right: width 10 gives x 15.
	return new Point((int)(size.width * 1.5), 2);
    }

    protected Point getMaxTextOffset() {
	Dimension dim = Resource.getInstance()
	    .getDimension("terminateSymbolName.maxDistance");
	return new Point(dim.width, dim.height);
    }

    public boolean contains(Point location, int eps) {
	// The hit tolerance is eps widened by the full line thickness, applied to each diagonal in
	// turn.
	int d = getLineThickness();
	Rectangle bounds = getBounds();
	Point p1 = bounds.getLocation();
	Point p2 = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
	Point p3 = new Point(bounds.x + bounds.width, bounds.y);
	Point p4 = new Point(bounds.x, bounds.y + bounds.height);
 	return GraphicsSupport.onLine(p1, p2, location, eps + d) ||
		GraphicsSupport.onLine(p3, p4, location, eps + d);
    }

    public Point getInterSection(Point inside, Point outside) {
	// Edges meet the symbol's rectangular bounds, not the X strokes.
	return GraphicsSupport
	    .getRectInterSection(getBounds(), inside, outside);
    }

    public void drawHighlight(Graphics g, int thickness) {
	Rectangle bounds = getBounds();
	Point p1 = bounds.getLocation();
	Point p2 = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
	Point p3 = new Point(bounds.x + bounds.width, bounds.y);
	Point p4 = new Point(bounds.x, bounds.y + bounds.height);
	GraphicsSupport.highlightLine(g, p1, p2, thickness);
	GraphicsSupport.highlightLine(g, p3, p4, thickness);
    }

    public void drawOutline(final Graphics g) {
        int thickness = getLineThickness();
	Rectangle bounds = getBounds();
	Point p1 = bounds.getLocation();
	Point p2 = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
	Point p3 = new Point(bounds.x + bounds.width, bounds.y);
	Point p4 = new Point(bounds.x, bounds.y + bounds.height);
	GraphicsSupport.drawLine(g, p1, p2, thickness);
	GraphicsSupport.drawLine(g, p3, p4, thickness);
    }

}
