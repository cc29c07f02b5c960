package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;

/**
 *	描画時に呼び出されるメソッドを定義するインターフェイス
 *
 */
public interface DrawingMonitor {
	
	/**
	 * 描画後に呼び出される
	 * @param g Graphics
	 * @param element ViewElement
	 */
    void elementDrawn(Graphics g, ViewElement element);
}
