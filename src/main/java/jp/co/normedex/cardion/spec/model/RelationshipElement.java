/*
 * Provides the shared behaviour of a diagram connector that runs along a BinaryPath between a
 * source and a target element, carrying explanation, formal-spec and issue text plus an optional
 * plate. Most public edit operations take the diagram write lock, build a PDiagramEdit, change a
 * clone of the current path and swap it in through replacePath. replacePath notifies the reshape,
 * which also repositions the plate, and records an undoable path swap. Each text setter records
 * its own undo, which calls the matching Impl setter. Subclasses supply the path, both ends, the
 * reconstructor and the plate through the abstract hooks. remakePathImpl turns a straight
 * two-point path into a right-angled route, choosing the bends from which symbol sides the two
 * ends touch.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * 関連要素。
 */
public abstract class RelationshipElement extends ViewElement {
  /**
   * 矢印線の形状を直線に近似するとみなすピクセルの幅。
   */
  public static final int REGARD_STRAIGHT_WIDTH = 4;

  /**
   * 関連の説明。
   */
  protected String explanation_ = "";

  /**
   * 定義。
   */
  protected String formalSpec_ = "";

  /**
   * 課題。
   */
  protected String issue_ = "";

  /**
   * 関連要素を作成する。
   */
  protected RelationshipElement() {
    explanation_ = "";
    formalSpec_ = "";
    issue_ = "";
  }

  /**
   * この要素を複製する。<br>.
   * @param referenceTable 変換表。
   * @return 複製された要素
   */
  protected synchronized ViewElement clone(final Hashtable referenceTable) {
    // The superclass clone does the shared copying with the reference table; each of the three
    // text fields then gets its own String instance, so the clone and the original never hold the
    // same String object.
    RelationshipElement clone = (RelationshipElement) super.clone(referenceTable);
    clone.explanation_ = new String(explanation_);
    clone.formalSpec_ = new String(formalSpec_);
    clone.issue_ = new String(issue_);
    return clone;
  }

  /**
   * 関連の説明を取得する。
   * @return 関連の説明。
   */
  public String getExplanation() {
    return explanation_;
  }

  /**
   * 関連の説明を変更する。
   * @param value 新しい説明。
   */
  public void setExplanation(final String value) {
    // An unchanged value returns before any lock or edit exists, so setting the same text again
    // records no empty undo step.
    if (explanation_.equals(value)) {
      return;
    }
    // The write lock is held while the edit is built, applied and published, and the finally block
    // releases it even when a step throws.
    final VersionedDiagram diagram = getVersionedDiagram();
    final Resource res = diagram.getResource();
    diagram.writeLock();
    try {
      // The edit's display name combines the resource's textChange entry with the editPropertyExp
      // label.
      String name = res.getName("textChange",
          res.getLabel("editPropertyExp"));
      PDiagramEdit edit = new PDiagramEdit(diagram, 3,
          name, this);
      // The old value is captured before the field changes so undo can restore it, and redo
      // reapplies the captured new value. The Impl setter changes only the field, so undo and redo
      // can call it without recording further edits.
      final String oldval = explanation_;
      setExplanationImpl(value);
      AbstractUndoableEdit undo = new AbstractUndoableEdit() {
        public void undo() throws CannotUndoException {
          super.undo();
          setExplanationImpl(oldval);
        }

        public void redo() throws CannotRedoException {
          super.redo();
          setExplanationImpl(value);
        }
      };
      // The undo is registered with the element's current bounds, and diagram.update then
      // publishes the finished edit.
      edit.addEdit(undo, getBounds());
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * 関連の説明を変更する。
   * @param value 新しい説明。
   */
  public void setExplanationImpl(final String value) {
    // Assigns the field directly, with no lock, no equality check and no undo record;
    // setExplanation and its undo and redo all go through here.
    explanation_ = value;
  }

  /**
   * 定義を取得する。
   * @return 定義。
   */
  public String getFormalSpec() {
    return formalSpec_;
  }

  /**
   * 定義を変更する。
   * @param value 新しい定義。
   */
  public void setFormalSpec(final String value) {
    if (formalSpec_.equals(value)) {
      return;
    }
    final VersionedDiagram diagram = getVersionedDiagram();
    final Resource res = diagram.getResource();
    diagram.writeLock();
    try {
      res.getName("textChange", res
          .getLabel("editPropertyFormal"));
      // Here the edit is named by the new value itself, converted with String.valueOf.
      PDiagramEdit edit = new PDiagramEdit(diagram, 3,
          String.valueOf(value), this);
      // The same capture, set and undo pattern as setExplanation, applied to the formal
      // specification.
      final String oldval = formalSpec_;
      setFormalSpecImpl(value);
      AbstractUndoableEdit undo = new AbstractUndoableEdit() {
        public void undo() throws CannotUndoException {
          super.undo();
          setFormalSpecImpl(oldval);
        }

        public void redo() throws CannotRedoException {
          super.redo();
          setFormalSpecImpl(value);
        }
      };
      edit.addEdit(undo, getBounds());
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * 定義を変更する。
   * @param value 新しい定義。
   */
  public void setFormalSpecImpl(final String value) {
    // Direct assignment with no lock and no undo record, shared by setFormalSpec and its undo and
    // redo.
    formalSpec_ = value;
  }

  /**
   * 課題を取得する。
   * @return 課題。
   */
  public String getIssue() {
    return issue_;
  }

  /**
   * 課題を変更する。
   * @param value 新しい課題。
   */
  public void setIssue(final String value) {
    if (issue_.equals(value)) {
      return;
    }
    final VersionedDiagram diagram = getVersionedDiagram();
    final Resource res = diagram.getResource();
    diagram.writeLock();
    try {
      res.getName("textChange",
          res.getLabel("editPropertyIssue"));
      // As in setFormalSpec, the edit name is the new value converted with String.valueOf.
      PDiagramEdit edit = new PDiagramEdit(diagram, 3,
          String.valueOf(value), this);
      final String oldval = issue_;
      setIssueImpl(value);
      AbstractUndoableEdit undo = new AbstractUndoableEdit() {
        public void undo() throws CannotUndoException {
          super.undo();
          setIssueImpl(oldval);
        }

        public void redo() throws CannotRedoException {
          super.redo();
          setIssueImpl(value);
        }
      };
      edit.addEdit(undo, getBounds());
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * 課題を変更する。
   * @param value 新しい課題。
   */
  public void setIssueImpl(final String value) {
    // Direct assignment with no lock and no undo record, shared by setIssue and its undo and redo.
    issue_ = value;
  }

  /**
   * コンテナが変更されたときに呼び出される。<br>
   * コンテナへの登録、削除などの際に自動的に呼び出される。
   * @param newContainer 新しいコンテナ。
   * @param edit 編集オブジェクト。
   */
  public synchronized void changeContainer(final ElementContainer newContainer,
      PDiagramEdit edit) {
    super.changeContainer(newContainer, edit);
  }

  /**
   * 指定した範囲に対する外形を取得する。<br>
   * 関連の場合、表示ガイドの領域分を含めて返す。
   * @return 要素全体を含むサイズ。
   */
  public Rectangle getBounds() {
    // Starts from the path's bounding box and widens it to cover the plate only when the plate
    // exists and is not empty.
    Rectangle r = getPath().getBounds();
    if (isPlateVisible()) {
      r.add(getPlate().getBounds());
    }
    return r;
  }

  /**
   * 指定した範囲に対する拡張された外形を取得する。<br>
   * 関連の場合、表示ガイドの領域分を含めて返す。
   * @return 要素全体を含むサイズ。
   */
  public Rectangle getFisheyeBounds(Graphics g) {
    // Returns the ordinary bounds whatever the graphics context.
    return getBounds();
  }

  /**
   * 指定された位置が範囲内に含まれているかどうかを取得する。
   * @return 要素がこの位置にある場合は true。
   */
  public boolean contains(Point location) {
    // The plate is tested first, and the path is tested only when the point is not on a visible
    // plate.
    return onPlate(location) || getPath().contains(location);
  }

  /**
   * 直前に contains されたときに対象となった場所が要素の本体にあたるかどうかを取得する。
   * @return アイテム本体上にあれば true。
   */
  public boolean isMainpartContains(Point location) {
    // Only the line itself counts here, with 1 passed to onLine; a point that lies only on the
    // plate is not treated as the main part.
    return getPath().onLine(location, 1);
  }

  /**
   * 要素が指定された範囲に含まれるかどうかを取得する。
   * @param area 判定対象となる範囲。
   * @return 要素全体がこの範囲内に含まれる場合は true。
   */
  public boolean isContainedIn(final Rectangle area) {
    // Only the path's box is checked, and the plate is ignored. Both the top-left pixel and the
    // bottom-right pixel must lie in area; for example, a box at (10,10) of size 20x5 needs area
    // to contain (10,10) and (29,14).
    Rectangle bounds = getPath().getBounds();
    return (
      area.contains(bounds.x, bounds.y) &&
      area.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1)
    );
  }

  /**
   * パスの各点を取得する。
   * @return 各点の列挙。
   */
  public Enumeration<Point> getPathPoints() {
    // Each of these accessors reads getPath afresh, so the results reflect whatever path
    // replacePath or setPath last installed.
    return getPath().getPoints();
  }

  /**
   * パスの点数を取得する。
   * @return 点数。
   */
  public int getPathPointCount() {
    return getPath().getPointCount();
  }

  /**
   * パスの指定位置の点を取得する。
   * @param index 位置。
   * @return 点。
   */
  public Point getPointAt(int index) {
    return getPath().getPointAt(index);
  }

  /**
   * パスの始点を取得する。
   * @return 始点。
   */
  public Point getFirstPoint() {
    return getPath().getFirstPoint();
  }

  /**
   * パスの終点を取得する。
   * @return 終点。
   */
  public Point getLastPoint() {
    return getPath().getLastPoint();
  }

  /**
   * 要素を選択されていることを示すハイライト表示をする。
   * @param g グラフィクスコンテキスト。
   * @param ds ハイライトの太さ。
   */
  public void drawHighlight(Graphics g, int ds) {
    getPath().drawHighlight(g, ds);
  }

  /**.
   * 始点・終点が平行移動するような始点・終点の動きをさせる。<br>.
   * @param stpoint start point.
   * @param endpoint end point.
   */
  public final void moveParallel(Point stpoint, Point endpoint) {
    // Points 0 and 1 of a clone are moved to the given locations, so the first two points of the
    // path are replaced. The clone is validated before it replaces the live path.
    VersionedDiagram diagram = getVersionedDiagram();
    Resource resource = diagram.getResource();
    try {
      diagram.writeLock();
      PDiagramEdit edit = new PDiagramEdit(diagram, 2,
          resource.getName("editRelationshipPath", getElementName()), this);
      BinaryPath newpath = getPath().clone(true);
      newpath.movePoint(0, stpoint);
      newpath.movePoint(1, endpoint);
      newpath.validate();
      replacePath(newpath, edit);
      // パスと接続先の関係を保つため、接続先を設定し直す
      newpath.setTargets(getConnectedElement(true), getConnectedElement(false));
      // update runs only after the targets are reset, so the published edit carries the path with
      // its connections restored.
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**.
   * 直角になる様に点を動かす。<br>.
   * 続けて直角になるように隣の点も動かすこと。<br>.
   * ここでは付近が直角かどうかの判定は行わない。<br>.
   * @param keyindex point index.
   * @param stpoint start point.
   * @param endpoint end point.
   */
  public final void moveCrank(int keyindex, Point stpoint, Point endpoint) {
    VersionedDiagram diagram = getVersionedDiagram();
    Resource resource = diagram.getResource();
    try {
      diagram.writeLock();
      PDiagramEdit edit = new PDiagramEdit(diagram, 2,
          resource.getName("editRelationshipPath", getElementName()), this);
      BinaryPath newpath = getPath().clone(true);
      // Moves the pair of points at keyindex and keyindex+1 together, so keyindex+1 must also be a
      // valid index in the path.
      newpath.movePoint(keyindex, stpoint);
      newpath.movePoint(keyindex + 1, endpoint);
      newpath.validate();
      replacePath(newpath, edit);
      // パスと接続先の関係を保つため、接続先を設定し直す
      newpath.setTargets(getConnectedElement(true), getConnectedElement(false));
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**.
   * 直角になる様に点を動かす。<br>.
   * 続けて直角になるように隣の点も動かすこと。<br>.
   * ここでは付近が直角かどうかの判定は行わない。<br>.
   * @param keyindex
   * @param stpoint
   * @param centerpoint
   * @param endpoint
   */
  public final void moveCrank(int keyindex,
                              Point stpoint,
                              Point centerpoint, Point endpoint) {
    VersionedDiagram diagram = getVersionedDiagram();
    Resource resource = diagram.getResource();
    try {
      diagram.writeLock();
      PDiagramEdit edit = new PDiagramEdit(diagram, 2,
          resource.getName("editRelationshipPath", getElementName()), this);
      BinaryPath newpath = getPath().clone(true);
      // Moves three consecutive points centred on keyindex, so keyindex needs a point both before
      // it and after it.
      newpath.movePoint(keyindex - 1, stpoint);
      newpath.movePoint(keyindex, centerpoint);
      newpath.movePoint(keyindex + 1, endpoint);
      newpath.validate();
      replacePath(newpath, edit);
      // パスと接続先の関係を保つため、接続先を設定し直す
      newpath.setTargets(getConnectedElement(true), getConnectedElement(false));
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * パス上の点を移動する。
   * @param index 移動する点の位置(0～)。
   * @param location 移動先の位置。
   * @param edit 編集オブジェクト。
   */
  public final void movePoint(int index, Point location, PDiagramEdit edit) {
    // With no edit the call falls through to the self-contained overload, which locks and records
    // its own edit. With an edit the change is added to the caller's edit, and this branch itself
    // neither locks nor calls update.
    if (edit == null) {
      movePoint(index, location);
    } else {
      BinaryPath path = getPath().clone(true);
      path.movePoint(index, location);
      path.validate();
      replacePath(path, edit);
      // パスと接続先の関係を保つため、接続先を設定し直す
      path.setTargets(getConnectedElement(true), getConnectedElement(false));
    }
  }

  /**
   * パス上の点を移動する。
   * @param index 移動する点の位置(0～)。
   * @param location 移動先の位置。
   */
  public final void movePoint(int index, Point location) {
    // Self-contained version: it locks, creates an edit named from editRelationshipPath and the
    // element name, swaps in the moved and validated clone, and publishes the edit.
    VersionedDiagram diagram = getVersionedDiagram();
    Resource resource = diagram.getResource();
    try {
      diagram.writeLock();
      PDiagramEdit edit = new PDiagramEdit(diagram, 2,
          resource.getName("editRelationshipPath", getElementName()), this);
      BinaryPath path = getPath().clone(true);
      path.movePoint(index, location);
      path.validate();
      replacePath(path, edit);
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * パス上の指定位置に点を追加する。
   * @param index 追加位置(0～)。
   * @param location 点を追加する位置。
   */
  public final void insertPoint(int index, Point location) {
    VersionedDiagram diagram = getVersionedDiagram();
    Resource resource = diagram.getResource();
    try {
      diagram.writeLock();
      PDiagramEdit edit = new PDiagramEdit(diagram, 2,
          resource.getName("editRelationshipPath", getElementName()), this);
      BinaryPath path = getPath().clone(true);
      // Inserting into the clone shifts the later points up by one index; validate runs before the
      // swap, and the change is recorded as one undoable edit.
      path.insertPoint(index, location);
      path.validate();
      replacePath(path, edit);
      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * 要素の外形を描画する。<br>
   * 範囲の移動、サイズ変更などの際に呼び出される。
   * @param g グラフィクスコンテキスト。
   */
  public void drawOutline(Graphics g) {
    getPath().draw(g);
  }

  /**
   * 平坦化する。<br>
   * このオブジェクトを含む下位コンテナが解体された時に呼ばれる。
   * @param edit 編集記録。
   */
  public void adjustElement(PDiagramEdit edit) {
    // A path with fewer than two points is left as it is.
    int pathPointCount = getPath().getPointCount();
    if (pathPointCount < 2) {
      return;
    }
    // Works on a clone and records the swap in the given edit, so the flattening can be undone
    // together with the caller's other changes.
    BinaryPath path = getPath().clone(true);
    // The loop runs from count-2 down to 1, so index 0 and the last index are never passed; for 5
    // points it passes 3, 2 and 1. Working downward keeps each remaining index valid after a
    // removal.
    for (int i = pathPointCount - 2; i > 0; i--) {
      path.removeSpecifiedPoint(i);
    }
    path.validate();
    replacePath(path, edit);
  }

  /**
   * 平坦化する。
   * 両端が記号の場合は、端点を記号の外形上に合わせる。
   */
  public void adjustElement() {
    // Unlike the overload above, this version removes points from the live path directly, with no
    // clone and no undo record for the removal.
    int pathPointCount = getPath().getPointCount();
    if (pathPointCount < 2) {
      return;
    }
    for (int i = pathPointCount - 2; i > 0; i--) {
      getPath().removeSpecifiedPoint(i);
    }
    ViewElement sourceSymbol = getConnectedElement(true);
    ViewElement targetSymbol = getConnectedElement(false);
    // Endpoints are realigned only when both ends are SymbolElements: each end moves to where the
    // line between the two symbol centres meets that symbol, as computed by getInterSection.
    if (sourceSymbol instanceof SymbolElement
      && targetSymbol instanceof SymbolElement) {
      Point sourceCenter = ((SymbolElement) sourceSymbol).getCenter();
      Point targetCenter = ((SymbolElement) targetSymbol).getCenter();
      Point sourceSymbolPos = ((SymbolElement) sourceSymbol).getInterSection(
        sourceCenter, targetCenter);
      Point targetSymbolPos = ((SymbolElement) targetSymbol).getInterSection(
        targetCenter, sourceCenter);
      
      // These calls use the locking movePoint, so each endpoint move becomes its own recorded
      // edit. The last index is read again after flattening has shortened the path.
      this.movePoint(0, sourceSymbolPos);
      this.movePoint(getPath().getPointCount() - 1, targetSymbolPos);
    }
  }

  /**
   * 平行移動に追従できるように自分を構成する主要な要素を平行移動させる。
   * @param x x 方向の移動量。
   * @param y y 方向の移動量。
   */
  protected void translate(int x, int y) {
    // Moves the path and, when there is one, the plate by the same offset, without notifying a
    // reshape and without recording anything.
    Path path = getPath();
    path.translate(x, y);
    RelationshipPlate plate = getRelationshipPlate();
    if (plate != null) {
      plate.translate(x, y);
    }
  }

  /**
   * 指定量だけ平行移動させる。
   * @param x x 方向の移動量。
   * @param y y 方向の移動量。
   * @param edit 編集記録。
   */
  public void translate(final int x, final int y, PDiagramEdit edit) {
    // With no edit this is a bare move. Otherwise the bounds before and after are combined so the
    // undo covers both areas; for example, a box at (0,0,10,10) moved by (5,0) gives (0,0,15,10).
    if (edit == null) {
      translate(x, y);
    } else {
      Rectangle validateBounds = getBounds();
      translate(x, y);
      notifyReshaped(edit);
      validateBounds.add(getBounds());

      AbstractUndoableEdit undo = new AbstractUndoableEdit() {
        public void undo() throws CannotUndoException {
          super.undo();
          // Undo and redo call the two-argument translate, so they move the path and the plate
          // without notifying another reshape.
          RelationshipElement.this.translate(-x, -y);
        }

        public void redo() throws CannotRedoException {
          super.redo();
          RelationshipElement.this.translate(x, y);
        }
      };

      edit.addEdit(undo, validateBounds);
    }
  }

  /**
   * 関連要素に関連する要素を取得する。
   * @return 関連要素に関連する要素の列挙。
   */
  public ViewElement[] getConnectedElements() {
    // Always returns two entries, index 0 for the source and index 1 for the target; getPathName
    // and removed rely on this order.
    return new ViewElement[] {getConnectedElement(true),
                              getConnectedElement(false)};
  }

  /**
   * この要素の上位にある要素を取得する。
   * @return 上位にある要素の列挙。
   */
  protected ViewElement[] getSuperordinateElements() {
    // The ends a relationship connects are treated as its superordinate elements.
    return getConnectedElements();
  }

  /**
   * 関連を接続する。
   * @param src ソースシンボル。
   * @param tgt ターゲットシンボル。
   * @param edit 編集オブジェクト。
   */
  public void initConnection(ViewElement src, ViewElement tgt, PDiagramEdit edit) {
    // The order matters: the path's targets are set first, then the subclass records the
    // direction, then each end registers this relationship under the same edit.
    getPath().setTargets(src, tgt);
    initConnection(src, tgt);
    src.addRelationship(this, edit);
    tgt.addRelationship(this, edit);
  }

  /**
   * 関連方向を決定する。
   * @param src ソースシンボル。
   * @param tgt ターゲットシンボル。
   */
  protected abstract void initConnection(ViewElement src, ViewElement tgt);

  /**
   * 関連元、関連先を取得する。
   * @param src true ならソースを指定する。false ならターゲットを指定する。
   * @return 関連元または関連先。
   */
  protected abstract ViewElement getConnectedElement(boolean src);

  /**
   * 関連元、関連先を取得する。
   * @param src true ならソースを指定する。false ならターゲットを指定する。
   * @return 関連元または関連先。
   */
  public ViewElement getConnectedElementPublic(boolean src) {
      return getConnectedElement(src);
  }

  /**
   * 関連を再作成する要求要素を取得する。
   * @param src true ならソースを指定する。false ならターゲットを指定する。
   * @return リコンストラクタ。
   */
  public abstract RelationshipReconstractor getReconstractor(boolean src);

  /**
   * パスを取得する。
   */
  public abstract BinaryPath getPath();

  /**
   * パスを設定する。
   */
  protected abstract void setPath(BinaryPath path);

  /**
   * 要素への参照を変換表の内容に従って付け替える。
   * @param referenceTable 変換表。
   */
  protected void replaceReferences(Hashtable referenceTable) {
    super.replaceReferences(referenceTable);
    // After the superclass swaps references, both current ends are looked up in the table and
    // reconnected with no edit. This attaches a clone to the cloned ends rather than to the
    // originals, and it needs both ends to be present in the table.
    initConnection( (ViewElement) referenceTable.get(getConnectedElement(true)),
                    (ViewElement) referenceTable.get(getConnectedElement(false)),
                    null);
  }

  /**
   * パスを再構成する。<br>
   * デフォルトでは何もしない。
   * @param path 再構成するパス。
   */
  public void remakePath(BinaryPath path) {
  }

  /**
   * この要素に結合する要素の形状が変更されたときに呼び出される。
   * @param target 形状が変更された要素。
   * @param edit パス形状変更の編集記録。
   */
  public void connectedElementReshaped(ViewElement target, PDiagramEdit edit) {
    // Unlike replacePath, this changes the live path in place, and the clone taken first serves as
    // the undo snapshot.
    Rectangle oldBounds = getBounds();

    BinaryPath path = getPath();
    BinaryPath oldPath = path.clone(true);
    path.connectedElementReshaped(target);
    // remakePath has an empty default, so subclasses can reroute the path here before it is
    // validated.
    remakePath(path);
    path.validate();

    // The reshape notification fires only when the points actually changed. The path swap is still
    // recorded whenever edit is non-null.
    if (!path.pointsEquals(oldPath)) {
      notifyReshaped(edit);
    }

    addPathReplaceEvent(oldPath, oldBounds, edit);
  }

  /**
   * パス端点を作成する。
   * @param endLocation 端点座標。
   */
  protected PathEnd createPathEnd(Point endLocation) {
    // Path ends made here report this relationship itself as their target.
    return new RelationshipPathEnd(endLocation);
  }

  /**
   * リストへの登録の優先順を取得する。
   */
  protected int getListPriority() {
    return 200;
  }

  /**
   * 結合している要素が取り除かれたときに呼び出される。
   * @param element 取り除かれた要素。
   * @param edit 編集オブジェクト。
   */
  protected void connectedElementRemoved(ViewElement element, PDiagramEdit edit) {
    // Losing either end removes the whole relationship from the diagram under the same edit.
    removeFromDiagram(edit);
  }

  /**
   * 図から取り除かれたときに呼び出される。
   * @param edit 編集オブジェクト。
   */
  protected synchronized void removed(PDiagramEdit edit) {
    // Each end drops its reference to this relationship before the superclass completes the
    // removal.
    ViewElement[] elements = getConnectedElements();
    for (int i = 0; i < elements.length; i++) {
      elements[i].removeRelationship(this, edit);
    }
    super.removed(edit);
  }

  /**
   * 自分の（継承レベルの高いクラスも含めて）形状が変更された時に呼び出される。
   * @param edit 編集記録。
   */
  protected void notifyReshaped(PDiagramEdit edit) {
    // The plate is moved to follow the new path within the same edit before the superclass handles
    // the notification.
    RelationshipPlate plate = getRelationshipPlate();
    if (plate != null) {
      plate.updateLocation(edit);
    }
    super.notifyReshaped(edit);
  }

  /**
   * プレートを取得する。
   * @return プレート。
   */
  public final DiagramPlate getPlate() {
    return getRelationshipPlate();
  }

  /**
   * 関連に付加されるプレートを取得する。
   * @return プレート。
   */
  public RelationshipPlate getRelationshipPlate() {
    // With this default, getPlate returns null, isPlateVisible is false and getBounds covers only
    // the path.
    return null;
  }

  /**
   * 関連プレートの表示状態を取得する。
   * @return 表示状態。
   */
  public boolean isPlateVisible() {
    // A plate counts as visible only when it exists and is not empty.
    return getPlate() != null && !getPlate().isEmpty();
  }

  /**
   * 指定位置が関連に付加されたプレート上に含まれるかどうかを取得する。
   */
  public boolean onPlate(Point location) {
    // A point counts as on the plate only when the plate is visible.
    return isPlateVisible() && getPlate().contains(location);
  }

  /**
   * 始点座標を計算する。<br>.
   * 引数のbounds内に終点がある場合にはその位置を始点とする。<br>.
   * @param bounds 起点のアイテム矩形領域
   * @param startLocation 取得したい始点位置の格納先
   * @param dest 終点位置の格納先
   */
  public void calcAttachPoints(final Rectangle bounds, final Point startLocation, final Point dest) {
    // Both results are written into the caller's Point objects rather than returned. The centre
    // uses integer halves, so bounds (10,20,30,40) give the centre (25,40).
    final Point center = new Point(bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));
    // 矩形の中心に最も近いパス上の点を終点とする
    dest.setLocation(getPath().getAttachPoint(center));
    // When the nearest path point already lies inside the rectangle, no edge intersection is
    // computed and the start equals that point.
    if (bounds.contains(dest.x, dest.y)) {
      startLocation.x = dest.x;
      startLocation.y = dest.y;
    } else {
      // 中心と終点を結ぶ線と矩形の交点を始点とする
      final Point p2 = GraphicsSupport.getRectInterSection(bounds, center, dest);
      startLocation.x = p2.x;
      startLocation.y = p2.y;
    }
  }

  /**
   * 指定位置に一番近い点を取得する。
   * @param location 対象となる点。
   */
  public Point getAttachPoint(Point location) {
    return getPath().getAttachPoint(location);
  }

  /**
   * パスを指定された点で再構成する。
   * @param points セグメントをつなぐ点の列。
   * @param edit 編集記録。
   */
  public void replacePathSegments(Point[] points, PDiagramEdit edit) {
    // With no edit, the rebuilt clone is set directly, with no reshape notification and no undo.
    // With an edit, it goes through replacePath.
    BinaryPath newPath = getPath().clone(true);
    newPath.replaceSegments(points);
    if (edit == null) {
      setPath(newPath);
    } else {
      replacePath(newPath, edit);
    }
  }

  /**
   * 始端または終端の要素のコンテナが変更されたときに呼び出される。
   * @param element 変化のあった要素。
   * @param edit 編集オブジェクト。
   */
  protected void containerChanged(ViewElement element, PDiagramEdit edit) {
    // A change in either end's container can move this relationship as well.
    validateContainer(edit);
  }

  /**
   * 結合されたコンテナによって要素のコンテナを変更する。
   * @param edit 編集オブジェクト。
   */
  protected synchronized void validateContainer(PDiagramEdit edit) {
    ViewElement[] elements = getConnectedElements();
    // The relationship moves into the nearest container shared by its ends, and only when that
    // container differs from its current one; a null common ancestor leaves it where it is.
    ElementContainer co = getCommonNearestAncestor(elements);
    if (co != null && getContainer() != co) {
      co.getContent().changeElementContainer(this, edit);
    }
  }

  /**
   * 結合されたコンテナによって要素のコンテナを変更する。
   * @param edit 編集オブジェクト。
   */
  public synchronized void validateContainerPublic(PDiagramEdit edit) {
      validateContainer(edit);
  }

  /**
   * パスを置き換える。
   * @param newPath 新しいパス。
   * @param edit 編集オブジェクト。
   */
  protected void replacePath(BinaryPath newPath, PDiagramEdit edit) {
    // The old bounds and a clone of the old path must be taken before setPath, because the undo
    // record needs them once the new path has been installed; notifyReshaped then moves the plate.
    Rectangle oldBounds = getBounds();
    BinaryPath oldPath = getPath().clone(true);
    setPath(newPath);
    notifyReshaped(edit);
    addPathReplaceEvent(oldPath, oldBounds, edit);
  }

  /**
   * パスを置き換える。
   * @param newPath 新しいパス。
   * @param edit 編集オブジェクト。
   */
  public void replacePathPublic(BinaryPath newPath, PDiagramEdit edit) {
    replacePath(newPath, edit);
  }

  /**
   * パス再作成時の編集記録の生成を担う。
   * @param oldPath 変更前のパス。
   * @param oldBounds 変更前の外形。
   * @param edit 編集オブジェクト。
   */
  private void addPathReplaceEvent(BinaryPath oldPath, Rectangle oldBounds, PDiagramEdit edit) {
    // Without an edit object there is nowhere to record the swap, so nothing is recorded.
    if (edit == null) {
      return;
    }

    // The new path is cloned when the record is made, and undo and redo each install a fresh
    // clone. Repeated undo and redo therefore never hand the element a path object that the record
    // still holds.
    final BinaryPath newPath = getPath().clone(true);

    AbstractUndoableEdit undo = new AbstractUndoableEdit() {
      public void undo() throws CannotUndoException {
        super.undo();
        setPath( oldPath.clone(true));
      }
      public void redo() throws CannotRedoException {
        super.redo();
        setPath( newPath.clone(true));
      }
    };

    // The undo is registered with an area built from the old bounds and the bounds after the
    // change.
    edit.addEdit(undo, GraphicsSupport.addRectangle(oldBounds, getBounds()));
  }

  /**
   * 始点・終点を表すオブジェクト。
   */
  protected class RelationshipPathEnd implements PathEnd {
    /**
     * Handed out only as copies through getLocation, so callers cannot move the end by changing a
     * returned Point.
     */
    private Point location;

    /**
     * 指定した点を端点とするパス始点または終点オブジェクトを作成する。
     * @param endPoint 端点座標。
     */
    RelationshipPathEnd(Point endPoint) {
      location = endPoint;
    }

    /**
     * 端点が付属する要素を取得する。
     * @return 要素。
     */
    public ViewElement getTarget() {
      return RelationshipElement.this;
    }

    /**
     * 端点座標を取得する。
     * @return 座標。
     */
    public Point getLocation() {
      return new Point(location);
    }

    /**
     * 端点がついた要素からの関係が変化したときに内部表現を更新するために呼び出される。
     * @param oposite 反対側の端点。
     * @return 新しい端点位置。
     */
    public Point updateLocation(Point oposite) {
      // The stored point is kept while the path contains it, with 1 passed to contains; otherwise
      // it snaps to the nearest attach point on the path.
      if (!getPath().contains(location, 1)) {
        location = getPath().getAttachPoint(location);
      }
      return getLocation();
    }

    /**
     * 端点を移動するように要求がなされたときに呼び出される。
     * @param inside 移動先。
     * @param outside 反対側の端点。
     * @return 新しい端点位置。
     */
    public Point changeLocation(Point inside, Point outside) {
      // The new location is a copy of inside.
      location = new Point(inside);
      return getLocation();
    }

    /**
     * このオブジェクトを複製する。
     * @return 複製。
     */
    public Object clone() {
      try {
        // Object.clone copies fields shallowly, so location is replaced with its own Point to keep
        // the original and the copy independent.
        RelationshipPathEnd newPathEnd = (RelationshipPathEnd) super.clone();
        newPathEnd.location = new Point(location);
        return newPathEnd;
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e.toString());
      }
    }
  }

  /**
   * 接続先の名前を付加したパス名を取得する。<br>.
   */
  public String getPathName() {
    // Appends " [source]-[target]" to the inherited path name, showing each end by getName, or by
    // getElementName when getName is null; for example, ends named A and B give "<base> [A]-[B]".
    StringBuilder sb = new StringBuilder();
    sb.append(super.getPathName());

    //関連の名前表示
    ViewElement[] cVe = getConnectedElements();
    sb.append(" [");
    if(cVe[0].getName() == null) {
      sb.append(cVe[0].getElementName());
    } else {
      sb.append(cVe[0].getName());
    }
    sb.append("]-[");
    if(cVe[1].getName() == null) {
      sb.append(cVe[1].getElementName());
    } else {
      sb.append(cVe[1].getName());
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * 魚眼用のパスとして描画する。<br>.
   * @param g
   */
  public void drawFisheyePath(Graphics g) {
    ViewElement src = getConnectedElement(true);
    ViewElement tgt = getConnectedElement(false);
    Rectangle srcorigarea = src.getBounds();
    Rectangle tgtorigarea = tgt.getBounds();
    Rectangle srcarea = src.getFisheyeBounds(g);
    Rectangle tgtarea = tgt.getFisheyeBounds(g);
    // The centres come from the fisheye bounds, with the halves computed in floating point and
    // then truncated.
    Point srccenter = new Point((int) (srcarea.x + (srcarea.width / 2.)),
                                (int) (srcarea.y + (srcarea.height / 2.)));
    Point tgtcenter = new Point((int) (tgtarea.x + (tgtarea.width / 2.)),
                                (int) (tgtarea.y + (tgtarea.height / 2.)));

    // The scale is the fisheye width divided by the original width. Each edge point is later
    // shifted by the gap between the original and fisheye corners, multiplied by 1 - scale; for
    // example, original x 100 and width 50 with fisheye x 80 and width 100 give a scale of 2 and a
    // dx of (100-80)*(1-2) = -20.
    double srcscale = (double)srcarea.width / (double)srcorigarea.width;
    double tgtscale = (double)tgtarea.width / (double)tgtorigarea.width;
    int srcdx = (int)((srcorigarea.x - srcarea.x) * (1.0 - srcscale));
    int srcdy = (int)((srcorigarea.y - srcarea.y) * (1.0 - srcscale));
    int tgtdx = (int)((tgtorigarea.x - tgtarea.x) * (1.0 - tgtscale));
    int tgtdy = (int)((tgtorigarea.y - tgtarea.y) * (1.0 - tgtscale));

    // Calculate Edge Position.
    Point edge1 = ((SymbolElement)src).getFisheyeInterSection(srcarea, srccenter, tgtcenter);
    Point edge2 = ((SymbolElement)tgt).getFisheyeInterSection(tgtarea, tgtcenter, srccenter);

    // If either symbol yields no intersection, nothing is drawn.
    if (edge1 == null || edge2 == null) {
      return;
    }

    // The shifts are applied only after both intersections exist.
    edge1.translate(srcdx, srcdy);
    edge2.translate(tgtdx, tgtdy);
    // draw FisheyePath.
    getPath().drawFisheyePath(g, edge1, edge2);
  }

  /**
   * 与えられたカーソル位置からこのオブジェクトに対する最も近い「法線」を取得する。<br>.
   * @param location カーソル位置。
   * @return 法線。
   */
  public Line2D.Double getNormal(Point location) {
    return getPath().getNormal(location);
  }

  /**
   * エリア内の関連線の引き方を取得する。<br>.
   * @return 関連線の引き方。図が無い場合は 0。
   */
  public int getRelationStyle() {
    // Without a diagram, the default style is reported.
    if(getVersionedDiagram() != null) {
      return getVersionedDiagram().getRelationStyle();
    }
    return VersionedDiagram.RELATION_STYLE_DEFAULT;
  }

  /**
   * このオブジェクトが所属しているエリア内での関連線の引き方に合わせてパスを再構成する<br>.
   * @param remakePath
   * @param srcElem
   * @param tgtElem
   */
  protected void remakePathImpl(BinaryPath remakePath, ViewElement srcElem, ViewElement tgtElem) {
    // 関連線の引き方が０（直結）のときは何もしない
    int edgekind1, edgekind2;
    boolean needoffset = false;
    // The default style means a direct connection, and the path is left as it is.
    if (getVersionedDiagram().getRelationStyle() == VersionedDiagram.RELATION_STYLE_DEFAULT) {
      return;
    }
    // Only a straight two-point path is rerouted; a path that already has bends is kept as it is.
    if (remakePath.getPointCount() != 2) {
      return;
    }
    if (getVersionedDiagram().getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE) {
      needoffset = false;
    }

    // 4ピクセル以下の幅しかない時は余計なことはしない
    Rectangle area1 = srcElem.getBounds();
    Rectangle area2 = tgtElem.getBounds();
    Point jointpos1 = remakePath.getPointAt(0);
    Point jointpos2 = remakePath.getPointAt(1);

    // When the two ends are different elements and the end points differ by 4 or less in x or in
    // y, the path stays straight; for example, (10,10) to (100,13) has a dy of 3 and is left
    // alone.
    if (srcElem != tgtElem && remakePath.getPointCount() == 2) {
      // 似た点同士を接続しようとして再構成すると
      // 既存の関連線と重なったり180度に折れ曲がったりするので避ける
      int dx = Math.abs(jointpos1.x - jointpos2.x);
      int dy = Math.abs(jointpos1.y - jointpos2.y);
      if (dx <= 4 || dy <= 4) {
        return;
      }
    }

    // 矢印線の出ている辺を求める。
    edgekind1 = -1; edgekind2 = -1;
    // Edge codes are SymbolElement's EDGE_ values and −1 for none, each matched within 1
    // pixel. Left is tested first, so a point on the top-left corner counts as left.
    if (Math.abs(area1.x - jointpos1.x) <= 1) {
      // 矢印線の起点が左辺
      edgekind1 = SymbolElement.EDGE_LEFT;
    } else if (Math.abs(area1.y - jointpos1.y) <= 1) {
      // 上辺
      edgekind1 = SymbolElement.EDGE_TOP;
    } else if (Math.abs(area1.x + area1.width - jointpos1.x) <= 1) {
      // 右辺
      edgekind1 = SymbolElement.EDGE_RIGHT;
    } else if (Math.abs(area1.y + area1.height - jointpos1.y) <= 1) {
      edgekind1 = SymbolElement.EDGE_BOTTOM;
    }
    // 2.終点の関連線が出ている辺を調べる
    if (Math.abs(area2.x - jointpos2.x) <= 1) {
      edgekind2 = SymbolElement.EDGE_LEFT;
    } else if (Math.abs(area2.y - jointpos2.y) <= 1) {
      edgekind2 = SymbolElement.EDGE_TOP;
    } else if (Math.abs(area2.x + area2.width - jointpos2.x) <= 1) {
      edgekind2 = SymbolElement.EDGE_RIGHT;
    } else if (Math.abs(area2.y + area2.height - jointpos2.y) <= 1) {
      edgekind2 = SymbolElement.EDGE_BOTTOM;
    }

    // 辺上の記号の場合は、親記号のどの辺にあるかに合わせて関連線を出す辺を決める
    if (srcElem instanceof OnEdgedSymbol) {
      ElementContainer owner = ((OnEdgedSymbol)srcElem).getBaseSymbol();
      if (owner instanceof SymbolElement) {
        int i = ((SymbolElement)owner).getEdge(srcElem.getBounds());
        switch (i) {
        case SymbolElement.EDGE_TOP:
        case SymbolElement.EDGE_BOTTOM:
          if (edgekind1 == SymbolElement.EDGE_LEFT || edgekind1 == SymbolElement.EDGE_RIGHT || edgekind1 == -1) {
            // 両者の状態により上下に出す
            if (area1.y < area2.y) {
              edgekind1 = SymbolElement.EDGE_BOTTOM; // 下に出す
            } else if (area1.y > area2.y) {
              edgekind1 = SymbolElement.EDGE_TOP; // 上に出す
            }
          }
          break;
        case SymbolElement.EDGE_LEFT:
        case SymbolElement.EDGE_RIGHT:
          if (edgekind1 == SymbolElement.EDGE_TOP || edgekind1 == SymbolElement.EDGE_BOTTOM || edgekind1 == -1) {
            // 両者の状態により左右に出す
            if (area1.x < area2.x) {
              edgekind1 = SymbolElement.EDGE_RIGHT; // 右に出す
            } else if (area1.x > area2.x) {
              edgekind1 = SymbolElement.EDGE_LEFT; // 左に出す
            }
          }
          break;
        }
      }
    }
    // The same rule applies to the target, mirrored: when the source is higher the target is
    // entered from its top, otherwise from its bottom, and for left or right base edges the side
    // facing the source is chosen.
    if (tgtElem instanceof OnEdgedSymbol) {
      ElementContainer owner = ((OnEdgedSymbol)tgtElem).getBaseSymbol();
      if (owner instanceof SymbolElement) {
        int i = ((SymbolElement)owner).getEdge(tgtElem.getBounds());
        switch (i) {
        case SymbolElement.EDGE_TOP:
        case SymbolElement.EDGE_BOTTOM:
          if (edgekind2 == SymbolElement.EDGE_LEFT || edgekind2 == SymbolElement.EDGE_RIGHT || edgekind2 == -1) {
            // 両者の状態により上下に出す
            if (area1.y < area2.y) {
              edgekind2 = SymbolElement.EDGE_TOP; // 上に出す
            } else if (area1.y > area2.y) {
              edgekind2 = SymbolElement.EDGE_BOTTOM; // 下に出す
            }
          }
          break;
        case SymbolElement.EDGE_LEFT:
        case SymbolElement.EDGE_RIGHT:
          if (edgekind2 == SymbolElement.EDGE_TOP || edgekind2 == SymbolElement.EDGE_BOTTOM || edgekind2 == -1) {
            // 両者の状態により左右に出す
            if (area1.x < area2.x) {
              edgekind2 = SymbolElement.EDGE_LEFT; // 左に出す
            } else if (area1.x > area2.x) {
              edgekind2 = SymbolElement.EDGE_RIGHT; // 右に出す
            }
          }
          break;
        }
      }
    }

    // 位置が決まったので関連線の引き方に応じた描画をする
    Rectangle diagramarea = srcElem.getVersionedDiagram().getBounds();
    // When both ends use top or bottom sides, two bends at the middle y, one under each end's x,
    // make a Z shape. For example, (10,0) to (50,100) with needoffset false gets (10,50) and
    // (50,50). Equal x values add no bend.
    if ((edgekind1 == SymbolElement.EDGE_TOP || edgekind1 == SymbolElement.EDGE_BOTTOM)
        && (edgekind2 == SymbolElement.EDGE_TOP || edgekind2 == SymbolElement.EDGE_BOTTOM)) {
      // 上下
      if (jointpos1.x != jointpos2.x) {
        int inspos = 1; int dx = 0, dy = 0;
        if (needoffset) {
          dx = (jointpos1.x - jointpos2.x) / 10;
          dy = (jointpos1.y - jointpos2.y) / 10;
        }
        Point center = new Point(jointpos1.x - dx, (jointpos1.y + jointpos2.y) / 2);
        checkPointInDiagramArea(center, diagramarea);
        // The bends go in at indexes 1 and 2, between the two end points.
        remakePath.insertPoint(inspos++, center);
        center = new Point(jointpos2.x + dx, (jointpos1.y + jointpos2.y) / 2);
        checkPointInDiagramArea(center, diagramarea);
        remakePath.insertPoint(inspos++, center);
      }
    } else if ((edgekind1 == SymbolElement.EDGE_LEFT || edgekind1 == SymbolElement.EDGE_RIGHT)
        && (edgekind2 == SymbolElement.EDGE_LEFT || edgekind2 == SymbolElement.EDGE_RIGHT)) {
      // 左右
      if (jointpos1.y != jointpos2.y) {
        int inspos = 1; int dx = 0, dy = 0;
        if (needoffset) {
          dx = (jointpos1.x - jointpos2.x) / 10;
          dy = (jointpos1.y - jointpos2.y) / 10;
        }
        Point center = new Point((jointpos1.x + jointpos2.x) / 2, jointpos1.y - dy);
        checkPointInDiagramArea(center, diagramarea);
        remakePath.insertPoint(inspos++, center);
        center = new Point((jointpos1.x + jointpos2.x) / 2, jointpos2.y + dy);
        checkPointInDiagramArea(center, diagramarea);
        remakePath.insertPoint(inspos++, center);
      }
    } else {
      // 開始X終端Yか、開始Y終端Xの場合
      Point center = null;
      // Mixed sides get a single L-shaped bend: a source on the top or bottom bends at (x1, y2), a
      // source on the left or right bends at (x2, y1), and an unknown source side defers to the
      // target's side. For example, a source on top at (10,0) and a target on the left at (50,40)
      // give the bend (10,40).
      if (edgekind1 == SymbolElement.EDGE_TOP || edgekind1 == SymbolElement.EDGE_BOTTOM) {
        // 始点がＹ
        center = new Point(jointpos1.x, jointpos2.y);
      } else if (edgekind1 == -1) {
        // 始点がどれでもない
        if (edgekind2 == SymbolElement.EDGE_TOP || edgekind2 == SymbolElement.EDGE_BOTTOM) {
          // 終端がＹ
          center = new Point(jointpos2.x, jointpos1.y);
        } else {
          // 終端がＹ以外
          center = new Point(jointpos1.x, jointpos2.y);
        }
      } else {
        // 始点がＸ
        center = new Point(jointpos2.x, jointpos1.y);
      }
      checkPointInDiagramArea(center, diagramarea);
      // The one bend goes in at index 1, between the two ends.
      remakePath.insertPoint(1, center);
    }
  }

  /**
   * 引数の座標がエリア内にあるか調べ、無ければエリア外にいかないところにつめる<br>.
   * @param center
   * @param diagramArea
   */
  private void checkPointInDiagramArea(Point center, Rectangle diagramArea) {
    // Pulls a coordinate that is at or beyond the diagram's limits back to 5 pixels inside. Only
    // the width and height are compared, so the area is measured from the origin; with a width of
    // 200, an x of 0 becomes 5 and an x of 250 becomes 195.
    if (center.x <= 0) {
      center.x = 5;
    }
    if (diagramArea.width <= center.x) {
      center.x = diagramArea.width - 5;
    }
    if (center.y <= 0) {
      center.y = 5;
    }
    if (diagramArea.height <= center.y) {
      center.y = diagramArea.height - 5;
    }
  }

  /**
   * 接続点の近くに途中の点を生成してパスに追加する。<br>．
   * @param target ターゲットのパス。
   * @param jointpos 接続点。
   * @param symbol 接続先の要素。
   * @param inspos 追加位置。負の場合は終点の直前に追加する。
   * @param edgeinfo 接続点がある辺。
   * @return 追加した点。
   */
  protected Point makeJointPoint(BinaryPath target, Point jointpos, ViewElement symbol, int inspos, int edgeinfo) {
    // On a known edge the new point lies one pixel outside that edge. Otherwise it is pushed about
    // 2 pixels away from the symbol centre along the centre-to-joint direction; for example, joint
    // (13,14) with centre (10,10) has length 5 and offsets round(1.2)=1 and round(1.6)=2, giving
    // (14,16).
    Point newpnt = new Point(jointpos.x, jointpos.y);
    switch (edgeinfo) {
    case SymbolElement.EDGE_TOP:
      newpnt.y--;
      break;
    case SymbolElement.EDGE_LEFT:
      newpnt.x--;
      break;
    case SymbolElement.EDGE_RIGHT:
      newpnt.x++;
      break;
    case SymbolElement.EDGE_BOTTOM:
      newpnt.y++;
      break;
    default:
      Rectangle area = symbol.getBounds();
      Point centerpos = new Point(area.x + (area.width / 2),
                                  area.y + (area.height / 2));
      int dx = jointpos.x - centerpos.x;
      // y座標は小さい方が上なので、進行方向とy座標は逆
      int dy = jointpos.y - centerpos.y;
      // A joint exactly at the centre gives a length of 0, the ratios become NaN and Math.round
      // returns 0, so the point stays on the joint.
      double  length = Math.sqrt(dx * dx + dy * dy);
      newpnt.x += (int)Math.round((dx / length) * 2);
      newpnt.y += (int)Math.round((dy / length) * 2);
    }
    // A negative inspos inserts just before the last point, so the end point stays last in the
    // path.
    if (inspos >= 0) {
      target.insertPoint(inspos, newpnt);
    } else {
      target.insertPoint(target.getPointCount() - 1, newpnt);
    }
    return newpnt;
  }
}
