/*
 * Keeps a text plate beside a relationship path by storing its center point and working out its
 * top-left corner from that center and the current size. The plate starts next to the middle
 * segment of the path. After each text change, updateLocation moves the center so the plate stays
 * within the configured distance of the path, and records the move as an undoable edit. The nested
 * Stereotype variant wraps its text in 《 and 》 marks and is not editable.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RelationshipPlate
        extends DiagramPlate
{
public static class Stereotype
        extends RelationshipPlate
{
    public static String addGimlet(String newname) {
        if ("".equals(newname)) {
            return "";
        }

        StringBuffer buff = new StringBuffer();
        if (!newname.startsWith("《")) {
            buff.append("《");
        }

        buff.append(newname);

        if (!newname.endsWith("》")) {
            buff.append("》");
        }

        return buff.toString();
    }


    /**
     * Adds 《 in front and 》 at the end only when each is missing, so "abc" and "《abc" both become
     * "《abc》"; an empty string stays empty.
     */
    public static String addGuilemet(String newname) {
        if ("".equals(newname)) {
            return "";
        }

        StringBuffer buff = new StringBuffer();
        if (!newname.startsWith("《")) {
            buff.append("《");
        }

        buff.append(newname);

        if (!newname.endsWith("》")) {
            buff.append("》");
        }

        return buff.toString();
    }


    // 変更不能です。
    public boolean isEditable() {
        return false;
    }


    /**
     * Null is stored as the empty string and other text is wrapped; this goes through
     * setStringImpl rather than setString.
     */
    public void setInitialString(String newString) {
        super.setStringImpl((newString == null) ? ""
                                                   : addGuilemet(newString));
    }


    public void setString(String newString) {
        super.setString((newString == null) ? ""
                                                   : addGuilemet(newString));
    }


    /**
     * Wraps the argument the same way before comparing, so "abc" against a stored "《abc》" gives 0;
     * null compares as the empty string.
     */
    public int compareTo(String anotherString) {
        final String thisString = getString();

        return thisString.compareTo((anotherString == null) ? ""
                                                            : addGuilemet(anotherString));
    }


    public Stereotype(DiagramTextOwner owner, String key) {
        super(owner, key);
    }


    public Stereotype(DiagramTextOwner owner,
                      RelationshipPlate.Stereotype stereotype) {
        super(owner, stereotype);
    }
}


    /**
     * The stored position of the plate, from which getLocation derives the top-left; read and
     * written under the object lock.
     */
    private Point center;


    public RelationshipPlate(DiagramTextOwner owner, String key) {
        this(owner, key, "");
    }


    public RelationshipPlate(DiagramTextOwner owner,
                             String           key,
                             String           initString) {
        this(owner, key, initString, null);
    }


    /**
     * When no center is given, it is computed from the relationship path, so the owner's element
     * must already have its path.
     */
    public RelationshipPlate(DiagramTextOwner owner,
                             String           key,
                             String           initString,
                             Point            initCenter) {
        super(owner, key, initString);
        center = new Point();

        if (initCenter == null) {
            initCenter = initCenter();
        }

        setCenter(initCenter);
    }


    /**
     * Copies the other plate's center, or falls back to the path-based default when there is no
     * plate.
     */
    public RelationshipPlate(DiagramTextOwner   owner,
                             RelationshipPlate plate) {
        super(owner, plate);
        center = new Point();

        if (plate != null) {
            setCenter(plate.center);
        } else {
            setCenter(initCenter());
        }
    }


    // RelationshipPlate ではサイズは常に自由に変えられるが、
    // ロケーションはセンターが計算しているのでサイズとのセットで計算される。
    public Point getLocation() {
        Point   location = getCenter();
        Dimension size     = getSize();
        // Center (100,50) with size 40x20 gives top-left (80,40); odd sizes round the half down.
        location.x -= (size.width / 2);
        location.y -= (size.height / 2);
        return location;
    }


    public synchronized Point getCenter() {
        // Returns a copy, so callers can change the result without moving the plate.
        return new Point(center);
    }


    // リレーションパスからの距離をなるべく揃える。
    // パスが矩形内に入らなければ、パスにもっとも近い候補位置を返す。
    public Point adjustLocation(Point location) {
        // With no path points there is nothing to measure against, so the location comes back
        // unchanged.
        if (getPath().getPointCount() <= 0) {
            return location;
        }

        PathSupport pathSupport = new PathSupport(getPath());
        Dimension size        = getSize();
        // Width is kept at least 1 so at least one sample point is taken.
        size.width = Math.max(1, size.width);
        Rectangle newBounds = new Rectangle(location, size);
        int     deltax     = distanceToPathMax();
        int     offsety    = size.height / 2;
        Point   newloc     = null;
        int     mindist    = Integer.MAX_VALUE;
        Point   candidate  = null;
        Point   loc        = new Point(location.x, location.y + offsety);
        // Sample count along the box's horizontal middle line, deltax apart and rounded up: width
        // 50 with deltax 20 gives 3 samples at offsets 0, 20 and 40.
        int     n          = (size.width / deltax + ((size.width % deltax == 0) ? 0
                                                                                : 1));
        int     maxx       = (location.x + size.width - 1);

        for (int i = 0; i < n; i++) {
            if (loc.x > maxx) {
                loc.x = maxx;
            }

            Point adj = pathSupport.adjustLocation(loc, distanceToPathMax());

            // If any sample's nearest allowed point already lies inside the box, the plate is
            // close enough and the original location is kept.
            if (newBounds.contains(adj.x, adj.y)) {
                newloc = location;

                break;
            }

            int dx = adj.x - loc.x;
            int dy = adj.y - loc.y;
            int dist = (dx * dx) + (dy * dy);

            if (dist < mindist) {
                // Keeps the sample that had to move least and shifts the whole box by that move:
                // location (100,200), size 40x20, sample (100,210) moved to (105,230) gives
                // (105,220).
                candidate = new Point(adj.x - (loc.x - location.x),
                                      adj.y - offsety);

                mindist = dist;
            }

            loc.x += deltax;
        }

        if (newloc == null) {
            newloc = candidate;
        }

        // The diagram may adjust the chosen location further for the given size.
        return (owner.getVersionedDiagram().adjustLocation(newloc,
                                                           size));
    }

    public boolean contains(Point location) {
        // RelationshipElement の時は、曲線矩形エリアに対してチェックします。
        if( owner instanceof RelationshipElement ){
            // For a relationship owner, the point must also fall in the clip area the path
            // computes for the plate bounds.
            Area cliparea
                =  ((RelationshipElement)owner).getPath().calcClipArea( getBounds() );
            if( !cliparea.contains( location ) ){
                return false;
            }
        }
        return super.contains( location );
    }

    protected void stringModified(PDiagramEdit edit) {
        // A text change alters the size, so the center is fitted to the path again.
        updateLocation(edit);
    }


    public synchronized void translate(int x, int y) {
        center.translate(x, y);
    }


    void updateLocation(PDiagramEdit edit) {
        Point oldCenter = getCenter();
        // An empty plate returns to the default spot; otherwise its current center is nudged
        // toward the path.
        Point newCenter = (isEmpty()) ? initCenter() : adjustCenter(getCenter());

        // An unchanged center records no undo entry.
        if (oldCenter.equals(newCenter)) {
            return;
        }

        setCenter(newCenter);

        AbstractUndoableEdit undo
            = new AbstractUndoableEdit() {
                public void undo()
                        throws CannotUndoException {
                    super.undo();
                    setCenter(oldCenter);
                }


                public void redo()
                        throws CannotRedoException {
                    super.redo();
                    setCenter(newCenter);
                }
            };

        // Without an edit the move still happens but cannot be undone.
        if (edit != null) {
            edit.addEdit(undo);
        }
    }


    private Point initCenter() {
        // A wide path puts the plate above the middle of its bounds, a tall one to the right at
        // mid height: bounds (0,0,100,20) with distance 10 give (50,-10).
        Rectangle r = getPath().getBounds();
        Point newloc;
        if (r.width >= r.height) {
            newloc = new Point(r.x + r.width / 2,
                               r.y - distanceToPathMax());
        } else {
            newloc = new Point(r.x + r.width + distanceToPathMax(),
                               r.y + r.height / 2);
        }

        PathSupport pathSupport = new PathSupport(getPath());
        Point[]         segment     = pathSupport.getCenterSegment();
        // With no center segment the default is the origin.
        if (segment == null) {
            return new Point(0, 0);
        }
        return PathSupport.adjustLocation(segment[0],
                                          segment[1],
                                          newloc,
                                          distanceToPathMax());
    }


    public synchronized void setCenter(Point location) {
        // Stores a copy, so later changes to the argument do not move the plate.
        center = new Point(location);
    }


    private Point adjustCenter(Point center) {
        Dimension size    = getSize();
        int     offsetx = size.width / 2;
        int     offsety = size.height / 2;
        // Center (100,50) with size 40x20 is adjusted as top-left (80,40), then shifted back to a
        // center.
        Point   loc     = new Point(center.x - offsetx, center.y - offsety);
        loc = adjustLocation(loc);
        loc.translate(offsetx, offsety);
        return loc;
    }


    private BinaryPath getPath() {
        // The owner's element must be a RelationshipElement, or the cast throws
        // ClassCastException.
        return ((RelationshipElement) owner.getOwnerElement()).getPath();
    }


    private int distanceToPathMax() {
        return owner.getResource().getDistance("relationship.plate");
    }
}
