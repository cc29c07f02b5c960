/*
 * Draws an exit point: a small circle crossed by an X, with a movable name label. The size is the
 * circle symbol size minus a margin from resources. Colors and thickness follow the same order as
 * other symbols: factory-applied diagram tables first, then resource defaults. The inner NamePlate
 * stores the label center as an offset from the symbol center, and painting, dragging, hit tests
 * and repaint bounds all use it. The X is computed twice, in drawSymbol and in drawOutline, from
 * the same corner-to-center construction, so the two must stay in step. Connections are clipped to
 * the circle. A connection may start only within a few pixels of its outline.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * 
 * 出口点を示すシンボル。
 *   
 * 
 *
 */
public class ExitPointSymbol extends PseudostatePointSymbol {
	/**
	 * Read once when the class loads, and subtracted from both dimensions in getInitialSize.
	 */
	private static final int MINI_SIZE =
		Resource.getInstance().getMargin("exitPointSymbol"); 

	/**
	 * 出口点を作成するためのファクトリを作成します。
	 * @param diagram このシンボルを含むステートダイアグラム。
	 * @return 出口点を作成するためのファクトリを返します。
	 */
	public static SymbolFactory getFactory(final StateDiagram diagram) {
		// initializeSymbol copies the diagram's "exitPointSymbol" color and thickness entries into
		// the prototype. It skips this when no versioned diagram is attached.
		return new SymbolFactory(diagram, new ExitPointSymbol()) {

			protected void initializeSymbol(PDiagramEdit edit) {
				ExitPointSymbol symbol = (ExitPointSymbol) getSymbol();
				VersionedDiagram diag = symbol.getVersionedDiagram();
				if (diag != null) {
					symbol.setForegroundColorImpl(
						diag.getForegroundColorTable().get(
							"exitPointSymbol"));
					symbol.setBackgroundColorImpl(
						diag.getBackgroundColorTable().get(
							"exitPointSymbol"));
					symbol.setLineThicknessImpl(
						diag.getLineThicknessTable().get(
							"exitPointSymbol"));
				}
			}
		};
	}

	/**
	 * For example, a 20x20 circle size and a margin of 6 give 14x14.
	 */
	private static Dimension getInitialSize() {
		Dimension size = getCircleSymbolSize();
		size.width -= MINI_SIZE;
		size.height -= MINI_SIZE;
		return size;
	}

	/**
	 * すべてのパラメータをデフォルトで初期化します。
	 * @param diagram 出口点が所属するステートダイアグラム。
	 * @return パラメータを初期化された新しいインスタンスを返します。
	 */
	public static ExitPointSymbol newInstance(StateDiagram diagram) {
		ExitPointSymbol symbol = new ExitPointSymbol();
		// Attaches the symbol to the diagram without applying the diagram's color or thickness
		// tables.
		symbol.setContainer(diagram, null);
		return symbol;
	}

	/**
	 * initString runs before getLocation, so the default location reflects the new text's size.
	 * The offset then moves by the difference between that default and the requested position.
	 */
	public void setNamePlateImpl(String text, Point position) {
		name_.initString(text);
		if (position != null) {
			Point defpos = name_.getLocation();
			name_.centerOffset.translate(
				position.x - defpos.x, position.y - defpos.y);
		}
	}

	/**
	 * 
	 * 出口点のコンストラクタ。
	 *
	 */
	private ExitPointSymbol() {
		super(getInitialSize());
	}

	public String getElementKeyName() {
		return "exitPointSymbol";
	}

	public String getElementName() {
		return Resource.getInstance().getName(getElementKeyName());
	}

	/**
	 * A null color falls back to the resource default for the exit point key.
	 */
	protected synchronized void drawSymbol(
		Graphics g,
		DrawingOption option) {
		Dimension size = getSize();
		if (getBackgroundColor() == null) {
			g.setColor(Resource.getInstance().getBackground("exitPointSymbol"));
		} else {
			g.setColor(getBackgroundColor());
		}
		g.fillOval(0, 0, size.width, size.height);
		if (getForegroundColor() == null) {
			g.setColor(
				Resource.getInstance().getForegroundColor("exitPointSymbol"));
		} else {
			g.setColor(getForegroundColor());
		}
		g.drawOval(0, 0, size.width, size.height);

		// The cross is built in coordinates relative to the symbol by subtracting the bounds
		// origin from the center. Each bounds corner is then clipped toward the center by the
		// oval, and opposite clipped points are joined. For a 14x14 symbol, the center is (7,7),
		// and each ray to a corner meets the circle at roughly 7/√2 from the center along the
		// diagonal.
		Rectangle bounds = getBounds();
		Point center = getCenter();
		center.translate(-bounds.x, -bounds.y);
		Point upLeft = new Point(0, 0);
		Point downRight = new Point(bounds.width, bounds.height);
		Point upRight = new Point(bounds.width, 0);
		Point downLeft = new Point(0, bounds.height);
		Point upLeftIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				upLeft);
		Point downRightIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				downRight);
		Point upRightIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				upRight);
		Point downLeftIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				downLeft);

		// Both strokes of the X use the symbol's configured line thickness.
		int thickness = getLineThickness();
		GraphicsSupport.drawLine(g, upLeftIn, downRightIn, thickness);
		GraphicsSupport.drawLine(g, upRightIn, downLeftIn, thickness);

		// The label is painted after the cross so it stays on top.
		name_.paint(g);
	}

	/**
	 * For example, a width of 14 yields (21,2).
	 */
	protected Point getTextOffset() {
		Dimension size = getSize();
		return new Point((int) (size.width * 1.5), 2);
	}

	protected Point getMaxTextOffset() {
		Dimension dim =
			Resource.getInstance().getDimension("exitPointSymbolName.maxDistance");
		return new Point(dim.width, dim.height);
	}

	/**
	 * Final states are refused as targets. Every other target is left to the superclass.
	 */
	public boolean acceptsTransitionTarget(StateVertexSymbol target) {
		return !(target instanceof FinalStateSymbol)
			&& super.acceptsTransitionTarget(target);
	}

	/**
	 * The center is used as the inside point and the caller's inside point is ignored. Every
	 * connecting line therefore ends where the ray from the center toward outside meets the
	 * circle.
	 */
	public Point getInterSection(Point inside, Point outside) {
		return GraphicsSupport.getOvalInterSection(
			getCenter(),
			getSize(),
			getCenter(),
			outside);
	}

	public void drawHighlight(Graphics g, int thickness) {
		GraphicsSupport.highlightOval(g, getBounds(), thickness);
	}

	/**
	 * Repeats the circle and cross in diagram coordinates. It uses the bounds corners directly
	 * instead of translating to the origin as drawSymbol does.
	 */
	public void drawOutline(Graphics g) {
		Point location = getLocation();
		Dimension size = getSize();
		g.drawOval(location.x, location.y, size.width - 1, size.height - 1);
		Point center = getCenter();
		Rectangle bounds = getBounds();
		Point upLeft = bounds.getLocation();
		Point downRight =
			new Point(bounds.x + bounds.width, bounds.y + bounds.height);
		Point upRight = new Point(bounds.x + bounds.width, bounds.y);
		Point downLeft = new Point(bounds.x, bounds.y + bounds.height);
		Point upLeftIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				upLeft);
		Point downRightIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				downRight);
		Point upRightIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				upRight);
		Point downLeftIn =
			GraphicsSupport.getOvalInterSection(
				center,
				getSize(),
				center,
				downLeft);

		int thickness = getLineThickness();
		GraphicsSupport.drawLine(g, upLeftIn, downRightIn, thickness);
		GraphicsSupport.drawLine(g, upRightIn, downLeftIn, thickness);
	}

	/**
	 * centerOffset is the label center minus the symbol center. The copy constructor duplicates
	 * the Point, so copies move independently.
	 */
	private class NamePlate extends DiagramPlate {
		final Point defaultCenterOffset_ =
			Resource.getInstance().getPoint("exitPointSymbolName.offset");
		private ExitPointSymbol symbol_;

		private Point centerOffset;

		private NamePlate(ExitPointSymbol symbol) {
			super(symbol, "exitPointSymbolName");
			symbol_ = symbol;
			initCenterOffset();
		}

		private NamePlate(ExitPointSymbol symbol, NamePlate name) {
			super(symbol, name);
			symbol_ = symbol;
			this.centerOffset = new Point(name.centerOffset);
		}

		/**
		 * Converts the offset to symbol-relative coordinates by centering the label on the symbol
		 * and then shifting it. For example, an offset x of 20 with widths 14 and 40 gives x = 7.
		 */
		public synchronized void paint(Graphics g) {
			if (!isEmpty()) {
				Point location = new Point(centerOffset);
				location.translate(
					(symbol_.getWidth() - getWidth()) / 2,
					(symbol_.getHeight() - getHeight()) / 2);
				paint(g, location);
			}
		}

		/**
		 * Returns the label's top-left corner in diagram coordinates.
		 */
		public synchronized Point getLocation() {
			Point location = symbol_.getCenter();
			location.translate(centerOffset.x, centerOffset.y);
			location.translate(-getWidth() / 2, -getHeight() / 2);
			return location;
		}

		/**
		 * Limits the label to maxDistance from the center. The left and top limits also subtract
		 * the label's width or height. For example, with center y 50, max height 20 and label
		 * height 12, y=0 becomes 18 and y=90 becomes 70.
		 */
		public Point adjustLocation(Point location) {
			Dimension maxDist =
				symbol_.getResource().getDimension(
					"exitPointSymbolName.maxDistance");
			Point center = symbol_.getCenter();
			int x =
				(location.x < center.x) ? Math.max(
					location.x,
					center.x - maxDist.width - getWidth()) : Math.min(
					location.x,
					center.x + maxDist.width);
			int y =
				(location.y < center.y) ? Math.max(
					location.y,
					center.y - maxDist.height - getHeight()) : Math.min(
					location.y,
					center.y + maxDist.height);
			return new Point(x, y);
		}

		/**
		 * When the text becomes empty, the offset returns to the default. Undo restores the
		 * previous Point, and redo resets it again.
		 */
		protected synchronized void stringModified(PDiagramEdit edit) {
			if (isEmpty()) {
				final Point savedOffset = centerOffset;
				initCenterOffset();
				AbstractUndoableEdit undo = new AbstractUndoableEdit() {

					private static final long serialVersionUID = 1L;

					public void undo() throws CannotUndoException {
						super.undo();
						centerOffset = savedOffset;
					}

					public void redo() throws CannotRedoException {
						super.redo();
						initCenterOffset();
					}
				};
				edit.addEdit(undo);
			}
		}

		/**
		 * Moves the offset in place and records no edit.
		 */
		protected synchronized void translate(int x, int y) {
			centerOffset.translate(x, y);
		}

		private synchronized void initCenterOffset() {
			centerOffset = new Point(defaultCenterOffset_);
		}
	}

	/**
	 * Assigned after the superclass constructor returns, which is why getValidateArea tests for
	 * null.
	 */
	protected NamePlate name_ = new NamePlate(this);

	public DiagramPlate getNamePlate() {
		return name_;
	}

	public String getName() {
		return name_.getString();
	}

	/**
	 * Returns without calling setString when compareTo reports the same text.
	 */
	public void setName(String name) {
		if (name_.compareTo(name) == 0) {
			return;
		}
		name_.setString(name);
	}

	public boolean isMainpartContains(Point location) {
		return isMainpartContains(location, 0);
	}
	
	/**
	 * 指定された点が、自身が持つ図形情報に含まれるかの判断情報を取得します。
	 * @param location validate を行う対象点
	 * @param eps validate 時の半径として使用するマージン値
	 * @return location が、自身の示す図形要素に含まれる場合 true を返します。
	 */
	public boolean isMainpartContains(Point location, int eps) {
		// For example, bounds (10,10,14,14) with eps 2 become (8,8,18,18). This test is
		// rectangular, so corners outside the circle also count.
		Rectangle extendBounds = getBounds();
		extendBounds.x -= eps;
		extendBounds.y -= eps;
		extendBounds.width += eps * 2;
		extendBounds.height += eps * 2;
		if (extendBounds.contains(location)) {
			return true;
		}
		return false;
	}

	/**
	 * 指定された位置が、名前の領域または本体の図形情報に含まれるかを判断します。
	 * @param location validate を行う対象点
	 * @param eps validate 時の半径として使用するマージン値
	 * @return location が自身の要素のいずれかに含まれている場合、 true を返します。
	 */
	public boolean contains(Point location, int eps) {
		// The grown label bounds are checked before the symbol itself.
		Rectangle nameBounds = name_.getBounds();
		nameBounds.grow(eps, eps);
		if (nameBounds.contains(location)) {
			return true;
		}
		return isMainpartContains(location, eps);
	}

	/**
	 * The label is added to the repaint area only when it has text.
	 */
	public Rectangle getValidateArea() {
		Rectangle bounds = super.getValidateArea();
		if (name_ != null && !name_.isEmpty()) {
			bounds.add(name_.getBounds());
		}
		return bounds;
	}

	public ViewElement getOwnerElement() {
		return this;
	}
	
	public boolean onSymbolBorderForMakeRelationship(Point targetLocation)
	{
		// The center uses integer halves of the bounds. For example, bounds (10,10,15,15) give a
		// center of (17,17).
		Rectangle bounds = this.getBounds();
		Point center = new Point(
			bounds.x + bounds.width / 2,
			bounds.y + bounds.height / 2);
		Dimension size = bounds.getSize();
		// 輪郭線から 4 ピクセル以内を輪郭線上とみなす
		if(GraphicsSupport.onOval(center,size, targetLocation, 4))
		{
			return true;
		}
		
		return false;
	}

}
