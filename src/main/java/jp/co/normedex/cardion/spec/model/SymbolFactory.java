package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * シンボル生成機能要素
 */
public class SymbolFactory {

  /** 自身が保持するシンボル */
  private SymbolElement symbol;

  /**
   * コンストラクタ
   * @param diagram 所属図
   * @param symbol  追加対象のシンボル
   */
  public SymbolFactory(VersionedDiagram diagram, SymbolElement symbol) {
    this.symbol = symbol;
    // Attaches the symbol to the diagram with no parent, so addSymbol can reach the diagram
    // through the symbol.
    this.symbol.setContainer(diagram, null);
  }

  /**
   * シンボルを指定された場所に追加する
   * @param parent 追加先親要素
   * @param point 追加先座標
   * @return 追加したシンボル
   */
  public SymbolElement addSymbol(ElementContainer parent, Point point) {
    VersionedDiagram diagram = symbol.getVersionedDiagram();
    // Adds the point to the current position. From (0,0), point (40,60) gives (40,60).
    symbol.translate(point.x, point.y);
    try {
      diagram.writeLock();
      // The ID is taken and the counter advanced while the write lock is held.
      symbol.setElementID(diagram.getNextElementID());
      diagram.incrementNextElementID();
      String name = diagram.getResource().getName("symbolAddition", getSymbolName());
      PDiagramEdit edit = new PDiagramEdit(diagram, 0, name, symbol);
      symbol.changeContainer(parent, edit);
      // Subclasses set up the symbol inside the same lock and edit, so one undo removes both the
      // addition and the setup.
      initializeSymbol(edit);
      diagram.update(edit);
      return symbol;
    } finally {
      diagram.writeUnlock();
    }
  }

  /**
   * 指定シンボルの初期サイズを返す
   * @return シンボルの現在のサイズ
   */
  public Dimension getInitialSize() {
    return symbol.getSize();
  }

  /**
   * 指定シンボルのバウンディングボックスを返す
   * @return 設定されたシンボルのバウンディングボックス
   */
  public Rectangle getBounds() {
    return symbol.getBounds();
  }

  /**
   * 指定シンボルの新しい領域設定を行う
   * @param newBounds 新しい領域
   */
  public void setSize(Rectangle newBounds) {
    symbol.setSize(newBounds);
  }

  /**
   * シンボル名を返す
   * @return シンボル名
   */
  public String getSymbolName() {
    return symbol.getElementName();
  }

  /**
   * 指定シンボルのアウトラインを描く
   */
  public void drawOutline(Graphics graphics) {
    symbol.drawOutline(graphics);
  }

  /**
   * 所属先の領域補正を行う
   * @param container 候補になっているコンテナ
   * @param location 変更後の座標
   * @return 領域補正された位置
   */
  public Point adjustLocation(ElementContainer container, Point location) {
    ViewElementList list = new ViewElementList();
    list.add(symbol);
    return container.adjustLocation(location, list);
  }

  /**
   * シンボルの追加先を返す
   *
   * @param container 候補になっているコンテナ
   * @param location  追加場所
   * @return 親要素の候補
   */
  public ElementContainer getDestination(ElementContainer container, Point location) {
    ViewElementList list = new ViewElementList();
    // Exclude the symbol so it is never offered as its own parent.
    list.add(symbol);
    return container.getContainerAtWithout(location, list);
  }

  /**
   * シンボルの初期処理を行う
   * @param edit 編集情報
   */
  protected void initializeSymbol(PDiagramEdit edit) {
    // NOP
  }

  public SymbolElement getSymbol() {
    return this.symbol;
  }
}
