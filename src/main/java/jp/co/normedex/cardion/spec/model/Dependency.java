/*
 * Models a dependency relationship drawn between a source and a target view element, with an
 * arrowed path, a multi-line name plate and a separate stereotype plate. Instances come from
 * getFactory or newInstance; the ends are then set by initConnection or by the reconstructor, and
 * both routes call connectedElementChanged so the arrowhead stays in step with the ends. The name
 * and the stereotype share one string in the name plate: getStereotype and cutStereotype split out
 * the last bracketed mark, while setRealName and setStereotype rebuild the string with a line
 * break between the parts. Each paint rebuilds the path from the current ends before drawing it,
 * and a container change that leaves the ends unacceptable removes the dependency.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Hashtable;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

public class Dependency
	extends RelationshipElement
	implements DiagramTextOwner, Uml
{
	/**
	 * 依存のファクトリクラスを取得します。
	 * 
	 * @param diagram モデルを生成するダイアグラム。
	 * @return ファクトリクラス。
	 */
	public static RelationshipFactory getFactory(VersionedDiagram diagram, ViewElement sourceElement)
	{
		// The prototype only knows its source here, so the arrow depends on the source alone;
		// connectedElementChanged rechecks both ends once the target is connected.
		Dependency dependency = new Dependency();
		dependency.path.setArrow(!(sourceElement instanceof NoteSymbol), diagram.getResource());
		return new RelationshipFactory(diagram, dependency) {
			// Each relationship made by the factory gets its own name and stereotype plates, keyed
			// to the resource entries used elsewhere in this class.
			protected void initRelationship(RelationshipElement relationship, PDiagramEdit edit)
			{
				Dependency dep = (Dependency) relationship;
				dep.name = new MyNamePlate(dep, "dependencyName");
				dep.stereotype = new RelationshipPlate.Stereotype(dep, "dependency.stereotype");
			}
		};
	}

	/**
	 * 依存の種類のリストを取得します。
	 * 
	 * @param resource リソースハンドラ。
	 * @return 種類のリスト。
	 */
	public static String[] getStereotypeList(Resource resource)
	{
		return resource.getItems("dependency.stereotype");
	}

	/**
	 * Dependencyが許される要素かどうかを判定します。
	 */
	public static boolean acceptsElements(ViewElement source, ViewElement target)
	{
		// Rejects a self-dependency and any pair where one end is a container holding the other,
		// in either direction; for example, a container and an element nested inside it cannot be
		// linked.
		return !(target == source
			|| (source instanceof ElementContainer) && target.isDescendantOf((ElementContainer) source)
			|| (target instanceof ElementContainer) && source.isDescendantOf((ElementContainer) target));
	}
	/**
	 * 新規にインスタンス化する。
	 * 
	 * @param diagram
	 */
	public static Dependency newInstance(VersionedDiagram diagram)
	{
		Dependency newelem = new Dependency();
		newelem.setContainer(diagram, null);
		return newelem;
	}
	
	protected Dependency()
	{
		// The path keeps a back reference to its owner; clone and setPath set it again whenever
		// the path object is replaced.
		this.path.owner_ = this;
		// getResource falls back to Resource.getInstance() when no diagram resource is available,
		// so the colour can still be looked up while the element is being built.
		this.foregroundColor = getResource().getForegroundColor("dependency");
	}

	public ViewElement getSourceElement()
	{
		return source;
	}
	
	public ViewElement getTargetElement()
	{
		return target;
	}

	public String getElementKeyName()
	{
		return "dependency";
	}
	
	public String getElementName()
	{
		return getResource().getName(getElementKeyName());
	}

	protected void drawImpl(Graphics g, DrawingOption option)
	{
		// Colour and stroke are saved so the graphics context is handed back unchanged after the
		// path is drawn.
		Color oldColor = g.getColor();
		g.setColor(this.getForegroundColor());

		Stroke oldStroke = null;
		// Only a Graphics2D supports strokes; with a plain Graphics the line is drawn with
		// whatever stroke is current.
		if (g instanceof Graphics2D) {
			oldStroke = ((Graphics2D)g).getStroke();
			Stroke bstroke = new BasicStroke(
					getLineThickness(),
					BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER);
			((Graphics2D)g).setStroke(bstroke);
		}

		// Rebuilding the path on every paint makes it follow the ends wherever they have moved
		// since the last paint.
		remakePathImpl(path, this.source, this.target);
		path.draw(g, getLineThickness(), getRelationStyle());
		
		if (oldStroke != null && g instanceof Graphics2D) {
			((Graphics2D)g).setStroke(oldStroke);
		}
		g.setColor(oldColor);

		// The name plate is painted after the restore, so it uses the caller's colour and stroke
		// rather than the line's.
		name.paint(g);
	}
	
	protected synchronized ViewElement clone(Hashtable referenceTable)
	{
		// After the base clone, the path is cloned and pointed back at the copy, and new plates
		// owned by the copy are built from the original's plates.
		Dependency clone = (Dependency) super.clone(referenceTable);
		clone.path = (DependencyPath) this.path.clone(false);
		clone.path.owner_ = clone;
		clone.name = new MyNamePlate(clone, name);
		clone.stereotype = new RelationshipPlate.Stereotype(clone, stereotype);
		return clone;
	}

	public void removeFromDiagram(PDiagramEdit edit)
	{
		super.removeFromDiagram(edit);
		// Marks the target's bounds for revalidation in the same edit, in addition to what the
		// base removal marks.
		edit.addValidateArea(this.target.getBounds());
	}
	
	public RelationshipPlate getRelationshipPlate()
	{
		return this.name;
	}

	protected void initConnection(ViewElement source, ViewElement destination)
	{
		this.source = source;
		this.target = destination;
		// Sets both ends before refreshing the arrow, because the arrow test reads both fields.
		connectedElementChanged();
	}

	protected ViewElement getConnectedElement(boolean source)
	{
		return source ? this.source : this.target;
	}

	public RelationshipReconstractor getReconstractor(boolean editSource)
	{
		// The key selects the resource entry for editing the source end or the target end.
		String key = editSource ? "dependency.source" : "dependency.target";
		return new RelationshipReconstractor(this, editSource, key) {
			protected void changeConnectedElement(ViewElement newElement, ViewElement oldElement, PDiagramEdit edit)
			{
				// Both the new and the old end are marked for revalidation before the base class
				// performs the change.
				edit.addValidateArea(newElement.getBounds());
				edit.addValidateArea(oldElement.getBounds());

				super.changeConnectedElement(newElement, oldElement, edit);
			}
			
			protected void setConnectedElement(ViewElement newElement)
			{
				// Writes the outer element's end field directly, then refreshes the arrow for the
				// new pair of ends.
				if (isSourceEdit()) {
					Dependency.this.source = newElement;
				} else {
					Dependency.this.target = newElement;
				}
				Dependency.this.connectedElementChanged();
			}
		};
	}

	public BinaryPath getPath()
	{
		return this.path;
	}
	
	protected void setPath(BinaryPath newPath)
	{
		// The cast requires a DependencyPath; any other BinaryPath raises ClassCastException.
		this.path = (DependencyPath) newPath;
		this.path.setOwner(this);
	}

	protected void containerChanged(ViewElement element, PDiagramEdit edit)
	{
		super.containerChanged(element, edit);

		// A container change can nest one end inside the other; acceptsElements then fails and the
		// dependency removes itself in the same edit.
		if (!acceptsElements(this.source, this.target)) {
			this.removeFromDiagram(edit);
		}
	}

	public Resource getResource()
	{
		if (getVersionedDiagram() != null
				&& getVersionedDiagram().getResource() != null)
		{
			return getVersionedDiagram().getResource();
		}
		return Resource.getInstance();
	}

	public ViewElement getOwnerElement()
	{
		return this;
	}

	/**
	 * pathの矢印部分を修正します。
	 */
	private void connectedElementChanged()
	{
		// The arrowhead is shown only when neither end is a NoteSymbol; for example, linking a
		// class to a note draws a plain line.
		path.setArrow(
			!(this.target instanceof NoteSymbol) && !(this.source instanceof NoteSymbol),
			getResource());
	}

	
	/*--------------------------------------------------------------------
	 * name
	 *--------------------------------------------------------------------*/

	/**
	 * 名前を取得します。
	 */
	public String getName()
	{
		// A null plate string becomes "", so getStereotype and cutStereotype never receive null.
		if (name.getString() == null) {
			return "";
		}
		return name.getString();
	}
	
	public String getRealName()
	{
		return cutStereotype(getName());
	}
	

	public void setName(String newname)
	{
		name.setString(newname);
	}

	public void setName(String newname, Point location)
	{
		// The plate is created on demand because this setter can run before the factory has built
		// one.
		if (name == null) {
			name = new MyNamePlate(this, "dependencyName");
		}
		if (newname != null) {
			name.initString(newname);
		}
		if (location != null) {
			name.setCenter(location);
		}
		
		// A target that is a SymbolElement is asked to update after the name changes.
		if (this.target != null) {
			if (this.target instanceof SymbolElement) {
				((SymbolElement)this.target).update();
			}
		}
	}
	
	public void setRealName(String realname)
	{
		// Rebuilds the full text from the new real name and the current stereotype; for example,
		// realname "uses" with stereotype "《call》" gives "uses\n《call》", and a null realname gives
		// just "《call》".
		StringBuilder builder = new StringBuilder();
		
		if (realname != null) {
			builder.append(realname);
		}
					
		String stype = getStereotype();
		if (stype.length() > 0) {
			if (realname != null) {
				builder.append("\n");
			}
			builder.append(stype);
		}
		setName(builder.toString());
	}
	
	public String cutStereotype(String basename)
	{
		// Length of the closing mark to skip: 2 for ">>", 1 for the full-width closing mark.
		int cutoffset = 2; 
		
		// "<<"を検索
		int pos1 = basename.lastIndexOf("<<");
		// "《"(全角)を検索
		if (pos1 < 0) {
			 pos1 = basename.lastIndexOf("\u300a");
		}
		
		// ">>"を検索
		int pos2 = basename.lastIndexOf(">>");
		// "》"(全角)を検索
		if (pos2 < 0) {
			 pos2 = basename.lastIndexOf("\u300b");
			 cutoffset = 1;
		}
		
		StringBuilder builder = new StringBuilder();
		
		// Trace for "a\n<<x>>": pos1 is 2, pos2 is 5; the preceding line break moves pos1 to 1, so
		// the result is "a" plus the text from index 7, which is "".
		if ((pos1 >= 0) && (pos2 >= 0)) {		
			if (pos1 > 0 && basename.charAt(pos1 - 1) == '\n') {
				// Drops the line break before the opening mark, which setRealName and setStereotype
				// insert.
				pos1--;
			}
			builder.append(basename.substring(0, pos1));
			
			if (pos2 < basename.length()) {
				builder.append(basename.substring(pos2 + cutoffset));
			}
			return builder.toString();	
		} else {
			return basename;
		}

	}
	
	public String getStereotype()
	{
		// Returns the last opening mark through the last closing mark inclusive; for
		// "uses\n《call》", pos1 is 5, pos2 is 10 and offset is 1, so the result is substring(5,
		// 11), "《call》".
		String allname = getName();

		// "<<"を検索
		int pos1 = allname.lastIndexOf("<<");
		// "《"(全角)を検索
		if (pos1 < 0) {
			 pos1 = allname.lastIndexOf("\u300a");
		}
		
		// ">>"を検索
		int pos2 = allname.lastIndexOf(">>");
		int offset = 2;
		
		// "》"(全角)を検索
		if (pos2 < 0) {
			 pos2 = allname.lastIndexOf("\u300b");
			 offset--;
		}
		
		if ((pos1 >= 0) && (pos2 >= 0))
			return allname.substring(pos1, pos2 + offset);
		else
			return "";
			
	}

	/**
	 * ステレオタイプ名をセットします。
	 */
	public void setStereotype(String typename)
	{
		// The stereotype is rebuilt from the real name plus the bracketed type name; a null
		// typename leaves only the real name, which clears the stereotype.
		String realname = getRealName();

		StringBuilder builder = new StringBuilder();
		builder.append(realname);			

		if (typename != null) {
			if (realname != null && realname.length() > 0) {
				builder.append("\n");
			}
			builder.append(RelationshipPlate.Stereotype.addGuilemet(typename));
		}
		name.setString(builder.toString());
	}
	
	public int getRelationStyle()
	{
		// The spline style applies when the element is on no diagram.
		return getVersionedDiagram() != null ?
			getVersionedDiagram().getRelationStyle() : VersionedDiagram.RELATION_STYLE_SPLINE;
	}

	public void setStereotype()
	{
		// Creates the stereotype plate only when it is missing, so calling this again keeps an
		// existing plate and its text.
		if (this.stereotype == null) {
			this.stereotype = new RelationshipPlate.Stereotype(this, "dependency.stereotype");
		}
	}
	public void setStereotype(String typename, Point location)
	{
		if (this.stereotype == null) {
			this.stereotype = new RelationshipPlate.Stereotype(this, "dependency.stereotype");
		}
		// Null arguments leave the text or the position as they are, so either can be set without
		// the other.
		if (typename != null) {
			this.stereotype.setInitialString(typename);
		}
		if (location != null) {
			this.stereotype.setCenter(location);
		}
		
		if (this.target != null) {
			if (this.target instanceof SymbolElement) {
				((SymbolElement)this.target).update();
			}
		}		
	}

	
	/**
	 * 再描画の際のpathの調整を実施します。
	 */
	protected void checkPath(BinaryPath remakePath, int style)
	{
		// 調整対象style以外は処理しない
		switch (style) {
		// Only a straight two-point path is reshaped; a path that already has bends is left as the
		// user made it.
		case VersionedDiagram.RELATION_STYLE_SPLINE:
			if (remakePath.getPointCount() == 2) {
				remakeSpline(remakePath);
			}
			break;
		case VersionedDiagram.RELATION_STYLE_CRANK:
			if (remakePath.getPointCount() == 2) {
				remakeCrank(remakePath);
			}
			break;
		default:
			break;
		}
	}

	private void remakeSpline(BinaryPath remakePath)
	{
		ViewElement sourceElement = getSourceElement();
		ViewElement destinationElement = getTargetElement();

		// The two points are the joints on the source and target elements.
		Point jointpos1 = remakePath.getPointAt(0);
		Point jointpos2 = remakePath.getPointAt(1);

		// 始点と終点が水平または垂直に並んでいれば何もせず終了
		if (jointpos1.x == jointpos2.x || jointpos1.y == jointpos2.y) {
			return;
		}
		
		// pathの範囲を取得
		java.awt.Rectangle pathbounds = remakePath.getBounds();
		
		Line2D.Double norm1 = sourceElement.getNormal(jointpos1);
		Line2D.Double norm2 = destinationElement.getNormal(jointpos2);
		
		// These are the direction components of each element's normal at its joint; a zero
		// component means the normal is vertical (dx 0) or horizontal (dy 0).
		double ndx1 = norm1.x1 - norm1.x2;
		double ndy1 = norm1.y1 - norm1.y2;
		double ndx2 = norm2.x1 - norm2.x2;
		double ndy2 = norm2.y1 - norm2.y2;
		
		// 両方の法線が水平か垂直か
		if ((ndx1 == 0 || ndy1 == 0) && (ndx2 == 0 || ndy2 == 0)) {
			if (ndx1 == 0 && ndx2 == 0) {
				// Y軸方向に直線
				int centery = (jointpos1.y + jointpos2.y) / 2;
				// TODO X軸方向のオフセット
				int dx = 0;
				remakePath.insertPoint(1, new Point(jointpos1.x - dx, centery));
				remakePath.insertPoint(2, new Point(jointpos2.x + dx, centery));
			} else if (ndy1 == 0 && ndy2 == 0) {
				// X軸方向に直線
				int centerx = (jointpos1.x + jointpos2.x) / 2;
				// TODO Y軸方向のオフセット
				int dy = 0;
				remakePath.insertPoint(1, new Point(centerx, jointpos1.y - dy));
				remakePath.insertPoint(2, new Point(centerx, jointpos2.y + dy));
			} else if (ndx1 > 0) {
				// 角になる点を追加
				remakePath.insertPoint(1, new Point(jointpos2.x, jointpos1.y));
			} else {
				// One normal is horizontal and the other vertical, so a single corner point joins
				// them, placed by the sign of the source normal's x component.
				remakePath.insertPoint(1, new Point(jointpos1.x, jointpos2.y));
			}
		}
		// 始点がpathの範囲の端にある場合
		else if (pathbounds.x == jointpos1.x || pathbounds.y == jointpos1.y) {
			// 法線の傾きが変化しないように両端を押し出す
			// 1)法線の方向を取り出し
			double dx = norm1.x2 - norm1.x1;
			// The source normal is extended in both directions by twice the larger side of the
			// path bounds, so the extended line reaches past the bounds; for example, bounds of 40
			// by 30 give a factor of 80.
			double dy = norm1.y2 - norm1.y1;
			// ２)ベクトルが都合のわるい大きさだと傾きがおかしくなるので
			// 0付近にならないようにする
			double size = Math.max(pathbounds.width, pathbounds.height) * 2.0;
			norm1.x1 -= dx * size;
			norm1.y1 -= dy * size;
			norm1.x2 += dx * size;
			norm1.y2 += dy * size;
			// Coordinates are truncated to int for the intersection test.
			Point p1 = new Point((int)norm1.x1, (int)norm1.y1);
			Point p2 = new Point((int)norm1.x2, (int)norm1.y2);
			
			// pathの範囲の下辺との交点を取り出す
			Point ep1 = new Point(pathbounds.x, pathbounds.y + pathbounds.height);
			Point ep2 = new Point(pathbounds.x + pathbounds.width, pathbounds.y + pathbounds.height);
			// The intersection with the bottom edge of the bounds is tried first, then the right
			// edge; if neither meets the line, no point is inserted and the path stays straight.
			Point interpos = GraphicsSupport.getIntersect(p1, p2, ep1, ep2);
			if (interpos != null) {
				// 交点を追加
				remakePath.insertPoint(1, interpos);
			} else {
				// pathの範囲の右辺との交点を取り出す
				ep1 = new Point(pathbounds.x + pathbounds.width, pathbounds.y);
				interpos = GraphicsSupport.getIntersect(p1, p2, ep1, ep2);
				if (interpos != null) {
					// 交点を追加
					remakePath.insertPoint(1, interpos);
				}
			}
		}
	}
	
	private void remakeCrank(BinaryPath remakePath)
	{
	}

	private static class DependencyPath extends BinaryPath
	{
		/**
		 * Shared 1-pixel square-capped, mitred stroke returned for every DependencyPath.
		 */
		private static final Stroke stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		
		protected Stroke getStroke()
		{
			return stroke;
		}
		
		/**
		 * 矢印の有無を設定します。
		 */
		private void setArrow(boolean show, Resource resource)
		{
			// The terminator is replaced only when the wanted state differs from the current one,
			// so an existing arrow is kept as it is.
			if (show != (this.getEndTerminator() != null)) {
				TerminatorSymbol terminator;
				if (show) {
					terminator = new ArrowTerminator(
							resource.getHeight("dependency.arrow"),
							resource.getWidth("dependency.arrow"));
				} else {
					terminator = null;
				}
				this.setEndTerminator(terminator);
			}
		}
	}
	
	
	/**
	 * Name plate that is always multi-line, so the name and the stereotype can sit on separate
	 * lines.
	 */
	private static class MyNamePlate
		extends RelationshipPlate
	{
		MyNamePlate(DiagramTextOwner owner, String key)
		{
			super(owner, key);
		}
		
		MyNamePlate(DiagramTextOwner owner, RelationshipPlate plate)
		{
			super(owner, plate);
		}
				
		protected Dimension getPreferredSize()
		{
			// An empty plate reports zero width and half a font height instead of a string size.
			return this.isEmpty() ?
				new Dimension(0, FontUtility.getHeight(this.getFont()) / 2) :
				FontUtility.getStringSize(this.getFont(), this.getString());
		}
		
		public boolean isMultiLine()
		{			
			return true;
		}

		
		/**
		 * <<>>を《》に変更する。
		 * @param basestr
		 * @return
		 */
		private String replaceGuilemet(String basestr)
		{
			int pos1 = basestr.lastIndexOf("<<");
			int pos2 = basestr.lastIndexOf(">>");
			// Returns the input unchanged when neither mark is present; otherwise replaces every
			// "<<" and ">>", so "<<call>>" becomes "《call》".
			if ((pos1 < 0) && (pos2 < 0)) {
				return basestr;
			}
						
			String result = basestr.replace("<<", "\u300a");
			result = result.replace(">>", "\u300b");
			return result;
		}
		
		protected synchronized void setStringImpl(String str)
		{
			// Every string stored through this path has its ASCII marks converted to full-width
			// marks first.
			super.setStringImpl(replaceGuilemet(str));
		}
	}	
	
	private DependencyPath path = new DependencyPath();

	private ViewElement source;
	private ViewElement target;

	/**
	 * Holds both the name and any bracketed stereotype text, on separate lines.
	 */
	private RelationshipPlate name;
	private RelationshipPlate.Stereotype stereotype;
}
