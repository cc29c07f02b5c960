package jp.co.normedex.cardion.spec.model;

import jp.co.normedex.cardion.spec.Resource;

/**
 * DiagramTextのオーナーに実装させるインターフェース
 */
public interface DiagramTextOwner {

	/**
	 * バージョン管理ダイヤグラムを取得する<br>
	 * @return バージョン管理ダイヤグラム
	 */
	public VersionedDiagram getVersionedDiagram();

	/**
	 * リソースを取得する<br>
	 * @return リソース
	 */
	public Resource getResource();

	/**
	 * ViewElementを取得する<br>
	 * @return ViewElement
	 */
	public ViewElement getOwnerElement();
}
