/*
 * Abstract base for a drawable connection line in the diagram model. Subclasses supply bounds, hit
 * testing with a pixel tolerance, drawing, highlighting, reshaping and moving, and they react when
 * an element they connect to changes shape.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class Path implements Cloneable {

	// 候補パスをクリックで選択するとき、以下のピクセル数だけ近傍に候補があったら選択する
	protected static final int EPS = 4;

	/** 基準座標から接続点を求める */
	abstract Point getAttachPoint(Point reference);

	public abstract Rectangle getBounds();
	/**
	 * Hit test with the default tolerance EPS, so a click within 4 pixels of the path counts as on
	 * it.
	 */
	public final boolean contains(Point p) { return contains(p, EPS); }
	// n は誤差範囲
	public abstract boolean contains(Point p, int n);

	/** パスをハイライト表示する */
	public abstract void drawHighlight(Graphics g, int inset);
	/** パスを整形する */
	public abstract void validate();
	/** パスを描画する */
	public abstract void draw(Graphics g);
	/** パスを移動する */
	public abstract void translate(int dx, int dy);
	/** p2 が誤差 eps の範囲でパス上にあるか */
	public abstract boolean onLine(Point p2, int eps);

	protected abstract void connectedElementReshaped(ViewElement elem);
}
