/*
 * Models the interior of a state symbol as a tree of rectangular regions. A region with fewer than
 * two children is a leaf; a region with two or more children is split by and-lines, where
 * andLines[i] lies between subregions[i] and subregions[i+1], so a split region holds one line
 * fewer than children. Which diagram elements belong to a region is never stored: SupportContainer
 * finds them each time by enumerating the owning state's elements and testing their bounds against
 * the region. Splitting, merging, dragging lines and parent resizing all flow down the tree, and
 * each coordinate or vector change adds an undo step to the given PDiagramEdit. Finding an
 * and-line by point goes through getAndLineOwner, which descends to the deepest split region whose
 * own line is hit.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class StateSubregion implements ElementContainer  {

	/**
	 * Answers with the owning state's index for the element; the region keeps no element list of
	 * its own.
	 */
	@Override
	public int indexOf(ViewElement element ) {
		return state.indexOf(element);
	}

	/**
	 * Factory for the package-private constructor; the given location and size are copied, so
	 * later changes to the caller's objects do not move the region.
	 */
	public static StateSubregion newInstance(StateSymbol state, Point location, Dimension size) {
		return new StateSubregion(state, location, size);
	}

	/**
	 * アンドラインとサブリージョン境界との間のマージン
	 */
	static final int ANDLINE_MARGIN = 4;
	/**
	 * サブリージョンすなわちコンテイナの外枠。
	 */
	private Point location;
	/**
	 * Together with location this is the outer frame; parentBoundsChanged and its undo steps
	 * change these objects' fields in place, so any code holding them sees the change.
	 */
	private Dimension size;
	/**
	 * サブリージョンの親。つまり、このステートサブリージョンが囲んでいる状態記号実体。
	 */
	private StateSymbol state;
	/**
	 * 複数のサブリージョンに分かれているときのそれぞれ。分かれていないときは
	 * このベクトルはサイズ0。
	 */
	private Vector<StateSubregion> subregions = new Vector<StateSubregion>();
	/**
	 * 複数サブリージョンを分ける線
	 */
	private Vector<AndLine> andLines = new Vector<AndLine>();
	/**
	 * コンテイナ処理の委譲先
	 */
	private SupportContainer supportContainer = new SupportContainer(this);
	/**
	 * ダイアグラムから採番されるエレメントID。
	 */
	private transient int elementID_;
	/**
	 * コンストラクタ。
	 * @param state
	 * @param location   外枠の左上
	 * @param size       外枠のサイズ
	 */
	StateSubregion(StateSymbol state, Point location, Dimension size) {
		this.state = state;
		// Copies give the region its own frame objects, which later code mutates in place.
		this.location = new Point(location);
		this.size = new Dimension(size);
	}
	/**
	 * コピーコンストラクタ。サブリージョン内を再帰し。すべてコピーしてしまう。
	 * @param source
	 * @param state
	 */
	StateSubregion(StateSubregion source, StateSymbol state) {
		// Children and lines are deep-copied only when the source is split; a leaf copy gets empty
		// vectors. Each child copy is built with the new state, so the copied tree belongs wholly
		// to that state.
		this(state, source.location, source.size);
		if (source.isConcurrent()) {
			Enumeration<StateSubregion> srElems = source.subregions.elements();
			while (srElems.hasMoreElements()) {
				// Recursion copies each child with its own children and lines, so the new tree
				// shares no region objects with the source.
				StateSubregion copy = new StateSubregion(srElems.nextElement(), state);
				subregions.addElement(copy);
			}
			Enumeration<AndLine> alElems = source.andLines.elements();
			while (alElems.hasMoreElements()) {
				// AndLine copies its endpoints, and as an inner class each copy is bound to this
				// new region rather than the source.
				andLines.addElement(new AndLine(alElems.nextElement()));
			}
		}
	}
	/**
	 * isdeepがtrueの場合はサブリージョンを再帰して最大のエレメントIDを取得する。
	 * @return 内部エレメント最大ID
	 */
	public int getMaxElementID(boolean isdeep) {
		// getElementID takes an ID from the diagram on first use, so this walk also assigns IDs to
		// every region it visits that had none. Only subregions are visited; elements inside the
		// region are not counted.
		int result = getElementID();
		if (isdeep) {
			Iterator<StateSubregion> srElems = subregions.iterator();
			while (srElems.hasNext()) {
				StateSubregion sr = srElems.next();
				int nowmax = sr.getMaxElementID(isdeep);
				if (result < nowmax) {
					result = nowmax;
				}
			}
		}
		return result;
	}
	@Override
	public synchronized Rectangle getBounds() {
		// Returns a fresh Rectangle, so callers may grow or translate it without touching the
		// region.
		return new Rectangle(location, size);
	}
	private synchronized void setBounds(Rectangle newBounds) {
		// Replaces both frame objects with new ones taken from the rectangle; children and lines
		// are left as they are.
		location = newBounds.getLocation();
		size = newBounds.getSize();
	}
	public synchronized void setLocation(Point newLocation) {
		// Stores the given Point itself, so later in-place changes by parentBoundsChanged or
		// translate also change the caller's object; children and lines do not follow.
		location = newLocation;
	}
	public synchronized void setSize(Dimension newSize) {
		size = newSize;
	}
	/**
	 * 親のコンテインバウンズが変化したときに呼び出される。
	 * サブリージョンとアンドラインの座標補正を行う
	 * @param deltaBounds  親のXYWH変化量
	 */
	public synchronized void parentBoundsChanged(Rectangle deltaBounds, PDiagramEdit edit) {
		// reverse chooses which end child absorbs the size change. In a left-right split it is
		// true only when the width changes and the left edge moves; a top-bottom split applies the
		// same test to height and y. Example: delta (-10,0,10,0) on a left-right split gives true,
		// so the first child takes the whole delta; (0,0,10,0) or a pure move (5,5,0,0) gives
		// false and the last child takes it.
		boolean reverse = false;
		if (isConcurrent()) {
			reverse = isDividedRightAndLeft() ? (deltaBounds.width == 0 ? false : deltaBounds.x != 0) : (deltaBounds.height == 0 ? false : deltaBounds.y != 0);
		}
		parentBoundsChanged( deltaBounds,  edit,  reverse);
	}
	/**
	 * 親のコンテインバウンズが変化したときに呼び出される。
	 * サブリージョンとアンドラインの座標補正を行う
	 * @param deltaBounds  親のXYWH変化量
	 * @param reverse      trueのとき先頭のサブリージョンに、falseのとき末尾のサブリージョンに変化量全体を適用する
	 */
	public synchronized void parentBoundsChanged(Rectangle deltaBounds, PDiagramEdit edit, boolean reverse) {
		// The delta is copied so the undo closure keeps the values even if the caller later
		// changes deltaBounds.
		Rectangle db = new Rectangle(deltaBounds);
		// The frame objects are changed in place, so the undo step below can reverse the same
		// objects by subtracting the delta.
		size.width += deltaBounds.width;
		size.height += deltaBounds.height;
		location.x += deltaBounds.x;
		location.y += deltaBounds.y;
		if (edit != null) {
			// Undo and redo subtract and add the same delta; the super calls keep
			// AbstractUndoableEdit's can-undo and can-redo state and throw when a step is applied
			// out of turn.
			AbstractUndoableEdit undo = new AbstractUndoableEdit(){
				public void undo() throws CannotUndoException  {
					super.undo();
					size.width -= db.width;
					size.height -= db.height;
					location.x -= db.x;
					location.y -= db.y;
				}
				public void redo() throws CannotRedoException {
					super.redo();
					size.width += db.width;
					size.height += db.height;
					location.x += db.x;
					location.y += db.y;
				}
			};
			edit.addEdit(undo);
		}
		// delta1 is each inner child's share: it drops the change along the split axis and, when
		// reverse is set, also the edge shift, so inner children keep their width or height and
		// only the end child chosen below takes the full delta.
		if (isConcurrent()) {
			AndLine andLine;
			Rectangle delta1 = new Rectangle(deltaBounds);
			// In a left-right split only the second endpoint of each line moves, by the height
			// change, so each line stretches with the frame.
			if (isDividedRightAndLeft()) {
				if (reverse) {
					delta1.x = 0;
				}
				delta1.width = 0;
				Enumeration<AndLine> andLineElems = andLines.elements();
				while (andLineElems.hasMoreElements()) {
					andLine = andLineElems.nextElement();
					andLine.translate(0, 0, 0, deltaBounds.height, edit);
				}
			}
			else {
				// Top-bottom split: the same rules with x and y swapped; the second endpoint of
				// each line moves by the width change.
				if (reverse) {
					delta1.y = 0;
				}
				delta1.height = 0;
				Enumeration<AndLine> andLineElems = andLines.elements();
				while (andLineElems.hasMoreElements()) {
					andLine = andLineElems.nextElement();
					andLine.translate(0, 0, deltaBounds.width, 0, edit);
				}
			}
			// Every line then shifts by delta1's offset, the same shift the inner children get, so
			// lines stay on the child borders.
			Enumeration<AndLine> andLineElems = andLines.elements();
			while (andLineElems.hasMoreElements()) {
				andLine = andLineElems.nextElement();
				andLine.translate(delta1.x, delta1.y, delta1.x, delta1.y, edit);
			}
			for (int i = 0; i < subregions.size(); i++) {
				StateSubregion sr = subregions.elementAt(i);
				Rectangle delta;
				// Example with three children and delta (0,0,10,0) in a left-right split: children
				// 0 and 1 get (0,0,0,0) and child 2 gets the full delta, so only the rightmost
				// child widens.
				if ((reverse && i == 0) || (!reverse && i == subregions.size() - 1)) {
					delta = deltaBounds;
				}
				else {
					delta = delta1;
				}
				// The two-argument call lets each child work out its own reverse from its own
				// split direction.
				sr.parentBoundsChanged(delta, edit);
			}
		}
	}
	public void drawHighlight(Graphics g, int thickness) {
		// Each pass grows the rectangle by one pixel on every side, so thickness rings are drawn
		// outward around the frame; width - 1 is passed because drawRect covers width + 1 pixels.
		// Example: bounds (10,10,100,50) with thickness 2 draws (9,9,101,51) and then
		// (8,8,103,53).
		Rectangle bounds = getBounds();
		for (int i = 1; i <= thickness; i++) {
			bounds.grow(1,1);
			g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height -1);
		}
	}
	public void draw(Graphics g) {
		// A leaf draws nothing here; a split region draws its own and-lines and then recurses, so
		// lines of outer splits are drawn before those of nested ones.
		if (isConcurrent()) {
			Enumeration enumeration = andLines.elements();
			while (enumeration.hasMoreElements()) {
				AndLine andLine = (AndLine)enumeration.nextElement();
				andLine.draw(g, this);
			}
			Enumeration<StateSubregion> srElems = subregions.elements();
			while (srElems.hasMoreElements()) {
				StateSubregion sr = srElems.nextElement();
				sr.draw(g);
			}
		}
	}
	@Override
	public ElementContainer getContainerAtWithout(Point location, ViewElementList elementList) {
		ElementContainer dest = null;
		// A single pseudostate point, or any leaf, is resolved by the support container; otherwise
		// the first child in vector order that returns a container wins, and null means no child
		// took the point.
		if ((elementList.size() == 1 && elementList.getFirst() instanceof PseudostatePointSymbol) || (! isConcurrent())) {
			dest = supportContainer.getContainerAtWithout(location,  elementList);
		}
		else {
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				dest = sr.getContainerAtWithout(location, elementList);
				if (dest != null) {
					break;
				}
			}
		}
		return dest;
	}
	@Override
	public ViewElement getLeafElementAt(Point location) {
		return state.getLeafElementAt(location);
	}
	@Override
	public ArrayList<ViewElement> getLeafElementsAt(Point location, ArrayList<ViewElement> list) {
		return state.getLeafElementsAt(location, list);
	}

	@Override
	public boolean subregionContains(Point location, Dimension size) {
		// The point must lie inside this frame. A split region then asks each child, and if none
		// accepts, the support container still decides against this region's own frame.
		if (! contains(location)) {
			return false;
		}
		if (isConcurrent()) {
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				if (sr.subregionContains(location, size)) {
					return true;
				}
			}
		}
		return supportContainer.subregionContains(location, size);
	}
	public boolean contains(Point location) {
		return getBounds().contains(location);
	}
	@Override
	public boolean enumerateElement(VersionedDiagram.ElementEnumerator enumerator, boolean reverse) {
		return state.enumerateElement(enumerator, reverse);
	}
	@Override
	public boolean enumerateElementRecursive(VersionedDiagram.ElementEnumerator enumerator,
			boolean reverse) {
		return state.enumerateElementRecursive(enumerator, reverse);
	}
	@Override
	public Point adjustLocation(Point location, Dimension size) {
		return supportContainer.adjustLocation(location, size, 0, 0);
	}

	
	@Override
	public Point adjustLocation(Point location, ViewElementList elementList) {
		return supportContainer.adjustLocation(location, elementList);
	}
	
	@Override
	public boolean accepts(ViewElement element) {
		return state.accepts(element);
	}

	@Override
	public boolean contains(ViewElement element, boolean recursive) {
		return state.contains(element, recursive);
	}

	public boolean contains(ViewElement element) {
		// Only the element's top-left corner and size are tested, through subregionContains.
		Rectangle b = element.getBounds();
		return subregionContains(b.getLocation(), b.getSize());
	}
	/**
	 * アンドラインを決定する。
	 * @param location  実位置
	 * @return アンドライン始点、終点を返す。 有効なアンドラインが取れなければnullを返す。
	 */
	public Point[] adjustAndLine(Point location) {
		// Projects each element inside the region onto the x and y axes as one-pixel-thick strips
		// and merges strips that overlap, so xrects and yrects end up as spans a new line should
		// not cross. The +1 makes an element's far edge part of its span, so elements that share
		// an edge merge.
		Vector xrects = new Vector();
		Vector yrects = new Vector();
		Enumeration elems = elements(false);
		while (elems.hasMoreElements()) {
			ViewElement element = (ViewElement)elems.nextElement();
			Rectangle rect = element.getBounds();
			Rectangle xrect = new Rectangle(rect.x, 0, rect.width + 1, 1);
			Rectangle yrect = new Rectangle(0, rect.y, 1, rect.height + 1);
			Rectangle r;
			Enumeration enumeration;
			enumeration = xrects.elements();
			while (enumeration.hasMoreElements()) {
				r = (Rectangle)enumeration.nextElement();
				// A new strip is merged into the first stored span it overlaps and is then
				// dropped; it is not compared with the remaining spans.
				if (r.intersects(xrect)) {
					r.add(xrect);
					xrect = null;
					break;
				}
			}
			if (xrect != null) {
				xrects.addElement(xrect);
			}
			enumeration = yrects.elements();
			while (enumeration.hasMoreElements()) {
				r = (Rectangle)enumeration.nextElement();
				if (r.intersects(yrect)) {
					r.add(yrect);
					yrect = null;
					break;
				}
			}
			if (yrect != null) {
				yrects.addElement(yrect);
			}
		}
		// loc is a working copy; location keeps the pointer position, which picks the line
		// direction below.
		Point loc = new Point(location);
		Rectangle bounds = getBounds();
		/*
		 * 領域をマージンを含めた範囲から切り落とす。
		 * こうすることで、エレメントの境界線上を無視し、最小で1ドットの隙間を空けることができる。
		 */
		Rectangle minbounds = new Rectangle(bounds);
		minbounds.grow(-ANDLINE_MARGIN, -ANDLINE_MARGIN);
		// A region narrower than 8 pixels gets a negative width here, and then no vertical line is
		// possible.
		boolean xvalid = minbounds.width >= 0;
		Enumeration enumeration;
		enumeration = xrects.elements();
		while (xvalid && enumeration.hasMoreElements()) {
			Rectangle r = (Rectangle)enumeration.nextElement();
			r = new Rectangle(r);
			// Removing the +1 makes the span cover exactly the element range again before
			// snapping.
			r.width--;
			if (! r.contains(loc.x,0)) {
				continue;
			}
			// Snaps to the nearer edge of the span. Example: an element at x 20 with width 30
			// gives a span covering 20 to 49 and cx 35, so a pointer at 25 snaps to 20 and one at
			// 40 snaps to 50.
			int cx = r.x + r.width / 2;
			if (loc.x >= r.x && loc.x < cx) {
				loc.x = r.x;
			}
			else if (loc.x < r.x + r.width && loc.x >= cx) {
				loc.x = r.x + r.width;
			}
			// If snapping pushed the line into the margin, no valid vertical line exists and the
			// remaining spans are not checked.
			if (loc.x < minbounds.x || loc.x > minbounds.x + minbounds.width) {
				xvalid = false;
				break;
			}
		}
		// The same snapping for horizontal lines, using the y spans.
		boolean yvalid = minbounds.height >= 0;
		enumeration = yrects.elements();
		while (yvalid && enumeration.hasMoreElements()) {
			Rectangle r = (Rectangle)enumeration.nextElement();
			r = new Rectangle(r);
			r.height--;
			if (! r.contains(0,loc.y)) {
				continue;
			}
			int cy = r.y + r.height / 2;
			if (loc.y >= r.y && loc.y < cy) {
				loc.y = r.y;
			}
			else if (loc.y < r.y + r.height && loc.y >= cy) {
				loc.y = r.y + r.height;
			}
			if (loc.y < minbounds.y || loc.y > minbounds.y + minbounds.height) {
				yvalid = false;
				break;
			}
		}
		// Whatever happened above, the point is clamped into the margin-reduced frame.
		loc.x = Math.max(loc.x, minbounds.x);
		loc.x = Math.min(loc.x, minbounds.x + minbounds.width);
		loc.y = Math.max(loc.y, minbounds.y);
		loc.y = Math.min(loc.y, minbounds.y + minbounds.height);
		// Distances from the pointer to the west, east, north and south edges. A horizontal line
		// is preferred when the pointer is at least as close to the left or right edge as to the
		// top or bottom; if that line is invalid a vertical one is tried, but not the other way
		// round. Example: bounds (0,0,100,60), no elements, pointer (10,30): wd 10, ed 89, nd 30,
		// sd 29, so 10 <= 29 gives (0,30)-(99,30).
		int wd = location.x - bounds.x;
		int ed = bounds.x + bounds.width - 1 - location.x;
		int nd = location.y - bounds.y;
		int sd = bounds.y + bounds.height - 1 - location.y;
		Point line[] = new Point[2];
		if (yvalid && Math.min(wd, ed) <= Math.min(nd, sd)) {
			line[0] = new Point(bounds.x, loc.y);
			line[1] = new Point(bounds.x + bounds.width - 1, loc.y);
		}
		else if (xvalid) {
			line[0] = new Point(loc.x, bounds.y);
			line[1] = new Point(loc.x, bounds.y + bounds.height - 1);
		}
		else {
			line = null;
		}
		return line;
	}
	private VersionedDiagram getDiagram() {
		return state.getVersionedDiagram();
	}

	public void divideAt(Point p1, Point p2, PDiagramEdit edit) {
		// sr starts as this region and becomes the child holding both points; the labelled if lets
		// break leave the search. The cut is passed down when it runs across the child's split
		// direction (a vertical cut, p1.x == p2.x, matches a left-right split) or the child is
		// itself split; otherwise the child is replaced at this level, so same-direction cuts stay
		// in one flat list.
		StateSubregion sr = this;
		loop: if (isConcurrent()) {
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				sr = (StateSubregion)enumeration.nextElement();
				if (sr.contains(p1) && sr.contains(p2)) {
					if (isDividedRightAndLeft() != (p1.x == p2.x) || sr.isConcurrent()) { // if 分割方向が異なる or サブリージョンにサブリージョンを直接入れる
						sr.divideAt(p1, p2, edit);
						return;
					}
					break loop;
				}
			}
		}
		// Shallow snapshots of both vectors for undo; region and line objects are shared with the
		// live vectors.
		final Vector oldSubregions = (Vector)subregions.clone();
		final Vector oldAndLines = (Vector)andLines.clone();
		// Both halves start as full copies of the region being cut and are then trimmed.
		StateSubregion subregion1 = new StateSubregion(sr, state);
		StateSubregion subregion2 = new StateSubregion(sr, state);
		Rectangle r1 = new Rectangle(subregion1.getBounds());
		Rectangle r2 = new Rectangle(subregion2.getBounds());
		// A vertical cut keeps the left part in subregion1 and gives the rest to subregion2.
		// Example: frame (0,0,100,60) cut at x 40 gives (0,0,40,60) and (40,0,60,60); a horizontal
		// cut does the same with y and height.
		if (p1.x == p2.x) {
			r1.width = p1.x - r1.x;
			r2.x = p1.x;
			r2.width -= r1.width;
		}
		else {
			r1.height = p1.y - r1.y;
			r2.y = p1.y;
			r2.height -= r1.height;
		}
		subregion1.setBounds(r1);
		subregion2.setBounds(r2);

		// When this region is already split, the cut child's slot is reused. Inserting subregion2
		// and then subregion1 at one index leaves them in order, and the new line at that index
		// lies between them, keeping andLines[i] between subregions[i] and subregions[i+1].
		int index = 0;
		if (isConcurrent()) {
			index = subregions.indexOf(sr);
			subregions.removeElement(sr);
		}
		subregions.insertElementAt(subregion2, index);
		subregions.insertElementAt(subregion1, index);
		andLines.insertElementAt(new AndLine(p1, p2), index);
		// Undo and redo swap whole vector snapshots back in; container reassignment runs only when
		// an edit is given.
		if (edit != null) {
			final Vector newSubregions = (Vector)subregions.clone();
			final Vector newAndLines = (Vector)andLines.clone();
			AbstractUndoableEdit undo = new AbstractUndoableEdit(){
				public void undo() throws CannotUndoException {
					super.undo();
					subregions = oldSubregions;
					andLines = oldAndLines;
				}
				public void redo() throws CannotRedoException {
					super.redo();
					subregions = newSubregions;
					andLines = newAndLines;
				}
			};
			edit.addEdit(undo, getBounds());
			updateContents(edit);
		}
	}

	synchronized Insets getMaximumInnerInsets() {
		// A split region combines its children's insets. In a left-right split left comes from the
		// first child, right from the last (each later child overwrites it), and top and bottom
		// take the smallest child value; a top-bottom split swaps the roles. MAX_VALUE marks a
		// side not yet set.
		if (isConcurrent()) {
			Insets insets = new Insets(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				Insets si = sr.getMaximumInnerInsets();
				if (isDividedRightAndLeft()) {
					if (insets.left == Integer.MAX_VALUE) {
						insets.left = si.left;
					}
					if (si.top <  insets.top) {
						insets.top = si.top;
					}
					if (si.bottom <  insets.bottom) {
						insets.bottom = si.bottom;
					}
					insets.right = si.right;
				}
				else {
					if (insets.top == Integer.MAX_VALUE) {
						insets.top = si.top;
					}
					if (si.left <  insets.left) {
						insets.left = si.left;
					}
					if (si.right <  insets.right) {
						insets.right = si.right;
					}
					insets.bottom = si.bottom;
				}
			}
			return insets;
		}
		else {
			// A leaf delegates with a minimum size equal to the and-line margin.
			Dimension minSize = new Dimension(ANDLINE_MARGIN,ANDLINE_MARGIN); // マージン
			return supportContainer.getMaximumInnerInsets(getBounds(), minSize);
		}
	}
	public synchronized Point[] getAndLine(Point location) {
		// Returns copies of the endpoints of the line hit at the point, found through the deepest
		// split region that owns it; null when no line is hit.
		StateSubregion owner = getAndLineOwner(location);
		if (owner == null) {
			return null;
		}
		else {
			return owner.getAndLine0(location);
		}
	}
	private synchronized Point[] getAndLine0(Point location) {
		int index = getAndLineIndex0(location);
		if (index < 0) {
			return null;
		}
		else {
			return andLines.elementAt(index).getPoints();
		}
	}
	private synchronized int getAndLineIndex0(Point location) {
		// The first line whose hit rectangle contains the point wins; -1 when none does.
		for (int i = 0; i < andLines.size(); i++) {
			AndLine andLine = andLines.elementAt(i);
			if (andLine.contains(location)) {
				return i;
			}
		}
		return -1;
	}
	private synchronized StateSubregion getAndLineOwner(Point location) {
		// This level's own lines are tested first; otherwise the search descends only into the
		// child holding the point, so a nested line is found through its chain of containing
		// regions. Leaves and misses give null.
		if (isConcurrent()) {
			if (getAndLine0(location) != null) {
				return this;
			}
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				if (sr.contains(location)) {
					return sr.getAndLineOwner(location);
				}
			}
		}
		return null;
	}

	public void createNewAndLine(Point stpos, Point endpos){
		AndLine newandline = new AndLine(stpos,endpos);
		this.andLines.addElement(newandline);
	}
	
	/**
	 * 複数のサブリージョンに分かれているときtrueを返す。
	 */
	public synchronized boolean isConcurrent() {
		// One child does not count as split; removeAndLine0 empties both vectors when a merge
		// leaves a single child.
		return subregions.size() > 1;
	}
	private synchronized boolean isDividedRightAndLeft() {
		// The direction is read from the first two children: equal top y means they sit side by
		// side. Callers check isConcurrent first, since a leaf throws InternalError.
		if (isConcurrent()) {
			StateSubregion sr1 = subregions.elementAt(0);
			StateSubregion sr2 = subregions.elementAt(1);
			return sr1.location.y == sr2.location.y;
		}
		else {
			throw new InternalError("illegal isDividedRightAndLeft() call");
		}
	}
	StateSubregion getLeafSubregion(Point location) {
		// Descends to the deepest region holding the point; if no child holds it, the split region
		// itself is returned.
		if (isConcurrent()) {
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				if (sr.contains(location)) {
					return sr.getLeafSubregion(location);
				}
			}
		}
		return this;
	}
	StateSubregion getLeafSubregion(Rectangle area) {
		// The area must fit wholly inside this frame, tested by its top-left and bottom-right
		// pixels. A split region returns the first child leaf that holds it, or null when the area
		// crosses a line.
		Rectangle bounds = getBounds();
		if (! bounds.contains(area.x, area.y)
		|| ! bounds.contains(area.x + area.width - 1, area.y + area.height - 1)) {
			return null;
		}
		StateSubregion result = null;
		if (isConcurrent()) {
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				result = sr.getLeafSubregion(area);
				if (result != null) {
					return result;
				}
			}
			return null;
		}
		return this;
	}

	Point adjustAndLineLocation(Point pressLocation, Point location, int diameter) {
		// A point on no and-line leaves the location unchanged.
		StateSubregion owner = getAndLineOwner(pressLocation);
		if (owner == null) {
			return location;
		}
		else {
			return owner.adjustAndLineLocation0(pressLocation, location, diameter);
		}
	}

	private Point adjustAndLineLocation0(Point pressLocation, Point location, int diameter) {
		// The owner was found by the same point, so index names a line with children on both
		// sides. The drag stays on the line's axis and is limited by the inner inset of the child
		// it moves into, less diameter. Example: vertical line at x 100, sr1 right inset 30,
		// diameter 6: moves reach down to x 76, so a drag to x 60 returns 76.
		int index = getAndLineIndex0(pressLocation);
		StateSubregion sr1 = subregions.elementAt(index);
		StateSubregion sr2 = subregions.elementAt(index + 1);
		AndLine targetAndLine = andLines.elementAt(index);
		Point adjustedLocation = new Point(location);
		if (isDividedRightAndLeft()) {
			adjustedLocation.y = targetAndLine.p1.y;
			int dx = adjustedLocation.x - targetAndLine.p1.x;
			if (dx < 0) {
				Insets insets = sr1.getMaximumInnerInsets();
				insets.right -= diameter;
				if (-dx > insets.right) {
					adjustedLocation.x = targetAndLine.p1.x - insets.right;
				}
			}
			else {
				Insets insets = sr2.getMaximumInnerInsets();
				insets.left -= diameter;
				if (dx > insets.left) {
					adjustedLocation.x = targetAndLine.p1.x + insets.left;
				}
			}
		}
		else {
			// Horizontal line: x is fixed and dy is limited by sr1's bottom or sr2's top inset in
			// the same way.
			adjustedLocation.x = targetAndLine.p1.x;
			int dy = adjustedLocation.y - targetAndLine.p1.y;
			if (dy < 0) {
				Insets insets = sr1.getMaximumInnerInsets();
				insets.bottom -= diameter;
				if (-dy > insets.bottom) {
					adjustedLocation.y = targetAndLine.p1.y - insets.bottom;
				}
			}
			else {
				Insets insets = sr2.getMaximumInnerInsets();
				insets.top -= diameter;
				if (dy > insets.top) {
					adjustedLocation.y = targetAndLine.p1.y + insets.top;
				}
			}
		}
		return adjustedLocation;
	}

	synchronized void translateAndLine(Point location, int x, int y, PDiagramEdit edit) {
		StateSubregion owner = getAndLineOwner(location);
		if (owner == null) {
			return;
		}
		else {
			owner.translateAndLine0(location, x, y, edit);
		}
	}

	private synchronized void translateAndLine0(Point location, int x, int y, PDiagramEdit edit) {
		// Moves the line by (x, y) and the border between its neighbours: sr1 grows by (x, y)
		// while sr2 shifts by (x, y) and shrinks by the same, so their outer edges stay put.
		// Example x 10: sr1 width +10, sr2 x +10 and width -10. The coordinate changes carry their
		// own undo steps; the empty edit added last is given the union of both frames. Unlike
		// parentBoundsChanged, edit must not be null here.
		int index = getAndLineIndex0(location);
		StateSubregion sr1 = subregions.elementAt(index);
		StateSubregion sr2 = subregions.elementAt(index + 1);
		AndLine andLine = andLines.elementAt(index);
		andLine.translate(x, y, x, y, edit);
		Rectangle delta1 = new Rectangle(0, 0, x, y);
		Rectangle delta2 = new Rectangle(x, y, -x, -y);
		sr1.parentBoundsChanged(delta1, edit);
		sr2.parentBoundsChanged(delta2, edit);
		Rectangle bounds = sr1.getBounds();
		bounds.add(sr2.getBounds());
		AbstractUndoableEdit undo = new AbstractUndoableEdit();
		edit.addEdit(undo, bounds);
	}

	synchronized Point[] getRemovableAndLine(Point location) {
		// A line can be removed only when both neighbours are leaves; then copies of its endpoints
		// are returned, otherwise null.
		StateSubregion owner = getAndLineOwner(location);
		if (owner == null) {
			return null;
		}
		else {
			int index = owner.getAndLineIndex0(location);
			StateSubregion sr1 = owner.subregions.elementAt(index);
			StateSubregion sr2 = owner.subregions.elementAt(index + 1);
			if (sr1.isConcurrent() || sr2.isConcurrent()) {
				return null;
			}
			AndLine andLine = owner.andLines.elementAt(index);
			return andLine.getPoints();
		}
	}

	synchronized void removeAndLine(Point location, PDiagramEdit edit) {
		// Container reassignment runs from this region, over all elements of the owning state,
		// after the owner has merged.
		StateSubregion owner = getAndLineOwner(location);
		if (owner == null) {
			return;
		}
		else {
			owner.removeAndLine0(location, edit);
			updateContents(edit);
		}
	}

	private synchronized void removeAndLine0(Point location, PDiagramEdit edit) {
		// The line's two neighbours merge into sr1, whose frame becomes the union of both; sr2 and
		// the line are dropped. Example: (0,0,40,60) and (40,0,60,60) merge into (0,0,100,60).
		Vector oldSubregions = (Vector)subregions.clone();
		Vector oldAndLines = (Vector)andLines.clone();
		int index = getAndLineIndex0(location);
		StateSubregion sr1 = subregions.elementAt(index);
		StateSubregion sr2 = subregions.elementAt(index + 1);
		Rectangle bounds = sr1.getBounds();
		final Rectangle oldSR1Bounds = new Rectangle(bounds);
		bounds.add(sr2.getBounds());
		sr1.setBounds(bounds);
		subregions.removeElement(sr2);
		andLines.removeElementAt(index);
		// When one child remains, both vectors are emptied so this region becomes a leaf covering
		// the same area.
		if (subregions.size() == 1) {
			subregions.removeAllElements();
			andLines.removeAllElements();
		}
		final Vector newSubregions = (Vector)subregions.clone();
		final Vector newAndLines = (Vector)andLines.clone();
		final Rectangle newSR1Bounds = new Rectangle(bounds);
		// Undo restores both vector snapshots and sr1's old frame; redo reapplies the merged
		// state. edit must not be null here.
		AbstractUndoableEdit undo = new AbstractUndoableEdit(){
			public void undo() throws CannotUndoException {
				super.undo();
				subregions = oldSubregions;
				andLines = oldAndLines;
				sr1.setBounds(oldSR1Bounds);
			}
			public void redo() throws CannotRedoException {
				super.redo();
				subregions = newSubregions;
				andLines = newAndLines;
				sr1.setBounds(newSR1Bounds);
				}
			};
		edit.addEdit(undo, getBounds());
	}
	private AndLine getNearestVerticalAndLine(boolean righthand) {
		// For righthand the search starts from the first vertical line at this level and takes any
		// nested vertical line with smaller x; otherwise it starts from the last line and prefers
		// larger x. Null when the tree holds no vertical line.
		AndLine result = null;
		if (isConcurrent()) {
			if (isDividedRightAndLeft()) {
				int index = righthand ? 0 : andLines.size() - 1;
				result = andLines.elementAt(index);
			}
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				AndLine andLine = sr.getNearestVerticalAndLine(righthand);
				if (andLine != null) {
					if ((result == null)
					|| (righthand && andLine.p1.x < result.p1.x)
					|| (!righthand && andLine.p1.x > result.p1.x)) {
						result = andLine;
					}
				}
			}
		}
		return result;
	}
	private AndLine getNearestHorizontalAndLine(boolean lower) {
		// The same search for horizontal lines by y: lower starts from the first line and prefers
		// smaller y.
		AndLine result = null;
		if (isConcurrent()) {
			if (! isDividedRightAndLeft()) {
				int index = lower ? 0 : andLines.size() - 1;
				result = andLines.elementAt(index);
			}
			Enumeration enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				AndLine andLine = sr.getNearestHorizontalAndLine(lower);
				if (andLine != null) {
					if ((result == null)
					|| (lower && andLine.p1.y < result.p1.y)
					|| (!lower && andLine.p1.y > result.p1.y)) {
						result = andLine;
					}
				}
			}
		}
		return result;
	}
	
	public void changeElementContainer(ViewElement element, PDiagramEdit edit) {
		// Container changes are handled by the state's content object, not by this region.
		getContent().changeElementContainer(element,edit);
	}
	
	@Override
	public ElementContainer getContainer() {
		return state;
	}

	@Override
	public Contents getContent() {
		return state.getContent();
	}
	
	synchronized void translate(int x,int y){
		// Moves the frame and, for a split region, every line and child by the same offset without
		// recording undo steps.
		location.x += x;
		location.y += y;
		if(isConcurrent()){
			Enumeration enumeration = andLines.elements();
			while(enumeration.hasMoreElements()){
				AndLine andLine = (AndLine)enumeration.nextElement();
				andLine.translate(x,y);
			}
			enumeration = subregions.elements();
			while (enumeration.hasMoreElements()) {
				StateSubregion sr = (StateSubregion)enumeration.nextElement();
				sr.translate(x,y);
			}
		}
	}
	/**
	 * 各状態頂点記号のコンテイナを状態記号実体から判定し直し、変わっていれば付け替える。
	 * @param edit
	 */
	void updateContents(final PDiagramEdit edit){
		// Every StateVertexSymbol of the owning state is checked, not only those inside this
		// region; the state picks the container, and the symbol moves only when that answer is
		// non-null and differs, with the move recorded in edit. Returning true keeps the
		// enumeration going.
		VersionedDiagram.ElementEnumerator enumerator = new VersionedDiagram.ElementEnumerator(){
			public boolean nextElement(ViewElement element){
				if((element instanceof StateVertexSymbol)){
					StateVertexSymbol symbol = (StateVertexSymbol)element;
					ElementContainer co = state.getContainerOf(symbol);
					if(co != null){
						if(co != symbol.getContainer()){
							symbol.setContainer(co,edit);
						}
					}
				}
				return true;
			}
		};
		enumerateElement(enumerator,false);
	}

	boolean containsFor(Rectangle area, Rectangle delta) {
		// Answers whether area would lie inside one leaf after the frame changed by delta, using
		// the same reverse rule and delta sharing as parentBoundsChanged but changing no bounds.
		boolean reverse = false;
		if (isConcurrent()) {
			reverse = isDividedRightAndLeft() ? (delta.width == 0 ? false : delta.x != 0) : (delta.height == 0 ? false : delta.y != 0);
		}
		return containsFor( area,  delta,  reverse);
	}

	private synchronized boolean containsFor(Rectangle area, Rectangle deltaBounds, boolean reverse) {
		Rectangle bounds = getBounds();
		bounds.x += deltaBounds.x;
		bounds.y += deltaBounds.y;
		bounds.width += deltaBounds.width;
		bounds.height += deltaBounds.height;
		// A split region answers from its children with their shares of the delta; a leaf tests
		// the two corner pixels of area against its moved frame.
		if (isConcurrent()) {
			Rectangle delta1 = new Rectangle(deltaBounds);
			if (isDividedRightAndLeft()) {
				if (reverse) {
					delta1.x = 0;
				}
				delta1.width = 0;
			}
			else {
				if (reverse) {
					delta1.y = 0;
				}
				delta1.height = 0;
			}
			for (int i = 0; i < subregions.size(); i++) {
				StateSubregion sr = subregions.elementAt(i);
				Rectangle delta;
				if ((reverse && i == 0) || (!reverse && i == subregions.size() - 1)) {
					delta = deltaBounds;
				}
				else {
					delta = delta1;
				}
				if (sr.containsFor(area, delta)) {
					return true;
				}
			}
			return false;
		}
		else if (bounds.contains(area.x, area.y)
		&& bounds.contains(area.x + area.width - 1, area.y + area.height - 1)) {
			return true;
		}
		else {
			return false;
		}
	}
	private Enumeration<ViewElement> elements(boolean reverse) {
		return supportContainer.elements(reverse);
	}
	public Iterator<ViewElement> iterator() {
		return supportContainer.iterator();
	}
	public int getElementID() {
		// Zero or less means no ID yet; one is taken from the diagram's counter and the counter is
		// advanced. The field is transient, so Java serialization does not keep it.
		if (elementID_ <= 0) { // ID取得していないとき
			int id = getDiagram().getNextElementID();
			getDiagram().incrementNextElementID();
			setElementID(id);
		}
		return elementID_;
	}
	public void setElementID(int id) {
		elementID_ = id;
	}
	public Vector<AndLine> getAndLines() {
		// Returns the live vector, so callers' changes alter this region directly.
		return andLines;
	}
	public Vector<StateSubregion> getSubregions() {
		// Returns the live vector, so callers' changes alter this region directly.
		return subregions;
	}
	/**
	 * AndLineオブジェクト始点を取得する。
	 * 
	 * @param obj 始点ゲット対象のエレメント
	 * @return 始点
	 */
	public Point getAndLinePoint1(Object obj) {
		// Returns the line's own Point rather than a copy, so changing it moves the line; a
		// non-AndLine argument gives null.
		if (! (obj instanceof AndLine)) {
			return null;
		}
		AndLine aline = (AndLine)obj;
		return aline.getPoint1();
	}
	/**
	 * AndLineオブジェクト終点を取得する。
	 * 
	 * @param obj 終点ゲット対象のエレメント
	 * @return 終点
	 */
	public Point getAndLinePoint2(Object obj) {
		if (! (obj instanceof AndLine)) {
			return null;
		}
		AndLine aline = (AndLine)obj;
		return aline.getPoint2();
	}
	public String createXMLParentID() {
		// XML parent IDs come from the owning state.
		return state.createXMLParentID();
	}
	
	private static class SupportContainer extends ElementContainerSupport {
		/**
		 * コンストラクタ。
		 */
		public SupportContainer(StateSubregion owner) {
			super(owner);
		}
		public Enumeration elements(boolean reverse) {
			// Builds a snapshot of the state's StateVertexSymbols that lie inside the owning
			// region; other element types are skipped, and the enumerator always continues.
			final Vector elems = new Vector();
			VersionedDiagram.ElementEnumerator enumerator = new VersionedDiagram.ElementEnumerator() {
				public boolean nextElement(ViewElement element) {
					if (! (element instanceof StateVertexSymbol)) {
						return true;
					}
					if (getSubregion().contains(element)) {
						elems.addElement(element);
					}
					return true;
				}
			};
			getSubregion().enumerateElement(enumerator, reverse);
			return elems.elements();
		}
		public Iterator<ViewElement> iterator() {
			final Vector<ViewElement> elems = new Vector<ViewElement>();
			VersionedDiagram.ElementEnumerator enumerator = new VersionedDiagram.ElementEnumerator() {
				public boolean nextElement(ViewElement element) {
					if (! (element instanceof StateVertexSymbol)) {
						return true;
					}
					if (getSubregion().contains(element)) {
						elems.addElement(element);
					}
					return true;
				}
			};
			// Same filtering as elements, always in forward order.
			getSubregion().enumerateElement(enumerator, false);
			return elems.iterator();
		}
		
		private StateSubregion getSubregion() {
			return (StateSubregion)getOwner();
		}
		
		public boolean subregionContainsForPseudostatePointSymbol(Point location, Dimension size) {
			// The container frame is grown by the symbol's size on every side, so a pseudostate
			// point can sit on or across the border; it is refused when outside that grown frame
			// or larger than it. Example: frame (0,0,100,60) and an 8 by 8 symbol accept points
			// from (-8,-8) to (107,67).
			Rectangle bounds = getContainerBounds();
			bounds.grow(size.width, size.height);
			if (! bounds.contains(location)) {
				return false;
			}
			else if (size.width > bounds.width || size.height > bounds.height) {
				return false;
			}
			else {
				return true;
			}
		}
		public ElementContainer getContainerAtWithout(Point location, ViewElementList elementList) {
			// For a single pseudostate point the region's lock is held while testing. The region
			// is the fallback when it accepts the symbol, but a nested container found among the
			// contained elements, searched in reverse order and skipping the dragged elements,
			// takes precedence.
			if (elementList.size() == 1 && elementList.getFirst() instanceof PseudostatePointSymbol) {
				PseudostatePointSymbol pSymbol = (PseudostatePointSymbol)elementList.getFirst();
				ElementContainer result = null;
				synchronized (getOwner()) {
					if (! subregionContainsForPseudostatePointSymbol(location, pSymbol.getSize())) {
						return result;
					}
					if (accepts(elementList)) {
						result = getOwner();
					}
					Enumeration enumeration = elements(true);
					while (enumeration.hasMoreElements()) {
						ViewElement element = (ViewElement)enumeration.nextElement();
						if (elementList.contains(element, true)) {
							continue;
						}
						if (element instanceof ElementContainer) {
							ElementContainer container = (ElementContainer)element;
							container = container.getContainerAtWithout(location, elementList);
							if (container != null) {
								return container;
							}
						}
					}
				}
				return result;
			}
			else {
				return super.getContainerAtWithout(location, elementList);
			}
		}
		public Point adjustLocation(Point location, ViewElementList elementList) {
			// Works on a copy of location. The element's offset inside the validate area is added
			// before adjusting and removed after, so the result is again relative to the dragged
			// group.
			location = new Point(location);
			Rectangle r;
			Rectangle bounds;
			if (elementList.size() == 1 && elementList.getFirst() instanceof PseudostatePointSymbol) {
				PseudostatePointSymbol pSymbol = (PseudostatePointSymbol)elementList.getFirst();
				r = elementList.getValidateArea();
				bounds = pSymbol.getBounds();
				if (bounds == null) {
					return location;
				}
				bounds.translate(-r.x, -r.y);
				location.translate(bounds.x, bounds.y);
				// A pseudostate point is adjusted with offsets of minus half its width and height.
				location = adjustLocation(location, bounds.getSize(), -bounds.width / 2, -bounds.height / 2);
				location.translate(-bounds.x, -bounds.y);
			}
			else {
				r = elementList.getValidateArea();
				bounds = getValidBoundsOf(elementList);
				if (bounds == null) {
					return location;
				}
				bounds.translate(-r.x, -r.y);
				location.translate(bounds.x, bounds.y);
				// Other elements go through the owning region's adjustLocation, which passes zero
				// offsets to the support container.
				location = getOwner().adjustLocation(location, bounds.getSize());
				location.translate(-bounds.x, -bounds.y);
			}
			return location;
		}
	}
	
	public class AndLine {
		/**
		 * Endpoints are mutable fields changed in place by translate; the owning region reads p1
		 * directly to find a line's position.
		 */
		Point p1, p2;
		AndLine(Point p1, Point p2) {
			this.p1 = new Point(p1);
			this.p2 = new Point(p2);
		}
		AndLine(AndLine source){
			this(source.p1, source.p2);
		}
		public Point getPoint1(){
			return p1;
		}
		public Point getPoint2(){
			return p2;
		}
		void draw(Graphics g, StateSubregion parent) {
		}
		Point[] getPoints() {
			// Returns copies, so callers cannot move the line through the result.
			Point[] points = {	new Point(p1),
								new Point(p2)};
			return points;
		}
		Rectangle getHitBounds() {
			// The box spans both endpoints and is grown by one pixel on each side. Example:
			// (50,0)-(50,99) gives (49,-1,2,101), which takes points with x 49 or 50 and y from -1
			// to 99.
			Rectangle b = new Rectangle(p1);
			b.add(p2);
			b.grow(1, 1);
			return b;
		}
		boolean contains(Point location) {
			return getHitBounds().contains(location);
		}
		void translate(int x, int y) {
			p1.translate(x, y);
			p2.translate(x, y);
		}
		void translate(int dx1, int dy1, int dx2, int dy2, PDiagramEdit edit) {
			// Each endpoint has its own offset, so a line can be stretched as well as moved; the
			// undo step reverses both offsets.
			p1.translate(dx1, dy1);
			p2.translate(dx2, dy2);
			if (edit != null) {
				AbstractUndoableEdit undo = new AbstractUndoableEdit(){
					public void undo() throws CannotUndoException {
						super.undo();
						p1.translate(-dx1, -dy1);
						p2.translate(-dx2, -dy2);
					}
					public void redo() throws CannotRedoException {
						super.redo();
						p1.translate(dx1, dy1);
						p2.translate(dx2, dy2);
					}
				};
				edit.addEdit(undo);
			}
		}
	}
}
