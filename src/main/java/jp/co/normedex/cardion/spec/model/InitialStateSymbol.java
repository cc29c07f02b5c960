package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * Class definition about the diagram.
 *
 */
public class InitialStateSymbol extends PseudostateSymbol {

	/**
	 * Only foreground and line thickness are taken from the diagram, since the symbol is drawn
	 * filled in one colour.
	 */
	public static SymbolFactory getFactory(final StateDiagram diagram) {
		return new SymbolFactory(diagram, new InitialStateSymbol()) {

			@Override
			protected void initializeSymbol(PDiagramEdit edit) {
				InitialStateSymbol symbol = (InitialStateSymbol) getSymbol();
				VersionedDiagram diag = symbol.getVersionedDiagram();
				if (diag != null) {
					symbol.setForegroundColorImpl(diag.getForegroundColorTable().get("initialStateSymbol"));
					symbol.setLineThicknessImpl(diag.getLineThicknessTable().get("initialStateSymbol"));
				}
			}

		};
	}

	/**
	 * This object was decided dimension size.
	 */
	private static Dimension getInitialSize() {
		// Eight pixels smaller than the shared circle size, e.g. 20x20 becomes 12x12.
		Dimension size = getCircleSymbolSize();
		size.width -= 8;
		size.height -= 8;
		return size;
	}

	/**
	 * Factory method.
	 * Create new InitialStateSymbol.
	 * @param diagram Upper class of object included
	 * @return InitialstateSymbol
	 */
	public static InitialStateSymbol newInstance(StateDiagram diagram) {
		InitialStateSymbol symbol = new InitialStateSymbol();
		symbol.setContainer(diagram, null);
		return symbol;
	}

	/**
	 * This object was decided dimension size.
	 */
	private InitialStateSymbol() {
		super(getInitialSize());
	}

	@Override
	public String getElementKeyName() {
		return "initialStateSymbol";
	}

	@Override
	public String getElementName() {
		return Resource.getInstance().getName(getElementKeyName());
	}

	@Override
	synchronized protected void drawSymbol(Graphics g, DrawingOption option) {
		Dimension size = getSize();
		if (getForegroundColor() == null) {
			g.setColor(Resource.getInstance().getForegroundColor("initialStateSymbol"));
		} else {
			g.setColor(getForegroundColor());
		}
		// The full size is used here because there is no outline to keep inside the bounds.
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
		Dimension dim = Resource.getInstance().getDimension("initialStateSymbolName.maxDistance");
		return new Point(dim.width, dim.height);
	}

	/**
	 * A final state cannot be the target of a transition from the initial state.
	 */
	@Override
	public boolean acceptsTransitionTarget(StateVertexSymbol target) {
		// Rejects only final-state targets; every other target is decided by the superclass.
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
		return GraphicsSupport.getOvalInterSection(getCenter(), getSize(), inside, outside);
	}
	
	/*
	 * Draw that about decoration of highligth.
	 */
	@Override
	public void drawHighlight(Graphics g, int thickness) {
		GraphicsSupport.highlightOval(g, getBounds(), thickness);
	}

	/*
	 * Draw then going to tie in with other graphical and auxiliary line.
	 */
	@Override
	public void drawOutline(Graphics g) {
		Point point = getLocation();
		Dimension size = getSize();
		// The outline is drawn at the symbol's diagram location, unlike drawSymbol, which draws at
		// 0,0.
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
