/*
 * Keeps undo and redo history for one diagram and tracks whether it has unsaved edits. Edits come
 * in through addEdit; undo and redo run through the inner Undo manager, invalidate the diagram
 * with the affected edit, and return the elements it touched. Saving is recorded as the edit that
 * would be undone next, and isEditing reports a change whenever that edit differs from the current
 * one, unless the force flag is set.
 */
package jp.co.normedex.cardion.spec.model;

import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Undoを始めとする「フォルダ」とか「ダイアグラム」の編集を一元管理するクラスです。
 */
public class DiagramEditManager
{
	public DiagramEditManager(VersionedDiagram diagram)
	{
		this.diagram = diagram;
	}

	/**
	 * 編集が行われているかどうかを判定します。
	 * @return 編集が行われていればtrue、値が保存された時点のままであればfalse。
	 */
	public boolean isEditing()
	{
		// The force flag overrides the comparison with the save point, so it can mark an unchanged
		// diagram as edited.
		if (this.forceEditing_) {
			return true;
		}
		
		return this.undoManager.isEditing(); 
	}

	
	/**
	 * 「編集されている」/「編集されていない」の状態を強制的に変更します。
	 * @param editing true:「編集されている」、false:「編集されていない」
	 */
	public void setForceEditing(boolean editing)
	{
		this.forceEditing_ = editing;
		this.fireEditEvent();
	}
	
	public boolean canUndo()
	{
		if (this.undoManager == null) {
			return false;
		}
		return this.undoManager.canUndo();
	}

	public boolean canRedo()
	{
		return this.undoManager.canRedo();
	}

	public String getUndoPresentationName()
	{
		return this.undoManager.getUndoPresentationName();
	}

	public String getRedoPresentationName()
	{
		return this.undoManager.getRedoPresentationName();
	}

	public ViewElementList undo()
	{
		// executeUndo throws CannotUndoException when there is nothing to undo, so the diagram is
		// then not invalidated.
		PDiagramEdit edit = this.undoManager.executeUndo();
		this.diagram.invalidate(edit);
		this.fireEditEvent();

		return edit.getTargetElements();
	}

	public ViewElementList redo()
	{
		// executeRedo throws CannotRedoException when there is nothing to redo.
		PDiagramEdit edit = this.undoManager.executeRedo();
		this.diagram.invalidate(edit);
		this.fireEditEvent();

		return edit.getTargetElements();
	}

	
	/**
	 * アンドゥ情報を追加します。
	 * 
	 * @param edit
	 * 
	 * @pre edit != null
	 */
	public void addEdit(PDiagramEdit edit)
	{
		this.undoManager.addEdit(edit);
		this.fireEditEvent();
	}
	
	/**
	 * 現在のアンドゥ情報をすべて消去します。
	 */
	public void discardAllUndoEdit()
	{
		this.undoManager.discardAllEdits();

		this.fireEditEvent();
	}
	
	/**
	 * 現在の編集内容（全て）を保存完了とみなします。
	 */
	public void updateSavePoint()
	{
		this.undoManager.updateSavePoint();
		this.fireEditEvent();
	}
	
	private synchronized void fireEditEvent()
	{
	}



	private class Undo
		extends UndoManager
	{
		private UndoableEdit savePoint = null;

		/**
		 * コンストラクタ。
		 * 
		 */
		public Undo()
		{
			super();
		}

		
		/**
		 * Left empty so that UndoManager's limit never discards older edits.
		 */
		protected void trimForLimit()
		{
		}

		
		
		
		synchronized PDiagramEdit executeUndo()
			throws CannotRedoException
		{
			// undoに仕込まれてる変更を再度つかむ
			PDiagramEdit edit = (PDiagramEdit) editToBeUndone();
			
			if (edit == null) {
				throw new CannotUndoException();
			}
	
			// undoTo undoes every edit up to and including this one, so the returned edit
			// describes the whole step.
			undoTo(edit);
			
			return edit;
		}

		
		synchronized PDiagramEdit executeRedo()
			throws CannotRedoException
		{
			PDiagramEdit edit = (PDiagramEdit) editToBeRedone();

			if (edit == null) {
				throw new CannotRedoException();
			}

			redoTo(edit);
			
			return edit;
		}
				
		
		void updateSavePoint()
		{
			// The save point is null when nothing can be undone, which matches a fresh history.
			this.savePoint = editToBeUndone();
		}
		
		
		/**
		 * 編集されているかどうかを判定します。
		 * 
		 * @return 編集されていればtrue、そうでなければfalse。
		 */
		boolean isEditing()
		{
			// Identity comparison: after a save, one undo moves editToBeUndone to an earlier edit
			// and reports editing, and a redo back restores the match.
			if (this.savePoint != editToBeUndone()) {
				return true;
			}
			return false;
		}

		
		public int getEditsCount()
		{
			// Counts every edit held, including edits that can only be redone.
			return this.edits.size();
		}
	};


	private Undo undoManager = new Undo();
	private boolean forceEditing_ = false;
	
	private Vector
		observers = new Vector();
	private VersionedDiagram
		diagram;
}
