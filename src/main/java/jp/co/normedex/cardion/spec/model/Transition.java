/*
 * Models a state-diagram transition: a directed line between a source and a target state vertex,
 * plus a text plate holding its trigger expression. initConnection (or setRelationshipPlate)
 * creates the plate, and initConnection also sets both endpoints and registers the transition with
 * each state. Every repaint rebuilds the path from the current endpoints, strokes it, and then
 * paints the plate clipped by an area the path computes. The plate text is read as "event [guard]
 * / effect" and split by the three get…String methods. A reconstructor can later swap either
 * endpoint.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.util.Hashtable;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * 状態遷移
 * 
 */
public class Transition extends RelationshipElement implements DiagramTextOwner, Uml {

    /**
     * ファクトリ
     * @param root StateDiagram
     * @return RelationshipFactory
     */
    public static RelationshipFactory getFactory(StateDiagram root) {
        return new TransitionFactory(root, new Transition());
    }

    /**
     * Gives a bare transition with no plate and no endpoints; initConnection or
     * setRelationshipPlate must run before drawing or reading the text, because those paths
     * dereference the plate.
     */
    public static Transition newInstance(StateDiagram root) {
        Transition elem = new Transition();
        elem.setContainer(root, null);
        return elem;
    }

    /**
     * lineRelationship
     */
    private TransitionPath path = new TransitionPath();
    private RelationshipPlate event;
    private StateVertexSymbol sourceState, targetState; // Connected Elements

    private transient boolean simActive = false;

    /**
     * constructor
     */
    private Transition() {
        super();
        foregroundColor = Resource.getInstance().getForegroundColor("transition");
        path.setOwner(this);
    }

    /** 要素の要素名キーを返します. */
    @Override
    public String getElementKeyName() {
        return "transition";
    }

    /**
     * ユーザに表示する要素名を返します.
     * @return 要素名
     */
    @Override
    public String getElementName() {
        return getResource().getName(getElementKeyName());
    }

    @Override
    protected ViewElement getConnectedElement(boolean source) {
        return (source) ? (ViewElement) sourceState : (ViewElement) targetState;
    }

    public StateVertexSymbol getSourceState() {
        return sourceState;
    }

    public StateVertexSymbol getTargetState() {
        return targetState;
    }

    @Override
    public RelationshipReconstractor getReconstractor(boolean editSource) {
        // The message key depends on which end is being edited, so the user sees either a source
        // or a target prompt.
        String editMessage = editSource ? "transition.source" : "transition.target";
        return new RelationshipReconstractor(this, editSource, editMessage) {

            @Override
            protected void setConnectedElement(ViewElement newElement) {
                // The new element is cast to StateVertexSymbol, so dropping the end on any other
                // kind of element throws ClassCastException.
                if (isSourceEdit())
                    changeSourceState((StateVertexSymbol) newElement);
                else
                    changeTargetState((StateVertexSymbol) newElement);
            }

        };
    }

    private synchronized void changeTargetState(StateVertexSymbol newTargetState) {
        targetState = newTargetState;
    }

    private synchronized void changeSourceState(StateVertexSymbol newSourceState) {
        sourceState = newSourceState;
    }

    /**
     * 図形描画
     * @param g Graphics
     */
    @Override
    protected void drawImpl(Graphics g, DrawingOption option) {
        Color oldColor = g.getColor();
        g.setColor(getForegroundColor());

        Stroke oldStroke = null;
        // The stroke width can only be set on Graphics2D; oldStroke stays null otherwise, and the
        // restore step below is then skipped.
        if (g instanceof Graphics2D) {
            oldStroke = ((Graphics2D) g).getStroke();
            Stroke bstroke = new BasicStroke(getLineThickness(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
            ((Graphics2D) g).setStroke(bstroke);
        }

        // The path is recomputed from the current endpoints on every repaint, so the line follows
        // states that have moved since the last draw.
        remakePathImpl(path, getSourceState(), getTargetState());
        path.draw(g, getLineThickness(), false, getVersionedDiagram().getRelationStyle(), option.forPrint());

        if (oldStroke != null && g instanceof Graphics2D) {
            ((Graphics2D) g).setStroke(oldStroke);
        }

        g.setColor(oldColor);

        // The plate is painted through a copy of the Graphics, so the clip set here never leaks
        // back to the caller; the copy is disposed right after.
        Graphics nameg = g.create();
        Area drawarea = path.calcClipArea(event.getBounds());
        Polygon cliparea = GraphicsSupport.createPolygon(drawarea);
        ((Graphics2D) nameg).clip(cliparea);
        event.paint(nameg);
        nameg.dispose();
    }

    @Override
    public BinaryPath getPath() {
        return path;
    }

    @Override
    protected synchronized ViewElement clone(Hashtable referenceTable) {
        Transition clone = (Transition) super.clone(referenceTable);

        // The path is cloned and re-owned so that the copy does not report its changes to the
        // original transition.
        clone.path = (TransitionPath) this.path.clone(false);
        clone.path.setOwner(clone);

        // The plate is copied with the clone as its owner, for the same reason.
        clone.event = new TransitionPlate(clone, event);
        return clone;
    }

    @Override
    public synchronized void initConnection(ViewElement source, ViewElement destination) {
        // An existing plate is kept, so a label set earlier through setRelationshipPlate survives
        // connection.
        if (event == null)
            event = new TransitionPlate(this, "transition.event");

        sourceState = (StateVertexSymbol) source;
        targetState = (StateVertexSymbol) destination;
        // Both states get this transition registered on them; source and destination must be
        // StateVertexSymbol, or the casts above throw.
        sourceState.addRelationship(this, null);
        targetState.addRelationship(this, null);
    }

    @Override
    public RelationshipPlate getRelationshipPlate() {
        return event;
    }

    public void setRelationshipPlate(String label, Point pos) {
        if (event == null)
            event = new TransitionPlate(this, "transition.event");

        event.initString(label);
        // A null position keeps the plate wherever it already is and only replaces its text.
        if (pos != null)
            event.setCenter(pos);
    }

    @Override
    protected void setPath(BinaryPath newPath) {
        path = (TransitionPath) newPath;
        path.setOwner(this);
    }

    /**
     * このオブジェクトに関連づけられたResource(リソース)を返します。<br>
     * 既定の実装は、Resource#getInstanceの結果を返します。<br>
     * このメソッドは、描画時に正しいリソースを取得するために呼び出されるので、
     * 各マルチキャストEditor毎のリソースを使用している場合にはオーバライドする必要があります。
     * <br><br>
     * @return 現在の編集対象Editorのリソース
     */
    @Override
    public Resource getResource() {
        return Resource.getInstance();
    }

    @Override
    public ViewElement getOwnerElement() {
        return this;
    }

    StateDiagram getStateDiagram() {
        return (StateDiagram) getVersionedDiagram();
    }

    /**
     * 状態遷移のトリガーとして設定されたイベントの名前を返します.
     * イベントが設定されていない場合、空白文字列を返します.
     * @return 状態遷移のトリガーとして設定されたイベントの名前
     */
    public String getEventString() {
        // The event name ends at the first '[' or, if there is none, at the first '/'. For
        // example, "click [x>0] / doIt()" gives "click", and "tick / go" gives "tick".
        String eventExpr = event.getString();

        int index;
        if ((index = eventExpr.indexOf('[')) < 0) {
            if ((index = eventExpr.indexOf('/')) < 0) {
                index = eventExpr.length();
            }
        }

        return eventExpr.substring(0, index).trim();
    }

    /**
     * 状態遷移の実行を限定するガード条件を返します.
     * ガード条件が設定されていない場合、空白文字列を返します.
     * @return ガード条件
     */
    public String getGuardString() {
        String eventExpr = event.getString();

        int sindex;
        // The guard is the text between the first '[' and the first ']'; "click [x>0] / doIt()"
        // yields "x>0", and a missing bracket on either side yields "".
        if ((sindex = eventExpr.indexOf('[')) < 0)
            return "";

        int eindex;
        if ((eindex = eventExpr.indexOf(']')) < 0)
            return "";

        return eventExpr.substring(sindex + 1, eindex).trim();
    }

    /**
     * 状態遷移時に実行されるエフェクト(アクション)を返します.
     * エフェクトが設定されていない場合、空白文字列を返します.
     * @return エフェクト
     */
    public String getEffectString() {
        String eventExpr = event.getString();

        int sindex;
        // The last '/' is used, so in "e / a/b" the effect is "b".
        if ((sindex = eventExpr.lastIndexOf('/')) < 0)
            return "";

        return eventExpr.substring(sindex + 1).trim();
    }

    private static class TransitionPlate extends RelationshipPlate {
        TransitionPlate(DiagramTextOwner owner, String key) {
            super(owner, key);
        }

        TransitionPlate(DiagramTextOwner owner, RelationshipPlate plate) {
            super(owner, plate);
        }

        /** 文字列の描画領域(ボックス)の推奨サイズを返します. */
        @Override
        protected Dimension getPreferredSize() {
            // An empty plate still reserves half a line of height, with zero width, so its
            // position on the line stays defined.
            return isEmpty() ? new Dimension(0, FontUtility.getHeight(getFont()) / 2) : FontUtility
                    .getStringSize(getFont(), getString());
        }

        @Override
        public boolean isMultiLine() {
            return true;
        }

    }

    @Override
    public String getName() {
        return event.getString();
    }

    @Override
    public void setName(String name) {
        event.setString(name);
    }

    @Override
    public void remakePath(BinaryPath path) {
        // Only three-point paths are rebuilt; paths with any other point count are left exactly as
        // they are.
        if (path.getPointCount() == 3) {
            if (isAllPointMadeAutomatic(path)) {
                // The middle point is removed only when both endpoints can be placed
                // automatically, so that remakePathImpl recomputes the route from two points.
                while (path.getPointCount() > 2)
                    path.removeSpecifiedPoint(1);
            }

            remakePathImpl(path, getSourceState(), getTargetState());
        }
    }

    /**
     * 自動手法を使用して、全ての点が作成可能なintersection左右のラインか否か確認します
     */
    private boolean isAllPointMadeAutomatic(BinaryPath path) {
        // It tells whether the path's ends sit on different sides of their states. Each endpoint
        // is matched to the side of its state's bounds it lies on, within 1 px: 1 left, 0 top, 2
        // right, 3 bottom. The sides are checked in that order, so a corner point counts as left
        // first, then top.
        if (path.getPointCount() > 4)
            return false;

        ViewElement srcElem = getSourceState();
        ViewElement tgtElem = getTargetState();

        Rectangle area1 = srcElem.getBounds();
        Rectangle area2 = tgtElem.getBounds();

        Point jointpos1 = path.getPointAt(0);
        Point jointpos2 = path.getPointAt(path.getPointCount() - 1);

        int edgekind1 = -1; // 0:↑ 1:← 2:→ 3:↓
        int edgekind2 = -1; // 0:↑ 1:← 2:→ 3:↓

        if (Math.abs(area1.x - jointpos1.x) <= 1)
            edgekind1 = 1;
        else if (Math.abs(area1.y - jointpos1.y) <= 1)
            edgekind1 = 0;
        else if (Math.abs((area1.x + area1.width) - jointpos1.x) <= 1)
            edgekind1 = 2;
        else if (Math.abs((area1.y + area1.height) - jointpos1.y) <= 1)
            edgekind1 = 3;

        if (Math.abs(area2.x - jointpos2.x) <= 1)
            edgekind2 = 1;
        else if (Math.abs(area2.y - jointpos2.y) <= 1)
            edgekind2 = 0;
        else if (Math.abs((area2.x + area2.width) - jointpos2.x) <= 1)
            edgekind2 = 2;
        else if (Math.abs((area2.y + area2.height) - jointpos2.y) <= 1)
            edgekind2 = 3;

        // When both ends lie on the same kind of side, for example both on a top side, the path is
        // not treated as automatic. When either end lies on no side (-1), it is.
        if (edgekind1 != -1 && edgekind1 == edgekind2) {
            return false;
        }

        return true;
    }

    @Override
    public int getRelationStyle() {
        if (getVersionedDiagram() != null)
            return getVersionedDiagram().getRelationStyle();

        // The spline style is the fallback when no diagram is attached.
        return VersionedDiagram.RELATION_STYLE_SPLINE;
    }
}
