package jp.co.normedex.cardion.spec.model;

import java.awt.Rectangle;

/**
 *	描画オプション
 *
 */
public interface DrawingOption {
	/**
	 * Option name, in the form passed to supress(String).
	 */
	public static final String GRID = "grid";
	
	/**
	 * 引数の文字列に対応するオプションがあるかを調べる<br>
	 * @param name オプション名
	 * @return 対応しているオプションがあるか
	 */
	public boolean supress(String name);
	
	/**
	 * 更新範囲を取得する<br>
	 * 
	 * @return　更新範囲
	 */
	public Rectangle getUpdateArea();
	
	/**
	 * 印刷向け表示かを判定する<br>
	 * 
	 * @return　印刷向け表示であればtrue
	 */
	public boolean forPrint();
}
