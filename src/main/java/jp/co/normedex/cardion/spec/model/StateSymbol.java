/*
 * Models a state in a state diagram as a rounded rectangle holding a name text, an
 * inner-transitions text, nested state vertex symbols and a detail compartment that "and" lines
 * can split into concurrent regions. Child elements are held by a SimpleContainer, while the
 * compartment geometry is held by a StateSubregion tree. Bounds changes pass through setBounds
 * into resizeSubregion or translateSubregion, which keeps both parts aligned with the symbol.
 * Drawing fills and borders the body, draws compartment dividers, then paints the texts at offsets
 * derived from the subregion bounds. Each "and"-line edit takes the diagram write lock, records a
 * PDiagramEdit and calls diagram.update before unlocking.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * 状態シンボル (状態図で使用)
 *
 */
public class StateSymbol extends StateVertexSymbol implements ElementContainer, Resizable, DiagramTextOwner {
    // 内部余白
    private final static int INSET = 4;

    // 詳細区画, 内部推移区画のサイズ調整用の余白
    private final static int GAP = 1;

    // 角丸化する角の最大の直径
    private final static int MAX_DIAMETER = 25;

    /**
     * The lookup goes to the SimpleContainer that holds the child elements, so the index counts
     * positions in that container.
     */
    @Override
    public int indexOf(ViewElement element) {
        return container.indexOf(element);
    }

    /**
     * A value of -1 means no ID has been assigned yet; clone resets copies to -1 because IDs have
     * to be unique.
     */
    private int id_ = -1;

    // 状態名区画
    private Name name;

    // 内部推移区画
    private InnerTransitions innerTransitions;

    /**
     * Each call returns a new factory bound to the given diagram, whose prototype symbol comes
     * from create().
     */
    public static ContainerSymbolFactory getFactory(StateDiagram diagram) {
        return new StateSymbolFactory(diagram);
    }

    /**
     * The size is the name text's initial size plus INSET on each side; for example, a 64x16 name
     * area gives 72x24.
     */
    private static Dimension getInitialSize() {
        Dimension sz = Name.getInitialSize();
        sz.width += INSET * 2;
        sz.height += INSET * 2;

        return sz;
    }

    /**
     * The diameter is half the shorter side, capped at MAX_DIAMETER. For example, 120x40 gives
     * min(20, 25) = 20, while 200x100 gives min(50, 25) = 25.
     */
    private static int getCornerDiameter(int w, int h) {
        return Math.min(Math.min(w, h) / 2, MAX_DIAMETER);
    }

    /**
     * Builds a symbol with ID -1 and attaches it straight to the diagram, passing no edit object.
     */
    public static StateSymbol newInstance(StateDiagram diagram) {
        StateSymbol newsymbol = new StateSymbol();
        newsymbol.setContainer(diagram, null);
        return newsymbol;
    }

    /**
     * Read only in setBounds: when it is true and the height grows, updateCompartments runs with
     * the same edit.
     */
    private boolean invalidCompartment = false;

    /**
     * container owns the nested elements, and subregion owns the layout of the detail compartment;
     * the two are changed together in setBounds, translate and clone.
     */
    private SimpleContainer container;
    private StateSubregion subregion;

    // シミュレーション用BEGIN
    private transient boolean simSavedActive = false;
    /**
     * These fields are transient, so Java serialization leaves them out.
     */
    private transient ViewElement simNextElement;
    // シミュレーション用END

    private static StateSymbol create() {
        return new StateSymbol();
    }

    private StateSymbol() {
        this(-1);
    }

    private StateSymbol(int id) {
        // super must run first so that getLocation and getSize return real values when the
        // subregion is built from them.
        super(getInitialSize());
        id_ = id;

        container = new SimpleContainer(this);
        subregion = new StateSubregion(this, getLocation(), getSize());

        name = new Name(this);
        innerTransitions = new InnerTransitions(this);
    }

    // 抽象メソッドの実装
    // ElementNameOwnerインタフェースの実装
    @Override
    public String getElementKeyName() {
        // The same key is used for colour lookups in drawSymbol and for the factory's default
        // tables.
        return "stateSymbol";
    }

    @Override
    public String getElementName() {
        return getResource().getName(getElementKeyName());
    }

    public DiagramText getNameDiagramText() {
        return name;
    }

    public DiagramText getInnerTransitions() {
        return innerTransitions;
    }

    @Override
    public Rectangle getValidateArea() {
        // The area combines the symbol's own bounds with the area the children report, so a
        // repaint or validation also covers children that extend past the border.
        return GraphicsSupport.addRectangle(getBounds(), container.getValidateArea());
    }

    /**
     * Returns how far each side can move inward. For example, with current 200x150 and minimum
     * 120x90, dh=60 and dw=80.
     */
    public Insets getMaximumInnerInsets() {
        Rectangle bounds = getBounds();
        Dimension minSize = getMinimumSize();
        int dh = bounds.height - minSize.height;
        int dw = bounds.width - minSize.width;
        // With no concurrency and no children, only the symbol's own slack limits shrinking, so
        // the result is Insets(dh, dw, dh, dw) in top, left, bottom, right order.
        if (!subregion.isConcurrent() && container.getElementCount() == 0)
            return new Insets(dh, dw, dh, dw);

        Insets subInsets = subregion.getMaximumInnerInsets();
        // Each side takes the smaller of the subregion's slack and the symbol's slack, minus
        // 3*INSET (12), floored at 0. For example, subregion top 30 and dh 20 give min(20, 30) -
        // 12 = 8.
        int top = Math.max(0, Math.min(subInsets.top, dh) - (INSET * 3));
        int left = Math.max(0, Math.min(subInsets.left, dw) - (INSET * 3));
        int bottom = Math.max(0, Math.min(subInsets.bottom, dh) - (INSET * 3));
        int right = Math.max(0, Math.min(subInsets.right, dw) - (INSET * 3));
        return new Insets(top, left, bottom, right);
    }

    // 抽象メソッドの実装
    // Symbolクラスとの更新同期調整用
    // 最小サイズを設定
    @Override
    public synchronized Dimension getMinimumSize() {
        // The width starts as the base minimum plus 2*INSET, and the height as the name's minimum
        // height plus 2*INSET. Detail contents and inner-transition lines are then added, and the
        // result is at least the base height.
        Dimension basesize = super.getMinimumSize();
        Dimension nameMinSize = name.getMinSize();
        int needwidth = basesize.width + INSET * 2;
        int needheight = nameMinSize.height + INSET * 2;
        new Rectangle(getLocation(), new Dimension(needwidth, needheight));

        if (subregion.isConcurrent() || container.getElementCount() > 0) {
            // The subregion's bounds minus its maximum insets give the least room the children
            // need. For example, 200x150 with left 10, right 20, top 5 and bottom 15 leaves
            // 170x130.
            Rectangle subBounds = subregion.getBounds();
            Insets subInsets = subregion.getMaximumInnerInsets();
            subBounds.width -= subInsets.left + subInsets.right;
            subBounds.height -= subInsets.top + subInsets.bottom;
            if (needwidth < subBounds.width)
                needwidth = subBounds.width;
            needheight += subBounds.height;
        }

        if (!innerTransitions.isEmpty()) {
            int lineHeight = FontUtility.getHeight(innerTransitions.getFont());
            ArrayList<String> lines = innerTransitions.divideStringToLines(
                innerTransitions.getDrawString());

            // The line count is put in a bucket: five or more lines reserve five line heights, two
            // to four reserve two, and one reserves one, each plus 2*INSET. For example, three
            // lines at height 14 add 28 + 8 = 36.
            if (lines.size() >= 5)
                needheight += lineHeight * 5 + INSET * 2;
            else if (lines.size() >= 2)
                needheight += lineHeight * 2 + INSET * 2;
            else if (lines.size() == 1)
                needheight += lineHeight + INSET * 2;
        }
        if (needheight < basesize.height)
            needheight = basesize.height;

        return new Dimension(needwidth, needheight);
    }

    @Override
    public void drawOutline(Graphics g) {
        // Draws at the symbol's absolute bounds, unlike drawSymbol, and then has the children draw
        // their own outlines.
        Rectangle bounds = getBounds();
        int d = getCornerDiameter(bounds.width, bounds.height);
        g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, d, d);
        container.drawOutline(g);
    }

    @Override
    protected synchronized void drawSymbol(Graphics g, DrawingOption option) {
        // The fill and the border are drawn from 0,0, so g here uses coordinates local to the
        // symbol, while subregion bounds are in diagram coordinates.
        Rectangle bounds = getBounds();
        Rectangle subBounds = subregion.getBounds();

        int d = getCornerDiameter(bounds.width, bounds.height);
        // When no colour is set, the colour comes from the shared Resource; the same fallback is
        // repeated for each colour below.
        if (getBackgroundColor() == null) {
            g.setColor(getResource().getBackground("stateName"));
        } else {
            g.setColor(getBackgroundColor());
        }
        // Using width-1 and height-1 keeps the right and bottom border pixels inside the bounds.
        g.fillRoundRect(0, 0, bounds.width - 1, bounds.height - 1, d, d);

        if (getForegroundColor() == null) {
            g.setColor(getResource().getForegroundColor("stateSymbol"));
        } else {
            g.setColor(getForegroundColor());
        }
        // The stroke is swapped only on a Graphics2D and restored afterwards, so the caller's
        // later drawing keeps its own stroke.
        Stroke oldStroke = null;
        if (g instanceof Graphics2D) {
            oldStroke = ((Graphics2D) g).getStroke();
            BasicStroke bstroke = new BasicStroke(
                    getLineThickness(),
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER);
            ((Graphics2D) g).setStroke(bstroke);
        }
        g.drawRoundRect(0, 0, bounds.width - 1, bounds.height - 1, d, d);
        if (oldStroke != null && g instanceof Graphics2D) {
            ((Graphics2D) g).setStroke(oldStroke);
        }

        // sg and cg are copies, so the translation and the clip below do not affect g; both are
        // disposed before returning.
        Graphics sg = g.create();
        Graphics cg = sg.create();
        // Shifting by -bounds lets the subregion and the divider fills use their
        // diagram-coordinate bounds directly.
        cg.translate(-bounds.x, -bounds.y);
        // 詳細区画の描画
        if (subregion.isConcurrent()) {
            if (getForegroundColor() == null) {
                cg.setColor(getResource().getForegroundColor("stateAndLine"));
            } else {
                cg.setColor(getForegroundColor());
            }
            subregion.draw(cg);

            // 名前区画と詳細区画の間を描画
            if (!name.isEmpty()) {
                if (getForegroundColor() == null) {
                    cg.setColor(getResource().getForegroundColor("stateSymbol"));
                } else {
                    cg.setColor(getForegroundColor());
                }
                // 線の太さ分を塗りつぶして境界線とする
                cg.fillRect(subBounds.x, subBounds.y, subBounds.width - 1, getLineThickness());
            }
        }

        // 内部推移区画の描画
        if (!innerTransitions.isEmpty()) {
            if (getForegroundColor() == null) {
                cg.setColor(getResource().getForegroundColor("stateSymbol"));
            } else {
                cg.setColor(getForegroundColor());
            }
            // 線の太さ分を塗りつぶして境界線とする
            cg.fillRect(subBounds.x, subBounds.y + subBounds.height - 1, subBounds.width - 1, getLineThickness());
        }
        // The name and inner text are painted after cg is gone, through sg, which keeps the local
        // origin; the clip then keeps them inside the 1-pixel border.
        cg.dispose();

        // 状態名と内部推移部の描画時はグラフェックス座標とsubBoundsが適合しないため,
        // 非効率だが描画開始点をnewして描画する
        sg.clipRect(1, 1, bounds.width - 2, bounds.height - 2);
        // Each text is painted only when non-empty, at the offset computed for the current layout.
        if (!name.isEmpty())
            name.paint(sg, getNameOffset());
        if (!innerTransitions.isEmpty())
            innerTransitions.paint(sg, getInnerTransitionsOffset());
        sg.dispose();
    }

    /**
     * The name is centred horizontally over the subregion width.
     */
    private Point getNameOffset() {
        Rectangle subBounds = subregion.getBounds();
        int x = (subBounds.width - name.getWidth()) / 2;
        // 詳細区画がある場合は区画の上端に表示
        int y = (subBounds.y + subBounds.height - getLocation().y - name.getHeight()) / 2;
        // With concurrency or children, the name is pinned INSET below the top instead.
        if (subregion.isConcurrent() || container.getElementCount() > 0) {
            y = INSET;
        }
        return new Point(x, y);
    }

    private Point getInnerTransitionsOffset() {
        // 内部推移区画の描画開始位置 (詳細区画の下端より下)
        Rectangle subBounds = subregion.getBounds();
        // The x offset is INSET + 1 + GAP = 6.
        int x = INSET + 1 + GAP;
        // The y offset is the subregion bottom relative to the symbol top, plus 1 and INSET. For
        // example, subregion bottom 150 and top 50 give y = 105.
        int y = subBounds.y + subBounds.height - getLocation().y + 1 + INSET;

        return new Point(x, y);
    }

    // 抽象メソッドの実装
    // 指定した座標にあるコンテナ (最内の StateSubregion) を取得
    @Override
    public ElementContainer getContainerAtWithout(Point location, ViewElementList elementList) {
        // The innermost StateSubregion at the point is found while skipping the listed elements.
        return subregion.getContainerAtWithout(location, elementList);
    }

    // 抽象メソッドの実装
    // 指定した位置とサイズの領域が詳細区画に含まれるか判定
    @Override
    public boolean subregionContains(Point location, Dimension size) {
        return subregion.subregionContains(location, size);
    }

    // 子を取得するためのメソッド
    @Override
    public ViewElement getLeafElementAt(Point location) {
        return container.getLeafElementAt(location);
    }

    @Override
    public ArrayList<ViewElement> getLeafElementsAt(Point location, ArrayList<ViewElement> list) {
        return container.getLeafElementsAt(location, list);
    }

    @Override
    public boolean enumerateElement(VersionedDiagram.ElementEnumerator enumerator, boolean reverse) {
        return container.enumerateElement(enumerator, reverse);
    }

    @Override
    public boolean enumerateElementRecursive(VersionedDiagram.ElementEnumerator enumerator, boolean reverse) {
        return container.enumerateElementRecursive(enumerator, reverse);
    }

    @Override
    public Point adjustLocation(Point location, Dimension size) {
        // The point is first clamped into the detail compartment, so the leaf subregion that does
        // the adjusting is found even for points outside it.
        return getLeafSubregion(location).adjustLocation(location, size);
    }

    @Override
    public Point adjustLocation(Point location, ViewElementList elementList) {
        return container.adjustLocation(location, elementList);
    }

    @Override
    public boolean accepts(ViewElement element) {
        // Any state vertex except this symbol itself can be nested, which prevents
        // self-containment.
        return (element instanceof StateVertexSymbol && element != this);
    }

    @Override
    public boolean contains(ViewElement element, boolean recursive) {
        return container.contains(element, recursive);
    }

    @Override
    protected synchronized ViewElement clone(Hashtable referenceTable) {
        // super.clone runs first; the container, texts and subregion are then rebuilt so that they
        // refer to the clone and not to the original.
        StateSymbol clone = (StateSymbol) super.clone(referenceTable);

        // 子の複製が自分を参照する可能性があるためここで代入
        clone.container = (SimpleContainer) container.clone(clone, referenceTable);

        // The subregion copy is bound to the clone and then refreshed with updateContents, after
        // the container clone exists.
        clone.subregion = new StateSubregion(subregion, clone);
        clone.name = new Name(clone, name);
        clone.innerTransitions = new InnerTransitions(clone, innerTransitions);
        clone.subregion.updateContents(null);
        clone.id_ = -1;	// idはユニークなので新規で決める必要あり

        return clone;
    }

    public String isInsideLinkMarker(Point location) {
        return null;
    }

    @Override
    protected synchronized void replaceReferences(Hashtable referenceTable) {
        super.replaceReferences(referenceTable);
        // References are replaced in the children as well as in the symbol itself, after the
        // children have been cloned.
        container.replaceReferences(referenceTable);
    }

    @Override
    protected void notifyContainerChanged(PDiagramEdit edit) {
        super.notifyContainerChanged(edit);
        // The change is passed on to the children so that they see the new container chain too.
        container.notifyContainerChanged(edit);
    }

    @Override
    protected synchronized void removed(PDiagramEdit edit) {
        // The children are told of the removal before the symbol's own removal is recorded with
        // the same edit.
        container.ownerRemoved(getVersionedDiagram(), edit);
        super.removed(edit);
    }

    private synchronized void initializeBounds(PDiagramEdit edit) {
        // The size is reset to the initial size without an edit, and setBounds then restores the
        // earlier size. setBounds therefore sees a resize from the initial size and adjusts the
        // subregion with the edit.
        Dimension size = getSize();
        Dimension initSize = getInitialSize();
        if (!size.equals(initSize)) {
            setSize(initSize, null);
            setBounds(new Rectangle(getLocation(), size), edit);
        }
    }

    public void setBounds(Rectangle newBounds) {
        setBounds(newBounds, null);
    }

    @Override
    public void setBounds(Rectangle newBounds, PDiagramEdit edit) {
        // There are three cases. The same size is a pure move. An unchanged requested origin is a
        // resize followed by a translate by any actual shift. Anything else is passed to the
        // subregion as one combined move and resize.
        Rectangle oldBounds = getBounds();
        super.setBounds(newBounds, edit);
        Rectangle bounds = getBounds();

        if (bounds.width == oldBounds.width && bounds.height == oldBounds.height)
            translateSubregion(bounds.x - oldBounds.x, bounds.y - oldBounds.y, edit);
        else if (newBounds.x == oldBounds.x && newBounds.y == oldBounds.y) {
            // For example, old (10,10,100,80) resized to (10,10,120,80) gives
            // resizeSubregion(0,0,20,0) and then translateSubregion(0,0).
            resizeSubregion(0, 0, bounds.width - oldBounds.width, bounds.height - oldBounds.height, edit);
            translateSubregion(bounds.x - oldBounds.x, bounds.y - oldBounds.y, edit);
        } else
            resizeSubregion(bounds.x - oldBounds.x, bounds.y - oldBounds.y,
                    bounds.width - oldBounds.width, bounds.height - oldBounds.height, edit);

        // A compartment update after a resize only happens when invalidCompartment is set and the
        // symbol grew taller.
        if (invalidCompartment && bounds.height > oldBounds.height)
            updateCompartments(edit);
    }

    private synchronized void resizeSubregion(int deltaX, int deltaY, int deltaWidth, int deltaHeight, PDiagramEdit edit) {
        Rectangle delta = new Rectangle(deltaX, deltaY, deltaWidth, deltaHeight);
        // The subregion takes the delta as a rectangle of position and size changes; the children
        // are updated only when an edit is given.
        subregion.parentBoundsChanged(delta, edit);
        if (edit != null)
            container.updateElements(edit);
    }

    private synchronized void translateSubregion(int x, int y, PDiagramEdit edit) {
        Rectangle delta = new Rectangle(x, y, 0, 0);
        subregion.parentBoundsChanged(delta, edit);
        // A move shifts the subregion and every child element by the same amount.
        container.translateElements(x, y, edit);
    }

    private StateSubregion getLeafSubregion(Point loc) {
        // The point is copied before clamping, so the caller's Point is not changed.
        loc = new Point(loc);
        Rectangle subBounds = subregion.getBounds();
        // The point is clamped into the subregion with an inclusive last pixel. For example, x=10
        // and width 100 move x=200 to 109, so the leaf lookup always starts inside the
        // compartment.
        if (loc.x < subBounds.x)
            loc.x = subBounds.x;
        else if (loc.x >= subBounds.x + subBounds.width)
            loc.x = subBounds.x + subBounds.width - 1;

        if (loc.y < subBounds.y)
            loc.y = subBounds.y;
        else if (loc.y >= subBounds.y + subBounds.height)
            loc.y = subBounds.y + subBounds.height - 1;

        return subregion.getLeafSubregion(loc);
    }

    public Point[] adjustAndLine(Point loc) {
        // The "and"-line adjustment is done by the leaf subregion under the clamped point.
        return getLeafSubregion(loc).adjustAndLine(loc);
    }

    public void divideRegionAt(Point p1, Point p2) {
        StateDiagram diagram = getStateDiagram();
        // writeLock is taken inside the try, and the finally block releases it even when dividing
        // throws.
        try {
            diagram.writeLock();
            PDiagramEdit edit = new PDiagramEdit(diagram, 3, getResource().getName("andAddition"), this);
            // The concurrency state is read before dividing, so compartments are updated only when
            // the first division makes the state concurrent and a name exists.
            boolean concurrent = subregion.isConcurrent();
            subregion.divideAt(p1, p2, edit);
            if (!concurrent && !name.isEmpty())
                updateCompartments(edit);
            diagram.update(edit);
        } finally { diagram.writeUnlock(); }
    }

    public synchronized boolean onAndLine(Point location) {
        // The test is true exactly when getAndLine finds a line at the point.
        return getAndLine(location) != null;
    }

    public synchronized Point[] getAndLine(Point location) {
        return subregion.getAndLine(location);
    }

    public synchronized void translateAndLine(Point location, int x, int y) {
        StateDiagram diagram = getStateDiagram();
        try {
            diagram.writeLock();
            // The move goes into an edit, and diagram.update runs before the lock is released.
            PDiagramEdit edit = new PDiagramEdit(diagram, 3, getResource().getName("andMove"), this);
            subregion.translateAndLine(location, x, y, edit);
            diagram.update(edit);
        } finally { diagram.writeUnlock(); }
    }

    public Point adjustAndLineLocation(Point pressLocation, Point location) {
        Rectangle bounds = getBounds();
        int d = getCornerDiameter(bounds.width, bounds.height);
        // Half the corner diameter is passed as the margin; for example, a 200x100 symbol has
        // d=25, so 12 is passed.
        return subregion.adjustAndLineLocation(pressLocation, location, d / 2);
    }

    public synchronized Point[] getRemovableAndLine(Point location) {
        return subregion.getRemovableAndLine(location);
    }

    public synchronized void removeAndLine(Point location) {
        StateDiagram diagram = getStateDiagram();
        try {
            diagram.writeLock();
            PDiagramEdit edit = new PDiagramEdit(diagram, 3, getResource().getName("andDeletion"), this);
            // After removal, compartments are updated if the state stops being concurrent and has
            // a name.
            subregion.removeAndLine(location, edit);
            if (!subregion.isConcurrent() && !name.isEmpty())
                updateCompartments(edit);
            diagram.update(edit);
        } finally { diagram.writeUnlock(); }
    }

    // フレームに属する複数の状態シンボルを移動する場合に必要
    synchronized ElementContainer getContainerOf(ViewElement target) {
        // The leaf subregion is looked up by the target's bounds, not by a point.
        return subregion.getLeafSubregion(target.getBounds());
    }

    private synchronized void updateCompartments(PDiagramEdit edit) {}

    // ElementContainerインタフェースの実装
    @Override
    public ElementContainer.Contents getContent() {
        // The content object is the SimpleContainer that holds the children.
        return container;
    }

    public StateSubregion getSubregion() {
        return subregion;
    }

    @Override
    public void translate(int x, int y) {
        // The symbol, the subregion and the children are moved together, with no edit recorded.
        super.translate(x, y);
        subregion.translate(x, y);
        container.translateElements(x, y, null);
    }

    public ViewElementList getInnerElementsFor(Rectangle bounds) {
        return container.getInnerElementsFor(bounds);
    }

    @Override
    public Dimension getMaximumSize() {
        // The maximum size is the size of the enclosing container's bounds; the maximum sizes of
        // both texts are derived from this value.
        Rectangle bounds = getContainer().getBounds();
        return bounds.getSize();
    }

    // 作業を行うメソッド群
    void elementAdded(PDiagramEdit edit) {
        // A count of 1 means the first child was just added; this change is what switches the name
        // from centred to pinned in getNameOffset.
        if (!name.isEmpty() && container.getElementCount() == 1)
            updateCompartments(edit);
    }

    void elementRemoved(PDiagramEdit edit) {
        // A count of 0 means the last child was just removed, which returns the layout to the
        // centred name.
        if (!name.isEmpty() && container.getElementCount() == 0)
            updateCompartments(edit);
    }

    Rectangle getNestableBoundsFor(Rectangle bounds) {
        Rectangle orgBounds = getBounds();
        Rectangle subregionBounds = subregion.getBounds();

        // The current subregion bounds are shifted and resized by the difference between the
        // proposed bounds and the current bounds. For example, a proposal 10 wider and 5 lower
        // moves the result down 5 and makes it 10 wider.
        subregionBounds.x += bounds.x - orgBounds.x;
        subregionBounds.y += bounds.y - orgBounds.y;
        subregionBounds.width += bounds.width - orgBounds.width;
        subregionBounds.height += bounds.height - orgBounds.height;

        return subregionBounds;
    }

    boolean containsFor(Rectangle area, Rectangle bounds) {
        Rectangle orgBounds = getBounds();
        // The same proposed-minus-current delta is passed so that the subregion can test
        // containment at the proposed size.
        Rectangle delta = new Rectangle(
                bounds.x - orgBounds.x, bounds.y - orgBounds.y,
                bounds.width - orgBounds.width, bounds.height - orgBounds.height);
        return subregion.containsFor(area, delta);
    }

    Rectangle getSubregionBounds() {
        return subregion.getBounds();
    }

    StateSubregion getLeafSubregion(Rectangle area) {
        return subregion.getLeafSubregion(area);
    }

    public boolean isNameEditable() {
        // The name is always editable if it already has text, or if there is no detail content to
        // share height with.
        if (!name.isEmpty()
                || !subregion.isConcurrent() && container.getElementCount() == 0) {
            return true;
        }

        Dimension maxSize = getMaximumSize();
        Dimension nameMinSize = name.getMinSize();
        Rectangle subBounds = subregion.getBounds();
        Insets subInsets = subregion.getMaximumInnerInsets();
        // Otherwise the maximum height must fit INSET, the name's minimum height, INSET, a 1-pixel
        // divider and the subregion height minus its bottom slack.
        return maxSize.height >= (INSET + nameMinSize.height + INSET + 1 + (subBounds.height - subInsets.bottom));
    }

    @Override
    public Point getInterSection(Point inside, Point outside) {
        Rectangle bounds = getBounds();
        // The hit on the plain rectangle is used unless it lands in one of the four r-by-r corner
        // squares, where the rounded corner cuts the rectangle.
        Point p = GraphicsSupport.getRectInterSection(bounds, inside, outside);
        int d = getCornerDiameter(bounds.width, bounds.height);
        int r = d / 2;

        int leftEnd = bounds.x + r;
        int rightEnd = bounds.x + bounds.width - r;
        int topEnd = bounds.y + r;
        int bottomEnd = bounds.y + bounds.height - r;

        boolean onLeftEnd = (p.x < leftEnd);
        boolean onRightEnd = (p.x > rightEnd);
        boolean onTopEnd = (p.y < topEnd);
        boolean onBottomEnd = (p.y > bottomEnd);

        // For example, bounds (0,0,100,60) give d=25 and r=12; a hit at (3,5) is left of 12 and
        // above 12, so the arc centre (12,12) is used.
        if (onLeftEnd && onTopEnd)
            inside = new Point(leftEnd, topEnd);
        else if (onLeftEnd && onBottomEnd)
            inside = new Point(leftEnd, bottomEnd);
        else if (onRightEnd && onTopEnd)
            inside = new Point(rightEnd, topEnd);
        else if (onRightEnd && onBottomEnd)
            inside = new Point(rightEnd, bottomEnd);
        else
            return p;

        // The arc centre and the rectangle hit are passed to the oval intersection with a d-by-d
        // size.
        return GraphicsSupport.getOvalInterSection(inside, new Dimension(d, d), inside, p);
    }

    @Override
    public Resource getResource() {
        // Every symbol uses the shared Resource instance.
        return Resource.getInstance();
    }

    @Override
    public ViewElement getOwnerElement() {
        return this;
    }

    public void setID(int id) { id_ = id; }
    public int getID() { return id_; }

    /********************************** 内部クラス **********************************/

    // 状態名区画クラス
    private static class Name extends DiagramText {
        /**
         * The width of this character is the unit for the name's default and minimum width, which
         * is eight of them.
         */
        static final char BASE_CHAR = 'A';

        Name(StateSymbol symbol) { this(symbol, ""); }

        Name(StateSymbol symbol, String initString) {
            super(symbol, "stateName", initString);
        }

        Name(StateSymbol symbol, Name name) {
            super(symbol, name);
        }

        @Override
        public Point getLocation() {
            // The absolute location is the symbol's location plus the offset that getNameOffset
            // chose for the current layout.
            Point location = getSymbol().getLocation();
            Point offset = getSymbol().getNameOffset();

            return new Point(location.x + offset.x, location.y + offset.y);
        }

        @Override
        protected void stringModified(PDiagramEdit edit) {
            getSymbol().updateCompartments(edit);
        }

        @Override
        protected Dimension getMaxSize() {
            // The name may use the symbol's maximum size less 4*INSET of width and 2*INSET of
            // height. For example, 300x200 gives 284x192.
            Dimension size = getSymbol().getMaximumSize();
            size.width -= INSET * 4;
            size.height -= INSET * 2;

            return size;
        }

        // 幅をシンボルの内側に収める
        @Override
        protected Dimension getPreferredSize() {
            // The preferred width is capped at the symbol width minus 2*INSET, so the name stays
            // inside the border.
            Dimension textarea = super.getPreferredSize();
            if (getSymbol() != null) {
                Dimension symbolsize = getSymbol().getSize();
                if (textarea.width > symbolsize.width - INSET * 2) {
                    textarea.width = symbolsize.width - INSET * 2;
                }
            }
            return textarea;
        }

        static Dimension getInitialSize() {
            Font font = Resource.getInstance().getFont("stateName");
            return new Dimension(FontUtility.charWidth(font, BASE_CHAR) * 8, FontUtility.getHeight(font));
        }

        Dimension getMinSize() {
            // The minimum width is the larger of eight base characters and the current text width;
            // the height is the text's own height.
            return new Dimension(Math.max(FontUtility.charWidth(getFont(), BASE_CHAR) * 8, getWidth()), getHeight());
        }

        private StateSymbol getSymbol() { return (StateSymbol) owner; }
    }

    // 内部推移区画クラス
    private static class InnerTransitions extends DiagramText {
        InnerTransitions(StateSymbol symbol) { this(symbol, ""); }

        InnerTransitions(StateSymbol symbol, String initString) {
            super(symbol, "innerTransitions", initString);
        }

        InnerTransitions(StateSymbol symbol, InnerTransitions transitions) {
            super(symbol, transitions);
        }

        @Override
        public Point getLocation() {
            Point location = getSymbol().getLocation();
            Point offset = getSymbol().getInnerTransitionsOffset();

            return new Point(location.x + offset.x, location.y + offset.y);
        }

        @Override
        protected Dimension getPreferredSize() {
            // When empty, the width is zero and the height is one font line. Otherwise the width
            // is the symbol width less 25, and the height uses the same one, two or five line
            // buckets as getMinimumSize.
            int fontHeight = FontUtility.getHeight(getFont());

            if (isEmpty() || getSymbol() == null)
                return new Dimension(0, fontHeight);
            else {
                int x = getSymbol().getBounds().width - 25;
                int y = fontHeight + INSET * 2;

                String drawstring = getDrawString();
                ArrayList<String> lines = divideStringToLines(drawstring);

                // For example, font height 14 with three lines gives 14 + 8 + 14 = 36.
                if (lines.size() >= 5)
                    y += 4 * fontHeight;
                else if (lines.size() >= 2)
                    y += fontHeight;

                return new Dimension(x, y);
            }
        }

        @Override
        protected void stringModified(PDiagramEdit edit) {
            getSymbol().updateCompartments(edit);
        }

        @Override
        public boolean isMultiLine() {
            // Multi-line text is allowed, so line breaks in the string are kept and counted by
            // divideStringToLines.
            return true;
        }

        @Override
        protected Dimension getMaxSize() {
            // The maximum size is the symbol's maximum size less 25 of width and less the text's
            // top offset plus INSET of height.
            Point offset = getSymbol().getInnerTransitionsOffset();
            Dimension size = getSymbol().getMaximumSize();
            size.width -= 25;
            size.height -= offset.y + INSET;

            return size;
        }

        @Override
        public void paint(Graphics baseg, Point location) {}

        private StateSymbol getSymbol() { return (StateSymbol) owner; }

        private ArrayList<String> divideStringToLines(String drawstring) {
            // BufferedReader.readLine splits on \n, \r or \r\n and drops a trailing terminator, so
            // an empty string gives an empty list and "a\nb\n" gives two lines.
            ArrayList<String> result =  new ArrayList<String>();

            BufferedReader br = new BufferedReader(new StringReader(drawstring));
            while (true) {
                try {
                    String s = br.readLine();
                    if (s == null)
                        break;
                    else
                        result.add(s);
                } catch (IOException e) { break; }
            }
            try {
                br.close();
            } catch (IOException e) {}

            return result;
        }
    }

    // 状態シンボルファクトリクラス
    private static class StateSymbolFactory extends ContainerSymbolFactory {
        StateSymbolFactory(VersionedDiagram diagram) {
            // The prototype symbol has no diagram container and has ID -1.
            super(diagram, create());
        }

        @Override
        public ViewElementList getContainedElements(Point location) {
            // Collects the elements that a new state placed at location would enclose.
            final ViewElementList elements = new ViewElementList();

            SymbolElement symbol = getSymbol();
            ElementContainer container = (ElementContainer) symbol;
            // The content area is shifted by location to where the new symbol would be.
            Rectangle bounds = container.getContent().getContainerBounds();
            bounds.translate(location.x, location.y);

            ViewElementList tmpElements = new ViewElementList();
            tmpElements.add(symbol);
            // The container that would receive the new symbol is found with the prototype
            // excluded. Only elements held by that same container are gathered, so deeper nested
            // elements are skipped.
            final ElementContainer stateContainer = symbol.getVersionedDiagram().getContainerAtWithout(location, tmpElements);

            VersionedDiagram.ElementEnumerator enumerator = new VersionedDiagram.ElementEnumerator() {
                @Override
                public boolean nextElement(ViewElement element) {
                    // Each element must be acceptable as a child, lie inside the shifted bounds
                    // and share that container.
                    if (container.accepts(element) && element.isContainedIn(bounds) && element.getContainer() == stateContainer)
                        elements.add(element);
                    return true;
                }
            };
            symbol.getVersionedDiagram().enumerateElementRecursive(enumerator, false);
            return elements;
        }

        @Override
        protected void initializeSymbol(PDiagramEdit edit) {
            // The bounds are reset first, then colours and line thickness come from the diagram's
            // tables under the "stateSymbol" key through the Impl setters.
            StateSymbol symbol = (StateSymbol) getSymbol();
            symbol.initializeBounds(edit);
            VersionedDiagram diagram = symbol.getVersionedDiagram();
            symbol.setBackgroundColorImpl(diagram.getBackgroundColorTable().get("stateSymbol"));
            symbol.setForegroundColorImpl(diagram.getForegroundColorTable().get("stateSymbol"));
            symbol.setLineThicknessImpl(diagram.getLineThicknessTable().get("stateSymbol"));
        }
    }

    @Override
    public String getName() {
        // The name is the text held by the name compartment.
        return name.getString();
    }

    @Override
    public void setName(String name) {
        this.name.setString(name);
    }

    @Override
    public boolean onSymbolBorderForMakeRelationship(Point targetLocation) {
        // The result is true when the point is within 2 pixels of the border but outside all eight
        // 4x4 handle squares at the corners and edge midpoints.
        Rectangle bounds = getBounds();

        // Each handle square has its top-left at the handle point. For example, bounds
        // (0,0,100,60) put the top-middle square over x 50–53 and y 0–3.
        Rectangle resizenob = new Rectangle(bounds.x, bounds.y, 4, 4);

        if (GraphicsSupport.onRectangle(bounds, targetLocation, 2)) {
            // 左上
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 上中
            resizenob.x += bounds.width / 2;
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 上右
            resizenob.x = bounds.x + bounds.width - 1;
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 左中
            resizenob.y += bounds.height / 2;
            resizenob.x = bounds.x;
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 右中
            resizenob.x = bounds.x + bounds.width - 1;
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 左下
            resizenob.y = bounds.y + bounds.height - 1;
            resizenob.x = bounds.x;
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 中下
            resizenob.x += bounds.width / 2;
            if (resizenob.contains(targetLocation)) {
                return false;
            }
            // 右下
            resizenob.x = bounds.x + bounds.width - 1;
            if (resizenob.contains(targetLocation)) {
                return false;
            }

            return true;
        }
        else {
            return false;
        }
    }

}
