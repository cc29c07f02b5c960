/*
 * Models an abstract rectangular diagram symbol that stores its own location and size. Hit tests,
 * edge intersections, highlighting, outline polygons and distance queries all build on getBounds.
 * Moves and resizes that carry an edit go through setBounds, which applies the rectangle via
 * setBoundsImpl. If the size changed and the symbol outgrew the maximum, setBounds may rehome it
 * to another container, then lets the current container adjust the location. It then records an
 * undo step that swaps the old and new Point and Dimension back in. SymbolPathEnd keeps a path end
 * as an offset from the symbol's location and clamps it into the bounds when it is read.
 * Subclasses draw through drawSymbol in a context translated to the symbol's top-left.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Hashtable;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * シンボル要素
 */
public abstract class SymbolElement extends ViewElement {

  /** オーナー辺の幅 */
  public static final int OWNER_EDGE_WIDTH = 5;

  /** エッジ番号：上辺 */
  public static final int EDGE_TOP = 0;
  /** エッジ番号：左辺 */
  public static final int EDGE_LEFT = 1;
  /** エッジ番号：右辺 */
  public static final int EDGE_RIGHT = 2;
  /** エッジ番号：下辺 */
  public static final int EDGE_BOTTOM = 3;

  /** 図形の位置を保持 */
  private Point location = new Point();

  /** 図形のサイズを保持 */
  private Dimension size;

  /**
   * コンストラクタ
   */
  protected SymbolElement() {
    // Symbols start with a white background; clone later copies this colour per component.
    bgColor_ = Color.white;
  }

  /**
   * シンボルの最大サイズを返す
   *
   * @return    最大サイズ
   */
  public Dimension getMaximumSize() {
    // Uses the container's bounds when the symbol has one, otherwise its own, and subtracts two
    // grid cells per axis; e.g. a 400x300 container with a 10x10 grid gives 380x280.
    Rectangle bounds = null;
    if (this.getContainer() == null) {
      bounds = this.getBounds();
    } else {
      bounds = this.getContainer().getBounds();
    }

    Dimension gridSize = this.getVersionedDiagram().getGridSize();

    return new Dimension(bounds.width - gridSize.width * 2, bounds.height - gridSize.height * 2);
  }

  /**
   * シンボルの最小サイズを返す
   *
   * @return    最小サイズ
   */
  public Dimension getMinimumSize() {
    // The minimum comes from the diagram's resource, keyed by element key name; without a diagram
    // it is 0x0.
    if (getVersionedDiagram() != null) {
      Resource res = getVersionedDiagram().getResource();
      return res.getMinimumSize(getElementKeyName());
    } else {
      return new Dimension(0, 0);
    }
  }

  /**
   * シンボルのサイズの推奨値を返す
   *
   * @return    サイズの推奨値
   */
  public Dimension getPreferredSize() {
    // Unless overridden, the preferred size is the smallest allowed size.
    return getMinimumSize();
  }

  /**
   * 指定の位置を含むかどうか判定
   *
   * @param location    判定対象位置
   * @return            true:含まれる false:含まれない
   */
  public final boolean contains(Point location) {
    // Zero margin; subclasses that override the two-argument form change this one too, since it is
    // final and delegates.
    return contains(location, 0);
  }

  /**
   * 指定の位置を含むかどうか判定
   * 少し余裕を持たせた判定を行う
   *
   * @param location    判定対象位置
   * @param delta    図形の大きさを拡張する幅
   * @return            true:含まれる false:含まれない
   */
  public boolean contains(Point location, int delta) {
    // getBounds returns a fresh Rectangle, so grow does not touch stored state; bounds
    // (10,10,100,50) with delta 3 test against (7,7,106,56), and Rectangle.contains excludes the
    // far right and bottom lines.
    Rectangle bounds = this.getBounds();
    bounds.grow(delta, delta);
    return bounds.contains(location);
  }

  /**
   * 位置設定
   *
   * @param position 位置
   */
  public synchronized void setLocation(Point position) {
    // Stores a copy, so a caller mutating its Point afterwards does not move the symbol.
    this.location = new Point(position);
  }

  /**
   * 位置を返す
   *
   * @return 位置
   */
  public synchronized Point getLocation() {
    // Returns a copy so callers cannot move the symbol by editing the result.
    return new Point(this.location);
  }

  /**
   * 横幅を返す
   *
   * @return  横幅
   */
  public int getWidth() {
    // Reads size directly without taking the lock, unlike getSize.
    return this.size.width;
  }

  /**
   * 高さを返す
   *
   * @return  高さ
   */
  public int getHeight() {
    return this.size.height;
  }

  /**
   * サイズを返す
   *
   * @return サイズ
   */
  public synchronized Dimension getSize() {
    return new Dimension(this.size);
  }

  /**
   * シンボルのバウンディング領域を返す
   *
   * @return  バウンディング領域
   */
  public synchronized Rectangle getBounds() {
    // A new Rectangle is built on each call, so callers may grow or translate it freely.
    return new Rectangle(this.location, this.size);
  }

  /**
   * 魚眼ズーム上でのバウンディング領域を返す
   *
   * @param       g   グラフィクスコンテキスト
   * @return      バウンディング領域
   */
  public synchronized Rectangle getFisheyeBounds(java.awt.Graphics g) {
    // The graphics context is not consulted; fisheye bounds equal the plain bounds.
    Rectangle basearea = this.getBounds();
    return basearea;
  }

  /**
   * シンボルの中心位置を返す
   *
   * @return  中心位置
   */
  public synchronized Point getCenter() {
    // Integer division truncates: location (10,20) with size 101x50 gives (60,45).
    Point center = new Point(this.location.x + this.size.width / 2, this.location.y + this.size.height / 2);
    return center;
  }

  /**
   * シンボルの中心位置を返す(グリッド調整フラグは使用しない)
   *
   * @param       adjust_grid   グリッド調整フラグ
   * @return      中心位置
   */
  public synchronized Point getCenter(boolean adjust_grid) {
    // The flag is ignored.
    return getCenter();
  }

  /**
   * 辺の交点を返す
   *
   * @param       inside    図形の内部の頂点
   * @param       outside   図形の外部の頂点
   * @return      交点
   */
  public Point getInterSection(Point inside, Point outside) {
    return GraphicsSupport.getRectInterSection(this.getBounds(), inside, outside);
  }

  /**
   * 辺の交点を返す(関連代替)
   *
   * @param       inside    図形の内部の頂点
   * @param       outside   図形の外部の頂点
   * @param       src     関連代替元シンボル
   * @param       target  関連代替先シンボル
   * @return      交点
   */
  public Point getInterSection(Point inside, Point outside, SymbolElement src, SymbolElement target) {
    // src and target are not used; the result is the same as the two-argument form.
    return GraphicsSupport.getRectInterSection(this.getBounds(), inside, outside);
  }

  /**
   * ハイライト表示
   *
   * @param g グラフィクスエンジン
   * @param thickness 線幅
   */
  public void drawHighlight(Graphics g, int thickness) {
    GraphicsSupport.highlightRectangle(g, this.getBounds(), thickness);
  }

  /**
   * アウトラインを描く
   *
   * @param g  グラフィックスコンテキスト
   */
  public synchronized void drawOutline(Graphics g) {
    // Graphics.drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline
    // inside the symbol's size.
    g.drawRect(this.location.x, this.location.y, this.size.width - 1, this.size.height - 1);
  }

  /**
   *図形のサイズ変更を行う
   *
   * @param newBounds 新しい領域
   */
  public final void setSize(Rectangle newBounds) {
    // The lock is held while the edit is built, the bounds are applied and the diagram is updated;
    // the finally block releases it even if any step throws.
    VersionedDiagram diagram = this.getVersionedDiagram();
    Resource res = diagram.getResource();
    try {
      diagram.writeLock();
      PDiagramEdit edit = new PDiagramEdit(diagram, 2, res.getName("resize", this.getElementName()), this);
      this.setBounds(newBounds, edit);

      diagram.update(edit);
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * シンボルを描画する(抽象)
   *
   * @param g グラフィクスエンジン
   * @param option 描画オプション
   */
  protected abstract void drawSymbol(Graphics g, DrawingOption option);

  /**
   * 図形を移動する
   *
   * @param shift_x   x方向の移動量
   * @param shift_y   y方向の移動量
   */
  public void translate(int shift_x, int shift_y) {
    // Replaces the Point, with no container check and no undo; an undo step may still hold the old
    // one.
    this.location = new Point(this.location.x + shift_x, this.location.y + shift_y);
  }

  /**
   * 図形を移動(Undo対応)する
   *
   * @param shift_x   x方向の移動量
   * @param shift_y   y方向の移動量
   * @param edit      図編集情報
   */
  public void translate(int shift_x, int shift_y, PDiagramEdit edit) {
    // Without an edit the move skips setBounds, so no container adjustment, repaint area or undo
    // is recorded; with one, the same-size rectangle moved by the shift goes through setBounds.
    if (edit == null) {
      this.translate(shift_x, shift_y);
      return;
    } else {
      Rectangle bounds = new Rectangle(this.location.x + shift_x, this.location.y + shift_y, this.size.width, this.size.height);
      this.setBounds(bounds, edit);
    }
  }

  /**
   * 図形サイズ変更(Undo対応)
   *
   * @param new_size  新しいサイズ
   * @param edit      図編集情報
   */
  public void setSize(Dimension new_size, PDiagramEdit edit) {
    // Without an edit only size is replaced: no maximum check, container adjustment or undo.
    if (edit == null) {
      this.size = new Dimension(new_size);
      return;
    } else {
      Rectangle bounds = new Rectangle(this.location, new_size);
      this.setBounds(bounds, edit);
    }
  }

  /**
   * シンボルの実サイズ設定を行う
   * ※通常はsetBoundsを使うこと
   *
   * @param newBounds 新しい領域
   */
  public synchronized void setBoundsImpl(Rectangle newBounds) {
    // Rectangle.getSize and getLocation return new objects, so later changes to newBounds do not
    // reach the symbol.
    this.size = newBounds.getSize();
    this.location = newBounds.getLocation();
  }

  /**
   * シンボルの領域変更を行う
   *
   * @param newBounds 新しい領域
   * @param edit 編集情報
   */
  public synchronized void setBounds(Rectangle newBounds, PDiagramEdit edit) {
    // The old references stay valid for undo because setBoundsImpl replaces location and size
    // rather than mutating them.
    Point oldLocation = this.location;
    Dimension oldSize = this.size;
    // The area before the change is kept and later united with the area after it, so the edit's
    // region covers both placements.
    Rectangle validateBounds = getValidateArea();
    setBoundsImpl(newBounds);
    // Only a size change triggers the maximum check and container adjustment; a pure move keeps
    // the requested location as is.
    if (!this.size.equals(oldSize)) {
      Dimension maxSize = this.getMaximumSize();
      // If either axis exceeds the maximum, the container under the new location is searched with
      // this symbol excluded, so the symbol cannot pick itself as parent.
      if (this.size.width > maxSize.width || this.size.height > maxSize.height) {
        VersionedDiagram diagram = this.getVersionedDiagram();
        ViewElementList list = new ViewElementList();
        list.add(this);
        ElementContainer container = diagram.getContainerAtWithout(this.location, list);
        if (container != this.getContainer()) {
          this.changeContainer(container, edit);
        }
      }
      // Runs after any container change, so the possibly new container decides the final location.
      this.location = this.getContainer().adjustLocation(this.location, size);
    }
    validateBounds.add(getValidateArea());
    // With no edit the change stays applied but is neither recorded nor announced through
    // notifyReshaped.
    if (edit == null) {
      return;
    }
    // Captured after adjustment so redo restores the final, container-adjusted placement.
    Point newLocation = this.location;
    Dimension newSize = this.size;
    // Undo and redo only swap the stored references; a container change made above is a separate
    // step recorded on the same edit. super.undo and super.redo throw if the step is in the wrong
    // state.
    AbstractUndoableEdit undo = new AbstractUndoableEdit() {
      public void undo() throws CannotUndoException {
        super.undo();
        SymbolElement.this.location = oldLocation;
        SymbolElement.this.size = oldSize;
      }

      public void redo() throws CannotRedoException {
        super.redo();
        SymbolElement.this.location = newLocation;
        SymbolElement.this.size = newSize;
      }
    };
    // The undo step is registered with the combined area before listeners are notified through
    // notifyReshaped.
    edit.addEdit(undo, validateBounds);
    notifyReshaped(edit);
  }

  /**
   * シンボルを描画する
   *
   * @param g グラフィクスエンジン
   * @param option 描画オプション
   */
  protected final synchronized void drawImpl(Graphics g, DrawingOption option) {
    // Subclasses draw in local coordinates with the origin at the symbol's top-left; the reverse
    // translate restores the caller's context, and synchronization keeps location fixed between
    // the two.
    g.translate(this.location.x, this.location.y);
    drawSymbol(g, option);
    g.translate(-this.location.x, -this.location.y);
  }

  /**
   * PathEndインスタンスを生成する
   *
   * @param p 指定点
   * @return 指定点の相対位置を持つPathEndインスタンス
   */
  protected PathEnd createPathEnd(Point p) {
    // The new path end stores p relative to the symbol's current location.
    return new SymbolPathEnd(p);
  }

  /**
   * リスト表示時の優先度
   *
   * @return 優先度
   */
  protected int getListPriority() {
    return 100;
  }

  /**
   * このオブジェクトの複製を返す。
   *
   * @return  複製
   */
  protected synchronized ViewElement clone(Hashtable clone_table) {
    // Gives the clone its own Point, Dimension and Color, so resizing or recolouring one does not
    // alter the other; a null background stays null.
    SymbolElement clone = (SymbolElement)super.clone(clone_table);
    clone.location = new Point(this.location);
    clone.size = new Dimension(this.size);
    if (this.bgColor_ == null) {
      clone.bgColor_ = null;
    } else {
      clone.bgColor_ = new Color(this.bgColor_.getRed(), this.bgColor_.getGreen(), this.bgColor_.getBlue(), this.bgColor_.getAlpha());
    }
    return clone;
  }

  /**
   * シンボルの更新を行う
   */
  protected void update() {
    // Marks the current bounds invalid, then asks the diagram to validate.
    this.getVersionedDiagram().invalidate(this.getBounds());
    this.getVersionedDiagram().validate();
  }

  /**
   * パスの矢印描画方向用の直線を求める。
   * 指定点が接する辺から外向きの直線を求める。
   *
   * @param p 指定点
   * @return 矢先に接する直線を返す
   */
  public Line2D.Double getNormal(Point p) {
    // Tests the left, top, right and bottom sides in that order, with a tolerance of one pixel,
    // and returns a one-pixel segment pointing outward; e.g. bounds (10,10,100,50) and p (110,30)
    // match the right side, giving (110,30)-(111,30). A point at a corner takes the earlier side,
    // and a point on no side gets the left-pointing segment.
    Rectangle bounds = this.getBounds();
    if (Math.abs(bounds.x - p.x) <= 1.) {
      return new Line2D.Double(p.x, p.y, p.x - 1, p.y);
    } else if (Math.abs(bounds.y - p.y) <= 1.) {
      return new Line2D.Double(p.x, p.y, p.x, p.y - 1);
    } else if (Math.abs(bounds.x + bounds.width - p.x) <= 1.) {
      return new Line2D.Double(p.x, p.y, p.x + 1, p.y);
    } else if (Math.abs(bounds.y + bounds.height - p.y) <= 1.) {
      return new Line2D.Double(p.x, p.y, p.x, p.y + 1);
    }
    return new Line2D.Double(p.x, p.y, p.x - 1, p.y);
  }


  /**
   * シンボル用PathEnd
   */
  protected class SymbolPathEnd implements PathEnd {
    /** ターゲット図形に対するパス端点の相対点座標 */
    private Point offset;

    /**
     * パス端点相対座標の取得処理
     *
     * @return    端点相対座標
     */
    public Point getOffset() {
      // Returns a copy, but setOffset stores the given Point itself, so a caller changing that
      // Point later moves this end.
      return new Point(this.offset);
    }

    /**
     * パス端点相対座標の設定処理
     *
     * @param       point   パス端点相対座標
     */
    public void setOffset(Point point) {
      this.offset = point;
    }

    /** 位置更新時に端点の相対位置を使うかどうか */
    protected boolean useOffsetWhenUpdate_;

    /**
     * コンストラクタ
     *
     * @param p 指定点
     */
    public SymbolPathEnd(Point p) {
      // By default updateLocation starts from the stored end point rather than the centre.
      this(p, true);
    }

    /**
     * コンストラクタ
     *
     * @param p 指定点
     * @param useOffsetWhenUpdate 指定点の相対位置を変化させない場合にtrue
     */
    public SymbolPathEnd(Point p, boolean useOffsetWhenUpdate) {
      synchronized (SymbolElement.this) {
        // Locking the symbol keeps location stable while the relative offset is computed.
        this.offset = new Point(p.x - location.x, p.y - location.y);
        this.useOffsetWhenUpdate_ = useOffsetWhenUpdate;
      }
    }

    /**
     * ターゲットを取得する
     *
     * @return  ターゲット
     */
    public ViewElement getTarget() {
      return SymbolElement.this;
    }

    /**
     * パス描画時点でのパス終端の位置ポイントを返す
     *
     * @return ポイント
     */
    public Point getLocation() {
      synchronized (SymbolElement.this) {
        // The absolute point is the location plus the offset. If it lies outside the bounds, each
        // axis is clamped to [x, x+width-1] and the offset is rewritten, so the clamp persists.
        // E.g. location (10,10), size 100x50 and offset (120,5) give (130,15), which becomes
        // (109,15) with offset.x 99.
        Point location = new Point(SymbolElement.this.location.x + this.offset.x, SymbolElement.this.location.y + this.offset.y);
        if (!SymbolElement.this.contains(location)) {
          if (location.x < SymbolElement.this.location.x) {
            location.x = SymbolElement.this.location.x;
            this.offset.x = 0;
          } else if (location.x > SymbolElement.this.location.x + SymbolElement.this.size.width - 1) {
            location.x = SymbolElement.this.location.x + SymbolElement.this.size.width - 1;
            this.offset.x = SymbolElement.this.size.width - 1;
          }
          if (location.y < SymbolElement.this.location.y) {
            location.y = SymbolElement.this.location.y;
            this.offset.y = 0;
          } else if (location.y > SymbolElement.this.location.y + SymbolElement.this.size.height - 1) {
            location.y = SymbolElement.this.location.y + SymbolElement.this.size.height - 1;
            this.offset.y = SymbolElement.this.size.height - 1;
          }
        }
        return new Point(location);
      }
    }

    /**
     * パス終端の位置を更新して返す
     *
     * @param to パス終端方向点
     * @return ポイント
     */
    public Point updateLocation(Point to) {
      // With the flag set, the segment starts at the stored end; otherwise at the centre, so the
      // end slides to where the line from the centre toward `to` crosses the border.
      if (this.useOffsetWhenUpdate_) {
        return changeLocation(getLocation(), to);
      } else {
        return changeLocation(getCenter(), to);
      }
    }

    /**
     * パス終端を移動する
     *
     * @param inside 内点座標
     * @param outside 外点座標
     * @return 交点がない場合はシンボルの位置、それ以外は移動後の位置を返す
     */
    public Point changeLocation(Point inside, Point outside) {
      synchronized (SymbolElement.this) {
        // When no intersection is found, the offset is left unchanged and a copy of the symbol's
        // top-left is returned; otherwise the offset is reset relative to the current location.
        Point location = SymbolElement.this.getInterSection(inside, outside);
        if (location == null) {
          return new Point(SymbolElement.this.location);
        }
        offset.x = location.x - SymbolElement.this.location.x;
        offset.y = location.y - SymbolElement.this.location.y;
        return location;
      }
    }

    /**
     * クローンを返す
     *
     * @return クローン
     */
    public Object clone() {
      try {
        // The copied object still refers to the same enclosing symbol but gets its own offset
        // Point; a CloneNotSupportedException is rethrown as a RuntimeException carrying its text.
        SymbolPathEnd cloned = (SymbolPathEnd) super.clone();
        cloned.offset = new Point(this.offset);
        return cloned;
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e.toString());
      }
    }
  }

  /**
   * ステレオタイプ部分を取得する
   * @param stereoTypeStr ステレオタイプ文字列
   * @return ステレオタイプ部分の文字列
   */
  public String getStereoTypeRealString(String stereoTypeStr) {
    // Returns the text from the first 《 through the first 》 inclusive: "《entity》Foo" gives
    // "《entity》". It returns null if either bracket is absent; if the first 》 precedes the first
    // 《, substring throws.
    String startStr = "《";
    String endStr = "》";
    int startStrFindPos = stereoTypeStr.indexOf(startStr);
    int endStrFindPos = stereoTypeStr.indexOf(endStr);

    String stereotype = null;
    if (startStrFindPos != -1 && endStrFindPos != -1) {
      stereotype = stereoTypeStr.substring(startStrFindPos, endStrFindPos+endStr.length());
    }
    return stereotype;
  }

  /**
   * ＣＲＬＦを除いた文字列を返す。<br>
   * ＣＲまたはＬＦを含んでいなければ、そのまま元の文字列を返す。
   * @param basestr 改行有りの文字列
   * @return 改行を除いた文字列
   */
  static protected String cutCRLF(String basestr) {
    // Input without CR or LF is returned as the same instance; otherwise every CR and LF is
    // dropped: "a\r\nb" becomes "ab".
    if (basestr.indexOf("\n") == -1 && basestr.indexOf("\r") == -1){
      return basestr;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < basestr.length(); i++) {
      char nowchar = basestr.charAt(i);
      if (nowchar != '\r' && nowchar != '\n') {
        sb.append(nowchar);
      }
    }
    return sb.toString();
  }

  /**
   * 関連を開始可能か判断
   *
   * @return true:可能 false:不可能
   */
  public boolean canStartRelationship() {
    // Subclasses override this to forbid starting relationships.
    return true;
  }

  /**
   * シンボルの境界上にて処理を開始したかを判断
   * @param targetLocation シンボル上の処理開始位置
   *
   * @return true：関連を作成可能、false：関連を作成不可能
   */
  public boolean onSymbolBorderForMakeRelationship(Point targetLocation) {
    // Subclasses override this to accept border positions.
    return false;
  }

  /**
   * 比較対象のシンボルと同じか判断
   * @param targetSymbol 比較対象のシンボル
   *
   * @return true：同じでない、false：同じ
   */
  public boolean equals(SymbolElement targetSymbol) {
    // Returns false when both objects have the same runtime class name and true otherwise. Being
    // an overload, it is not what equals(Object) callers such as collections use.
    String cname = this.getClass().getName();
    String tname = targetSymbol.getClass().getName();

    if (cname.equals(tname)) {
      return false;
    }
    return true;
  }

  /**
   * クラス名の一致でのコピー可能判定
   * @param original 判定対象となる要素
   * @return true:可能
   */
  public boolean copy(SymbolElement original) {
    // Only compares runtime class names; nothing is copied here.
    String oname = original.getClass().getName();
    String cname = this.getClass().getName();
    if (cname.equals(oname)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 図形定義から、枠以外の部分(背景色などを塗るエリア)の領域を返す。
   * @param gap 拡張する幅(pix)
   */
  public Shape getFillShape(int gap) {
    // The fill and outline shapes are the same polygon unless a subclass overrides them.
    return getOutlinePolygon(gap);
  }

  /**
   * 図形定義から、枠線部分の領域を返す。
   * @param gap 線幅(pix)
   */
  public Shape getOutlineShape(int gap) {
    return getOutlinePolygon(gap);
  }

  /**
   * 図形のアウトラインに当たるポリゴンを返す。
   *
   * @param gap 線幅(pix)
   */
  public Polygon getOutlinePolygon(int gap){
    // The gap extends only the right and bottom sides: bounds (0,0,10,5) with gap 2 give (0,0),
    // (0,7), (12,7), (12,0).
    Polygon result = new Polygon();
    Rectangle bounds = this.getBounds();

    result.addPoint(bounds.x,              bounds.y);
    result.addPoint(bounds.x,              bounds.y+bounds.height+gap);
    result.addPoint(bounds.x+bounds.width+gap, bounds.y+bounds.height+gap);
    result.addPoint(bounds.x+bounds.width+gap, bounds.y);

    return result;
  }

  /**
   * 指定領域と線分の交点を計算する。
   */
  public Point getFisheyeInterSection(Rectangle area, Point inpnt, Point outpnt) {
    return GraphicsSupport.getRectInterSection(area,inpnt,outpnt);
  }

  /**
   * 点targetと対象範囲の距離を算出する。
   *
   * @param target 対象点
   */
  public int distance(Point target) {
    double result = -1;

    // 範囲外の場合は最も近い辺上の点との距離
    if( contains( target ) == false ) {
      // Because contains excludes the right and bottom lines, points on those lines also take this
      // branch; the result is truncated to int.
      Point nearpos = getNearEdgePoint( target );
      int dx = target.x - nearpos.x;
      int dy = target.y - nearpos.y;
      return (int)Math.sqrt( (dx*dx)+(dy*dy) );
    }

    // レンジ内にある場合のみ
    Polygon outline = getOutlinePolygon( 0 );
    // Inside the bounds, each side yields the distance to the infinite line through it, and the
    // smallest is kept. Bounds (0,0,100,50) with target (30,10) give 30, 40, 70 and 10, so the
    // result is 10.
    for( int i = 0; i < outline.npoints; i++ ) {
      Point p1 = new Point( outline.xpoints[i], outline.ypoints[i] );
      Point p2 = null;

      if( i == outline.npoints - 1 ) {
        p2 = new Point( outline.xpoints[0], outline.ypoints[0] );
      } else {
        p2 = new Point( outline.xpoints[i+1], outline.ypoints[i+1] );
      }
      // Skipping zero-length sides avoids dividing by a zero length below.
      if( p1.equals( p2 ) )
        continue;

      int dx = p1.x - p2.x;
      int dy = p1.y - p2.y;

      int dtx = (target.x - p1.x);
      int dty = (target.y - p1.y);

      // ratio projects the target onto the line along p1-p2, and (dx2,dy2) is the foot of the
      // perpendicular.
      double dist1 = dx*dx + dy*dy;
      double dist2 = dx*dtx + dy*dty;
      double ratio = dist2 / dist1;
      double dx2 = p1.x + dx*ratio;
      double dy2 = p1.y + dy*ratio;
      double nowdist = Math.sqrt( (target.x-dx2)*(target.x-dx2)
                                  + (target.y-dy2)*(target.y-dy2) );
      if( result < 0 || nowdist < result ) {
        result = nowdist;
      }
    }

    return (int)result;
  }

  /**
   * 点targetに対する最も近辺にある点を取得する。
   *
   * @param target 対象点
   */
  public Point getNearEdgePoint(Point target) {
    double neardist = -1;
    contains( target );

    Point result = null;
    Polygon outline = getOutlinePolygon( 0 );
    Point nearCorner = null;
    // Bounds (0,0,100,50) with target (150,20): the left side gives (0,20) at 150, and the bottom
    // snaps to corner (100,50). The right side gives (100,20) at 50, and the top's corner (100,0)
    // at about 53.9 is not closer, so (100,20) is returned.
    for( int i = 0; i < outline.npoints; i++ ) {
      Point p1 = new Point( outline.xpoints[i], outline.ypoints[i] );
      Point p2 = null;

      if( i == outline.npoints - 1 ) {
        p2 = new Point( outline.xpoints[0], outline.ypoints[0] );
      } else {
        p2 = new Point( outline.xpoints[i+1], outline.ypoints[i+1] );
      }
      if( p1.equals( p2 ) )
        continue;

      int dx = p1.x - p2.x;
      int dy = p1.y - p2.y;

      int dtx = (target.x - p1.x);
      int dty = (target.y - p1.y);

      double dist1 = dx*dx + dy*dy;
      double dist2 = dx*dtx + dy*dty;
      double ratio = dist2 / dist1;
      double dx2 = p1.x + dx*ratio;
      double dy2 = p1.y + dy*ratio;

      // 垂線の足が辺の外にある場合、近い方の端点を採用する
      double diffx1 = dx2 - p1.x;
      double diffy1 = dy2 - p1.y;
      double diffx2 = p2.x - dx2;
      double diffy2 = p2.y - dy2;

      double minx = Math.min(p1.x,p2.x);
      double maxx = Math.max(p1.x,p2.x);
      double miny = Math.min(p1.y,p2.y);
      double maxy = Math.max(p1.y,p2.y);

      // For these axis-aligned sides, the bounding-box test is the same as lying on the segment.
      if (minx <= dx2 && dx2 <= maxx && miny <= dy2 && dy2 <= maxy) { // 内部点の場合
        // NOP
      } else {
        // 外部点の場合
        dist1 = Math.sqrt(diffx1*diffx1 + diffy1*diffy1);
        dist2 = Math.sqrt(diffx2*diffx2 + diffy2*diffy2);
        if (dist1 < dist2) {
          dx2 = p1.x;
          dy2 = p1.y;
        } else {
          dx2 = p2.x;
          dy2 = p2.y;
        }
      }

      double nowdist = Math.sqrt( (target.x-dx2)*(target.x-dx2)
                                  + (target.y-dy2)*(target.y-dy2) );
      if( neardist < 0 || nowdist < neardist ) {
        // Coordinates are truncated to int. A candidate equal to an endpoint is only remembered as
        // a corner and does not lower neardist.
        Point findpnt = new Point( (int)dx2,(int)dy2 );
        if( findpnt.equals( p1 ) || findpnt.equals( p2 ) ) {
          nearCorner = findpnt;
        } else {
          neardist = nowdist;
          result = findpnt;
        }
      }
    }

    // When no side gives a foot strictly inside a segment, the most recently recorded corner is
    // used; the result stays null only if every side was skipped.
    if( result == null && nearCorner != null ) {
      result = nearCorner;
    }

    return result;
  }

  /**
   * targetareaと交差する自短形の辺の位置(0..3)を返す。
   *
   * @param targetarea 対象矩形
   */
  public int getEdge(Rectangle targetarea) {
    // Sides are tested in the order top, left, right, bottom, and the first whose intersection
    // with targetarea lies in the grown area wins, so an area overlapping a corner reports the
    // earlier side.
    Rectangle myarea = this.getBounds();

    // 辺がぴったり重なる可能性が高い領域なので、マージンを付加して交差をチェックする
    Rectangle checkarea = new Rectangle( myarea );
    // Bounds (10,10,100,50) become (8,8,104,54), which still contains the right and bottom side
    // lines at x 110 and y 60, points that the symbol's own half-open contains would exclude.
    checkarea.grow( 2, 2 );

    // Top
    Point s1 = new Point( myarea.x, myarea.y );
    // Side segments run to x+width and y+height, one pixel beyond what drawOutline paints.
    Point s2 = new Point( myarea.x+myarea.width, myarea.y );

    Point cpos = GraphicsSupport.getInterSection( targetarea, s1, s2 );
    if( cpos != null && checkarea.contains( cpos ) )
      return EDGE_TOP;

    // Left
    s2 = new Point( myarea.x, myarea.y+myarea.height );
    cpos = GraphicsSupport.getInterSection( targetarea, s1, s2 );
    if( cpos != null && checkarea.contains( cpos ) )
      return EDGE_LEFT;

    // Right
    s1 = new Point( myarea.x+myarea.width, myarea.y );
    s2 = new Point( myarea.x+myarea.width, myarea.y+myarea.height );
    cpos = GraphicsSupport.getInterSection( targetarea, s1, s2 );
    if( cpos != null && checkarea.contains( cpos ) )
      return EDGE_RIGHT;

    // Bottom
    s1 = new Point( myarea.x, myarea.y+myarea.height );
    s2 = new Point( myarea.x+myarea.width, myarea.y+myarea.height );
    cpos = GraphicsSupport.getInterSection( targetarea, s1, s2 );
    if( cpos != null && checkarea.contains( cpos ) )
      return EDGE_BOTTOM;

    // -1 means no side matched and is not one of the EDGE_ constants.
    return -1;
  }

}
