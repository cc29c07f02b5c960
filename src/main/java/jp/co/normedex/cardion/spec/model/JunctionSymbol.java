package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.co.normedex.cardion.spec.Resource;

/**
 * Class definition about the diagram.
 *
 */
public class JunctionSymbol extends PseudostateSymbol {

	/**
	 * Junction symbol size of width and height margin.
	 */
	private final static int MINI_SIZE = Resource.getInstance().getMargin("junctionSymbol");

	/**
	 * Only foreground and line thickness are taken from the diagram's "junctionSymbol" entries.
	 * Without a versioned diagram the defaults stay.
	 */
	public static SymbolFactory getFactory(final StateDiagram diagram) {
		return new SymbolFactory(diagram, new JunctionSymbol()) {
			@Override
			protected void initializeSymbol(PDiagramEdit edit) {
				JunctionSymbol symbol = (JunctionSymbol) getSymbol();
				VersionedDiagram diag = symbol.getVersionedDiagram();
				if (diag != null) {
					symbol.setForegroundColorImpl(diag.getForegroundColorTable().get("junctionSymbol"));
					symbol.setLineThicknessImpl(diag.getLineThicknessTable().get("junctionSymbol"));
				}
			}
		};
	}

	/**
	 * Return dimension size.
	 */
	private static Dimension getInitialSize() {
		Dimension size = getCircleSymbolSize();
		// Shrinks the shared circle by the configured margin on both axes, e.g. 20x20 with a
		// margin of 6 becomes 14x14.
		size.width -= MINI_SIZE;
		size.height -= MINI_SIZE;
		return size;
	}

	/**
	 * Factory method.
	 * Create new JunctionSymbol.
	 * @param diagram Upper class of object included
	 * @return JunctionSymbol
	 */
	public static JunctionSymbol newInstance(StateDiagram diagram) {
		JunctionSymbol symbol = new JunctionSymbol();
		symbol.setContainer(diagram, null);
		return symbol;
	}

	private JunctionSymbol() {
		super(getInitialSize());
	}

	@Override
	public String getElementKeyName() {
		return "junctionSymbol";
	}

	@Override
	public String getElementName() {
		return Resource.getInstance().getName(getElementKeyName());
	}

	/**
	 * Draw that begins this class.
	 */
	@Override
	synchronized protected void drawSymbol(Graphics g, DrawingOption option) {
		Dimension size = getSize();
		if (getForegroundColor() == null) {
			g.setColor(Resource.getInstance().getForegroundColor("junctionSymbol"));
		} else {
			g.setColor(getForegroundColor());
		}
		// Drawn as a solid dot at full size, with no separate outline.
		g.fillOval(0, 0, size.width, size.height);
		this.drawName(g);
	}

	@Override
	protected Point getTextOffset() {
		Dimension size = getSize();
		// Names are placed one and a half widths to the right and 2 pixels down.
		return new Point((int)(size.width * 1.5), 2);
	}

	@Override
	protected Point getMaxTextOffset() {
		Dimension dim = Resource.getInstance().getDimension("junctionSymbolName.maxDistance");
		return new Point(dim.width, dim.height);
	}
	

	/**
	 * A final state cannot be the target of a transition from a junction.
	 */
	@Override
	public boolean acceptsTransitionTarget(StateVertexSymbol target) {
		// A junction may not lead straight to a final state; other targets are left to the
		// superclass.
		if (target instanceof FinalStateSymbol) return false;
		return super.acceptsTransitionTarget(target);
	}

	/*
	 * The symbol is never hit by a location test.
	 */
	@Override
	public boolean contains(Point location, int eps) {
		Dimension size = getSize();
		size.width += eps * 2;
		size.height += eps * 2;
		return false;
	}

	@Override
	public Point getInterSection(Point inside, Point outside) {
		// The inside point is returned unchanged, so lines end at that point rather than at the
		// dot's border.
		return inside;
	}

	@Override
	public void drawHighlight(Graphics g, int thickness) {
	}

	/*
	 * Draw then going to tie in with other graphical and auxiliary line.
	 */
	@Override
	public void drawOutline(Graphics g) {
		Point point = getLocation();
		Dimension size = getSize();
		// The outline is drawn at the diagram location, one pixel inside the size.
		g.drawOval(point.x, point.y, size.width - 1, size.height - 1);
	}

	/*
	 * A relationship start point is never accepted on the border of this symbol.
	 */
	@Override
	public boolean onSymbolBorderForMakeRelationship(Point targetLocation) {
		Rectangle bounds = getBounds();
		new Rectangle(bounds.x, bounds.y, 4, 4);
		new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		bounds.getSize();
		return false;
	}

}
