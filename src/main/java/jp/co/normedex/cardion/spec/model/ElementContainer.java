package jp.co.normedex.cardion.spec.model;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 要素を格納することができるコンテナを表すインターフェース<br>
 * VersionedDiagramクラスが本インターフェースの実装例となる<br>
 */
public interface ElementContainer {

	/**
	 * 要素によるハイライトをさせる<br>
	 * @param g
	 * @param number ハイライトする個数　すべてをハイライトさせる場合は-1
	 */
	public void drawHighlight(Graphics g, int number);

	/**
	 * 引数の要素が存在するインデックスを求める<br>
	 * @param element 要素
	 * @return インデックス もし要素が存在しない場合は -1
	 */
	public int indexOf(ViewElement element);

	/**
	 * 自身の矩形領域を取得する<br>
	 * @return 矩形
	 */
	public Rectangle getBounds();
	/**
	 * 指定点を含む、要素を格納できるコンテナを求めるメソッド.<br>
	 * 点には、コンテナ自身のオフセットを加味したものが渡されること。<br>
	 * 引数のexclusiveElementListに含まれる要素は無視される。<br>
	 * @param location 点
	 * @param exclusiveElementList 除外する要素リスト
	 * @return 要素を格納できるコンテナ
	 */
	public ElementContainer getContainerAtWithout(Point location, ViewElementList exclusiveElementList);
	/**
	 * 指定点を含むリーフノードを取得する<br>
	 * 点には、コンテナ自身のオフセットを加味したものが渡されること。<br>
	 * @param location 点
	 * @param list 　要素のコレクションをセットするリスト
	 * @return 指定点を含むリーフノードのコレクション
	 */
	public ArrayList<ViewElement> getLeafElementsAt(Point location, ArrayList<ViewElement> list);
	/**
	 * 指定点を含むリーフノードを取得する<br>
	 * 点には、コンテナ自身のオフセットを加味したものが渡されること。<br>
	 * グループなどによってネストしているときは、一番深い位置で指定点を含む要素を取得する<br>
	 * @param location 点
	 * @return 指定点を含むリーフノード
	 */
	public ViewElement getLeafElementAt(Point location);

	/**
	 * 指定点を左上隅とする指定サイズの領域が、自身の領域に収まるかを調べる。<br>
	 * (ある要素をあるコンテナへ追加する前に、そのコンテナの領域に収まるかを調べるために利用する)<br>
	 * @param location 点
	 * @param size サイズ
	 * @return true/false
	 */
	public boolean subregionContains(Point location, Dimension size);
	
	/**
	 * 自身の保持する要素をイニュメレートするメソッド<br>
	 * イテレーションが中断された場合のみfalseを返すように実装する<br>
	 * @param enumrator 　要素のイニュメレータ
	 * @param inverted 逆順に取得したい場合はtrue
     * @return 中断されなかったときはtrue
	 */
    boolean enumerateElement(VersionedDiagram.ElementEnumerator enumrator, boolean inverted);
    /**
	 * 自身の保持する要素を、内部コンテナの要素も含めて再帰的にイニュメレートするメソッド<br>
	 * イテレーションが中断された場合にはfalse<br>
	 * @param enumerator 　要素のイニュメレータ
	 * @param inverted ネストの深い順に要素を取得したい場合はtrue
     * @return 中断されなかったときはtrue
	 */
    boolean enumerateElementRecursive(VersionedDiagram.ElementEnumerator enumerator, boolean inverted);
    
	/**
	 * 自身のとることができないような点であればその位置を<br>
	 * 自身内部に収まるようより適切な位置へ調節されたものを返す<br>
	 * 自身が領域を持たない場合は、単に引数の点を返せば良い<br>
	 * (ある要素をあるコンテナへ追加する前に、そのコンテナの領域に収まるような位置に調整するために利用する)<br>
	 * @param location 点
	 * @param size サイズ
	 * @return 調節後の点
	 */
	public Point adjustLocation(Point location, Dimension size);
	
	/**
	 * 自身のとることができないような点であればその位置を<br>
	 * 自身内部に収まるようより適切な位置へ調節されたものを返す<br>
	 * 引数のViewElementListの領域が自身の領域に収まる位置を以って、当座の移動点を求める<br>
	 * （「adjustLocation(Point location, Dimension size)」を利用する）<br>
	 * @param dest 基準点
	 * @param src ViewElementList
	 * @return 調節後の点
	 */
	public Point adjustLocation(Point dest, ViewElementList src);

	/**
	 * ElementContainerが格納できるViewElementかを調べる<br>
	 * 
	 * @param obj　ViewElement
	 * @return true 格納できるViewElementの場合
	 */
	public boolean accepts(ViewElement obj);
	
	/**
	 * 要素を含むかを調べる<br>
	 * 更に孫要素まで調べるかは、引数のrecursiveによって指定可能とする
	 * @param element 要素
	 * @param recursive 子孫要素を調べるか
	 * @return 自身の持つ（子）コンテナに含まれているときはtrue
	 */
    public boolean contains(ViewElement element, boolean recursive);

	/**
	 * 自身のコンテナを取得する。
	 * @return コンテナ
	 */
    public ElementContainer getContainer();

	/**
	 * 自身の内容を取得する。
	 * @return 内容
	 */
    public Contents getContent();

	/**
	 * ElementContainerの内容を表すインターフェース<br>
	 */
	public interface Contents {

		/**
		 * 要素のEnumerationを取得する<br>
		 * @param inverted 逆順に取得したい場合はtrue
		 * @return 要素のEnumeration
		 */
		public Enumeration<ViewElement> elements(boolean inverted);
		
		/**
		 * Unlike elements(boolean), this takes no order flag.
		 */
		public Iterator<ViewElement> iterator();

		/**
		 * 要素を追加する<br>
		 * @param element 要素
		 * @param edit PDiagramEdit
		 */
		public void addSubelement(ViewElement element, PDiagramEdit edit);
		/**
		 * 要素を追加する<br>
		 * @param elements 要素のコレクション
		 * @param edit PDiagramEdit
		 */
		public void addSubelements(ViewElementList elements, PDiagramEdit edit);
		/**
		 * 要素を削除する<br>
		 * 要素がある場合のみ削除する<br>
		 * @param element 要素
		 * @param edit PDiagramEdit
		 * @return 指定された要素が削除された場合はtrue
		 */
		public boolean removeSubelement(ViewElement element, PDiagramEdit edit);
		/**
		 * 要素を削除する<br>
		 * 要素がある場合のみ削除する<br>
		 * @param elemements 要素のコレクション
		 * @param edit PDiagramEdit
		 */
		public void removeSubelements(ViewElementList elemements, PDiagramEdit edit);

		/**
		 * 引数の要素のコンテナを自身に変える<br>
		 * @param element 要素
		 * @param edit PDiagramEdit
		 */
		public void changeElementContainer(ViewElement element, PDiagramEdit edit);

		/**
		 * 要素を移動させるメソッド. <br>
		 * 当該コンテナの要素をすべて移動させたいときはこのメソッドを利用する<br>
		 * @param deltaX deltaX
		 * @param deltaY deltaY
		 * @param edit PDiagramEdit
		 */
		public void translateElements(int deltaX, int deltaY, PDiagramEdit edit);

		/**
		 * 要素の描画をさせる<br>
		 * @param g Graphics
		 * @param option 描画オプション
		 * @param monitor 描画イベントモニター
		 */
		public void drawElements(Graphics g, DrawingOption option, DrawingMonitor monitor);

		/**
		 * 要素を一つ前面に配置する<br>
		 * @param element　ViewElement
		 * @param edit　PDiagramEdit
		 * @return 変更があったかを返す
		 */
		public boolean raiseElement(ViewElement element, PDiagramEdit edit);
		/**
		 * 要素を一つ背面に配置する<br>
		 * @param element　ViewElement
		 * @param edit　PDiagramEdit
		 * @return 変更があったかを返す
		 */
		public boolean lowerElement(ViewElement element, PDiagramEdit edit);
		
		/**
		 * ElementContainerSupport checks subregionContains and adjustLocation against this
		 * rectangle, so it is the area children must fit into.
		 */
		public Rectangle getContainerBounds();

		/**
		 * 要素IDから取得する<br>
		 * 
		 * @param elementID 要素ID
		 * @return　ViewElement
		 */
		public ViewElement getElementByElementID(int elementID);

		/**
		 * 含まれる要素の数をカウントする<br>
		 * 
		 * @param recursive　再帰的に調べる場合はtrue
		 * @return　要素数
		 */
		public int countElement(boolean recursive);
		
		/**
		 * 含まれる要素の要素IDの最大値を取得する<br>
		 * 
		 * @param recursive　再帰的に調べる場合はtrue
		 * @return　要素IDの最大値
		 */
		public int getMaxElementID(boolean recursive);
		
		/**
		 * 含まれる要素の色を指定色に変更する<br>
		 * 
		 * @param recursive　再帰的に調べる場合はtrue
		 */
		public void changeElementColor(Hashtable<String, Color> foregroundColor, Hashtable<String, Color> backgroundColor, Hashtable<String, Color> borderColor, Hashtable<String, Color> textColor, boolean recursive);
	}
}
