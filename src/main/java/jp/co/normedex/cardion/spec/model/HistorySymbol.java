package jp.co.normedex.cardion.spec.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * Class definition for a state machine
 *
 * A history pseudostate represents a return
 * "pointer" to a composite state's substate marking the last state that was exited.
 */
public class HistorySymbol extends PseudostateSymbol {

	/**
	 * Type definition for history state with SHALLOW.
	 */
	public static final int SHALLOW = 0;

	/**
	 * Type definition for history state with DEEP.
	 */
	public static final int DEEP = 1;

	/**
	 * Represents a notation string of Deep history state symbol
	 */
	static final String NOTATION_DEEP_STRING = "H*";

	/**
	 * Represents a notation string of Shallow history state symbol
	 */
	static final String NOTATION_SHALLOW_STRING = "H";

	/*
	 * Cached notation metrics used when drawing the history symbol.
	 */
	private static int notationDeepStringWidth;
	private static int notationShallowStringWidth;

	private static int notationStringHeight;
	private static int notationStringAscent;
	private static int notationStringLeading;

	static {
		// Metrics are measured once when the class loads, so every draw reuses them. Height,
		// ascent and leading come from the deep string, so both notations share one baseline.
		Font font = getNotationFont();
		notationDeepStringWidth = FontUtility.getWidth(font, NOTATION_DEEP_STRING);
		notationShallowStringWidth = FontUtility.getWidth(font, NOTATION_SHALLOW_STRING);
		LineMetrics lm = font.getLineMetrics(NOTATION_DEEP_STRING, new FontRenderContext(font.getTransform(), true, true));
		notationStringAscent = Math.round(lm.getAscent());
		// Height is ascent plus descent, each rounded separately; leading is kept apart and only
		// used to nudge the baseline.
		notationStringHeight = notationStringAscent +  Math.round(lm.getDescent());
		if (lm.getLeading() == 0) {
			notationStringLeading = 0;
		} else {
			notationStringLeading = Math.round(lm.getLeading());
		}
	}

	/**
	 * New symbols take their background, foreground and line thickness from the diagram's tables
	 * under "historySymbol". Without a versioned diagram none of them is set.
	 */
	public static SymbolFactory getFactory(final StateDiagram diagram, final int type) {
		return new SymbolFactory(diagram, new HistorySymbol(type)) {
			@Override
			protected void initializeSymbol(PDiagramEdit edit) {
				HistorySymbol symbol = (HistorySymbol) getSymbol();
				VersionedDiagram diag = symbol.getVersionedDiagram();
				if (diag != null) {
					symbol.setBackgroundColorImpl(diag.getBackgroundColorTable().get("historySymbol"));
					symbol.setForegroundColorImpl(diag.getForegroundColorTable().get("historySymbol"));
					symbol.setLineThicknessImpl(diag.getLineThicknessTable().get("historySymbol"));
				}
			}
		};
	}

	/**
	 * Factory method.
	 * Create new HistorySymbol.
	 * @param diagram Upper class of object included
	 * @param type History type
	 * @return HistorySymbol
	 */
	public static HistorySymbol newInstance(StateDiagram diagram, int type) {
		HistorySymbol symbol = new HistorySymbol(type);
		symbol.setContainer(diagram, null);
		return symbol;
	}

	/**
	 * This object was decided dimension size.
	 * @param type History type
	 */
	private HistorySymbol(int type) {
		super(getCircleSymbolSize());
		this.type = type;
	}

	@Override
	public String getElementKeyName() {
		return "historySymbol";
	}

	@Override
	public String getElementName() {
		return Resource.getInstance().getName(getElementKeyName());
	}

	@Override
	synchronized protected void drawSymbol(Graphics g, DrawingOption option) {
		Dimension size = getSize();
		Resource resource = Resource.getInstance();

		if (getBackgroundColor() == null) {
			g.setColor(resource.getBackground("historySymbol"));
		} else {
			g.setColor(getBackgroundColor());
		}
		// Fill and outline both use width - 1 and height - 1, so the outline, which covers one
		// pixel more than its size, stays inside the symbol's bounds.
		g.fillOval(0, 0, size.width - 1, size.height - 1);

		Color color;
		if (getForegroundColor() == null) {
			color = resource.getForegroundColor("historySymbol");
		} else {
			color = getForegroundColor();
		}
		Stroke oldStroke = null;
		BasicStroke bstroke = null;
		// The stroke is changed only on a Graphics2D. The previous stroke is put back after each
		// use, so the caller's graphics state is left as found.
		if (g instanceof Graphics2D) {
			oldStroke = ((Graphics2D) g).getStroke();
			bstroke = new BasicStroke(getLineThickness(), BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER);
			((Graphics2D) g).setStroke(bstroke);
		}
		g.setColor(color);
		g.drawOval(0, 0, size.width - 1, size.height - 1);
		if (oldStroke != null && g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(oldStroke);
		}

		// History type string symbol
		g.setFont(getNotationFont());
		int width = 0;
		String str = null;
		switch (type) {
		case SHALLOW :
			width = notationShallowStringWidth;
			str = NOTATION_SHALLOW_STRING;
			break;
		case DEEP:
			width = notationDeepStringWidth;
			str = NOTATION_DEEP_STRING;
			break;
		}
		// Centres the letters. For a 20x20 symbol, a width of 8, height 14, ascent 11 and leading
		// 1: x = 6 and y = 3 + 11 + 1 = 15.
		int x = (size.width - width) / 2;
		int y = (size.height - notationStringHeight) / 2
					+ notationStringAscent + (notationStringLeading + 1) / 2;

		// The letters ignore the symbol's own foreground colour. They use the active-element
		// colour while simulation marks the symbol active, otherwise the resource default.
		color = simIsActive()
				? resource.getColor("activeElement")
				: resource.getForegroundColor("historySymbol");

		if (bstroke != null && g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(bstroke);
		}
		g.setColor(color);
		g.drawString(str, x, y);
		if (oldStroke != null && g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(oldStroke);
		}

		this.drawName(g);
	}

	@Override
	protected Point getTextOffset() {
		Dimension size = getSize();
		// The name sits one and a half symbol widths to the right and 2 pixels down, e.g. x = 30
		// for a width of 20.
		return new Point((int)(size.width * 1.5), 2);
	}

	@Override
	protected Point getMaxTextOffset() {
		Dimension dim = Resource.getInstance().getDimension("historySymbolName.maxDistance");
		return new Point(dim.width, dim.height);
	}

	private int type;

	/**
	 * Get the History type.
	 * @return History type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Set the History type.
	 * @param newType History type
	 */
	public synchronized void setType(final int newType) {
		// Setting the same type returns early, so no empty undo entry is recorded.
		if (type == newType) {
			return;
		}
		StateDiagram diagram = getStateDiagram();
		try {
			// The diagram stays write-locked while the type changes and the edit is posted. The
			// lock is released in finally even if the update throws.
			diagram.writeLock();
			PDiagramEdit edit = new PDiagramEdit(diagram, 3,
					Resource.getInstance().getName("historyTypeChange"), this);
			// The old value is captured before assignment so undo can restore it; redo reapplies
			// newType.
			final int oldType = type;
			type = newType;
			AbstractUndoableEdit undo = new AbstractUndoableEdit(){
				@Override
				public void undo() throws CannotUndoException {
					// super.undo() runs first, so it throws when the edit cannot be undone and
					// type stays unchanged.
					super.undo();
					type = oldType;
				}
				@Override
				public void redo() throws CannotRedoException {
					super.redo();
					type = newType;
				}
			};
			edit.addEdit(undo, getBounds());
			diagram.update(edit);
		} finally {
			diagram.writeUnlock();
		}
	}

	/**
	 * A transition from this symbol to itself is not accepted.
	 */
	@Override
	public boolean acceptsTransitionTarget(StateVertexSymbol target) {
		if (target == this) return false;
		return super.acceptsTransitionTarget(target);
	}

	/**
	 * A transition from itself to this symbol is not accepted.
	 */
	@Override
	public boolean acceptsTransitionSource(StateVertexSymbol source) {
		if (source == this) return false;
		return super.acceptsTransitionSource(source);
	}

	/*
	 * Tests the location against the oval enlarged by eps on each side.
	 */
	@Override
	public boolean contains(Point location, int eps) {
		Dimension size = getSize();
		// The oval grows by eps on every side. A 20x20 symbol with eps 3 is tested as 26x26 around
		// the same centre.
		size.width += eps * 2;
		size.height += eps * 2;
		return GraphicsSupport.containsInOval(getCenter(), size, location);
	}

	@Override
	public Point getInterSection(Point inside, Point outside) {
		// Connecting lines are clipped where they cross the oval's border.
		return GraphicsSupport.getOvalInterSection(getCenter(), getSize(), inside, outside);
	}

	@Override
	public void drawHighlight(Graphics g, int thickness) {
	}

	@Override
	public void drawOutline(Graphics g) {
		getLocation();
		getSize();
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
