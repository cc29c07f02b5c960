/*
 * Holds the shared model of one editable diagram sheet. The model covers the sheet and grid sizes,
 * the tree of view elements kept in a DiagramContent, per-key color and line-thickness tables, and
 * the diagram name drawn at the top. Editing operations (add, remove, move, align, resize, layout
 * change) follow one path: take the write lock, collect undoable steps in a PDiagramEdit, and pass
 * it to update. update ends the edit, registers it with the DiagramEditManager for undo/redo and
 * widens the invalid area; the lock is then released in a finally block. The hand-written
 * reader/writer monitor guarding these steps is not reentrant, so a thread must not call writeLock
 * twice. Subclasses supply the file extension and the key and color tables, and may override the
 * paste, drop and post-move hooks.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

public abstract class VersionedDiagram implements ElementContainer, DiagramTextOwner {
	/**
	 * Prefix put in front of the path name by getFullPathName, so a path name "a" becomes "/a".
	 */
	public static final String PATH_SEPARATOR = "/";

	private String id = null;
	private String pathName = null;

	/**
	 * Vertical space left between the signature line and the frame in getPrintBounds;
	 * drawDiagramFrame declares a local GAP of the same value.
	 */
	private static final int GAP = 5;

	public static final int RELATION_STYLE_DEFAULT = 0;
	public static final int RELATION_STYLE_SPLINE = 1;
	public static final int RELATION_STYLE_CRANK = 2;

	private static final String BAD_LOCK_STATE = "diagram lock failure";

	/**Diagram Edit Manager*/
	private transient DiagramEditManager editManager;

	/**
	 * The constructor never assigns the sheet size, so setDefaultSheetSize must run before
	 * getSheetSize, setLayout, contains or draw; each of these dereferences it.
	 */
	private Dimension sheetSize;
	private Dimension printableArea_;
	private Dimension gridSize;

	//validate methode's invalidate area
	private Rectangle invalidArea;

	private Name name;

	/**ｺﾒﾝﾄ*/
	protected String comment = null;

	private DiagramContent content;
	/**
	 * Reader count and writer thread of the lock monitor; they are read and written only inside
	 * synchronized methods and are transient, so they are not serialized with the diagram.
	 */
	private transient int numReaders;
	private transient Thread currWriter;
	/**
	 * Counter handed out by addElements; starts at 1 and is recomputed from the content by
	 * resetNextElementID.
	 */
	private transient int nextElementID_ = 1;

	/**背景色ﾃｰﾌﾞﾙ*/
	protected Hashtable<String, Color> backgroundColorTable_;

	/**前景色ﾃｰﾌﾞﾙ*/
	protected Hashtable<String, Color> foregroundColorTable_;

	/**線幅ﾃｰﾌﾞﾙ*/
	protected Hashtable<String, Integer> lineThicknessTable_;

	protected int printingX;
	protected int printingY;
	protected int printingOldPageIndex;

	protected String projectName = null;

	/**全印刷：true,ﾍｯﾀﾞﾌｯﾀのみ印刷：false*/
	protected boolean printAllKind = false;
	/**関数呼び元にダイアグラム印刷終了を伝える*/
	protected boolean diagramPrintEnd = false;

	protected int relationStyle_;

	protected transient byte[] lsbytes;

	/**
	 * Order matters here: content must exist before init and removeAll, because removeAll clears
	 * it and builds the Name that refers to this diagram.
	 */
	protected VersionedDiagram() {
		//ﾀﾞｲｱｸﾞﾗﾑID生成
		this.setId(Global.generateUUIDString());

		//initialize contents of diagram
		content = new DiagramContent(this);
		// Creates the edit manager before any edit can be registered through update.
		init();

		// Resets the grid to the resource default and empties the content; the sheet size stays
		// unset until setDefaultSheetSize is called.
		removeAll();
		comment = "";

		//背景色ﾃｰﾌﾞﾙ生成
		backgroundColorTable_ = new Hashtable<String, Color>();

		//前景色ﾃｰﾌﾞﾙ生成
		foregroundColorTable_ = new Hashtable<String, Color>();

		//線幅ﾃｰﾌﾞﾙ生成
		lineThicknessTable_ = new Hashtable<String, Integer>();

		printableArea_ = null;
		relationStyle_ = RELATION_STYLE_DEFAULT;
	}

	/**図DB固有ID*/
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**ﾊﾟｽ名取得*/
	public String getPathName() {
		return pathName;
	}

	/**フルﾊﾟｽ名取得*/
	public String getFullPathName() {
		return getFullPathName(true);
	}

	/**ﾊﾟｽ名設定*/
	public boolean setPathName(String pathName) {
		this.pathName = pathName;

		return true;
	}

	/**ﾊﾟｽ名変更：アイコン名変更用*/
	public boolean renamePathName(String pathName) {
		setPathName(pathName);
		return true;
	}

	/**図名前設定*/
	public boolean setBaseName(String baseName) {
		return false;
	}

	@Override
	public VersionedDiagram getVersionedDiagram() {
		return this;
	}

	@Override
	public int indexOf(ViewElement element) {
		return content.indexOf(element);
	}

	/**印刷ﾓｰﾄﾞ設定*/
	protected void setPrintMode(boolean printAllKind) {
		this.printAllKind = printAllKind;
	}

	/**図ﾀｲﾄﾙ取得*/
	public String getTitle() {
		// Concatenates the path name and the subclass extension; a path name that is still null
		// appears as the text "null".
		return getPathName() + getFileExtension();
	}

	/**図名称取得*/
	public String getDiagramName() {
		return getPathName();
	}

	/**ﾀﾞｲｱｸﾞﾗﾑ拡張子取得*/
	public abstract String getFileExtension();

	/**図種類取得*/
	public String getDiagramType() {
		return getResource().getName("diagType");
	}

	public void setDiagramContent(DiagramContent content) {
		this.content = content;
	}

	public void fireElementsAdded(ViewElementList elements) {
		elements.elements();
	}

	public void fireElementsRemoved(ViewElementList elements) {
		elements.elements();
	}

	public void fireElementsReshaped(ViewElementList elements) {
		elements.elements();
	}

	public void fireElementsContentsChanged(ViewElementList elements) {
		elements.elements();
	}

	public synchronized Dimension getSheetSize() {
		// Returns a copy, so callers cannot resize the sheet without going through setSheetSize
		// and its undo step.
		return new Dimension(sheetSize);
	}

	public synchronized Dimension getSheetSizeDB() {
		return getSheetSize();
	}

	/**
	 * Starts from the resource minimum and raises it so every element still fits: with content
	 * bounds x=100, width=300 the width becomes max(min, 401), capped at the maximum sheet width.
	 */
	public Dimension getMinimumSheetSize() {
		Dimension size = getResource().getMinimumSize("sheet");
		Rectangle bounds = content.getBounds();
		if (bounds != null) {
			Dimension maxSize = getMaximumSheetSize();
			// The +1 covers the last pixel column, since the content covers x up to x+width-1 and
			// the sheet must be strictly wider.
			size.width = Math.max(size.width, Math.min(bounds.x + bounds.width + 1, maxSize.width));
			size.height = Math.max(size.height, Math.min(bounds.y + bounds.height + 1, maxSize.height));
		}
		return size;
	}

	public Dimension getMaximumSheetSize() {
		return getResource().getMaximumSize("sheet");
	}

	public synchronized Dimension getGridSize() {
		return new Dimension(gridSize);
	}

	public synchronized Dimension getGridSizeDB() {
		return getGridSize();
	}

	public Dimension getMaximumGridSize() {
		return getResource().getMaximumSize("grid");
	}

	/**
	 * Returns early when all four values already match, so an unchanged layout dialog leaves no
	 * empty step in the undo history.
	 */
	public final void setLayout(int sheetWidth, int sheetHeight, int gridWidth, int gridHeight) {
		if (sheetSize.width == sheetWidth && sheetSize.height == sheetHeight && gridSize.width == gridWidth
				&& gridSize.height == gridHeight) {
			return;
		}
		try {
			writeLock();
			// One PDiagramEdit gathers both the sheet and the grid step, so a single undo restores
			// both.
			PDiagramEdit edit = new PDiagramEdit(this, 4, getResource().getName("sheetLayout"));
			setSheetSize(sheetWidth, sheetHeight, edit);
			setGridSize(gridWidth, gridHeight, edit);
			update(edit);
		} finally {
			writeUnlock();
		}
	}

	public synchronized void setDefaultSheetSize(int newWidth, int newHeight) {
		sheetSize = new Dimension(newWidth, newHeight);
	}

	public synchronized void setDefaultSheetSizeDB(int newWidth, int newHeight) {
		setDefaultSheetSize(newWidth, newHeight);
	}

	/**
	 * 表示領域の設定
	 * @param newWidth    ﾋﾟｸｾﾙ数PIXEL
	 * @param newHeight   ﾋﾟｸｾﾙ数PIXEL
	 */
	public synchronized void setSheetSize(int newWidth, int newHeight, PDiagramEdit edit) {
		// Clamps into the range from getMinimumSheetSize to getMaximumSheetSize; because max is
		// applied last, it wins if the minimum were ever larger than the maximum.
		final Dimension minSize = getMinimumSheetSize();
		final Dimension maxSize = getMaximumSheetSize();
		// For example, with a minimum width of 400 and a maximum of 2000, a request of 300 becomes
		// 400 and a request of 2500 becomes 2000.
		newWidth = Math.min(maxSize.width, Math.max(minSize.width, newWidth));
		newHeight = Math.min(maxSize.height, Math.max(minSize.height, newHeight));

		// No undo step is recorded when the clamped size equals the current one.
		if (sheetSize.width != newWidth || sheetSize.height != newHeight) {
			final Dimension newSize = new Dimension(newWidth, newHeight);
			final Dimension oldSize = sheetSize;
			// The new size takes effect at once; the anonymous edit only swaps oldSize and newSize
			// back and forth on undo and redo.
			sheetSize = newSize;
			AbstractUndoableEdit undo = new AbstractUndoableEdit() {
				@Override
				public void undo() throws CannotUndoException {
					super.undo();
					sheetSize = oldSize;
				}

				@Override
				public void redo() throws CannotRedoException {
					super.redo();
					sheetSize = newSize;
				}
			};
			// The repaint area covers the larger of the two sheets.
			edit.addEdit(undo, new Rectangle(0, 0, Math.max(oldSize.width, newWidth), Math.max(oldSize.height, newHeight)));
		}
	}

	public synchronized void setDefaultGridSize(int newWidth, int newHeight) {
		gridSize = new Dimension(newWidth, newHeight);
	}

	public synchronized void setDefaultGridSizeDB(int newWidth, int newHeight) {
		setDefaultGridSize(newWidth, newHeight);
	}

	public synchronized void setGridSize(int newWidth, int newHeight, PDiagramEdit edit) {
		final Dimension maxSize = getMaximumGridSize();
		// Each grid dimension is kept between 1 and the resource maximum, so a request of 0 or a
		// negative value becomes 1.
		newWidth = Math.min(maxSize.width, Math.max(1, newWidth));
		newHeight = Math.min(maxSize.height, Math.max(1, newHeight));
		if (gridSize.width != newWidth || gridSize.height != newHeight) {
			final Dimension newSize = new Dimension(newWidth, newHeight);
			final Dimension oldSize = gridSize;
			gridSize = newSize;
			AbstractUndoableEdit undo = new AbstractUndoableEdit() {
				private static final long serialVersionUID = -1226620005955135734L;

				@Override
				public void undo() throws CannotUndoException {
					super.undo();
					gridSize = oldSize;
				}

				@Override
				public void redo() throws CannotRedoException {
					super.redo();
					gridSize = newSize;
				}
			};
			// The whole sheet is repainted because the grid dots are spread over all of it.
			edit.addEdit(undo, new Rectangle(0, 0, sheetSize.width, sheetSize.height));
		}
	}

	public synchronized boolean contains(Point location) {
		// Half-open test: x in [0, width) and y in [0, height), so a point at exactly the sheet
		// width is outside.
		return location.x >= 0 && location.x < sheetSize.width && location.y >= 0 && location.y < sheetSize.height;
	}

	public synchronized Point getNearestGridLocation(Point location) {
		return location; //no grid
	}

	/**
	 * Uses the area the edit reports; an edit that touched nothing (null area) leaves the invalid
	 * area unchanged.
	 */
	public void invalidate(PDiagramEdit edit) {
		Rectangle bounds = edit.getValidateArea();
		if (bounds != null) {
			invalidate(bounds);
		}
	}

	/**
	 * Accumulates the union of all areas reported since the last repaint; the first area is copied
	 * so later unions do not alter the caller's rectangle.
	 */
	public void invalidate(Rectangle area) {
		if (invalidArea == null) {
			invalidArea = new Rectangle(area);
		} else {
			invalidArea.add(area);
		}
	}

	public synchronized void validate() {
		validate(false);
	}

	public synchronized void validate(boolean force) {}

	void init() {
		editManager = new DiagramEditManager(this);
	}

	public DiagramEditManager getEditManager() {
		return editManager;
	}

	/**
	 * Every element in the list receives a fresh element ID, and nested elements are renumbered,
	 * before being attached to the target container, all inside one undoable edit.
	 */
	public final void addElements(ViewElementList elements, ElementContainer container) {
		try {
			writeLock();
			PDiagramEdit edit = new PDiagramEdit(this, 0, getResource().getName("addition", elements.getName()),
					elements);
			Enumeration enumeration = elements.elements();
			while (enumeration.hasMoreElements()) {
				ViewElement element = (ViewElement) enumeration.nextElement();
				//add通知
				element.setElementID(getNextElementID());
				incrementNextElementID();
				this.elementAdded(element);
				//下位要素の存在する図形の場合はelementを見ていく
				if (element instanceof ElementContainer) {
					// Renumbers nested children only after the parent has its ID, so children
					// follow their parent in numbering.
					setNewElementID((ElementContainer) element);
				}
				// Attaching to the container is recorded in the edit, which lets undo detach the
				// element again.
				element.changeContainer(container, edit);
			}
			update(edit);
		} finally {
			writeUnlock();
		}
	}

	public void elementAdded(ViewElement element) {}

	/**
	 * ElementIDの再設定
	 *
	 * @param container_    下位要素のElementIDを再設定するコンテナ
	 */
	private void setNewElementID(ElementContainer container_) {
		// Walks the direct children and recurses depth-first into nested containers. A child is
		// renumbered only if its ID is not above the counter: with the counter at 10, a child with
		// ID 3 gets 10 (counter 11), while a child with ID 15 keeps 15.
		Enumeration enumeration = container_.getContent().elements(false);
		while (enumeration.hasMoreElements()) {
			//下位要素のElementIDをnextElementIDに再設定
			ViewElement viewElement = (ViewElement) enumeration.nextElement();
			if (viewElement.getElementID() <= getNextElementID()) {
				viewElement.setElementID(getNextElementID());
				incrementNextElementID();
			}

			//さらに下位要素を持っている場合はそのelementも見ていく
			if (viewElement instanceof ElementContainer) {
				setNewElementID((ElementContainer) viewElement);
			}
		}
	}

	/**
	 * Removes each listed element through its own removeFromDiagram, so the element decides what
	 * its removal records in the edit.
	 */
	public final void removeElements(ViewElementList elements) {
		try {
			writeLock();
			PDiagramEdit edit = new PDiagramEdit(this, 1, getResource().getName("deletion", elements.getName()),
					elements);
			Enumeration enumeration = elements.elements();
			while (enumeration.hasMoreElements()) {
				ViewElement element = (ViewElement) enumeration.nextElement();
				element.removeFromDiagram(edit);
			}
			update(edit);
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Variant that adds to an edit the caller already owns; a null edit falls back to the
	 * self-contained version above.
	 */
	public final void removeElements(ViewElementList elements, PDiagramEdit edit) {
		if (edit == null) {
			removeElements(elements);
			return;
		}
		// When this thread already holds the write lock, this method neither locks nor unlocks, so
		// the caller's own finally block stays the only release.
		boolean allreadyLocked = (this.currWriter == Thread.currentThread());
		try {
			// writeLock would throw if this thread already held the lock, so the lock is taken
			// only when the caller does not have it.
			if (!allreadyLocked) writeLock();
			Enumeration<ViewElement> e = elements.elements();
			while (e.hasMoreElements()) {
				ViewElement element = e.nextElement();
				element.removeFromDiagram(edit);
			}
			update(edit);
		} finally {
			if (!allreadyLocked) writeUnlock();
		}
	}

	public void translateElements(ViewElementList elements, int x, int y, ElementContainer container) {
		try {
			writeLock();
			//各要素を移動する
			PDiagramEdit edit = translateElementsImpl(elements, x, y, container);

			//manager Editの通知
			update(edit);
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Moves the listed elements by (x, y). A descendant of a container moved earlier in the same
	 * pass is skipped, so it moves only with its container. The full list is then handed to
	 * translateElementsFinished.
	 */
	protected PDiagramEdit translateElementsImpl(ViewElementList elements, int x, int y, ElementContainer container) {
		PDiagramEdit edit = new PDiagramEdit(this, 2, getResource().getName("elementMove", elements.getName()),
				elements);
		Vector containers = new Vector();
		Enumeration enumeration = elements.elements();
		// The label lets the inner container check skip straight to the next listed element.
		l1: while (enumeration.hasMoreElements()) {
			ViewElement element = (ViewElement) enumeration.nextElement();
			//移動済みコンテナの子要素は飛ばす
			Enumeration coEnum = containers.elements();
			while (coEnum.hasMoreElements()) {
				ElementContainer co = (ElementContainer) coEnum.nextElement();
				// The skip depends on list order: a container shields only descendants that come
				// after it in the list, and a descendant listed before its container is moved on
				// its own.
				if (element.isDescendantOf(co)) {
					continue l1;
				}
			}

			if (element instanceof ElementContainer) {
				containers.addElement(element);
			}
			element.translate(x, y, edit);

			//コンテナの更新：symbolElementのみに適用
			if (element instanceof SymbolElement) {
				// Only symbols are re-homed into the container after the move; other element kinds
				// keep their current container.
				container.getContent().changeElementContainer(element, edit);
			}
		}

		//後処理用にArrayListへ
		ArrayList<ViewElement> elems = new ArrayList<ViewElement>();
		// This second pass collects every listed element, including the skipped descendants, for
		// the post-move hook.
		enumeration = elements.elements();
		while (enumeration.hasMoreElements()) {
			elems.add((ViewElement) enumeration.nextElement());
		}

		// Subclasses hook in here with the same edit, so their follow-up changes undo together
		// with the move.
		translateElementsFinished(elems, x, y, container, edit);

		return edit;
	}

	/**
	 * 要素の平行移動後処理：オーバライト
	 *
	 * @param elements  平行移動された要素群
	 * @param x         x軸左右移動量
	 * @param y         y軸上下移動量
	 * @param container 要素群の最上位container
	 * @param edit      PDiagramEdit
	 */
	public void translateElementsFinished(ArrayList<ViewElement> elements, int x, int y, ElementContainer container, PDiagramEdit edit) {}

	/**
	 * The old area is invalidated before the move; update adds the new area, and validate runs
	 * after the lock is released.
	 */
	public void alignElements(ViewElementList elementList, Point baseLocation, int alignpoint) {
		invalidate(elementList.getValidateArea());
		try {
			writeLock();
			PDiagramEdit edit = alignElementsImpl(elementList, baseLocation, alignpoint);
			update(edit);
		} finally {
			writeUnlock();
		}
		validate();
	}

	/**
	 * Works in two passes: symbols are moved first, then each non-symbol element, whose endpoints
	 * depend on where the symbols ended up.
	 */
	protected PDiagramEdit alignElementsImpl(ViewElementList elementList, Point baseLocation, int alignpoint) {
		PDiagramEdit edit = new PDiagramEdit(this, 2, getResource().getName("elementMove", elementList.getName()),
				new ViewElementList());

		//図形とそれ以外に要素を分けて処理する
		Vector relations = new Vector();

		//symbolを移動する
		Iterator<ViewElement> iter = elementList.iterator();
		while (iter.hasNext()) {
			ViewElement element = iter.next();
			//図形以外は後回しにする
			if (!(element instanceof SymbolElement)) {
				relations.add(element);
				continue;
			}

			// A symbol whose container is also in the list is skipped, since it is aligned as part
			// of that container.
			ElementContainer container = element.getContainer();

			//図形で親選択されているものは飛ばす
			if (container != this && elementList.contains((ViewElement) container, true)) continue;

			//各要素の位置を取得する
			Rectangle elembounds = element.getBounds();
			Point offset = calcTranslateOffset(baseLocation, elembounds, alignpoint);

			// A nested symbol is moved only if its shifted bounds still lie inside its parent's
			// bounds; otherwise it stays where it is.
			if (container != this) {
				Rectangle parentarea = container.getBounds();

				//位置を修正する
				elembounds.x += offset.x;
				elembounds.y += offset.y;

				//修正後に親の領域に収まらなければ飛ばす
				if (!parentarea.contains(elembounds)) {
					// The loop continues before translate, so an out-of-parent symbol records
					// nothing in the edit.
					continue;
				}
			}

			//各要素を移動する
			element.translate(offset.x, offset.y, edit);

			//コンテナの更新
			container.getContent().changeElementContainer(element, edit);
		}

		//図形以外の要素（関係線）を調整する
		iter = relations.iterator();
		// Every non-symbol element is cast to RelationshipElement below, so this pass assumes
		// those are the only other kind in the list.
		while (iter.hasNext()) {
			ViewElement element = iter.next();
			//各要素の位置を取得する
			ElementContainer container = element.getContainer();
			//図形で親選択されているものは飛ばす
			if (container != this && elementList.contains((ViewElement) container, true)) continue;

			//矢印の位置を調整
			RelationshipElement relelement = (RelationshipElement) element;
			// The line is adjusted to its connected symbols first, and its first and last points
			// are read afterwards.
			relelement.adjustElement(edit);

			Point firstPnt = relelement.getFirstPoint();
			Point lastPnt = relelement.getLastPoint();

			//つながっている図形の情報をもとにして座標変換
			ViewElement[] connectElements = relelement.getConnectedElements();
			Point offset = new Point(0, 0);
			// Index 0 is paired with the first point and index 1 with the last; an endpoint gets
			// an offset only if the symbol at that end is itself in the list.
			if (elementList.contains(connectElements[0], true)) {
				offset = calcTranslateOffset(baseLocation, firstPnt, lastPnt, (SymbolElement) connectElements[0], alignpoint);
			}
			firstPnt.x += offset.x;
			firstPnt.y += offset.y;
			// The offset is reset so the last point does not inherit the first point's shift when
			// its own symbol is not being aligned.
			offset.x = 0;
			offset.y = 0;
			if (elementList.contains(connectElements[1], true)) {
				offset = calcTranslateOffset(baseLocation, lastPnt, firstPnt, (SymbolElement) connectElements[1], alignpoint);
			}
			lastPnt.x += offset.x;
			lastPnt.y += offset.y;
			// Only the two end points are moved, by index 0 and index getPathPointCount()-1;
			// intermediate path points are left alone.
			relelement.movePoint(0, firstPnt, edit);
			relelement.movePoint(relelement.getPathPointCount() - 1, lastPnt, edit);

			//コンテナの更新
			container.getContent().changeElementContainer(element, edit);
		}

		return edit;
	}

	public void sortTree(ViewElementList elementList) {}

	protected Point calcTranslateOffset(Point baseLocation, Rectangle bounds, int alignpoint) {
		Point result = new Point(0, 0);

		return result;
	}

	protected Point calcTranslateOffset(Point baseLocation, Point currentPos, Point otherPos, SymbolElement connectSymbol, int alignpoint) {
		int dx = 0;
		int dy = 0;

		Point result = new Point(0, 0);

		Point tmppos = new Point(currentPos);
		tmppos.x += (result.x - dx);
		tmppos.y += (result.y - dy);

		//図形のサイズを取得
		connectSymbol.getBounds();
		//仮のpointを作る
		new Point(tmppos);
		result.x += dx;
		result.y += dy;

		return result;
	}

	/**
	 * 図形サイズの統一
	 *
	 * @param elementList  対象要素群
	 * @param newsize      設定するサイズ
	 */
	public void unifySize(ViewElementList elementList, Dimension newsize) {
		// Gives every selected symbol the same size in one undoable edit; non-symbols and symbols
		// whose parent is also selected are left unchanged.
		invalidate(elementList.getValidateArea());
		try {
			writeLock();
			PDiagramEdit edit = new PDiagramEdit(this, 2, getResource().getName("resize", elementList.getName()),
					new ViewElementList());

			//symbolのサイズを変更する
			Iterator<ViewElement> iter = elementList.iterator();
			while (iter.hasNext()) {
				ViewElement element = iter.next();
				//図形以外は除外
				if (!(element instanceof SymbolElement)) continue;

				// If the direct container is not itself a ViewElement, the check climbs one level
				// so it tests the nearest selectable ancestor.
				ElementContainer container = element.getContainer();
				//上位コンテナがViewElementでなかったらもう一段上
				if (container != this && !(container instanceof ViewElement)) container = container.getContainer();

				//図形で親選択されているものは飛ばす
				if (container != this && elementList.contains((ViewElement) container, true)) continue;

				//反映する
				((SymbolElement) element).setSize(newsize, edit);
			}

			//manager Editの通知
			update(edit);
		} finally {
			writeUnlock();
		}
		validate();
	}

	/**
	 * Screen drawing; the diagram name is painted in this mode.
	 */
	protected synchronized void draw(Graphics g, DrawingOption option, DrawingMonitor monitor) {
		draw(g, option, monitor, false);
	}

	/**
	 * Drawing order is grid, then name (screen only), then elements, so elements cover the grid
	 * dots.
	 */
	protected synchronized void draw(Graphics g, DrawingOption option, DrawingMonitor monitor, boolean forPrint) {
		if (g instanceof Graphics2D) {
			((Graphics2D) (g)).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (forPrint) {
				((Graphics2D) (g)).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BICUBIC);

				if (Global.isMac()) {
					//Macの印刷時は色描画を既定値にする
					((Graphics2D) (g)).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
							RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
				}
			}

		}

		// A dot is plotted at every grid crossing except the sheet edges: with a 10x10 grid on a
		// 100x50 sheet, x runs 10..90 and y runs 10..40, giving 9 x 4 dots. A 1x1 grid draws
		// nothing.
		if ((gridSize.width > 1 || gridSize.height > 1) && !option.supress("grid")) {
			g.setColor(getResource().getColor("grid"));
			Rectangle updateArea = option.getUpdateArea();
			for (int y = gridSize.height; y < sheetSize.height; y += gridSize.height)
				for (int x = gridSize.width; x < sheetSize.width; x += gridSize.width) {
					//plotting at updated area only
					if (updateArea == null || updateArea.contains(x, y)) g.drawLine(x, y, x, y);
				}
		}

		//印刷では名称出力しない
		if (!forPrint) {
			// The name is drawn only when it has text; printed pages show the name in the frame
			// header instead.
			if (!name.isEmpty()) name.paint(g);
		}
		content.drawElements(g, option, monitor);
	}

	/**
	 * Export draws only the diagram name.
	 */
	protected synchronized void exportDraw(Graphics g, DrawingOption option, DrawingMonitor monitor) {
		if (!name.isEmpty()) name.paint(g);
	}

	/**次の要素ID取得*/
	public int getNextElementID() {
		return nextElementID_;
	}

	/**次の要素ID更新*/
	public void incrementNextElementID() {
		nextElementID_++;
	}

	/**次の要素IDリセット*/
	public void resetNextElementID() {
		// Takes the larger of the element count and the highest ID in use, then adds 1: 5 elements
		// with a highest ID of 3 gives 6, and 2 elements with a highest ID of 9 gives 10.
		int elementnum = content.countElement(true);
		int maxid = content.getMaxElementID(true);
		nextElementID_ = Math.max(elementnum, maxid) + 1;
	}

	/**要素IDから要素を取得*/
	public ViewElement getElementByElementID(int elementID) {
		return content.getElementByElementID(elementID);
	}

	/**
	 * A paste fits only if the block, placed where adjustLocation moves the origin, lies strictly
	 * inside the sheet, and every listed element and every nested element passes
	 * isPasteable(ViewElement).
	 */
	public boolean isPasteable(ViewElementList elements) {
		Point pastePos = adjustLocation(new Point(), elements);
		Dimension pasteSize = elements.getBounds().getSize();
		// Strict comparison: a block that would end exactly at the sheet edge is rejected.
		if (pastePos.x + pasteSize.width < sheetSize.width && pastePos.y + pasteSize.height < sheetSize.height) {
			Enumeration e = elements.elements();
			while (e.hasMoreElements()) {
				ViewElement element = (ViewElement) e.nextElement();
				if (!isPasteable(element)) {
					return false;
				}
				if (element instanceof ElementContainer) {
					ElementContainer container = (ElementContainer) element;
					ElementEnumerator enumerator = new ElementEnumerator() {
						@Override
						public boolean nextElement(ViewElement element) {
							return isPasteable(element);
						}
					};
					// A false result from the recursive walk means some nested element was
					// refused.
					if (container.enumerateElementRecursive(enumerator, false) == false) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Base rule accepts only NoteSymbol and Dependency elements; the method is protected and not
	 * final, so subclasses can widen it.
	 */
	protected boolean isPasteable(ViewElement element) {
		//NoteとDependencyだけ貼付可能
		return element instanceof NoteSymbol || element instanceof Dependency;
	}

	/**背景色追加分キー配列*/
	public static String[] getSymbolBackgroundColorSortedKeynamesStatic() {
		return null;
	}

	/**前景色追加分キー配列*/
	public static String[] getSymbolForegroundColorSortedKeynamesStatic() {
		return null;
	}

	/**線前景色追加分キー配列*/
	public static String[] getRelationshipForegroundColorSortedKeynamesStatic() {
		return null;
	}

	/**背景色ｷｰ配列*/
	public abstract String[] getSymbolBackgroundColorSortedKeynames();

	/**前景色ｷｰ配列*/
	public abstract String[] getSymbolForegroundColorSortedKeynames();

	/**線前景色ｷｰ配列*/
	public abstract String[] getRelationshipForegroundColorSortedKeynames();

	/**背景色管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public static Hashtable<String, String> getSymbolNamesForSetBackgroundColorStatic() {
		return null;
	}

	/**前景色管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public static Hashtable<String, String> getSymbolNamesForSetForegroundColorStatic() {
		return null;
	}

	/**線幅管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public static Hashtable<String, String> getSymbolNamesForSetLineThicknessStatic() {
		return null;
	}

	/**線前景色管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public static Hashtable<String, String> getRelationshipNamesForSetForegroundColorStatic() {
		return null;
	}

	/**線幅管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public static Hashtable<String, String> getRelationshipNamesForSetLineThicknessStatic() {
		return null;
	}

	/**背景色管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public abstract Hashtable<String, String> getSymbolNamesForSetBackgroundColor();

	/**前景色管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public abstract Hashtable<String, String> getSymbolNamesForSetForegroundColor();

	/**線幅管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public abstract Hashtable<String, String> getSymbolNamesForSetLineThickness();

	/**線前景色管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public abstract Hashtable<String, String> getRelationshipNamesForSetForegroundColor();

	/**線幅管理に使用する型式で定義された図形名称ﾃｰﾌﾞﾙ*/
	public abstract Hashtable<String, String> getRelationshipNamesForSetLineThickness();

	/**あらかじめ定義された背景色を取得*/
	public Color getDefaultBackgroundColor(String viewElementKey) {
		return getResource().getBackground(viewElementKey);
	}

	/**あらかじめ定義された前景色を取得*/
	public Color getDefaultForegroundColor(String viewElementKey) {
		return getResource().getForegroundColor(viewElementKey);
	}

	/**あらかじめ定義された線幅を取得*/
	public int getDefaultLineThickness(String viewElementKey) {
		return getResource().getLineThickness(viewElementKey);
	}

	/**背景色設定値*/
	public Color getSymbolBackgroundColor(String symbolkey) {
		// A missing table or a missing key both give black, so callers never receive null.
		if (backgroundColorTable_ == null) return Color.black;
		Color findcol = backgroundColorTable_.get(symbolkey);
		if (findcol == null) {
			//ﾃｰﾌﾞﾙに無い場合は黒
			findcol = Color.black;
		}
		return findcol;
	}

	/**前景色設定値*/
	public Color getForegroundColor(String viewElementKey) {
		if (foregroundColorTable_ == null) return Color.black;
		Color findcol = foregroundColorTable_.get(viewElementKey);
		if (findcol == null) {
			//ﾃｰﾌﾞﾙに無い場合は黒
			findcol = Color.black;
		}
		return findcol;
	}

	/**線幅設定値*/
	public Integer getLineThickness(String viewElementKey) {
		// A missing table or key gives a thickness of 1.
		if (lineThicknessTable_ == null) return new Integer(1);
		Integer findthick = lineThicknessTable_.get(viewElementKey);
		if (findthick == null) {
			//ﾃｰﾌﾞﾙに無い場合は1
			findthick = new Integer(1);
		}
		return findthick;
	}

	/**背景色ﾃｰﾌﾞﾙを取得*/
	public Hashtable<String, Color> getBackgroundColorTable() {
		return backgroundColorTable_;
	}

	/**前景色ﾃｰﾌﾞﾙを取得*/
	public Hashtable<String, Color> getForegroundColorTable() {
		return foregroundColorTable_;
	}

	/**線幅ﾃｰﾌﾞﾙを取得*/
	public Hashtable<String, Integer> getLineThicknessTable() {
		return lineThicknessTable_;
	}

	/**
	 * Merges base into the table: a null base empties it, while keys absent from base keep their
	 * old values. Copied colors are rebuilt from red, green and blue only, so any alpha becomes
	 * fully opaque.
	 */
	public void initializeBackgroundColorTable(Hashtable<String, Color> base) {
		if (backgroundColorTable_ == null) {
			backgroundColorTable_ = new Hashtable<String, Color>();
		}
		if (base == null) {
			backgroundColorTable_.clear();
		} else {
			Enumeration<String> keys = base.keys();
			while (keys.hasMoreElements()) {
				String nowkey = keys.nextElement();
				Color nowcol = base.get(nowkey);
				backgroundColorTable_.put(nowkey, new Color(nowcol.getRed(), nowcol.getGreen(), nowcol.getBlue()));
			}
		}
	}

	public void initializeForegroundColorTable(Hashtable<String, Color> base) {
		if (foregroundColorTable_ == null) {
			foregroundColorTable_ = new Hashtable<String, Color>();
		}
		if (base == null) {
			foregroundColorTable_.clear();
		} else {
			Enumeration<String> keys = base.keys();
			while (keys.hasMoreElements()) {
				String nowkey = keys.nextElement();
				Color nowcol = base.get(nowkey);
				foregroundColorTable_.put(nowkey, new Color(nowcol.getRed(), nowcol.getGreen(), nowcol.getBlue()));
			}
		}
	}

	/**
	 * Integer values are stored as they are; they are immutable, so sharing them with base is
	 * harmless.
	 */
	public void initializeLineThicknessTable(Hashtable<String, Integer> base) {
		if (lineThicknessTable_ == null) {
			lineThicknessTable_ = new Hashtable<String, Integer>();
		}
		if (base == null) {
			lineThicknessTable_.clear();
		} else {
			Enumeration<String> keys = base.keys();
			while (keys.hasMoreElements()) {
				String nowkey = keys.nextElement();
				Integer nowthickness = base.get(nowkey);
				lineThicknessTable_.put(nowkey, nowthickness);
			}
		}
	}

	/** ダイアグラムのオーナーとなるViewElementを取得する。
	 * ダイアグラムはこのメソッドでnullを返す。
	 */
	@Override
	public ViewElement getOwnerElement() {
		return null;
	}

	/** 何もしない*/
	@Override
	public void drawHighlight(Graphics g, int thickness) {}

	/** 選択処理のためのI/F */
	@Override
	public Rectangle getBounds() {
		// Selection bounds: the whole sheet, anchored at (0, 0).
		Rectangle bounds = new Rectangle();
		bounds.setSize(getSheetSize());
		return bounds;
	}

	public void resetPageFormatAndSheetSize() {}

	@Override
	public ElementContainer getContainerAtWithout(Point location, ViewElementList elementList) {
		// A point inside no element container resolves to the diagram itself.
		ElementContainer container = content.getContainerAtWithout(location, elementList);
		return container == null ? this : container;
	}

	@Override
	public ViewElement getLeafElementAt(Point location) {
		return content.getLeafElementAt(location);
	}

	@Override
	public ArrayList<ViewElement> getLeafElementsAt(Point location, ArrayList<ViewElement> list) {
		return content.getLeafElementsAt(location, list);
	}

	@Override
	public boolean subregionContains(Point location, Dimension size) {
		return content.subregionContains(location, size);
	}

	@Override
	public boolean enumerateElement(ElementEnumerator enumerator, boolean reverse) {
		return content.enumerateElement(enumerator, reverse);
	}

	@Override
	public boolean enumerateElementRecursive(ElementEnumerator enumerator, boolean reverse) {
		return content.enumerateElementRecursive(enumerator, reverse);
	}

	@Override
	public Point adjustLocation(Point location, Dimension size) {
		// The grid size serves as the snapping inset in both directions.
		return content.adjustLocation(location, size, getAdjustInsets().width, getAdjustInsets().height);
	}

	@Override
	public Point adjustLocation(Point location, ViewElementList elementList) {
		// Uses the size of the list's validate area, which is the area its elements cover.
		return adjustLocation(location, elementList.getValidateArea().getSize());
	}

	@Override
	public boolean accepts(ViewElement element) {
		return isPasteable(element);
	}

	@Override
	public boolean contains(ViewElement element, boolean recursive) {
		return content.contains(element, recursive);
	}

	/** ダイアグラム自身は子であるエレメントを含むことはするが、コンテナーにはなりえない。
	 */
	@Override
	public ElementContainer getContainer() {
		return null;
	}

	/** 保持コンテンツを管理するオブジェクトを返す。
	 * ここで返すのは DiagramContent オブジェクトのみである。
	 */
	@Override
	public ElementContainer.Contents getContent() {
		return content;
	}

	/**リソースの既定値で初期化*/
	protected synchronized void removeAll() {
		// Resets the grid, name and content to defaults; the sheet size is kept.
		final Resource resource = getResource();
		Dimension oldSheetSize = sheetSize;
		gridSize = resource.getDefaultSize("grid");
		name = new Name(this);
		content.removeAll();
		refresh(oldSheetSize);
	}

	/**
	 * Drops every reference and then rebuilds a fresh edit manager, empty content, default grid
	 * and empty style tables; the sheet size stays null afterwards until it is set again.
	 */
	public void clearMemory() {
		editManager = null;

		sheetSize = null;
		gridSize = null;
		invalidArea = null;
		content = null;

		numReaders = 0;
		currWriter = null;
		nextElementID_ = 1;

		backgroundColorTable_ = null;
		foregroundColorTable_ = null;
		lineThicknessTable_ = null;

		printingX = 0;
		printingY = 0;
		printingOldPageIndex = 0;
		projectName = null;
		printAllKind = false;
		diagramPrintEnd = false;

		// Content is recreated before init and removeAll for the same reason as in the
		// constructor.
		content = new DiagramContent(this);
		init();
		removeAll();
		backgroundColorTable_ = new Hashtable<String, Color>();
		foregroundColorTable_ = new Hashtable<String, Color>();
		lineThicknessTable_ = new Hashtable<String, Integer>();
	}

	/**
	 * Takes over the other diagram's sheet, grid and content objects; the content is shared, not
	 * copied, and is re-owned by this diagram.
	 */
	protected synchronized void replace(VersionedDiagram diagram) {
		Dimension oldSheetSize = sheetSize;
		sheetSize = diagram.sheetSize;
		gridSize = diagram.gridSize;
		name = new Name(this, diagram.name);
		content = diagram.content;
		content.setOwner(this);

		ElementEnumerator enumerator = new ElementEnumerator() {
			@Override
			public boolean nextElement(ViewElement element) {
				// Reparents top-level elements only, with a null edit, so this step is not
				// undoable.
				element.setContainer(VersionedDiagram.this, null);
				return true;
			}
		};
		content.enumerateElement(enumerator, false);

		refresh(oldSheetSize);
	}

	private synchronized void refresh(Dimension oldSheetSize) {}

	public DiagramText getName() {
		return name;
	}

	public void setComment(String newComment) {
		comment = newComment;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Order matters: the edit is closed before the manager stores it, and the invalid area is
	 * taken from the finished edit.
	 */
	public void update(PDiagramEdit edit) {
		edit.end();
		//for undo/redo
		this.editManager.addEdit(edit);
		this.invalidate(edit);
	}

	/**ﾀﾞｲｱｸﾞﾗﾑ印刷*/
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		return 0;
	}

	/**
	 * 印刷のときは署名とヘッダ分を引いたRectangle情報を返す
	 * @param x         :印刷領域X座標
	 * @param y         :印刷領域Y座標
	 * @param width     :印刷領域width
	 * @param height    :印刷領域height
	 */
	public Rectangle getPrintBounds(int x, int y, int width, int height) {
		// Removes the signature line plus GAP at the bottom and the header row plus 10 at the top.
		// With signature height 12 and header height 14: y grows by 24 and height shrinks by
		// 12+5+24 = 41.
		Rectangle region = new Rectangle(x, y, width, height);

		//署名と図名を出す分の隙間を空けるようにする
		//署名出力分
		Font signatureFont = getResource().getFont("printSignature");
		int strh = FontUtility.getHeight(signatureFont);
		region.height -= strh;
		region.height -= GAP;

		//図名及び項目名所用
		Font headerFont = getResource().getFont("printHeader");
		//フォントの高さを先に取得
		int headerHeight = FontUtility.getHeight(headerFont);
		int hh = headerHeight + 5 * 2;
		region.y += hh;
		region.height -= hh;

		return region;
	}

	/**
	 * drawDiagramFrame 図名及び項目名出力処理
	 * @param g           Graphicsオブジェクト
	 * @param projectName プロジェクト名
	 * @param w           出力サイズwidth(print)
	 * @param h           出力サイズheight(print)
	 */
	public void drawDiagramFrame(Graphics g, String projectName, int w, int h) {
		// Draws the page frame: a signature line at the bottom right, a border, and a header row
		// split into four cells. The cells are project label, project name, diagram-name label and
		// diagram name; the diagram-name label starts at the horizontal midpoint.
		final int GAP = 5;
		// Max(1, 2) is simply 2; each cell's clip is inset by this margin so text cannot overwrite
		// the border lines.
		final int CLIP_MARGIN = Math.max(1, 2);
		String tmpstr;
		int strw;
		int x2, x3;

		//drawing print frame
		Rectangle region = new Rectangle(1, 1, w - 1, h - 1);

		//0 printSignature
		g.setColor(Color.black);
		Font signatureFont = getResource().getFont("printSignature");
		g.setFont(signatureFont);

		FontMetrics signatureFontMetrics = g.getFontMetrics(signatureFont);
		if (this.getResource().getLabelText("printSignature") != null) {
			String signature = this.getResource().getLabelText("printSignature") + " ";
			int strw2 = signatureFontMetrics.stringWidth(signature);
			// The signature text is right-aligned, with its baseline on the bottom edge of the
			// frame.
			g.drawString(signature, region.x + region.width - strw2, region.y + region.height);
		}
		//高さを取得しておく
		int strh = FontUtility.getHeight(signatureFont);
		region.height -= strh;
		region.height -= GAP;

		Font headerFont = getResource().getFont("printHeader");
		//フォントを先に設定して
		g.setFont(headerFont);
		//フォントサイズを取得
		final FontMetrics headerFontMetrics = g.getFontMetrics(headerFont);
		//項目名の取得
		String projectNameLabel = getResource().getLabelText("printPrjName");
		String diagramNameLabel = getResource().getLabelText("printDiagName");
		//ヘッダの上端を取得しておく
		int y = region.y;
		//とりあえず枠線だけ出しておく
		g.drawRect(region.x, region.y, region.width, region.height);

		//項目と図名の表示
		int headerHeight = FontUtility.getHeight(headerFont);
		// The header row height matches getPrintBounds: font height plus GAP above and below.
		headerFontMetrics.getDescent();
		int hh = headerHeight + (GAP * 2);
		region.y += hh;
		region.height -= hh;
		//1
		//タイトルと図名の区切り
		g.drawLine(region.x, region.y, region.x + region.width, region.y);
		//図名と図名の区切り
		int xc = region.x + region.width / 2;
		// Vertical divider at the midpoint between the project half and the diagram-name half of
		// the header.
		g.drawLine(xc, y, xc, region.y);

		//各項目と図名の区切り：項目名描画
		//投影先領域高さ：headerHeight + (GAP - CLIP_MARGIN) * 2
		int clipHeight = headerHeight + (GAP - CLIP_MARGIN) * 2 - (0);
		//表示先領域の確保
		tmpstr = projectNameLabel;
		strw = headerFontMetrics.stringWidth(tmpstr);
		// Each cell draws through its own Graphics copy so that its clip does not restrict later
		// drawing; each copy is disposed right after use.
		Graphics cg = g.create();
		//枠線との間に隙間をあける
		cg.clipRect(region.x + CLIP_MARGIN, y + CLIP_MARGIN, strw + (GAP - CLIP_MARGIN) * 2, clipHeight);
		GraphicsSupport.drawStrings(cg, tmpstr, region.x + GAP, y + GAP);
		cg.dispose();

		//2
		//プロジェクト名描画
		x2 = region.x + strw + GAP * 2;
		// The project name cell starts after the label plus GAP on both sides: a label 40 wide at
		// region.x = 1 puts the divider at x = 51.
		g.drawLine(x2, y, x2, region.y);
		Graphics cg1 = g.create();
		// The project name is clipped to end before the midpoint, so a long name is cut off rather
		// than spilling into the diagram-name half.
		cg1.clipRect(x2 + CLIP_MARGIN, y + CLIP_MARGIN, xc - x2 - (CLIP_MARGIN) * 2, clipHeight);
		GraphicsSupport.drawStrings(cg1, projectName, x2 + GAP, y + GAP, false);
		cg1.dispose();

		//3
		//図名項目領域範囲指定
		tmpstr = diagramNameLabel;
		strw = headerFontMetrics.stringWidth(tmpstr);
		Graphics cg2 = g.create();
		cg2.clipRect(xc + CLIP_MARGIN, y + CLIP_MARGIN, strw + (GAP - CLIP_MARGIN) * 2, clipHeight);
		GraphicsSupport.drawStrings(cg2, tmpstr, xc + GAP, y + GAP);
		cg2.dispose();

		//4
		//最後のセル図名描画
		x3 = xc + strw + GAP * 2;
		// Same layout as the project half: the diagram name starts after its label and runs to the
		// right border.
		g.drawLine(x3, y, x3, region.y);
		Graphics cg3 = g.create();
		cg3.clipRect(x3 + CLIP_MARGIN, y + CLIP_MARGIN, region.x + region.width - x3 - (CLIP_MARGIN) * 2, clipHeight);
		GraphicsSupport.drawStrings(cg3, this.getVersionedDiagram().getName().getString(), x3 + GAP, y + GAP, false);
		cg3.dispose();
	}

	//ｶﾚﾝﾄｽﾚｯﾄﾞをﾛｯｸしてdiagramへの参照は1つになってもらう
	public synchronized void writeLock() {
		// Not reentrant: a second writeLock from the thread that already holds the lock throws
		// InternalError instead of deadlocking.
		if (currWriter == Thread.currentThread()) {
			throw new InternalError("diagram lock failure");
		}
		try {
			// Waits until there are no readers and no other writer; the monitor is released while
			// waiting.
			while (numReaders > 0 || currWriter != null) {
				wait();
			}
			currWriter = Thread.currentThread();
		} catch (InterruptedException e) {
		}
	}

	//ﾛｯｸを解除
	public synchronized void writeUnlock() {
		// Only the owning thread may release, and only while no readers are active; anything else
		// throws InternalError.
		if (numReaders <= 0 && currWriter == Thread.currentThread()) {
			currWriter = null;
			// notify wakes a single waiting thread, which rechecks its loop condition before
			// proceeding.
			notify();
		} else {
			throw new InternalError("diagram lock failure");
		}
	}

	public synchronized boolean isWriteLocked() {
		if (this.currWriter == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Readers wait only while a writer holds the lock, so any number of readers can hold it
	 * together.
	 */
	protected final synchronized void readLock() {
		try {
			while (currWriter != null) {
				wait();
			}
			numReaders++;
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Releasing more reads than were taken throws InternalError.
	 */
	protected final synchronized void readUnlock() {
		if (numReaders <= 0) {
			throw new InternalError("diagram lock failure");
		}
		numReaders--;
		notify();
	}

	public void arrange(boolean createSymbolOnly) {}

	/**
	 * Diagram title text: kept horizontally centered on the sheet at a fixed distance from the top
	 * edge.
	 */
	private static class Name extends DiagramText {
		private static final int NAME_Y = 8;
		private VersionedDiagram diagram;

		Name(VersionedDiagram diagram) {
			this(diagram, "");
		}

		Name(VersionedDiagram diagram, String initString) {
			super(diagram, "diagName", initString);
			this.diagram = diagram;
		}

		Name(VersionedDiagram diagram, Name name) {
			super(diagram, name);
			this.diagram = diagram;
		}

		@Override
		public Point getLocation() {
			// Centering example: a sheet 800 wide and a name 100 wide put the name at x = 350, y =
			// 8.
			return new Point((diagram.getSheetSize().width - getWidth()) / 2, NAME_Y);
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension textarea = super.getPreferredSize();
			// An empty name still reports a width of 100, so it keeps a visible area for editing.
			if (textarea.width == 0) textarea.width = 100;
			return textarea;
		}
	}

	/**
	 * Callback used when walking elements; isPasteable treats a false overall result as a refusal
	 * by some visited element.
	 */
	public interface ElementEnumerator {
		boolean nextElement(ViewElement element);
	}

	public String getVersion() {
		return this.getPathName();
	}

	public abstract Hashtable<String, Integer> getViewElementDBIDs();

	public static Hashtable<String, Integer> getViewElementDBIDsStatic() {
		return null;
	}

	public abstract String[] getViewElementKeyNames();

	public static String[] getViewElementKeyNamesStatic() {
		return null;
	}

	/**ﾛｰﾄﾞ*/
	public boolean load() {
		return true;
	}

	/**ﾛｰﾄﾞ(ﾀﾞｲｱｸﾞﾗﾑｲﾝﾌｫ)*/
	public boolean loadInfo() {
		return true;
	}

	/**ﾛｰﾄﾞ(要素属性ﾃｰﾌﾞﾙ)*/
	public boolean loadElementAttributeInfo() {
		return true;
	}

	public boolean loadSheetLayoutInfo() {
		return true;
	}

	/**保存*/
	public boolean save() {
		return true;
	}

	/**保存(ﾀﾞｲｱｸﾞﾗﾑｲﾝﾌｫ)*/
	public boolean saveInfo() {
		return true;
	}

	/**保存(要素属性ﾃｰﾌﾞﾙ)*/
	public boolean saveElementAttributeInfo() {
		return true;
	}

	public boolean saveSheetLayoutInfo() {
		return true;
	}

	/**削除*/
	public boolean remove() {
		return true;
	}

	/**元ﾀﾞｲｱｸﾞﾗﾑからｺﾋﾟｰ*/
	public boolean copy(VersionedDiagram original) {
		/* copy sheetSize */
		sheetSize.setSize(original.sheetSize);
		/* copy gridSize */
		gridSize.setSize(original.gridSize);
		/* copy backgroundColorTable, it is hashtable */
		backgroundColorTable_.clear();
		// Each table is cleared first, so keys the original lacks disappear. Colors are rebuilt
		// from their packed RGB with alpha kept, and keys are copied into new String objects.
		Iterator<String> keyiter = original.backgroundColorTable_.keySet().iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			Color nowval = original.backgroundColorTable_.get(nowkey);
			//値と参照を分離
			backgroundColorTable_.put((new String(nowkey)), new Color(nowval.getRGB(), true));
		}
		/* copy foregroundColorTable, it is hashtable */
		foregroundColorTable_.clear();
		keyiter = original.foregroundColorTable_.keySet().iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			Color nowval = original.foregroundColorTable_.get(nowkey);
			//値と参照を分離
			foregroundColorTable_.put((new String(nowkey)), new Color(nowval.getRGB(), true));
		}
		/* copy lineThicknessTable, it is hashtable */
		lineThicknessTable_.clear();
		keyiter = original.lineThicknessTable_.keySet().iterator();
		while (keyiter.hasNext()) {
			String nowkey = keyiter.next();
			Integer nowval = original.lineThicknessTable_.get(nowkey);
			//値と参照を分離
			lineThicknessTable_.put((new String(nowkey)), nowval.intValue());
		}
		/* copy diagramContent */
		Hashtable referenceTable = new Hashtable();
		// The clone fills referenceTable while copying; replaceReferences then uses that table on
		// the copied content.
		content = (DiagramContent) original.content.clone(this, referenceTable);
		content.replaceReferences(referenceTable);
		/* copy nextElementID */
		nextElementID_ = original.nextElementID_;

		return true;
	}

	/**全ﾊﾟｽ名取得*/
	public String getFullPathName(boolean withRootPathSeparator) {
		// Returns the separator followed by the path name; the flag does not affect the result.
		return PATH_SEPARATOR + getPathName();
	}

	/**ﾀﾞｲｱｸﾞﾗﾑﾀｲﾌﾟ取得*/
	public String getDiagramClassName() {
		return this.getClass().getName();
	}

	/** 編集可能/不可能 */
	public boolean isEditable() {
		return true;
	}

	/**ﾀﾞｲｱｸﾞﾗﾑを閉じる（メモリ解放）*/
	public boolean close() {
		// Closing resets the diagram to an empty default state instead of leaving it partly torn
		// down.
		clearMemory();

		return true;
	}

	/**表題に表示する文字取得*/
	public String getDiagramAndVersionName() {
		return this.getPathName();
	}

	/**位置調整用のgrid値*/
	public Dimension getAdjustInstes() {
		return getGridSize();
	}

	public Dimension getAdjustInsets() {
		return getGridSize();
	}

	public ImageIcon getImageIcon() {
		return null;
	}

	/**
	 * 色統一(背景・前景)：オーバライト
	 * @param oldBkColors 変更前の背景色
	 * @param oldFgColors 変更前の前景色
	 * @param newBkColors 変更先の背景色
	 * @param newFgColors 変更先の前景色
	 * @param changeall   図形問わず、すべての色を変更するときはtrue
	 */
	public void changeElementColor(Hashtable<String, Color> oldBkColors, Hashtable<String, Color> newBkColors, Hashtable<String, Color> oldFgColors, Hashtable<String, Color> newFgColors, boolean changeall) {
		//このダイアグラムの背景・前景色ﾃｰﾌﾞﾙを新しい色に変更
		Hashtable<String, Color> backgroundColorTable = getBackgroundColorTable();
		Hashtable<String, Color> foregroundColorTable = getForegroundColorTable();
		// The new colors are merged into this diagram's tables first, storing the given Color
		// objects as they are, before the elements are asked to recolor.
		if (newBkColors != null) {
			Iterator<String> keyiter = newBkColors.keySet().iterator();
			while (keyiter.hasNext()) {
				String nowkey = keyiter.next();
				Color nowcolor = newBkColors.get(nowkey);
				backgroundColorTable.put(nowkey, nowcolor);

			}
		}
		if (newFgColors != null) {
			Iterator<String> keyiter = newFgColors.keySet().iterator();
			while (keyiter.hasNext()) {
				String nowkey = keyiter.next();
				Color nowcolor = newFgColors.get(nowkey);
				foregroundColorTable.put(nowkey, nowcolor);
			}
		}
		//そのうえで各要素の色を変更
		Enumeration<ViewElement> elist = content.elements(false);
		while (elist.hasMoreElements()) {
			ViewElement nowelem = elist.nextElement();
			nowelem.changeElementColor(oldBkColors, newBkColors, oldFgColors, newFgColors, changeall);
		}

		//さらに強制的にupdate
		editManager.setForceEditing(true);
	}

	/**
	 * 現在選択されている２つの要素間で生成可能な依存関係のキーリストを取得：サロゲートメソッド
	 *
	 * @param source    始点要素（選択されている要素）
	 * @param target     終点要素（選択されている要素）
	 * @return ArrayList 生成可能な依存関係のリスト
	 */
	public ArrayList<String> getCreatableRelationshipKeys(ViewElement source, ViewElement target) {
		ArrayList<String> relationKeys = new ArrayList<String>();
		return relationKeys;
	}

	/**
	 * ドロップ対応：サロゲートメソッド
	 *
	 * @param targetdata 貼り付けられようとしているﾃﾞｰﾀ
	 * @return           貼り付け可能：true
	 */
	public boolean canDrop(ViewElement targetdata) {
		return false;
	}

	/**
	 * ドロップ動作実行：サロゲートメソッド
	 * @param location
	 * @param originaldata
	 */
	public void addDroppedElement(Point location, ViewElement originaldata) {
		return;
	}

	/**
	 * ステレオタイプ使用可否：サロゲートメソッド
	 *
	 * @param dependency  ステレオタイプ；　設定しようするdependency
	 * @param stereokey   対象ステレオタイプ
	 * @param uselist     図内で現在使用されているキーリスト
	 * @return              使用可：true　不可：false
	 */
	public boolean canUseStereotype(Dependency dependency, String stereokey, String[] uselist) {
		return true;
	}

	/**ダイアグラムの最終edit日時を取得*/
	public Date getLastUpdate() {
		return new Date();
	}

	/**線種設定*/
	public void setRelationStyle(int style) {
		// Any integer is stored; it is not checked against the RELATION_STYLE constants.
		relationStyle_ = style;
	}

	/**線種取得*/
	public int getRelationStyle() {
		return relationStyle_;
	}

}
