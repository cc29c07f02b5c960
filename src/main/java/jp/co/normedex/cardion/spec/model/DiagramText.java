/*
 * Holds the text shown on a diagram element, measures it with the owner's resource font, paints
 * it, and records text edits so they can be undone. Each size query first runs updateSize, which
 * rebuilds preferredSize from the current draw string and margin. getWidth and getHeight then cap
 * that size at getMaxSize, which subclasses may narrow. setString takes the versioned diagram's
 * write lock, applies the text through setStringImpl and calls the stringModified hook. It then
 * registers an undo entry that restores the old text. The key picks the name, font and foreground
 * color from the owner's resource.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.gui.FontUtility;

/**
 *	Diagram要素のテキストモデル
 *
 */
public abstract class DiagramText {

	/**
	 *	省略記号
	 * 
	 */
	protected final static String ABBREVIATED_SIGN = "...";

	/**
	 * オーナー
	 */
	protected DiagramTextOwner owner;

	/**
	 * 文字列
	 */
	private String string;

	private String key;

	/**
	 * 優先サイズ
	 */
	protected Dimension preferredSize;

	protected boolean addUnderline;
	
	/**
	 * Extra width added to the measured string in getPreferredSize, or to the string height in
	 * getVerticallyPreferredSize; paint resets it to MARGIN_WIDTH before measuring.
	 */
	protected int marginWidth = MARGIN_WIDTH;

	public static final int MARGIN_WIDTH = 3;

	public static final int MARGIN_WIDTH_EMF = 7;

	/**
	 * コンストラクタ
	 * @param owner オーナー
	 */
	protected DiagramText(DiagramTextOwner owner, String key) {
		this(owner, key, "");
	}

	/**
	 * コンストラクタ
	 * @param owner オーナー
	 * @param initString 初期文字列
	 */
	protected DiagramText(DiagramTextOwner owner, String key, String initString) {
		this(owner, key, initString, false);
	}

	/**
	 * owner and key are assigned before setStringImpl, because it calls updateSize, which fetches
	 * the font through owner.getResource() and key.
	 */
	protected DiagramText(DiagramTextOwner owner, String key, String initString, boolean underline) {
		this.key = key;
		this.owner = owner;
		this.addUnderline = underline;
		setStringImpl(initString);
	}

	/**
	 * コンストラクタ
	 * @param owner オーナー
	 * @param text 元となるテキストモデル
	 */
	protected DiagramText(DiagramTextOwner owner, DiagramText text) {
		this(owner, text, false);
	}

	/**
	 * Copies the source's string, key and size without measuring again; with a null source the
	 * string and key stay null and the size is 0x0.
	 */
	protected DiagramText(DiagramTextOwner owner, DiagramText text, boolean underline) {
		this.owner = owner;
		if (text != null) {
			this.string = text.string;
			this.key = text.key;
			// A new Dimension, so the copy and the source do not share one size object.
			this.preferredSize = new Dimension(text.preferredSize);
		} else {
			this.string = null;
			this.key = null;
			this.preferredSize = new Dimension(0, 0);
		}
		this.addUnderline = underline;
	}

	/**
	 * 位置の取得
	 * @return 位置
	 */
	public abstract Point getLocation();

	/**
	 * サイズの取得
	 * @return サイズ
	 */
	synchronized public Dimension getSize() {
		return new Dimension(getWidth(), getHeight());
	}
	
	/**
	 * サイズを回転して取得
	 * @return サイズ
	 */
	synchronized public Dimension getVerticallySize() {
		// Swaps the capped width and height, so a 40x12 text reports 12x40.
		return new Dimension(getHeight(), getWidth());
	}

	/**
	 * 
	 * @return 幅
	 */
	synchronized public int getWidth() {
		updateSize();
		// The base getMaxSize returns a copy of preferredSize, so the minimum equals the preferred
		// width unless a subclass returns a smaller maximum.
		return Math.min(preferredSize.width, getMaxSize().width);
	}

	/**
	 * 
	 * @return 高さ
	 */
	synchronized public int getHeight() {
		updateSize();
		return Math.min(preferredSize.height, getMaxSize().height);
	}

	/**
	 * 矩形の取得
	 * @return 矩形
	 */
	public Rectangle getBounds() {
		return new Rectangle(getLocation(), getSize());
	}

	/**
	 * 名前を取得する
	 * @return 名前
	 */
	public String getName() {
		return owner.getResource().getName(key);
	}

	/**
	 * フォントを取得する
	 * @return フォント
	 */
	public Font getFont() { 
		return owner.getResource().getFont(key);
	}

	/**
	 * フォントを取得する
	 * @return フォント
	 */
	public Font getFont(Graphics g) {
		Font deffont = owner.getResource().getFont(key);
		return deffont;
	}

	public boolean isMultiLine() {
		return false;
	}

	/**
	 * オーナー要素を取得
	 * @return　オーナー要素
	 */
	public ViewElement getOwnerElement() {
		return owner.getOwnerElement();
	}

	/**
	 * 文字列の取得
	 * @return 文字列
	 */
	public String getString() {
		return string;
	}

	/**
	 * 初期文字列の設定
	 * @param iniString 初期文字列
	 */
	public void initString(String iniString) {
		setStringImpl(iniString);
	}

	/**
	 * 文字列の設定
	 * @param newString 文字列
	 */
	synchronized public void setString(final String newString) {
		// Returns early for identical text, so no edit, undo entry or diagram update is produced.
		if (newString.equals(string)) {
			return;
		}

		VersionedDiagram diagram = owner.getVersionedDiagram();
		diagram.writeLock();

		try {

			String name = owner.getResource().getName("textChange", getName());

			PDiagramEdit edit = new PDiagramEdit(diagram, 3, name, owner.getOwnerElement());

			final String oldString = this.string;

			// validateBounds ends as the new bounds when the new text is non-empty, as the old
			// bounds when only the old text was non-empty, and as null when both are empty.
			Rectangle validateBounds = null;
			if (string.length() > 0) {
				validateBounds = getBounds();
			}

			setStringImpl(newString);

			stringModified(edit);

			if (string.length() > 0) {
				validateBounds = getBounds();
			}

			// undo and redo call setStringImpl directly rather than setString, so replaying a
			// change neither locks the diagram nor records another edit.
			AbstractUndoableEdit undo = new AbstractUndoableEdit() {
				@Override
				public void undo() throws CannotUndoException {
					super.undo();
					setStringImpl(oldString);
				}

				@Override
				public void redo() throws CannotRedoException {
					super.redo();
					setStringImpl(newString);
				}
			};

			edit.addEdit(undo, validateBounds);

			diagram.update(edit);

		} finally {
			// Releases the write lock even if building or applying the edit throws.
			diagram.writeUnlock();
		}
	}

	/**
	 * 文字列が空かどうかを調べる
	 * @return true/false
	 */
	public boolean isEmpty() {
		return string.length() <= 0;
	}

	/**
	 * 点を含むかを調べる
	 * @param location 点
	 * @return true/false
	 */
	public boolean contains(Point location) {
		return getBounds().contains(location);
	}

	/**
	 * 引数の文字列との比較．this.string.compareTo(another)と等価
	 * @param another 文字列
	 * @return 同一文字列なら 0
	 */
	public int compareTo(String another) {
		return string.compareTo(another);
	}

	synchronized public void paint(Graphics g) {
		if (string.length() > 0) {
			paint(g, getLocation());
		}
	}

	public String getDrawString() {
		return string;
	}

	synchronized public void paint(Graphics baseGraphics, Point location) {

		// Draws on a copy of the Graphics, so the color, font and clip set here do not affect the
		// caller; the copy is disposed at the end.
		Graphics g = baseGraphics.create();
		// Resets the margin before updateSize, so painting measures with the standard margin even
		// after setMarginWidth changed it.
		marginWidth = MARGIN_WIDTH;
		updateSize();
		String drawstring = getDrawString();

		g.setColor(owner.getResource().getForegroundColor(key));
		g.setFont(getFont(baseGraphics));

		final Dimension size = getSize();
		final FontMetrics metrics = g.getFontMetrics();
		Dimension prefSize = new Dimension(preferredSize);
		int maxWidth = getMaxSize().width;
		int maxHeight = getMaxSize().height;

		int dx = 0;
		int dy = 0;

		g.translate(dx, dy);

		// Clipping: for a SymbolElement owner the width is the smaller of size and preferred
		// width; otherwise both axes take the larger value.
		if (prefSize.height > maxHeight) {
			maxHeight = prefSize.height;
		}
		if (owner instanceof SymbolElement) {
			g.clipRect(location.x, location.y, Math.min(size.width, prefSize.width), Math.max(size.height, maxHeight));
		} else {
			g.clipRect(location.x, location.y, Math.max(size.width, prefSize.width), Math.max(size.height, prefSize.height));
		}

		if (isMultiLine()) {
			if (prefSize.width < maxWidth) {
				maxWidth = prefSize.width;
			}
			// Line height is the rounded height of a sample string. maxNumberOfLines is at least
			// 1, e.g. maxHeight 30 with lineHeight 14 allows 2 lines.
			int lineHeight = (int) (metrics.getStringBounds("lgあ", g).getHeight() + 0.5);
			int maxNumberOfLines = maxHeight / lineHeight;
			if (maxNumberOfLines == 0) {
				maxNumberOfLines = 1;
			}

			ArrayList<String> lines = new ArrayList<String>();
			lines.add(drawstring);

			int maxLines = Math.min(lines.size(), maxNumberOfLines);
			for (int i = 0, y = location.y; i < maxLines; i++) {

				String lstring = lines.get(i);

				// When more lines exist than fit, the last drawn line gets "..." and loses one
				// character before it per pass until it fits, e.g. "abcdef..." becomes "abcde...".
				if (i + 1 == maxLines && maxNumberOfLines < lines.size()) {
					lstring += ABBREVIATED_SIGN;
					// 省略記号の直前の1文字ずつ削って幅に収める
					while (maxWidth < metrics.stringWidth(lstring)) {
						lstring = lstring.substring(0, lstring.length() - ABBREVIATED_SIGN.length() - 1) + ABBREVIATED_SIGN;
					}
				}
				// drawString takes a baseline, so the ascent is added to the line's top.
				g.drawString(lstring, location.x, y + metrics.getAscent());

				y += lineHeight;
			}

		} else {

			String s = drawstring;
			int needWidth = metrics.stringWidth(drawstring);

			// If the text is wider than the preferred width, it is cut from the end with a ".."
			// suffix until it fits or one character remains, e.g. "Label", "Labe..", "Lab..", down
			// to "L..".
			if (prefSize.width < needWidth) {
				for (int len = s.length(); metrics.stringWidth(s) > prefSize.width && len > 1; ) {
					len--;
					s = drawstring.substring(0, len) + "..";
				}
			}
			g.drawString(s, location.x, location.y + metrics.getAscent());
		}
		
		g.dispose();
	}

	/**
	 * 枠を描画する
	 * @param g Graphics
	 */
	public void drawOutline(Graphics g) {
		Rectangle bounds = getBounds();
		g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	/**
	 * Documentを生成する
	 * @return Document
	 */
	public Document createDocument() {
		return new PlainDocument();
	}

	/**
	 * 優先サイズを更新する
	 */
	protected synchronized void updateSize() {
		preferredSize = getPreferredSize();
	}

	/**
	 * 優先サイズを取得する
	 * @return 優先サイズ
	 */
	synchronized protected Dimension getPreferredSize() {
		// Width is the string width plus marginWidth. A null or empty draw string gives zero width
		// but keeps one font line of height.
		String drawstr = getDrawString();
		if (drawstr != null && drawstr.length() > 0) {
			Dimension stringSize = FontUtility.getStringSize(getFont(), drawstr);
			return new Dimension(stringSize.width + marginWidth, stringSize.height);
		} else {
			return new Dimension(0, FontUtility.getHeight(getFont()));
		}
	}

	/**
	 * 回転用の優先サイズを取得する
	 * @return 優先サイズ
	 */
	synchronized protected Dimension getVerticallyPreferredSize() {
		// Vertical size swaps the axes and adds the margin to the width taken from the string
		// height; empty text is measured as one space, so the size is never zero.
		Dimension stringSize = null;
		if (string != null && string.length() > 0) {
			stringSize = FontUtility.getStringSize(getFont(), string);
		} else {
			stringSize = FontUtility.getStringSize(getFont(), " ");
		}
		return new Dimension(stringSize.height + marginWidth, stringSize.width);
	}

	/**
	 * 最大サイズを取得する
	 * @return 最大サイズ
	 */
	protected Dimension getMaxSize() {
		// Returns a copy of preferredSize, so the base class caps nothing.
		return new Dimension(preferredSize);
	}

	/**
	 * 文字列変更後に呼ばれるメソッド<br>
	 * オーバーライド用に用意する
	 * @param edit PDiagramEdit
	 */
	protected void stringModified(PDiagramEdit edit) {
	}

	/**
	 * 文字列の設定を実際に行う
	 * @param newString 文字列
	 */
	synchronized protected void setStringImpl(String newString) {
		// Maps null to "" and measures again, so preferredSize matches the text just set.
		if (newString == null) {
			string = "";
		} else {
			string = newString;
		}
		updateSize();
	}

	public boolean isAddUnderline() {
		return addUnderline;
	}

	public void setAddUnderline(boolean addUnderline) {
		this.addUnderline = addUnderline;
	}

	public int getMarginWidth() {
		return marginWidth;
	}

	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
	}

	public String getKey() {
		return key;
	}
}
