package jp.co.normedex.cardion.spec.model;

import java.awt.Point;

public interface PathEnd extends Cloneable {

	/** パスの端点につながっている要素を示す。無い場合は null */
	public ViewElement getTarget();
	/** パスの頂点の位置を示す */
	public Point getLocation();
	/**
	 * パスの頂点を移動させる
	 * 移動先はサポートされた位置
	 */
	public Point updateLocation(Point location);
	// 尻尾を tail へ移動させる
	public Point changeLocation(Point head, Point tail);
	/**
	 * Redeclared as public so that any PathEnd can be copied without reflection or casting to a
	 * concrete type.
	 */
	public Object clone();
}
