package jp.co.normedex.cardion.spec.model;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * ダイアグラム上に配置可能なテキストのベースクラスです。
 */
public abstract class DiagramPlate
	extends DiagramText
{
	/**
	 * コンストラクタ。
	 * 
	 * @param owner このテキストを所有する、DiagramTextOwnerオブジェクト。
	 * @param key テキスト種別。
	 */
	protected DiagramPlate(DiagramTextOwner owner, String key)
	{
		super(owner, key);
	}

	
	/**
	 * コンストラクタ。
	 * 
	 * @param owner このテキストを所有する、DiagramTextOwnerオブジェクト。
	 * @param key テキスト種別。
	 * @param initString テキストの初期値。
	 */
	protected DiagramPlate(DiagramTextOwner owner, String key, String initString)
	{
		super(owner, key, initString);
	}
	
	
	protected DiagramPlate(DiagramTextOwner owner, DiagramPlate text)
	{
		super(owner, text);
	}
	
	
	
	/**
	 * 確定時の位置調整を行います。
	 * 
	 * @param location 位置情報。
	 * 
	 * @return 位置を調整した後の位置。
	 */
	public abstract Point adjustLocation(Point location);

	
	/**
	 * このテキストが編集可能状態かどうかを判定します。
	 * その状態で編集可能であればtrue、そうでなければfalse。
	 * 
	 * @return　編集可能状態であればtrue、そうでなければfalse。
	 */
	public boolean isEditable()
	{
		return true;
	}
	
	
	/**
	 * テキストプレートを指定量移動します。
	 * 
	 * @param x 移動量。
	 * @param y 移動量。
	 */
	public void translatePlate(final int x, final int y)
	{
		// A zero move records no undo entry.
		if (x == 0 && y == 0) {
			return;
		}

		VersionedDiagram diagram = this.owner.getVersionedDiagram();
		try {
			// The write lock covers both the move and the update, and finally releases it even if
			// either throws.
			diagram.writeLock();

			PDiagramEdit edit = new PDiagramEdit(
				diagram,
				2,
				this.owner.getResource().getName("textMove", getName()),
				this.owner.getOwnerElement());
			translate(x, y, edit);
			diagram.update(edit);
		}
		finally {
			diagram.writeUnlock();
		}
	}
	

	/**
	 * このテキストを移動します。
	 * 
	 * @param x 移動量。
	 * @param y 移動量。
	 * @param edit 編集情報。
	 */
	void translate(final int x, final int y, PDiagramEdit edit)
	{
		// Bounds from before the move are joined with those after it, so both old and new areas
		// are revalidated.
		Rectangle validateBounds = getBounds();

		// 移動
		translate(x, y);
		
		// With no edit the text moves but nothing is recorded for undo.
		if (edit == null) {
			return;
		}
		
		validateBounds.add(getBounds());

		// アンドゥ情報を登録
		AbstractUndoableEdit undo = new AbstractUndoableEdit() {
			// super.undo and super.redo throw first when the state forbids them. The two-argument
			// translate then records nothing further.
			public void undo()
				throws javax.swing.undo.CannotUndoException
			{
				super.undo();
				translate(-x, -y);
			};
			public void redo()
				throws javax.swing.undo.CannotRedoException
			{
				super.redo();
				translate(x, y);
			};
		};
		edit.addEdit(undo, validateBounds);
	}

	/**
	 * このテキストの位置を移動する。
	 * 
	 * <p>
	 * このテキストの位置を移動する
	 * 
	 * @param x x方向の移動量。
	 * @param y y方向の移動量。
	 */
	protected abstract void translate(int x, int y);
}
