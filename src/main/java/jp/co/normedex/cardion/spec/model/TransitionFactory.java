/*
 * Adds a new transition to a diagram while holding the diagram's write lock. It assigns the
 * transition an element ID, opens one edit for the addition, connects the endpoints, and then
 * tidies the path the user drew before storing it. Nearly straight lines snap to horizontal or
 * vertical, and curved paths between two different elements have their ends moved onto the
 * boundaries of the symbols they meet. The transition is then added to the diagram content, its
 * container is validated, and the diagram is updated, all under that same edit.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * ModelEditorのポリモーフィズムを実現する仮想ファクトリ.
 * 各種Element毎にサブクラス化し、得られたインスタンスをaddXXElementメソッドに渡します.
 * 
 */
public class TransitionFactory extends RelationshipFactory {

    public TransitionFactory(VersionedDiagram diagram, RelationshipElement elem) {
        super(diagram, elem);
    }

    /**
     * Relationship(関連)を追加します.
     * TransitionFactoryでは、source、targetに同一要素を指定する(=自己遷移)指定も
     * 構文的には有効です.この場合、Editorのモードを確認の上、直前のsourceと一致する場合などにのみ
     * 呼び出されるべきです.
     * @param source 遷移元Element
     * @param target 遷移先Element
     * @param path Relationship線のパス
     * @return RelationshipElement
     */
    @Override
    public RelationshipElement addRelationship(
            ViewElement source,
            ViewElement target,
            BinaryPath path) {
        // The diagram comes from the prototype relationship given to the constructor, not from the
        // diagram argument passed at construction.
        VersionedDiagram diagram = relationship.getVersionedDiagram();

        // UID設定
        relationship.setElementID(diagram.getNextElementID());
        // The counter moves forward so that the next relationship added gets a different ID.
        diagram.incrementNextElementID();

        try {
            diagram.writeLock();

            String name = diagram.getResource().getName("relAddition", getRelationshipName());
            // This one edit is passed to every later mutation, so connection, path replacement and
            // insertion are all recorded as a single addition.
            PDiagramEdit edit = new PDiagramEdit(diagram, 0, name, relationship);

            relationship.initConnection(source, target, edit);
            initRelationship(relationship, edit);
            if (path != null) {
                int pnum = path.getPointCount();
                Vector<Point> plist = new Vector<Point>();
                Point[] points = new Point[pnum];

                for (int i = 0; i < pnum; i++) {
                    plist.add(path.getPointAt(i));
                    Point newpnt = path.getPointAt(i);
                    points[i] = newpnt;
                }
                System.out.println(" Make Point num[" + pnum + "]");

                // The path must have at least two points. Self-transitions (source == target) with
                // more than two points keep their drawn points unchanged.
                if (pnum > 2) {
                    if (source != target) {
                        int dx = Math.abs(points[0].x - points[pnum - 1].x);
                        int dy = Math.abs(points[0].y - points[pnum - 1].y);

                        // If the ends are within 4 px on either axis, the path collapses to one
                        // straight segment. With dx ≤ 4 the end takes the start's x, and with dy ≤
                        // 4 it takes the start's y. For example, start (100,50) and end (102,200)
                        // become (100,50)–(100,200).
                        if (dx <= 4 || dy <= 4) {
                            Point stpnt = new Point(points[0]);
                            Point endpnt = new Point(points[pnum - 1]);

                            points = new Point[2];

                            points[0] = stpnt;
                            points[1] = endpnt;
                            if (dx <= 4) {
                                points[1].x = points[0].x;
                                points[1].y = endpnt.y;
                            }
                            if (dy <= 4) {
                                points[1].x = endpnt.x;
                                points[1].y = points[0].y;
                            }
                        }
                        else {
                            Polygon spolygon = null;
                            // Up to four control points are sampled as a Bezier curve, and more
                            // than four as a spline. The resulting polygon is then used to find
                            // where the curve leaves the source.
                            if (plist.size() <= 4) {
                                spolygon = GraphicsSupport.makeBezier(plist);
                            }
                            else {
                                spolygon = GraphicsSupport.makeSpline(plist);
                            }

                            boolean change = false;

                            if (source instanceof SymbolElement) {
                                Point lastInside = new Point(spolygon.xpoints[0], spolygon.ypoints[0]);
                                Point firstOutside = null;
                                // The loop walks the sampled curve until a sample falls outside
                                // the source's main part. lastInside is the sample just before it,
                                // and firstOutside stays null if the whole curve lies inside.
                                for (int i = 1; i < spolygon.npoints; i++) {
                                    firstOutside = new Point(spolygon.xpoints[i], spolygon.ypoints[i]);
                                    if (!source.isMainpartContains(firstOutside)) {
                                        break;
                                    }
                                    lastInside = firstOutside;
                                    firstOutside = null;
                                }
                                if (firstOutside != null && lastInside.x != spolygon.xpoints[0]
                                        && lastInside.y != spolygon.ypoints[0]) {
                                    // 指定ライン上の最初のOutsideが終点となってしまった (あまり望ましくない状態) の場合はなにもしない.
                                    Point newpnt = ((SymbolElement) source).getInterSection(lastInside, firstOutside);
                                    if (newpnt != null) {
                                        points[0] = newpnt;
                                        change = true;
                                    }
                                }
                            }
                            if (target instanceof SymbolElement) {
                                // The target end is moved to where the last drawn segment, running
                                // from the last point back to the one before it, crosses the
                                // target symbol's boundary.
                                Point newpnt = ((SymbolElement) target).getInterSection(points[points.length - 1],
                                        points[points.length - 2]);
                                if (newpnt != null) {
                                    points[points.length - 1] = newpnt;
                                }
                            }
                            // Once the start was moved onto the source boundary, the curve is
                            // replaced by a straight segment between the new start and end.
                            if (change && source != target) {
                                Point startPoint = points[0];
                                Point endPoint = points[points.length - 1];

                                points = new Point[2];

                                points[0] = startPoint;
                                points[1] = endPoint;
                            }
                        }
                    }
                }
                else {
                    int dx = Math.abs(points[0].x - points[1].x);
                    int dy = Math.abs(points[0].y - points[1].y);
                    // For a two-point path, each axis within 4 px is snapped separately, so a
                    // slightly slanted line becomes exactly horizontal or vertical.
                    if (dx <= 4) {
                        points[1].x = points[0].x;
                    }
                    if (dy <= 4) {
                        points[1].y = points[0].y;
                    }
                }
                System.out.println(" RE-Make Point num[" + points.length + "]");
                relationship.replacePathSegments(points, edit);
            }
            diagram.getContent().addSubelement(relationship, edit);
            relationship.validateContainerPublic(edit);
            diagram.update(edit);

            return relationship;
        } finally {
            // The lock is released even if any step above throws.
            diagram.writeUnlock();
        }
    }
}
