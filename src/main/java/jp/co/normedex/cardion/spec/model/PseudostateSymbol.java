/*
 * Common base for pseudostate symbols drawn as a circle with a name label. The circle's minimum
 * size comes from the notation font. The label is the inner NamePlate, which keeps its position as
 * an offset from the symbol's center, so moving the symbol carries the label along. NamePlate
 * wraps its text to the resource's maximum text area, draws only the lines that fit and ends the
 * last drawn line with an ellipsis. Cloning builds a new NamePlate bound to the copy, and
 * replaceReferences rebinds the label to a replacement symbol found in the table.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * 擬似状態のための親シンボル。
 * 丸出力と名称設定面を持つ。
 */
public abstract class PseudostateSymbol extends StateVertexSymbol
	implements DiagramTextOwner
{
	public Dimension getMinimumSize() { return getCircleSymbolSize(); }

	protected static final int INSET = 2;

	/**
	 * Takes the larger of the width of "H*" and the font height as the side of a square, then uses
	 * the diameter of the circle around it plus INSET on each side. Example: side 10 gives
	 * round(sqrt(200)) = 14, plus 4 = 18.
	 */
	protected static Dimension getCircleSymbolSize() {
		Font font = getNotationFont();
		double w = FontUtility.getWidth(font, "H*");;
		double h = FontUtility.getHeight(font);
		double keysize = Math.max(w, h);

		// 正方形に外接する円の大きさにする
		int p = (int)Math.round(Math.sqrt(keysize * keysize * 2.0)) + (2 * INSET);
		return new Dimension(p, p);
	}

	public static Font getNotationFont() {
		return Resource.getInstance().getFont("pseudostateSymbol");
	}

	PseudostateSymbol(Dimension size) { super(size); }

	/* 丸出力 --------------------------------------- */

	public void drawOutline(Graphics g) {
		Rectangle bounds = getBounds();
		// drawOval covers width+1 by height+1 pixels, so one is subtracted to stay inside the
		// bounds.
		g.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	protected abstract Point getTextOffset();
	protected abstract Point getMaxTextOffset();

	/* 名称設定面 ----------------------------------- */

	static protected class NamePlate extends DiagramPlate {

		protected PseudostateSymbol symbol_;
		/**
		 * Offset of the label's center from the symbol's center, not its top-left corner.
		 */
		private Point centerOffset_;
		protected boolean multiLine_;
		private static final String ABBREVIATED_SIGN = "...";

		protected NamePlate(PseudostateSymbol symbol, String key) {
			super(symbol, key);
			symbol_ = symbol;
			multiLine_ = true;
			// 状態記号設定エリアの中心へ
			initCenterOffset();
		}
		protected NamePlate(PseudostateSymbol symbol, NamePlate text) {
			super(symbol, text);
			symbol_ = symbol;
			multiLine_ = true;
			// A new Point keeps the copy from sharing the original's offset.
			centerOffset_ = new Point(text.centerOffset_);
		}
		/**
		 * This constructor leaves centerOffset_ unset, so setLocation has to run before
		 * getLocation or translate.
		 */
		protected NamePlate(PseudostateSymbol symbol, String key, String text) {
			super(symbol, key, text);
			symbol_ = symbol;
			multiLine_ = true;
		}
		public void setMultiLine(boolean flag) { multiLine_ = flag; }
		public boolean isMultiLine() { return multiLine_; }
		protected void stringModified(PDiagramEdit edit) { }
		protected Dimension getMaxSize() { return symbol_.getTextMaxSize(); }
		protected Dimension getPreferredSize() {
			return super.getPreferredSize();
		}

		public boolean contains(Point loc) {
			Point basepos = getLocation();
			Dimension size = getVisibleSize();
			Rectangle area = new Rectangle(basepos, size);
			return area.contains(loc);
		}

		public synchronized void paint(Graphics baseg, Point location)
		{
			try {
				Graphics g = baseg.create();
				// A margin of 3 on each side makes maxWidth below the text area width minus 6.
				setMarginWidth(3);
				updateSize();

				g.setColor(owner.getResource().getForegroundColor(getKey()));
				g.setFont(getFont());

				// 最大領域に収まる行数だけ描画する
				FontMetrics metrics = g.getFontMetrics();
				Dimension maxSize = getMaxSize();
				int maxWidth = maxSize.width - getMarginWidth() * 2;
				int maxHeight = maxSize.height;
				// Line height is measured on a sample with an ascender, a descender and a wide
				// glyph, rounded to the nearest pixel.
				int lineHeight = (int)(metrics.getStringBounds("lgあ", g).getHeight() + 0.5);
				int maxNumberOfLines = maxHeight / lineHeight;
				// At least one line is drawn even when the area is shorter than a line.
				if (maxNumberOfLines == 0) { maxNumberOfLines = 1; }
				ArrayList<String> lines = divideStringToLines(g);
				int maxLines = Math.min(lines.size(), maxNumberOfLines);
				int y = location.y;
				for (int i = 0; i < maxLines; i++) {
					String lstring = lines.get(i);
					// Example: with 5 wrapped lines and room for 3, only 3 are drawn. The third
					// gets "..." appended, and one character before the sign is removed at a time
					// until the line fits maxWidth.
					if (i + 1 == maxLines && maxNumberOfLines < lines.size()) {
						// はみ出た分の文字数を略記する
						lstring += ABBREVIATED_SIGN;
						while (maxWidth < metrics.stringWidth(lstring)) {
							// 略記記号と 1 文字を削って略記記号を付け直す
							lstring = lstring.substring(0, lstring.length() - ABBREVIATED_SIGN.length() - 1) + ABBREVIATED_SIGN;
						}
					}
					GraphicsSupport.drawStrings(g, lstring, location.x, y, isAddUnderline());
					y += lineHeight;
				}
				// Drawing uses a copy, so color and font changes do not reach baseg. Any exception
				// is printed and the painting stops.
				g.dispose();
			} catch (Exception de) {
				de.printStackTrace();
			}
		}

		/**
		 * The visible size is the maximum text area, not the measured text, so contains hits
		 * anywhere in that area.
		 */
		public Dimension getVisibleSize() {
			Dimension maxSize = getMaxSize();
			return maxSize;
		}

		public ArrayList<String> divideStringToLines(Graphics g) {
			Dimension maxSize = getMaxSize();
			int maxWidth = maxSize.width - getMarginWidth() * 2;
			String leftText = getString();
			return GraphicsSupport.divideWrappedString(g, leftText, maxWidth);
		}

		public int getDividedStringHeight() {
			// 暫定で固定値 10 を返す
			int height = 10;
			return height;
		}

		/**
		 * Uses the same line height as paint, times the number of wrapped lines, without limiting
		 * to the lines that fit.
		 */
		public int getDividedStringHeight(Graphics g) {
			FontMetrics metrics = g.getFontMetrics();
			int lineHeight = (int)(metrics.getStringBounds("lgあ", g).getHeight() + 0.5);
			ArrayList<String> lines = divideStringToLines(g);
			return lineHeight * lines.size();
		}

		public NamePlate clone() {
			try {
				// シンボルと複数行設定を引き継いだ複製を作る
				NamePlate cdata = (NamePlate)super.clone();
				cdata.symbol_ = symbol_;
				cdata.multiLine_ = multiLine_;
				cdata.centerOffset_ = (centerOffset_ == null) ? null : new Point(centerOffset_);
				return cdata;
			} catch (CloneNotSupportedException e) { return null; }
		}

		/**
		 * Converts a top-left position to a center offset and modifies the given Point in place.
		 * Example: symbol center (100,100), location (110,90) and a 20 by 10 label give offset
		 * (20,-5).
		 */
		public void setLocation(Point location) {
			Point basepnt = symbol_.getCenter();
			location.translate(-basepnt.x, -basepnt.y);
			location.translate(getWidth() / 2, getHeight() / 2);
			centerOffset_ = new Point(location);
		}
		public synchronized Point getLocation() {
			Point location = symbol_.getCenter();
			location.translate(centerOffset_.x, centerOffset_.y);
			location.translate(-getWidth() / 2, -getHeight() / 2);
			return location;
		}

		/**
		 * Clamps x to the range from center.x - maxOffset.x - width to center.x + maxOffset.x, and
		 * y likewise. Example: center x 100, maxOffset.x 30, width 20: x 40 becomes 50 and x 140
		 * becomes 130.
		 */
		public Point adjustLocation(Point location)
		{
			// 中心からの最大オフセットの範囲内に収める
			Point maxOffset = symbol_.getMaxTextOffset();
			Point center = symbol_.getCenter();
			int x = location.x < center.x ?
				Math.max(location.x, center.x - maxOffset.x - getWidth()) :
				Math.min(location.x, center.x + maxOffset.x);
			int y = location.y < center.y ?
				Math.max(location.y, center.y - maxOffset.y - getHeight()) :
				Math.min(location.y, center.y + maxOffset.y);
			return new Point(x, y);
		}

		protected synchronized void translate(int x, int y) {
			centerOffset_.translate(x, y);
		}

		/**
		 * 初期配置オフセットは最大オフセットの半分
		 * ※シンボル中心からのオフセットを centerOffset_ に記録
		 */
		private synchronized void initCenterOffset() {
			// Example: a maximum offset of (40,20) gives a starting offset of (20,10).
			centerOffset_ = symbol_.getMaxTextOffset();
			centerOffset_.x /= 2;
			centerOffset_.y /= 2;
		}

	}
	/**
	 * Every new symbol gets a plate here, and initNamePlate recreates it only when it is null.
	 */
	protected NamePlate nameComponent_ = new NamePlate(this, getElementKeyName());

	public Dimension getTextMaxSize() {
		return new Dimension(Resource.getInstance().getDimension("pseudostateSymbol.textArea"));
	}
	protected void drawName(Graphics g) {
		// The symbol bounds joined with the label bounds are invalidated, so both areas get
		// repainted.
		if (nameComponent_ != null) nameComponent_.paint(g, getTextOffset());
		Rectangle bounds = getBounds();
		if (nameComponent_ != null) bounds.add(nameComponent_.getBounds());
		getVersionedDiagram().invalidate(bounds);
	}
	public String getName() {
		if (nameComponent_ == null) return "";
		return nameComponent_.getString();
	}
	public void setName(String name) {
		// An equal name is skipped, so setString runs only for an actual change.
		if (nameComponent_.compareTo(name) == 0) return;

		nameComponent_.setString(name);
	}
	public void setNameImpl(String name) { nameComponent_.initString(name); }

	public DiagramPlate getNamePlate() { return nameComponent_; }
	public void initNamePlate(String name, Point location) {
		if (nameComponent_ == null)
			nameComponent_ = new NamePlate(this, getElementKeyName());
		nameComponent_.initString(name);
		if (location != null) nameComponent_.setLocation(location);
	}

	protected synchronized ViewElement clone(Hashtable referenceTable) {
		PseudostateSymbol clone = (PseudostateSymbol)super.clone(referenceTable);
		// The copy constructor binds the new plate to the clone and copies the offset.
		if (nameComponent_ != null) clone.nameComponent_ = new NamePlate(clone, nameComponent_);
		else clone.nameComponent_ = null;

		return clone;
	}
	protected void replaceReferences(Hashtable referenceTable) {
		super.replaceReferences(referenceTable);
		if (nameComponent_ != null) {
			// If the table maps the owning symbol to a replacement, the label follows that
			// replacement.
			Object newsymbol = referenceTable.get(nameComponent_.symbol_);
			if (newsymbol != null)
				nameComponent_.symbol_ = (PseudostateSymbol)newsymbol;
		}
	}
	public Resource getResource() { return Resource.getInstance(); }
	public ViewElement getOwnerElement() { return this; }

	/* その他 ---------------------------------- */
	/** 中心から地点 pos の方向へ伸ばした単位長の線分 */
	public Line2D.Double getNormal(Point pos) {
		// When pos equals the center, len is zero and the end coordinates come out as NaN.
		Point center = getCenter();
		double dx = pos.x - center.x;
		double dy = pos.y - center.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		return new Line2D.Double(
			center.x, center.y,
			center.x + dx / len, center.y + dy / len);
	}

}
