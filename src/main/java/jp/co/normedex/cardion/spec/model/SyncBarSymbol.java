/*
 * Models a synchronization bar in a state diagram as a thick straight segment between two stored
 * endpoints, kept alongside the rectangular bounds inherited from the superclass. The bar is
 * vertical when its bounds are taller than wide and horizontal otherwise. Moving the bounds shifts
 * the endpoints, and dragging an endpoint rebuilds the bounds from both endpoints. Each change
 * made with a PDiagramEdit records matching undo steps. Drawing, hit testing, highlighting and
 * edge intersection all work on the nob positions, which are the endpoints shifted onto the bar's
 * centre line.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Hashtable;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * Sync bar symbol class.
 */
public class SyncBarSymbol extends PseudostateSymbol implements
	Resizable {

    public static final int SYNCBAR_WIDTH = 5;

    private static final int SYNCBAR_LENGTH = 50;

    /**
     * The bar's two endpoints in diagram coordinates. Element 0 is the top or left end when set up
     * from bounds. They are mutated in place, so getters hand out copies.
     */
    private Point[] locations = new Point[2];

    public static SymbolFactory getFactory(StateDiagram diagram) {
	SymbolFactory factory = new SymbolFactory(diagram, new SyncBarSymbol()){
		// Applies the diagram's per-type colour and line thickness, looked up under
		// "syncBarSymbol", only when the symbol belongs to a versioned diagram.
		protected void initializeSymbol(PDiagramEdit edit) {
		    SyncBarSymbol symbol = (SyncBarSymbol)getSymbol();
		    VersionedDiagram diag = symbol.getVersionedDiagram();
		    if(diag != null) {
			symbol.setForegroundColorImpl(
					  diag.getForegroundColorTable()
					  .get("syncBarSymbol"));
			symbol.setLineThicknessImpl(
					diag.getLineThicknessTable()
					.get("syncBarSymbol"));
		    }
		}
	    };
	return factory;
    }

    public static SyncBarSymbol newInstance(StateDiagram diagram) {
	SyncBarSymbol symbol = new SyncBarSymbol();
	symbol.setContainer(diagram, null);
	return symbol;
    }

    /**
     * Starts with the default 5x50 size, which is taller than wide, so initializeSymbol produces a
     * vertical bar.
     */
    private SyncBarSymbol() {
	super(getDefaultSize());
	initializeSymbol(null);
    }

    public void initializeSymbol(PDiagramEdit edit) {
	// Endpoints are derived only once, while either is still unset, so later calls keep any
	// endpoints already placed. For example, bounds (10,20,5,50) give (10,20) and (10,70).
	if(locations[0] == null ||
	   locations[1] == null) {
	    Rectangle bounds = getBounds();
	    if(bounds.width < bounds.height) {
		int x = bounds.x;
		locations[0] = new Point(x, bounds.y);
		locations[1] = new Point(x, bounds.y + bounds.height);
	    } else {
		int y = bounds.y;
		locations[0] = new Point(bounds.x, y);
		locations[1] = new Point(bounds.x + bounds.width, y);
	    }
	}
    }

    public String getElementKeyName() { return "syncBarSymbol"; }

    public String getElementName() {
	return Resource.getInstance().getName(getElementKeyName());
    }

    protected synchronized void drawSymbol(final Graphics g_in,
					   DrawingOption option) {
	if(getForegroundColor() == null) {
	    g_in.setColor(Resource.getInstance()
			  .getForegroundColor("syncBarSymbol"));
	} else {
	    g_in.setColor(getForegroundColor());
	}
	Point location = getLocation();
	// Works on a child Graphics, which takes the colour just set, so the translation below does
	// not leak into drawName. Shifting by minus the symbol location turns the absolute nob
	// coordinates into the symbol-local space this Graphics is expected to use.
	Graphics g = g_in.create();
	g.translate(-location.x, -location.y);
	Point[] nobs = getNobPositions();
	GraphicsSupport.drawLine(g, nobs[0], nobs[1], getLineThickness());
	g.dispose();
	drawName(g_in);
    }

    protected Point getTextOffset() {
	Dimension size = getSize();
	// Places the name to the right of the bar: width 5 gives x = (int) 7.5 = 7.
	return new Point((int)(size.width * 1.5), 2);
    }

    protected Point getMaxTextOffset() {
	Dimension dim = Resource.getInstance()
	    .getDimension("syncBarSymbolName.maxDistance");
	return new Point(dim.width, dim.height);
    }

    public void drawOutline(final Graphics g) {
	// Uses the nob positions as they are, without the translation drawSymbol applies, and always
	// at the fixed bar width rather than the configured thickness.
	Point[] nobs = getNobPositions();
	GraphicsSupport.drawLine(g,
		     nobs[0], nobs[1], SYNCBAR_WIDTH);
    }

    private static Dimension getDefaultSize() {
	return new Dimension(SYNCBAR_WIDTH, SYNCBAR_LENGTH);
    }

    public synchronized void setBounds(final Rectangle bounds) {
        setBounds(bounds, null);
    }

    public synchronized void setBounds(final Rectangle newBounds,
				       final PDiagramEdit edit) {
	Rectangle orgBounds = getBounds();
	// The superclass may adjust the requested rectangle, so the comparison uses the bounds it
	// actually applied.
	super.setBounds(newBounds, edit);
	Rectangle bounds = getBounds();
	// An unchanged size means a pure move: both endpoints follow by the same delta. A resize
	// leaves the endpoints where they are.
	if(orgBounds.getSize().equals(bounds.getSize())) {
	    int x = bounds.x - orgBounds.x;
	    int y = bounds.y - orgBounds.y;
	    translateLocation(0, x, y, edit);
	    translateLocation(1, x, y, edit);
	    if(edit != null) {
		notifyReshaped(edit);
	    }
	}
    }

    private void translateLocation(final int index,
		    final int x, final int y,
		    final PDiagramEdit edit) {
	// The undo step below reverses the same delta on whichever Point the field holds at undo time,
	// so undo and redo stay symmetric as long as moves are replayed in order.
	locations[index].translate(x, y);
	if(edit != null) {
	    AbstractUndoableEdit undo = new AbstractUndoableEdit() {
		public void undo() throws CannotUndoException {
		    super.undo();
		    locations[index].translate(-x, -y);
		}
		public void redo() throws CannotRedoException {
		    super.redo();
		    locations[index].translate(x, y);
		}
	    };
	    edit.addEdit(undo);
	}
    }

    public void translate(int x, int y) {
	// Moves both the bounds and the endpoints, but records no undo step.
	super.translate(x, y);
        locations[0].translate(x, y);
        locations[1].translate(x, y);
    }

    public Point getLocation1() { return new Point(locations[0]); }
    public Point getLocation2() { return new Point(locations[1]); }

    /**
     * Sets the endpoint directly, with no lock, undo record or bounds update.
     */
    public void setInitialLocation1(int x, int y) {
	locations[0].x = x;
	locations[0].y = y;
    }
    public void setInitialLocation2(int x, int y) {
	locations[1].x = x;
	locations[1].y = y;
    }
    public void setLocation1(int x, int y) { setLocation(0, x, y); }
    public void setLocation2(int x, int y) { setLocation(1, x, y); }

    private void setLocation(int index, int x, int y) {
	StateDiagram diagram = getStateDiagram();
	try {
	    // All changes happen under the diagram write lock, which the finally block always
	    // releases.
	    diagram.writeLock();
	    PDiagramEdit edit =
	     new PDiagramEdit(diagram, 2,
		 Resource.getInstance().getName("syncbarResze"), this);
	    // The endpoint moves by the delta from its current position so translateLocation can
	    // record a reversible step.
	    int dx = x - locations[index].x;
	    int dy = y - locations[index].y;
	    translateLocation(index, dx, dy, edit);
	    // New bounds are the box spanning both endpoints, widened by the bar width on the thin
	    // side. For example, endpoints (10,10) and (10,80) give width 0 and height 70, so the
	    // result is (10,10,5,70).
	    Rectangle newBounds = new Rectangle(locations[0]);
	    newBounds.add(locations[1]);
	    if(newBounds.width < newBounds.height) {
	        newBounds.width += SYNCBAR_WIDTH;
	    } else {
	        newBounds.height += SYNCBAR_WIDTH;
	    }
	    Point loc0 = newBounds.getLocation();
	    super.setBounds(newBounds, edit);
	    Point loc = getLocation();
	    // If the superclass moved the box, for example to keep it inside the container, both
	    // endpoints shift by that difference so they stay aligned with the bounds.
	    if(!loc0.equals(loc)) {
		dx = loc.x - loc0.x;
		dy = loc.y - loc0.y;
		translateLocation(0, dx, dy, edit);
		translateLocation(1, dx, dy, edit);
		notifyReshaped(edit);
	    }
	    diagram.update(edit);
	} finally {
	    diagram.writeUnlock();
	}
    }

    public Point[] getNobPositions() {
	Point p1 = new Point(locations[0]);
	Point p2 = new Point(locations[1]);
	int d = SYNCBAR_WIDTH / 2;
	// Endpoints lie on the bounds edge, so the mostly vertical case moves them right by 2 (5/2)
	// and the other case moves them down by 2. Equal spans, including a zero-length bar, count as
	// horizontal. For example, (10,10)-(10,60) gives nobs (12,10)-(12,60).
	if(Math.abs(p1.x - p2.x) < Math.abs(p1.y - p2.y)) {
	    p1.x += d;
	    p2.x += d;
	} else {
	    p1.y += d;
	    p2.y += d;
	}
	Point[] nobs = { p1, p2 };
	return nobs;
    }

    /**
     * Returns the maximum size of this symbol.
     */
    public Dimension getMaximumSize() {
	// Container bounds less one bar width in each direction.
	Rectangle bounds = getContainer().getBounds();
	return new Dimension(bounds.width - SYNCBAR_WIDTH,
			     bounds.height - SYNCBAR_WIDTH);
    }

    protected synchronized ViewElement clone(Hashtable referenceTable) {
	SyncBarSymbol clone = (SyncBarSymbol)super.clone(referenceTable);
	// Gives the clone its own endpoint Points, so moving one symbol never moves the other.
	clone.locations = new Point[2];
	clone.locations[0] = new Point(locations[0]);
	clone.locations[1] = new Point(locations[1]);
	return clone;
    }

    public boolean contains(Point location, int eps) {
	Point[] nobs = getNobPositions();
	int d = SYNCBAR_WIDTH / 2;
 	// The tolerance adds half the bar width, so clicks on the visible thickness hit.
 	return GraphicsSupport.onLine(nobs[0], nobs[1], location, eps + d);
    }

    public void drawHighlight(Graphics g, int thickness) {
	Point[] nobs = getNobPositions();
	int d = SYNCBAR_WIDTH / 2;
        GraphicsSupport.highlightLine(g,
		      nobs[0], nobs[1], d + thickness);
    }

    public Point getInterSection(Point inside, Point outside) {
	Point[] nobs = getNobPositions();
        // Only the inside point is used. It is projected perpendicularly onto the nob segment and
        // clamped to its ends.
        return getInterSection(nobs[0], nobs[1], inside);
    }

    private static Point getInterSection(Point p1, Point p2, Point loc) {
	// Axis-parallel segments take separate paths, which avoids a zero or infinite slope in the
	// general formula.
	if(p1.y == p2.y) {
	    return getInterSectionH(p1, p2, loc);
	} else if(p1.x == p2.x) {
	    return getInterSectionV(p1, p2, loc);
	}
	// standardize: p1.x < p2.x
	if(p1.x > p2.x) {
	    Point p = p2;
	    p2 = p1;
	    p1 = p;
	}
	// Lines: y = a1 * x + b1;
	//	  y = a2 * x + b2;
	double a1 = (double)(p2.y - p1.y) / (double)(p2.x - p1.x);
	double b1 = p2.y - a1 * p2.x;
	double a2 = - 1. / a1;
	double b2 = loc.y - a2 * loc.x;
	double x = (b2 - b1) / (a1 - a2);
	Point p = new Point((int)x, (int)(a1 * x + b1));
	if(p.x > p2.x) {
	    p = new Point(p2);
	} else if(p.x < p1.x) {
	    p = new Point(p1);
	}
	return p;
    }

    private static Point getInterSectionH(Point p1, Point p2, Point loc) {
	if(p1.x > p2.x) {
	    Point p = p2;
	    p2 = p1;
	    p1 = p;
	}
	// Keeps loc's x on the segment's y and clamps it to the x range. For example, (0,5)-(40,5)
	// with loc (60,20) gives (40,5).
	Point p = new Point(loc.x, p1.y);
	if(p.x > p2.x) {
	    p = new Point(p2);
	} else if(p.x < p1.x) {
	    p = new Point(p1);
	}
	return p;
    }

    private static Point getInterSectionV(Point p1, Point p2, Point loc) {
	// Swaps x and y of every point, reuses the horizontal case, then swaps the result back.
	Point p =
	    getInterSectionH(new Point(p1.y, p1.x), new Point(p2.y, p2.x),
			     new Point(loc.y, loc.x));
	return new Point(p.y, p.x);
    }

    public boolean acceptsTransitionTarget(final StateVertexSymbol target) {
        if(target == this) { //Loopback connection not allowed.
            return false;
	}
	return super.acceptsTransitionTarget(target);
    }

    public boolean acceptsTransitionSource(final StateVertexSymbol source) {
        if(source == this) { //Loopback connection not allowed.
            return false;
	}
	return super.acceptsTransitionSource(source);
    }

    public boolean onSymbolBorderForMakeRelationship(Point targetLocation) {
	Point[] nobs = getNobPositions();
        int thickness = getLineThickness();
	Rectangle bounds = getBounds();
	Rectangle resizenob = new Rectangle(bounds.x, bounds.y, 8, 8);
	Polygon spolygon = new Polygon();
	// Builds a polygon around the nob segment, widened horizontally by half the line thickness,
	// and tests it with a 2-pixel tolerance.
	spolygon.addPoint(nobs[0].x - thickness/2, nobs[0].y);
	spolygon.addPoint(nobs[0].x + thickness/2, nobs[0].y);
	spolygon.addPoint(nobs[1].x - thickness/2, nobs[1].y);
	spolygon.addPoint(nobs[1].x + thickness/2, nobs[1].y);
	if(GraphicsSupport
	   .onPolygon(spolygon, targetLocation, 2)) {
	    // the nob of resizing
	    resizenob.x = nobs[0].x - 4;
	    resizenob.y = nobs[0].y - 4;
	    if(resizenob.contains(targetLocation)) {
		return false;
	    }
	    resizenob.x = nobs[1].x - 4;
	    resizenob.y = nobs[1].y - 4;
	    if(resizenob.contains(targetLocation)) {
		return false;
	    }
	    resizenob.x = (nobs[0].x + nobs[1].x) / 2 - 4;
	    resizenob.y = (nobs[0].y + nobs[1].y) / 2 - 4;
	    if(resizenob.contains(targetLocation)) {
		return false;
	    }
	    return true;
	}
	return false;
    }

    public Line2D.Double getNormal(Point pos) {
	Rectangle bounds = getBounds();
	// Returns a one-unit line pointing outward from the bounds edge that pos lies on, checking
	// left, top, right, then bottom, so a corner counts as its left or top edge. Points on no edge
	// default to pointing left.
	if(bounds.x == pos.x)
	    return new Line2D.Double(pos.x, pos.y, pos.x - 1., pos.y);
	else if(bounds.y == pos.y)
	    return new Line2D.Double(pos.x, pos.y, pos.x, pos.y - 1.);
	else if(bounds.x + bounds.width == pos.x)
	    return new Line2D.Double(pos.x, pos.y, pos.x + 1., pos.y);
	else if(bounds.y + bounds.height == pos.y)
	    return new Line2D.Double(pos.x, pos.y, pos.x, pos.y + 1.);
	else 
	    return new Line2D.Double(pos.x, pos.y, pos.x - 1., pos.y);
    }

}
