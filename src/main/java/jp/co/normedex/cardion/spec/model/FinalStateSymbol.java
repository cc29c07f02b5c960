/*
 * Draws a final state: a full circle-sized ring drawn with the configured line thickness, around a
 * filled inner disk inset by 4 pixels, with an optional name. Instances come from the factory,
 * which applies the diagram's color and thickness tables, or from newInstance. Clicks are tested
 * against the oval itself, grown by the tolerance. Transitions are clipped to the oval. A
 * relationship may start only near its outline. An initial state is refused as a transition
 * source.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

public class FinalStateSymbol extends PseudostateSymbol {

	/**
	 * ステートダイアグラムに FinalStateSymbol を含める場合のファクトリメソッド
	 * @param diagram このシンボルを含むダイアグラムのオブジェクト
	 * @return diagram 上にこれを表示するために必要なファクトリ情報を示す SymbolFactory を返します。
	 */
	public static SymbolFactory getFactory(final StateDiagram diagram) {
		// initializeSymbol copies the diagram's "finalStateSymbol" entries into the prototype only
		// when a versioned diagram is attached.
		return new SymbolFactory(diagram, new FinalStateSymbol()) {

			protected void initializeSymbol(PDiagramEdit edit) {
				
				FinalStateSymbol symbol =
					(FinalStateSymbol) getSymbol();
				VersionedDiagram diag = symbol.getVersionedDiagram();
				if (diag != null) {
					symbol.setBackgroundColorImpl(
						diag.getBackgroundColorTable().get(
							"finalStateSymbol"));
					symbol.setForegroundColorImpl(
						diag.getForegroundColorTable().get(
							"finalStateSymbol"));
					symbol.setLineThicknessImpl(
						diag.getLineThicknessTable().get(
							"finalStateSymbol"));
				}
			}
		};
	}

	public static FinalStateSymbol newInstance(StateDiagram diagram) {
		FinalStateSymbol symbol = new FinalStateSymbol();
		symbol.setContainer(diagram, null);
		return symbol;
	}

	/**
	 * 
	 * コンストラクタ。
	 *
	 */
	private FinalStateSymbol() {
		// Uses the full circle size with no margin, unlike entry and exit points.
		super(getCircleSymbolSize());
	}

	public String getElementKeyName() {
		return "finalStateSymbol";
	}

	public String getElementName() {
		return Resource.getInstance().getName(getElementKeyName());
	}

	protected synchronized void drawSymbol(Graphics g, DrawingOption option) {
		Dimension size = getSize();
		Resource resource = Resource.getInstance();
		Color color;
		if (getForegroundColor() == null) {
			color = resource.getForegroundColor("finalStateSymbol");
		} else {
			color = getForegroundColor();
		}
		g.setColor(color);

		// The wide stroke is set only when the context is a Graphics2D. It is restored right after
		// the outline, so the inner disk and the name are drawn with the caller's stroke.
		Stroke oldStroke = null;
		if (g instanceof Graphics2D) {
			oldStroke = ((Graphics2D) g).getStroke();
			BasicStroke bstroke =
				new BasicStroke(getLineThickness(), BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER);
			((Graphics2D) g).setStroke(bstroke);
		}

		Color bgcolor;
		if (getBackgroundColor() == null) {
			bgcolor = resource.getBackground("finalStateSymbol");
		} else {
			bgcolor = getBackgroundColor();
		}

		g.setColor(bgcolor);
		g.fillOval(0, 0, size.width - 1, size.height - 1);
		g.setColor(color);
		g.drawOval(0, 0, size.width - 1, size.height - 1);
		if (oldStroke != null && g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(oldStroke);
		}
		// For example, a 20x20 size gives an outline spanning 0..19 and an inner disk at (4,4)
		// sized 11x11, spanning 4..15. That leaves an even 4-pixel gap on every side.
		g.fillOval(4, 4, size.width - 9, size.height - 9);

		drawName(g);
	}

	protected Point getTextOffset() {
		Dimension size = getSize();
		return new Point((int) (size.width * 1.5), 2);
	}

	protected Point getMaxTextOffset() {
		Dimension dim =
			Resource.getInstance().getDimension("finalStateSymbolName.maxDistance");
		return new Point(dim.width, dim.height);
	}

	/**
	 * Initial states are refused as sources. Every other source is left to the superclass.
	 */
	public boolean acceptsTransitionSource(StateVertexSymbol source) {
		return !(source instanceof InitialStateSymbol)
			&& super.acceptsTransitionSource(source);
	}

	/**
	 * The oval keeps its center and grows by eps on each side. For example, 20x20 with eps 3 is
	 * tested as a 26x26 oval.
	 */
	public boolean contains(Point location, int eps) {
		Dimension size = getSize();
		size.width += eps * 2;
		size.height += eps * 2;
		return GraphicsSupport.containsInOval(getCenter(), size, location);
	}

	/**
	 * The caller's inside point is passed through, so the clip follows the line from that point
	 * toward outside.
	 */
	public Point getInterSection(Point inside, Point outside) {
		return GraphicsSupport.getOvalInterSection(
			getCenter(),
			getSize(),
			inside,
			outside);
	}

	public void drawHighlight(Graphics g, int thickness) {
		GraphicsSupport.highlightOval(g, getBounds(), thickness);
	}

	public void drawOutline(Graphics g) {
		Point location = getLocation();
		Dimension size = getSize();
		g.drawOval(location.x, location.y, size.width - 1, size.height - 1);
	}

	/**
	 * 指定された位置が、他のオブジェクトとの関連付けに適する場所であるかどうかを判定します
	 * 適する場合 true を返します。関連付けに適する場所は、輪郭線上の点です
	 * @param targetLocation 他のオブジェクトとの関連付けを試みる位置
	 * @return 関連付けに適する位置の場合 true を返します。
	 */
	public boolean onSymbolBorderForMakeRelationship(Point targetLocation)
	{
		// The center is taken from the bounds with integer halves. The tolerance is passed to
		// onOval as 4 pixels.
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
