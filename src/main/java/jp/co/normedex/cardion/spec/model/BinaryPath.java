/*
 * Models a connector between two diagram elements as an ordered list of points, with an optional
 * terminator symbol at each end and PathEnd objects tying the ends to ViewElements. Most edits end
 * by calling validateStartPoint or validateEndPoint. These trim points that fall inside a
 * connected element, recompute the end point through its PathEnd and re-seat the terminator along
 * the polygon from makePolygon. validate() also merges nearly collinear points and, in crank
 * style, turns a diagonal into right-angle runs. The relation style of the owner or its diagram
 * chooses between straight-segment and spline handling. Drawing and hit tests are clipped by
 * calcClipArea, which cuts away sibling symbols listed after each connected element.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

/**
 * 二点を結ぶ矢印線
 */
public class BinaryPath extends Path {

  //----------------------------------
  //  Members variables
  //----------------------------------

	/**
	 * 追加モードかどうか
	 */
	boolean addMode_ = false;

	/**
	 * パスの所有者
	 */
	protected RelationshipElement owner_ = null;

	/**
   * パス
   */
  protected Vector<Point> points = new Vector<Point>();
  
  /**
   * パスの始点に付く矢印
   */
  protected TerminatorSymbol terminator1 = null;
  
  /**
   * パスの終点に付く矢印
   */
  protected TerminatorSymbol terminator2 = null;
  
  /**
   * 始点側接続要素
   */
  protected PathEnd end1 = null;
  
  /**
   * 終点側接続要素
   */
  protected PathEnd end2 = null;
  
  //----------------------------------
  //  Methods
  //----------------------------------

  /**
   * set owner element.
   */
  public void setOwner(RelationshipElement owner) {
  	owner_ = owner;
  }
  
  /**
   * return owner element
   */
  public RelationshipElement getOwner() {
  	return owner_;
  }
  
  /**
   * パス描画エリアを取得する
   */
  public synchronized Rectangle getBounds() {
  	// The box starts as a 1x1 rectangle at the first point and grows to cover every point and both
  	// terminator boxes. With no points and no terminators it falls back to (0,0,1,1). It is then
  	// widened by one pixel on each side. Example: points (10,10) and (20,30) give (10,10,10,20),
  	// which becomes (9,9,12,22) after grow.
  	Rectangle bounds = null;
  	if (points.size() > 0) {
  		Enumeration e = points.elements();
  		Point p = (Point)e.nextElement();
  		bounds = new Rectangle(p.x, p.y, 1, 1);
  		while (e.hasMoreElements()) {
  			bounds.add((Point)e.nextElement());
  		}
  	}
  	if (terminator1 != null) {
  		Rectangle b = terminator1.getBounds();
  		if (bounds == null) {
  			bounds = b;
  		} else {
  			bounds.add(b);
  		}
  	}
  	if (terminator2 != null) {
  		Rectangle b = terminator2.getBounds();
  		if (bounds == null) {
  			bounds = b;
  		} else {
  			bounds.add(b);
  		}
  	}
  	if (bounds == null) {
  		bounds = new Rectangle(0, 0, 1, 1);
  	}
  	bounds.grow(1, 1);
  	return bounds;
  }
  
  /**
   * 指定した点が曲線或いは端点上にあるかテストする
   */
  public synchronized boolean contains(Point location, int eps) {
  	// 描画範囲を逸脱していたらfalseを返す
  	Shape cliparea = calcClipArea(getBounds());
  	// The clip area has sibling symbols removed, so a point over a symbol lying on a connected
  	// element is rejected before any line test.
  	if (cliparea.contains(location) == false) {
  		return false;
  	}
  	
		// パス上の点をテストする
		if (this.onLineImpl(location, eps)) {
			return true;
		}
  	
  	// A hit on either terminator counts as on the path here, unlike onLine(), which rejects
  	// terminator hits.
  	if ((terminator1 != null) && terminator1.contains(location)) {
  		return true;
  	}
  	if ((terminator2 != null) && terminator2.contains(location)) {
  		return true;
  	}
  	return false;
  }
  
  public synchronized int getPointCount() {
  	return points.size();
  }
  
  /**
   * The enumeration walks whichever vector is held at the time of the call. validate() may swap in
   * a new vector, and an enumeration taken earlier keeps walking the old one.
   */
  public synchronized Enumeration<Point> getPoints() {
  	return points.elements();
  }
  
  /**
   * Returns a copy, so callers cannot move a stored point through it. An index out of range throws
   * from Vector. The first and last accessors below throw NoSuchElementException on an empty path.
   */
  public Point getPointAt(int index) {
  	return new Point(points.elementAt(index));
  }

  public Point getFirstPoint() {
  	return new Point(points.firstElement());
  }
  
  public Point getLastPoint() {
  	return new Point(points.lastElement());
  }

  /**
   * An index out of range is silently ignored. Neither end is revalidated after the removal.
   */
  public void removeSpecifiedPoint(int index) {
  	try {
  		points.removeElementAt(index);
  	} catch (ArrayIndexOutOfBoundsException e) {
  	}
  }

  /**
   * 描画処理の制御
   */
  public void draw(Graphics g) {
  	// Each shorter overload fills in defaults and forwards, ending at the five-argument form:
  	// thickness 1, clipping on, style 0 and not for print unless given.
  	draw(g, 1);
  }
  /**
   * 描画処理の制御
   */
  public synchronized void draw(Graphics g, int thickness) {
  	draw(g, thickness, true);
  }
  /**
   * 描画処理の制御
   */
  public synchronized void draw(Graphics g, int thickness, int style) {
  	draw(g, thickness, true, style, false);
  }
  /**
   * 描画処理の制御
   */
  public synchronized void draw(Graphics g, int thickness, boolean needclip) {
  	draw(g, thickness, needclip, 0, false);
  }
  /**
   * 描画処理の制御
   */
  public synchronized void draw(Graphics g, int thickness, boolean needclip, int style) {
  	draw(g, thickness, needclip, style, false);
  }
  /**
   * Draws on a copy of the Graphics so the clip set here never leaks back to the caller. The line
   * is drawn first, then the terminators, all under the same clip.
   */
  public synchronized void draw(Graphics g, int thickness, boolean needclip, int style, boolean forPrint) {
  	Graphics pathg = g.create();
  	if (needclip) {
    	Rectangle patharea = getBounds();
    	patharea.width++;
    	patharea.height++;

      // The clip is the path box minus overlapping sibling symbols. When that area splits into
      // more than one piece, the box is enlarged around its centre by its original size, at most
      // five times. Example: a 20x10 box moves by (-10,-5) and grows by (20,10) on each pass. The
      // last area computed is used even if it is still not a single piece.
      int count = 0;
      int dwidth = patharea.width;
      int dheight = patharea.height;
      Area drawarea = calcClipArea(patharea); 
      do {
      	if (drawarea.isSingular()) break;
      	patharea.x -= (dwidth/2);
      	patharea.y -= (dheight/2);
      	patharea.width += dwidth;
      	patharea.height += dheight;
      	drawarea = calcClipArea(patharea);
      } while (++count < 5);
      pathg.setClip(drawarea);
      
  	}
  	// Only the spline style draws a curve. Any other value, including the default, draws straight segments.
  	switch (style) {
  	case VersionedDiagram.RELATION_STYLE_SPLINE: // spline
  		drawSpline(pathg, thickness, forPrint);
  		break;
  	default: // line
  		drawPolyline(pathg, thickness);
  		break;
  	}
  	if (terminator1 != null) {
  		terminator1.draw(pathg, thickness);
  	}
  	if (terminator2 != null) {
  		terminator2.draw(pathg, thickness);
  	}
  	// Releases the copy made by create(); the caller's Graphics is left as it was.
  	pathg.dispose();
  }
  
  private synchronized void drawPolyline(Graphics pathg, int thickness) {
  }
  
  private synchronized void drawSpline(Graphics g, int thickness, boolean forPrint) {
  }
  
  /**
   * Draws the spline one unit thicker than the given thickness, never in print mode.
   */
  private synchronized void highlightSpline(Graphics g, int thickness) {
  	drawSpline(g, thickness + 1, false);
  }

  public synchronized void drawHighlight(Graphics g, int thickness) {
  }
  
  /**
   * The `to` point becomes index 0 and `start` index 1. With 0 points both are appended; with 1
   * point `to` replaces it and `start` is appended. Longer paths overwrite the first two entries.
   * The end is revalidated only while the path has exactly two points, because only then does the
   * replaced segment also touch the end. The start is always revalidated.
   */
  public void replaceFirstSegment(Point start, Point to) {
  	int count = points.size();
  	switch (count) {
  	case 0:
  		points.addElement(to);
  		points.addElement(start);
  		this.validateEndPoint();
  		this.validateStartPoint();
  		break;
  	case 1:
  		points.setElementAt(to, 0);
  		points.addElement(start);
  		this.validateEndPoint();
  		this.validateStartPoint();
  		break;
  	default:
  		points.setElementAt(to, 0);
  		points.setElementAt(start, 1);
  		if (count == 2) {
  			this.validateEndPoint();
      }
  		this.validateStartPoint();
  		break;
  	}
  }
  
  /**
   * Mirror of replaceFirstSegment, but `start` goes before `to`. With two or more points the last
   * two entries are overwritten. The start is revalidated only for a two-point path.
   */
  public void replaceLastSegment(Point start, Point to) {
  	int count = points.size();
  	switch(count) {
  	case 0:
  		points.addElement(start);
  		points.addElement(to);
  		this.validateEndPoint();
  		this.validateStartPoint();
  		break;
  	case 1:
  		points.setElementAt(start, 0);
  		points.addElement(to);
  		this.validateEndPoint();
  		this.validateStartPoint();
  		break;
  	default:
  		points.setElementAt(start, count - 2);
  		points.setElementAt(to, count - 1);
  		this.validateEndPoint();
  		if (count == 2) {
  			this.validateStartPoint();
  		}
  		break;
  	}
  }
  
  /**
   * Duplicates the first point when reverse is set, otherwise the last, adding a zero-length
   * segment at that end. An empty path is left unchanged.
   */
  public void addSegment(boolean reverse) {
  	if (points.size() == 0) {
  		return;
  	}
  	
  	if (reverse) {
  		points.insertElementAt(new Point(points.firstElement()), 0);
  	} else {
  		points.addElement(new Point(points.lastElement()));
  	}
  }

  /**
   * Never lets the path drop below two points. removeLast below follows the same rule for the
   * other end.
   */
  public void removeFirst() {
  	int count = points.size();
  	if (count > 2) {
    	points.removeElementAt(0);
    	this.validateStartPoint();
  	}
  }
  
  public void removeLast() {
  	int count = points.size();
  	if (count > 2) {
    	points.removeElementAt(count - 1);
    	this.validateEndPoint();
  	}
  }
  
  /**
   * Stores a copy of location. An index past the end is ignored. In spline style each neighbour
   * moves by half the displacement, truncated by integer division: moving (10,10) to (21,14)
   * shifts neighbours by (5,2). The stored start and end points are never shifted this way,
   * because the index-1 and index+1 guards exclude them.
   */
  public synchronized void movePoint(int index, Point location) {
  	if (points.size() <= index) {
  		return;
  	}
  	Point oldpnt = points.get(index);
  	points.setElementAt(new Point(location), index);
  	if ((owner_ != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
    	int dx = (location.x - oldpnt.x) / 2;
    	int dy = (location.y - oldpnt.y) / 2;
    	if (index > 1) {
    		oldpnt = points.get(index - 1);
    		points.setElementAt(new Point(oldpnt.x + dx, oldpnt.y + dy), index - 1);
    	}
    	if (index < points.size() - 2) {
    		oldpnt = points.get(index + 1);
    		points.setElementAt(new Point(oldpnt.x + dx, oldpnt.y + dy), index + 1);
    	}
  	}
  	// Only the last two and first two indices can change what the ends trim or where a terminator
  	// sits, so only those trigger revalidation.
  	if (index >= points.size() - 2) {
  		this.validateEndPoint();
  	}
  	if (index <= 1) {
  		this.validateStartPoint();
  	}
  }
  
  /**
   * Unlike movePoint, the caller's Point object is stored as is, and spline neighbours are not
   * adjusted.
   */
  public synchronized void setPoint(int index, Point location) {
  	Point oldPoint = new Point(points.get(index));
  	final int oldIndex = index;
  	points.set(index, location);
  	if (index >= points.size() - 2) {
  		this.validateEndPoint();
  	}
  	if (index <= 1) {
  		this.validateStartPoint();
  	}
		
		final Point newPoint = new Point(location);
		// Undo puts back a copy of the original point at the same index and redo a copy of the new
		// one. Each invalidates the diagram region of end1's target before and after the change,
		// so both the old and new extents are repainted, then validates the diagram. Neither
		// re-runs the end validation of this path.
		AbstractUndoableEdit setPointEdit = new AbstractUndoableEdit() {
			public void undo() throws CannotUndoException {
				super.undo();
				if ((end1 != null) && (end1.getTarget() != null)) {
				  end1.getTarget().getVersionedDiagram().invalidate(getValidateArea());
				}
				points.set(oldIndex, oldPoint);
				if ((end1 != null) && (end1.getTarget() != null)) {
					end1.getTarget().getVersionedDiagram().invalidate(getValidateArea());
	    	  end1.getTarget().getVersionedDiagram().validate();
				}
	    }
			public void redo() throws CannotRedoException {
				super.redo();
				if ((end1 != null) && (end1.getTarget() != null)) {
				  end1.getTarget().getVersionedDiagram().invalidate(getValidateArea());
				}
				points.set(oldIndex, newPoint);
				if ((end1 != null) && (end1.getTarget() != null)) {
					end1.getTarget().getVersionedDiagram().invalidate(getValidateArea());
	    	  end1.getTarget().getVersionedDiagram().validate();
				}
			}
		};
  }
  
  /**
   * Example: inserting at index 1 into a two-point path gives three points. Index 1 falls in both
   * the first-two and last-two windows, so both ends are revalidated.
   */
  public synchronized void insertPoint(int index, Point location) {
  	points.insertElementAt(new Point(location), index);
  	if (index >= points.size() - 2) {
  		this.validateEndPoint();
  	}
  	if (index <= 1) {
  		this.validateStartPoint();
  	}
  }
  
  /**
   * Simplification keeps the first point and walks a triple: p0 (last kept), p1 (candidate) and p2
   * (next). p1 is dropped when it lies within 4 px of the p0–p2 line, measured vertically or
   * horizontally, or when p0 equals p2. Example: p0 (0,0), p1 (5,2), p2 (10,0) interpolates y=0,
   * |0-2|<4, so p1 is dropped. The final candidate is always kept.
   */
  public synchronized void validate() {
  	// 一直線内, 水平/垂直線上の点を整理する
   	if (points.size() > 2) {
   		Enumeration e = points.elements();
   		// A fresh vector is filled while the enumeration keeps reading the old one.
   		points = new Vector<Point>();
   		Point p0 = (Point)e.nextElement();
   		points.addElement(p0);
   		Point p1 = (Point)e.nextElement();
   		while (e.hasMoreElements()) {
   			Point p2 = (Point)e.nextElement();
   			// The vertical measure is skipped when p0 and p2 share x, which also avoids dividing
   			// by zero. The horizontal measure below does the same for a shared y.
   			if (p2.x != p0.x) {
   				int y = p0.y + ((p2.y - p0.y) * (p1.x - p0.x)) / (p2.x - p0.x);
   				if (Math.abs(y - p1.y) < 4) {
	   				p1 = p2;
   				  continue;
   				}
   			}
   			if (p0.y != p2.y) {
	   			int x = p0.x + ((p0.x - p2.x) * (p1.y - p0.y)) / (p0.y - p2.y);
	   			if (Math.abs(x - p1.x) < 4) {
	   				p1 = p2;
	   				continue;
	   			}
   			}
   			// Reached only when both measures were skipped, which means p0 and p2 coincide. The
   			// point in between is an out-and-back spike and is dropped.
   			if ((p0.x == p2.x) && (p0.y == p2.y)) {
   				p1 = p2;
   				continue;
   			}
   			points.addElement(p1);
   			p0 = p1;
   			p1 = p2;
   		}
   		points.addElement(p1);
   	}
   	
  	// The end is validated before the start. Crank conversion runs last, on the trimmed points.
  	this.validateEndPoint();
  	this.validateStartPoint();
  	
  	// Only the crank relation style turns a diagonal into right-angle segments.
  	if ((owner_ != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_CRANK)) {
    	this.makeCrank();
  	}
  }
  
  /**
   * 斜めのパスをクランク状のパスに変更する
   */
  private void makeCrank() {
  	// Only paths of two or three points are converted. Endpoints already aligned on an axis, or an
  	// end without a connected element, leave the path unchanged.
  	if (points.size() > 3) {
  		return;
  	}
  	Point stpnt = points.get(0);
		Point endpnt = points.get(points.size() - 1);
		// 水平・垂直の場合はそのまま
		if ((stpnt.x == endpnt.x) || (stpnt.y == endpnt.y)) {
  		return;
  	}
		ViewElement src = owner_.getConnectedElement(true);
		ViewElement tgt = owner_.getConnectedElement(false);
  	if ((src == null) || (tgt == null)) {
  		return;
  	}

  	// When either end is a relationship, a single corner at (start.x, end.y) is used. If the
  	// corner lies inside the source relationship, the start moves onto it and the path becomes one
  	// horizontal segment. If it lies inside the target relationship, the end moves onto it and the
  	// path becomes one vertical segment. Otherwise the corner becomes the middle point.
  	if ((src instanceof RelationshipElement) || (tgt instanceof RelationshipElement)) {
  		Point newpnt = new Point(stpnt.x, endpnt.y);
  		if ((src instanceof RelationshipElement) && (src.contains(newpnt))) {
  			if (points.size() > 2) {
  				points.remove(1);
  			}
  			this.movePoint(0, newpnt);
  		} else if ((tgt instanceof RelationshipElement) && (tgt.contains(newpnt))) {
  			if (points.size() > 2) {
  				points.remove(1);
  			}
  			this.movePoint(1, newpnt);
  		} else if (points.size() > 2) {
  			this.movePoint(1, new Point(stpnt.x, endpnt.y));
  		} else {
  			this.insertPoint(1, new Point(stpnt.x, endpnt.y));
			}
  		return;
  	}
  	Point keypoint = null;
  	
  	Rectangle srcarea = src.getBounds();
  	Rectangle tgtarea = tgt.getBounds();
  	// An existing middle point is kept only as a hint for corner cases and is removed; new corners
  	// are inserted afterwards.
  	if (points.size() == 3) {
  		keypoint = points.get(1);
  		points.remove(1);
  	}
  	
  	Point nearEdgePoint1 = ((SymbolElement)src).getNearEdgePoint(stpnt);
  	Point nearEdgePoint2 = ((SymbolElement)tgt).getNearEdgePoint(endpnt);
  	
  	int nearEdge1 = -1;
  	int nearEdge2 = -1;
  	
  	// Each end is classified by the side of its element's bounds nearest its edge point: 0 top, 1
  	// left, 2 right, 3 bottom, within 1 px. At a corner the old middle point breaks the tie. For
  	// example, at the top-left corner with the hint above the top edge, the side is top. An edge
  	// point matching no side leaves -1.
  	if (Math.abs(srcarea.x - nearEdgePoint1.x) <= 1) {
  		if ((Math.abs(srcarea.y - nearEdgePoint1.y) <= 1) && (keypoint != null) && (keypoint.y < srcarea.y)) {
  			nearEdge1 = 0;
  		} else if ((Math.abs(srcarea.y + srcarea.height - nearEdgePoint1.y) <= 1) && (keypoint != null)
  				&& ((srcarea.y + srcarea.height) < keypoint.y)) {
  			nearEdge1 = 3;
  		} else {
  			nearEdge1 = 1;
  		}
  	} else if (Math.abs(srcarea.y - nearEdgePoint1.y) <= 1) {
  		if ((Math.abs(srcarea.x - nearEdgePoint1.x) <= 1) && (keypoint != null) && (keypoint.x < srcarea.x)) {
  			nearEdge1 = 1;
  		} else if ((Math.abs(srcarea.x + srcarea.width - nearEdgePoint1.x) <= 1) && (keypoint != null)
  				&& ((srcarea.x + srcarea.width) < keypoint.x)) {
  			nearEdge1 = 2;
  		} else {
  			nearEdge1 = 0;
  		}
  	} else if (Math.abs(srcarea.x + srcarea.width - nearEdgePoint1.x) <= 1) {
  		if ((Math.abs(srcarea.y - nearEdgePoint1.y) <= 1) && (keypoint != null) && (keypoint.y < srcarea.y)) {
  			nearEdge1 = 0;
  		} else if ((Math.abs(srcarea.y + srcarea.height - nearEdgePoint1.y) <= 1) && (keypoint != null)
  				&& ((srcarea.y + srcarea.height) < keypoint.y)) {
  			nearEdge1 = 3;
  		} else {
  			nearEdge1 = 2;
  		}
  	} else if (Math.abs(srcarea.y + srcarea.height - nearEdgePoint1.y) <= 1) {
  		if ((Math.abs(srcarea.x - nearEdgePoint1.x) <= 1) && (keypoint != null) && (keypoint.x < srcarea.x)) {
  			nearEdge1 = 1;
  		} else if ((Math.abs(srcarea.x + srcarea.width - nearEdgePoint1.x) <= 1) && (keypoint != null)
  				&& ((srcarea.x + srcarea.width) < keypoint.x)) {
  			nearEdge1 = 2;
  		} else {
  			nearEdge1 = 3;
  		}
  	}
  	
  	// Same classification for the target end, against the target's bounds and edge point.
  	if (Math.abs(tgtarea.x - nearEdgePoint2.x) <= 1) {
  		if ((Math.abs(tgtarea.y - nearEdgePoint2.y) <= 1) && (keypoint != null) && (keypoint.y < tgtarea.y)) {
  			nearEdge2 = 0;
  		} else if ((Math.abs(tgtarea.y + tgtarea.height - nearEdgePoint2.y) <= 1) && (keypoint != null)
  				&& ((tgtarea.y + tgtarea.height) < keypoint.y)) {
  			nearEdge2 = 3;
  		} else {
  			nearEdge2 = 1;
  		}
  	} else if (Math.abs(tgtarea.y - nearEdgePoint2.y) <= 1) {
  		if ((Math.abs(tgtarea.x - nearEdgePoint2.x) <= 1) && (keypoint != null) && (keypoint.x < tgtarea.x)) {
  			nearEdge2 = 1;
  		} else if ((Math.abs(tgtarea.x + tgtarea.width - nearEdgePoint2.x) <= 1) && (keypoint != null)
  				&& ((tgtarea.x + tgtarea.width) < keypoint.x)) {
  			nearEdge2 = 2;
  		} else {
  			nearEdge2 = 0;
  		}
  	} else if (Math.abs(tgtarea.x + tgtarea.width - nearEdgePoint2.x) <= 1) {
  		if ((Math.abs(tgtarea.y - nearEdgePoint2.y) <= 1) && (keypoint != null) && (keypoint.y < tgtarea.y)) {
  			nearEdge2 = 0;
  		} else if ((Math.abs(tgtarea.y + tgtarea.height - nearEdgePoint2.y) <= 1) && (keypoint != null)
  				&& ((tgtarea.y + tgtarea.height) < keypoint.y)) {
  			nearEdge2 = 3;
  		} else {
  			nearEdge2 = 2;
  		}
  	} else if (Math.abs(tgtarea.y + tgtarea.height - nearEdgePoint2.y) <= 1) {
  		if ((Math.abs(tgtarea.x - nearEdgePoint2.x) <= 1) && (keypoint != null) && (keypoint.x < tgtarea.x)) {
  			nearEdge2 = 1;
  		} else if ((Math.abs(tgtarea.x + tgtarea.width - nearEdgePoint2.x) <= 1) && (keypoint != null)
  				&& ((tgtarea.x + tgtarea.width) < keypoint.x)) {
  			nearEdge2 = 2;
  		} else {
  			nearEdge2 = 3;
  		}
  	}
  	
  	// One end leaving vertically and the other horizontally needs one corner. If the start leaves
  	// vertically the corner is (start.x, end.y), otherwise (end.x, start.y).
  	if ((((nearEdge1 == 0) || (nearEdge1 == 3)) && ((nearEdge2 == 1) || (nearEdge2 == 2)))
  			|| (((nearEdge1 == 1) || (nearEdge1 == 2)) && ((nearEdge2 == 0) || (nearEdge2 == 3)))) {
  		if ((nearEdge1 == 0) || (nearEdge1 == 3)) {
  			points.insertElementAt(new Point(stpnt.x, endpnt.y), 1);
  		}
  		if ((nearEdge1 == 1) || (nearEdge1 == 2)) {
  			points.insertElementAt(new Point(endpnt.x, stpnt.y), 1);
  		}
  	} else if ((nearEdge1 == 0) || (nearEdge1 == 3)) {
  		int centery = (stpnt.y + endpnt.y)/2;
  		points.insertElementAt(new Point(stpnt.x, centery), 1);
  		points.insertElementAt(new Point(endpnt.x, centery), 2);
  	} else {
  		int centerx = (stpnt.x + endpnt.x)/2;
  		points.insertElementAt(new Point(centerx, stpnt.y), 1);
  		points.insertElementAt(new Point(centerx, endpnt.y), 2);
  	}
  }

  /**
   * 更新すべき範囲を取得する
   */
  public synchronized Rectangle getValidateArea() {
  	// Copies the current bounds into a new Rectangle.
  	Rectangle result = new Rectangle();
  	result.setBounds(getBounds());
  	return result;
  }
  
  /**
   * super.clone() copies fields shallowly, so the owner reference is shared. The point list is
   * rebuilt from copies and the terminators are cloned. The path ends are cloned only when
   * clonePathEnd is set; otherwise the copy has none. A CloneNotSupportedException is rethrown
   * unchecked.
   */
  public BinaryPath clone(boolean clonePathEnd) {
  	BinaryPath newPath = null;
  	try {
  		newPath = (BinaryPath)super.clone();
  	} catch (CloneNotSupportedException e) {
  		throw new RuntimeException(e.toString());
  	}
  	newPath.points = new Vector<Point>();
  	Enumeration e = points.elements();
  	while (e.hasMoreElements()) {
  		Point p = (Point)e.nextElement();
    	newPath.points.addElement(new Point(p));
    }
    if (this.terminator1 != null) {
     	newPath.terminator1 = (TerminatorSymbol)this.terminator1.clone();
    }
   	if (terminator2 != null) {
      newPath.terminator2 = (TerminatorSymbol)this.terminator2.clone();
    }
   	if (clonePathEnd) {
   		if (end1 != null) {
        newPath.end1 = (PathEnd)this.end1.clone();
   		} else {
   			newPath.end1 = null;
   		}
   		if (end2 != null) {
        newPath.end2 = (PathEnd)this.end2.clone();
   		} else {
   			newPath.end2 = null;
   		}
    } else {
      newPath.end1 = null;
      newPath.end2 = null;
    }
  	return newPath;
  }
  
  /**
   * Moves the stored Point objects in place along with both terminators. The path ends are not
   * touched and no validation runs.
   */
  public void translate(int x, int y) {
  	Enumeration e = points.elements();
  	while (e.hasMoreElements()) {
  		Point p = (Point)e.nextElement();
  		p.translate(x, y);
  	}
  	if (terminator1 != null) {
  		terminator1.translate(x, y);
  	}
  	if (terminator2 != null) {
  		terminator2.translate(x, y);
  	}
  }
  
  /**
   * 指定した点が線上にあるか判定する
   */
  public boolean onLine(Point location, int eps) {
  	// A point on an arrowhead is reported as not on the line.
  	if ((terminator1 != null) && terminator1.contains(location)) {
  		return false;
  	}
  	if ((terminator2 != null) && terminator2.contains(location)) {
  		return false;
  	}
  	return this.onLineImpl(location, eps);
  }
  
  /**
   * Assigning a terminator re-runs start validation when points exist, which also re-seats the new
   * symbol. setEndTerminator does the same for the end.
   */
  public synchronized void setStartTerminator(TerminatorSymbol s) {
  	terminator1 = s;
  	if (points.size() > 0) {
  		this.validateStartPoint();
  	}
  }
  public synchronized TerminatorSymbol getStartTerminator() {
  	return terminator1;
  }
  
  public synchronized void setEndTerminator(TerminatorSymbol s) {
  	terminator2 = s;
  	if (points.size() > 0) {
  		this.validateEndPoint();
  	}
  }
  public synchronized TerminatorSymbol getEndTerminator() {
  	return terminator2;
  }
  
  /**
   * Aborts when either target is null. For an empty path, firstElement throws and the handler
   * seeds two points at the targets' centres: SymbolElement centre or middle of the relationship's
   * bounds. Otherwise the existing first and last Point objects are used.
   */
  protected synchronized void setTargets(ViewElement t1, ViewElement t2) {
  	if ((t1 == null) || (t2 == null)) {
  		return;
  	}
  	Point t1Pos = null;
  	Point t2Pos = null;
  	try {
	  	t1Pos = points.firstElement();
	  	t2Pos = points.lastElement();
  	} catch (NoSuchElementException e) {
  		if (t1 instanceof SymbolElement) {
	  		t1Pos = ((SymbolElement)t1).getCenter();
	  	} else {
	  		Rectangle bounds = ((RelationshipElement)t1).getBounds();
	  		t1Pos = new Point(bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));
	  	}
  		if (t2 instanceof SymbolElement) {
	  		t2Pos = ((SymbolElement)t2).getCenter();
	  	} else {
	  		Rectangle bounds = ((RelationshipElement)t2).getBounds();
	  		t2Pos = new Point(bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));
	  	}
  		points.addElement(t1Pos);
  		points.addElement(t2Pos);
  	}
  	
  	// Shape同士が水平・垂直の直線を１セグメントで結ぶことができる場合は、そのようにする
  	if (points.size() == 2) {
  		int dx = Math.abs(t1Pos.x - t2Pos.x);
  		int dy = Math.abs(t1Pos.y - t2Pos.y);
  		if (dx <= 4) {
  			// 垂直
  			Point movepnt = new Point(t1Pos.x, t2Pos.y);
  			if (t2.contains(movepnt)) {
  				points.setElementAt(movepnt, 1);
  				t2Pos = movepnt;
  			} else {
  				movepnt = new Point(t2Pos.x, t1Pos.y);
  	  		if (t1.contains(movepnt)) {
  	  			points.setElementAt(movepnt, 0);
  	  			t1Pos = movepnt;
  	  		}
  			}
  		}
  		if (dy <= 4) {
  			// 水平
  			Point movepnt = new Point(t2Pos.x, t1Pos.y);
  			if (t2.contains(movepnt)) {
  				points.setElementAt(movepnt, 1);
  				t2Pos = movepnt;
  			} else {
  				movepnt = new Point(t1Pos.x, t2Pos.y);
  	  		if (t1.contains(movepnt)) {
  	  			points.setElementAt(movepnt, 0);
  	  			t1Pos = movepnt;
  	  		}
  			}
  		}
  	}
  
  	// Path ends are created from the possibly snapped positions before the full validate() runs.
  	end1 = t1.createPathEnd(t1Pos);
  	end2 = t2.createPathEnd(t2Pos);
  	this.validate();
  }
  
  public synchronized void setTargetsPublic(ViewElement t1, ViewElement t2) {
  	setTargets(t1, t2);
  }
  
  // 関連先の要素が形状変更された
  protected synchronized void connectedElementReshaped(ViewElement target) {
  	// The reshaped end is recomputed by its PathEnd, aimed at its neighbour. For a two-point path
  	// the other end is then recomputed from the new position. Longer paths instead shift the
  	// adjacent control point by the same offset. Both blocks run when both ends share the target.
  	if (target == end1.getTarget()) {
  		Point p1 = end1.updateLocation(points.elementAt(1));
    	Point oldpnt = points.elementAt(0);
    	int dx = p1.x - oldpnt.x;
    	int dy = p1.y - oldpnt.y;
  		this.movePoint(0, p1);
  		if (points.size() == 2) {
  			this.movePoint(1, end2.updateLocation(p1));
  		} else {
  			this.moveControlPoint(1, dx, dy);
  		}
  	}
  	if (target == end2.getTarget()) {
  		Point p2 = end2.updateLocation(points.elementAt(points.size() - 2));
    	Point oldpnt = points.elementAt(points.size() - 1);
    	int dx = p2.x - oldpnt.x;
    	int dy = p2.y - oldpnt.y;
  		this.movePoint(points.size() - 1, p2);
  		if (points.size() == 2) {
  			this.movePoint(0, end1.updateLocation(p2));
  		} else {
  			this.moveControlPoint(points.size() - 2, dx, dy);
  		}
  	}
  }
  
  /**
   * Reads the style from the owner's diagram, not from the owner. Styles other than spline and
   * crank leave the point unchanged.
   */
  private void moveControlPoint(int index, int dx, int dy) {
  	if ((owner_ != null) &&
  			(owner_.getVersionedDiagram() != null)) {
  		// The spline style shifts the control point by the end's offset. The stored Point is changed in
  		// place before being replaced by a copy.
  		if (owner_.getVersionedDiagram().getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE) {
    		Point targetpos = points.elementAt(index);
    		targetpos.x += dx;
    		targetpos.y += dy;
    		points.setElementAt(new Point(targetpos), index);
    	} else if (owner_.getVersionedDiagram().getRelationStyle() == VersionedDiagram.RELATION_STYLE_CRANK) {
    		// The crank style keeps segments at right angles and needs a point on each side of index. Only
    		// index 1 and the second-to-last point are adjusted; others are rewritten unchanged.
    		Point prevpos = points.get(index - 1);
    		Point targetpos = points.get(index);
    		Point nextpos = points.get(index + 1);
    		// Example: the start moved to prev (10,0), target (0,50), next (80,50). target.y
    		// equals next.y, so target.x becomes 10 and (10,50) keeps a vertical first leg.
    		if (index == 1) {
	    		if (targetpos.x == nextpos.x) {
	    			// 上下だけ見て変更
	    			targetpos.y = prevpos.y;
	    		} else if (targetpos.y == nextpos.y) {
	    			// 左右だけ見て変更
	    			targetpos.x = prevpos.x;
	    		} else if (targetpos.x == prevpos.x) {
	    			targetpos.y = nextpos.y;
	    		} else {
	    			targetpos.x = nextpos.x;
	    		}
	    	} else if (index == points.size() - 2) {
	    		if (targetpos.x == prevpos.x) {
	    			// 上下だけ見て変更
	    			targetpos.y = nextpos.y;
	    		} else if (targetpos.y == prevpos.y) {
	    			// 左右だけ見て変更
	    			targetpos.x = nextpos.x;
	    		} else if (targetpos.x == nextpos.x) {
	    			targetpos.y = prevpos.y;
	    		} else {
	    			targetpos.x = prevpos.x;
	    		}
	    	}
	    	points.setElementAt(new Point(targetpos), index);
    	}
  	}
  }
  
  protected Stroke getStroke() {
  	return null;
  }
  
  /**
   * The first and last entries of the caller's array are overwritten with the end positions from
   * the path ends, so the array needs at least two entries when an end is set. The stored points
   * are copies.
   */
  public synchronized void replaceSegments(Point[] newPoints) {
    if (end1 != null) {
      newPoints[0] = end1.changeLocation(newPoints[0], newPoints[1]);
    }
  	int length = newPoints.length;
  	if (end2 != null) {
      newPoints[length - 1] = end2.changeLocation(newPoints[length - 1], newPoints[length - 2]);
    }
    points.removeAllElements();
		for (int i = 0; i < length; i++) {
			points.addElement(new Point(newPoints[i]));
		}
    this.validate();
  }
  
  /**
   * パスの属性文字列付ける位置を返す
   */
  protected Point getAttachPoint(Point from) {
  	// Returns the midpoint of the segment whose midpoint is nearest `from` by squared distance;
  	// ties keep the earlier segment. Example: midpoints (5,0) and (10,10) from (9,12) give 160 and
  	// 5, so the result is (10,10). A single point yields (0,0). An empty path throws from
  	// nextElement.
  	Point result = new Point();
  	int minDist = Integer.MAX_VALUE;
  	Enumeration e = points.elements();
  	Point p0 = (Point)e.nextElement();
  	while (e.hasMoreElements()) {
  		Point p1 = (Point)e.nextElement();
  		int midx = (p1.x + p0.x)/2;
  		int midy = (p1.y + p0.y)/2;
  		int dist = ((midx - from.x) * (midx - from.x)) + ((midy - from.y) * (midy - from.y));
  		if (dist < minDist) {
  			minDist = dist;
  			result.x = midx;
  			result.y = midy;
  		}
  		p0 = p1;
  	}
  	return result;
  }
  
  /**
   * Runs only when the start has a path end and the path has more than two points. If the start's
   * target is a container that holds the end's target, trimming tests against the end's target
   * instead. The start position is still recomputed through end1.
   */
  protected void validateStartPoint() {
  	PathEnd containCheckEnd = end1;
    int count = points.size();
    if ((containCheckEnd != null) && (count > 2)) {
    	if ((end2 != null) && (end1.getTarget() instanceof ElementContainer)) {
    		ElementContainer container = (ElementContainer)end1.getTarget();
    		if (end2.getTarget().isDescendantOf(container)) {
    			containCheckEnd = end2;
    		}
    	}
    	ViewElement target = containCheckEnd.getTarget();
    
    	Point p0 = points.elementAt(0);
    	Point p1 = points.elementAt(1);
    	
      	// Leading points inside the element's main part are removed, never leaving fewer than two
      	// points. With three points the middle one goes; otherwise the start is dropped and its
      	// neighbour becomes the start. The spline relation style skips this and only recomputes the end.
      	if (target.isMainpartContains(p1) &&
      			((owner_ == null) ||
      					(owner_.getRelationStyle() != VersionedDiagram.RELATION_STYLE_SPLINE))
      			) {
	    	// Example: with five points and p1 inside, index 0 is removed, p1 becomes the new
	    	// start candidate, and the check repeats on the next point. Once three points remain,
	    	// the middle one is removed instead. Either way the loop stops at two points.
	    	do {
	    		if (count == 3) {
	    			points.removeElementAt(1);
	    		} else {
	    			points.removeElementAt(0);
	    			p0 = p1;
	    		}
	    		--count;
	    		p1 = points.elementAt(1);
	    	} while (target.isMainpartContains(p1) && (count > 2));
	    p0 = end1.changeLocation(p0, p1);
      	} else if ((owner_ != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
	    p0 = end1.updateLocation(p1);
	}
	
	points.setElementAt(p0, 0);
    }
    
    // The terminator is placed on the first segment of the drawn polygon, skipping zero-length
    // steps. In spline style that polygon starts at the original start point followed by the
    // sampled curve.
    if (terminator1 != null) {
      Polygon spolygon = makePolygon();
      Point p1 = new Point(spolygon.xpoints[0], spolygon.ypoints[0]);
      Point p2 = new Point(spolygon.xpoints[1], spolygon.ypoints[1]);
      int nowidx = 2;
      while (p1.equals(p2) && (nowidx < spolygon.npoints)) {
      	p2 = new Point(spolygon.xpoints[nowidx], spolygon.ypoints[nowidx]);
      	nowidx++;
      }
      terminator1.setLocation(p2, p1);
    }
  }
  
  /**
   * Mirror of validateStartPoint for the last point, with the roles of end1 and end2 swapped.
   */
  protected void validateEndPoint() {
  	PathEnd containCheckEnd = end2;
    int count = points.size();
    if ((containCheckEnd != null) && (count > 2)) {
    	if ((end1 != null) && (end2.getTarget() instanceof ElementContainer)) {
    		ElementContainer container = (ElementContainer)end2.getTarget();
    		if (end1.getTarget().isDescendantOf(container)) {
    			containCheckEnd = end1;
    		}
    	}
    	ViewElement target = containCheckEnd.getTarget();
    	Point p0 = points.elementAt(count - 1);
    	Point p1 = points.elementAt(count - 2);
    	
      	if (target.isMainpartContains(p1) &&
      			((owner_ == null) ||
      					(owner_.getRelationStyle() != VersionedDiagram.RELATION_STYLE_SPLINE))
      			) {
	    	do {
	    		if (count == 3) {
	    			points.removeElementAt(count - 2);
	    		} else {
	    			points.removeElementAt(count - 1);
	    			p0 = p1;
	    		}
	    		--count;
	    		p1 = points.elementAt(count - 2);
	    	} while (target.isMainpartContains(p1) && (count > 2));
	    p0 = end2.changeLocation(p0, p1);
      	} else if ((owner_ != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
	    p0 = end2.updateLocation(p1);
	}
	
	points.setElementAt(p0, count - 1);
	
    }
    
    // Uses the last two distinct polygon points, walking backwards past duplicates, and requires
    // at least two stored points.
    if ((terminator2 != null) && (count >= 2)) {
      Polygon spolygon = makePolygon();
      Point p1 = new Point(spolygon.xpoints[spolygon.npoints - 1], spolygon.ypoints[spolygon.npoints - 1]);
      Point p2 = new Point(spolygon.xpoints[spolygon.npoints - 2], spolygon.ypoints[spolygon.npoints - 2]);
      int nowidx = spolygon.npoints - 3;
      while (p1.equals(p2) && (nowidx >= 0)) {
      	p2 = new Point(spolygon.xpoints[nowidx], spolygon.ypoints[nowidx]);
      	nowidx--;
      }
      terminator2.setLocation(p2, p1);
    }
  }
  
  /**
   * 直線或いは曲線の線上データ群を生成する
   */
  private Polygon makePolygon() {
  	
  		// A spline polygon is built only for more than two points under the diagram's spline relation style.
  		// Otherwise the stored points are used in order.
  		if ((points.size() > 2) && (owner_ != null) && (owner_.getVersionedDiagram() != null)) {
  			switch (owner_.getVersionedDiagram().getRelationStyle()) {
  			case VersionedDiagram.RELATION_STYLE_SPLINE:
  				return makeSpline();
  			default:
  				break;
  			}
  		}
  		
  		// Used when there are at most two points or the diagram style is not spline.
  		Polygon result = new Polygon();
  		// もし上のチェックがすべてfalseの場合のみ直線が返る
  		Iterator<Point> piter = points.iterator();
  		while (piter.hasNext()) {
  			Point nowpnt = piter.next();
  			result.addPoint(nowpnt.x, nowpnt.y);
  		}
  		return result;
  	
  }
  
  /**
   * Samples the spline between the shifted draw ends and frames it with the original start and
   * end, so the result begins and ends on the stored points.
   */
  private Polygon makeSpline() {
  	Point sp = makeDrawStartPoint();
  	Point ep = makeDrawEndPoint();
  	Point origsp = points.get(0);
		Point origep = points.get(points.size() - 1);
		Polygon spolygon = null;
		// With three points a Bezier is fitted through the shifted start, the middle point, an
		// extra point past the shifted end, and the shifted end. The extra point lies a quarter of
		// the end shift beyond it: ep (110,50) and original (100,50) give (112,50).
		if (points.size() == 3) {
			Vector<Point> mkbase = new Vector<Point>();
			mkbase.add(sp);
			mkbase.add(points.get(1));
			int dx = (ep.x - origep.x) / 4;
			int dy = (ep.y - origep.y) / 4;
			mkbase.add(new Point(ep.x + dx, ep.y + dy));
			mkbase.add(ep);
  		Polygon tmppolygon = null;
  		if (mkbase.size() <= 4) {
	  		tmppolygon = GraphicsSupport.makeBezier(mkbase);
	  	} else {
	  		tmppolygon = GraphicsSupport.makeSpline(mkbase);
	  	}
			spolygon = new Polygon();
			spolygon.addPoint(origsp.x, origsp.y);
  		for (int i = 0; i < tmppolygon.npoints; i++) {
  			spolygon.addPoint(tmppolygon.xpoints[i], tmppolygon.ypoints[i]);
  		}
			spolygon.addPoint(origep.x, origep.y);
		} else if (points.size() == 4) {
			// With four points the two middle points act as the Bezier controls between the
			// shifted ends.
			Vector<Point> mkbase = new Vector<Point>();
			mkbase.add(sp);
			mkbase.add(points.get(1));
			mkbase.add(points.get(2));
			mkbase.add(ep);
  		Polygon tmppolygon = null;
  		tmppolygon = GraphicsSupport.makeBezier(mkbase);
  		spolygon = new Polygon();
			spolygon.addPoint(origsp.x, origsp.y);
  		for (int i = 0; i < tmppolygon.npoints; i++) {
  			spolygon.addPoint(tmppolygon.xpoints[i], tmppolygon.ypoints[i]);
  		}
			spolygon.addPoint(origep.x, origep.y);
		} else if (points.size() == 5 && addMode_) {
			// In add mode with five or six points, the Bezier uses only the interior points and is
			// returned without the framing. The polygon therefore starts and ends at the second
			// and second-to-last stored points.
			Vector<Point> subpoints = new Vector<Point>(points);
			subpoints.removeElementAt(0);
			subpoints.removeElementAt(subpoints.size() - 1);
  		spolygon = GraphicsSupport.makeBezier(subpoints);
  	} else if (points.size() == 6 && addMode_) {
			Vector<Point> subpoints = new Vector<Point>(points);
			subpoints.removeElementAt(0);
			subpoints.removeElementAt(subpoints.size() - 1);
			spolygon = GraphicsSupport.makeBezier(subpoints);
  	} else {
  		// In all other cases a spline goes through the interior points. Outside add mode the
  		// shifted ends are added as the first and last spline points.
  		Polygon tmppolygon = null;
  		if (addMode_) {
  			Vector<Point> subpoints = new Vector<Point>(points);
  			subpoints.removeElementAt(0);
  			subpoints.removeElementAt(subpoints.size() - 1);
  			tmppolygon = GraphicsSupport.makeSpline(subpoints);
  		} else {
  			Vector<Point> subpoints = new Vector<Point>(points);
				subpoints.removeElementAt(0);
				subpoints.removeElementAt(subpoints.size() - 1);
				subpoints.add(0, sp);
				subpoints.add(ep);
				tmppolygon = GraphicsSupport.makeSpline(subpoints);
	  	}
  		spolygon = new Polygon();
			spolygon.addPoint(origsp.x, origsp.y);
  		for (int i = 0; i < tmppolygon.npoints; i++) {
  			spolygon.addPoint(tmppolygon.xpoints[i], tmppolygon.ypoints[i]);
  		}
  		spolygon.addPoint(origep.x, origep.y);
		}
		
		return spolygon;
  }
  
  /**
   * メンバ関数の中で指定した点が線上にあるか判定する
   */
  private boolean onLineImpl(Point location, int eps) {
  	if (owner_ != null) {
      // The spline relation style tests against the sampled spline. Other styles test each straight segment
      // with tolerance eps.
      switch (owner_.getVersionedDiagram().getRelationStyle()) {
  	  case VersionedDiagram.RELATION_STYLE_SPLINE:
  	  	return onSpline(location, eps);
  	  default:
  	  	break;
      }
  	}
  	
  	// Each consecutive pair is tested with tolerance eps. A single point has no segment and yields
  	// false.
  	if (points.size() > 0) {
  		Enumeration e = points.elements();
  		Point p0 = (Point)e.nextElement();
  		while (e.hasMoreElements()) {
	  		Point p1 = (Point)e.nextElement();
	  		if (GraphicsSupport.onLine(p0, p1, location, eps)) {
	  			return true;
	  		}
	  		p0 = p1;
	 		}
  	}
  	
  	return false;
  }
  
  /**
   * スプライン曲線上にあるか判定する
   */
  private boolean onSpline(Point location, int eps) {
  	// Tests every segment of the sampled polygon, including the straight pieces to the original
  	// endpoints.
  	Polygon spolygon = makeSpline();
  	if (spolygon != null) {
	    Point p0 = new Point(spolygon.xpoints[0], spolygon.ypoints[0]);
	    for (int i = 1; i < spolygon.npoints; i++) {
	  		Point p1 = new Point(spolygon.xpoints[i], spolygon.ypoints[i]);
	  		if (GraphicsSupport.onLine(p0, p1, location, eps)) {
	  			return true;
	  		}
	  		p0 = p1;
	    }
  	}
  	
  	return false;
  }
  
  /**
   * Class name followed by the Vector's list form of the points.
   */
  public String toString() {
    return getClass().getName() + points.toString();
  }
  
  /**
   * points、それと始点、終点の状況が同じかチェックする
   */
  public synchronized boolean pointsEquals(BinaryPath other) {
  	// Compares the point count, each point by equals(), then terminator presence and each
  	// terminator's line-end location. Path ends and other terminator attributes are not compared.
  	if (this.getPointCount() != other.getPointCount()) {
  		return false;
  	}
  	Enumeration e1 = this.getPoints();
  	Enumeration e2 = other.getPoints();
  	while (e1.hasMoreElements()) {
  		Point p1 = (Point)e1.nextElement();
  		Point p2 = (Point)e2.nextElement();
  		if (!p1.equals(p2)) {
  			return false;
  		}
  	}
  	if (this.getStartTerminator() == null) {
  	  if (other.getStartTerminator() != null) {
  		  return false;
  	  }
  	} else if (other.getStartTerminator() == null) {
  		return false;
  	} else {
  	  Point p1 = this.getStartTerminator().getLineTermLocation();
  	  Point p2 = other.getStartTerminator().getLineTermLocation();
      if (p1 == null) {
        if (p2 != null) {
  		    return false;
        }
      } else if (!p1.equals(p2)) {
          return false;
  		}
  	}
  	if (this.getEndTerminator() == null) {
  	  if (other.getEndTerminator() != null) {
  		  return false;
  	  }
  	} else if (other.getEndTerminator() == null) {
  		return false;
  	} else {
  	  Point p1 = this.getEndTerminator().getLineTermLocation();
  	  Point p2 = other.getEndTerminator().getLineTermLocation();
      if (p1 == null) {
        if (p2 != null) {
  		    return false;
        }
      } else if (!p1.equals(p2)) {
          return false;
  		}
  	}
  	return true;
  }
  
  /**
   * Starts from the given box and cuts away symbols overlapping each connected element, then
   * returns the result.
   */
  public Area calcClipArea(Rectangle bounds) {
  	Area drawarea = new Area(bounds);
    if (end1 != null) {
     	calcClipArea(drawarea, end1.getTarget());
    }
    if (end2 != null) {
     	calcClipArea(drawarea, end2.getTarget());
    }
    return drawarea; 
  }
  
  /**
   * Scans the target's container in iteration order. Only SymbolElements listed after the target,
   * whose bounds overlap the target's bounds, are cut away, using their whole fill shape.
   */
  protected void calcClipArea(Area drawarea, ViewElement target) {
  	if ((target == null) ||
  			(target.getContainer() == null) ||
  			(target.getContainer().getContent() == null)) {
  		return;
  	}
  	Rectangle targetarea = target.getBounds();
   	boolean chkstart = false;
		Iterator<ViewElement> biter = target.getContainer().getContent().iterator();
		while (biter.hasNext()) {
			ViewElement nowbrotherelem = biter.next();
			if (!(nowbrotherelem instanceof SymbolElement)) {
				continue;
			}
			if (nowbrotherelem == target) {
				chkstart = true;
				continue;
			}
			if (chkstart) {
	  		Rectangle barea = nowbrotherelem.getBounds();
	  		Rectangle interarea = barea.intersection(targetarea);
	  		if ((interarea.width > 0) && (interarea.height > 0)) {
	  			drawarea.subtract(new Area(((SymbolElement)nowbrotherelem).getFillShape(0)));
	  		}
			}
    }
    // Recurses to the container when it is itself a ViewElement, so symbols after each ancestor
    // within its own parent are also cut away. It stops at a target without a container or
    // content.
    ElementContainer container = target.getContainer();
    if ((container != null) && (container instanceof ViewElement)) {
    	ViewElement myparent = (ViewElement)container;
    	calcClipArea(drawarea, myparent);
    }
  }
  
  public void drawFisheyePath(Graphics g, Point pnt1, Point pnt2) {
  }
  
  /**
   * Finds the first segment within 1 px of location. It returns a line from location whose other
   * end is offset by (p0.x-p1.x) in x and (p1.y-p0.y) in y. The result is null when no segment
   * matches.
   */
  public Line2D.Double getNormal(Point location) {
  	if (points.size() > 0) {
  		Enumeration e = points.elements();
  		Point p0 = (Point)e.nextElement();
  		while (e.hasMoreElements()) {
	  		Point p1 = (Point)e.nextElement();
	  		if (GraphicsSupport.onLine(p0, p1, location, 1)) {
	  			// ループのp0をn-1、p1をnとして計算する
	  			double dx = p0.x - p1.x;
	  			double dy = p0.y - p1.y;
	  			return new Line2D.Double(location.x, location.y, location.x + dx, location.y - dy);
	  		}
	  		p0 = p1;
	 		}
  	}
  	return null;
  }
  
  /**
   * Returns a copy of the start, pushed one step along the source symbol's normal. Without an
   * owner, or when the source is missing or a relationship, the start is returned unchanged.
   */
  private Point makeDrawStartPoint() {
  	Point stpnt = new Point(points.get(0));
  	if (this.owner_ == null) {
  		return stpnt;
  	}
  	ViewElement srcelem = owner_.getConnectedElement(true);
  	if ((srcelem == null) ||
  			(srcelem instanceof RelationshipElement)) {
  		return stpnt;
  	}
  	Line2D normal = ((SymbolElement)srcelem).getNormal(stpnt);
  	double dx = normal.getX2() - normal.getX1();
  	double dy = normal.getY2() - normal.getY1();
		Point nextpnt = points.get(1);
  	// When the next point lies inside the source element, the direction is reversed so the shift
  	// points back into the element.
  	if (owner_.getConnectedElement(true).contains(nextpnt)) {
  		dx = normal.getX1() - normal.getX2();
  		dy = normal.getY1() - normal.getY2();
  	}
  	// For the spline style with a terminator, the step is scaled by the terminator's size and truncated. A
  	// step of (1,0) with a 12x8 terminator moves the start 12 pixels in x. Otherwise the step is
  	// rounded and applied once.
  	if ((terminator1 != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
   		Rectangle termsize = terminator1.getBounds();
			stpnt.x += (int)(dx * termsize.width);
    	stpnt.y += (int)(dy * termsize.height);
   		return stpnt;
   	}
  	stpnt.x += (int)Math.round(dx);
  	stpnt.y += (int)Math.round(dy);
  	return stpnt;
  }
  
  /**
   * Mirror of makeDrawStartPoint, using the target element, the end point and its neighbour.
   */
  private Point makeDrawEndPoint() {
  	Point endpnt = new Point(points.get(points.size() - 1));
  	if (this.owner_ == null) {
  		return endpnt;
  	}
  	ViewElement srcelem = owner_.getConnectedElement(false);
  	if ((srcelem == null) ||
  			(srcelem instanceof RelationshipElement)) {
  		return endpnt;
  	}
  	Line2D normal = ((SymbolElement)srcelem).getNormal(endpnt);
  	double dx = normal.getX2() - normal.getX1();
  	double dy = normal.getY2() - normal.getY1();
		Point nextpnt = points.get(points.size() - 2);
  	if (owner_.getConnectedElement(false).contains(nextpnt)) {
  		dx = normal.getX1() - normal.getX2();
  		dy = normal.getY1() - normal.getY2();
  	}
  	if ((terminator2 != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
  		Rectangle termsize = terminator2.getBounds();
			endpnt.x += (int)(dx * termsize.width);
    	endpnt.y += (int)(dy * termsize.height);
   		return endpnt;
    }
  	endpnt.x += (int)Math.round(dx);
  	endpnt.y += (int)Math.round(dy);
  	return endpnt;
  }
  
  /**
   * With a start terminator in spline style, returns the terminator's line-end location; otherwise
   * returns a copy of the first point. getDrawEndPoint does the same for the end.
   */
  private Point getDrawStartPoint() {
  	Point stpnt = new Point(points.get(0));
  	if ((terminator1 != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
	  	return terminator1.getLineTermLocation();
		}
  	return stpnt;
  }
  
  private Point getDrawEndPoint() {
  	Point stpnt = new Point(points.get(points.size() - 1));
  	if ((terminator2 != null) && (owner_.getRelationStyle() == VersionedDiagram.RELATION_STYLE_SPLINE)) {
	  	return terminator2.getLineTermLocation();
		}
  	return stpnt;
  }
  
  /**
   * 直線或いは曲線からパスを生成する
   */
  private GeneralPath makeSplinePath(Graphics g) {
  	// Follows the same case split as makeSpline, as a GeneralPath. It starts at the original
  	// start, draws a straight lead-in to the shifted start, then the curve, then a straight
  	// lead-out to the original end. Three points use a quadratic with the middle point as control,
  	// with no extra point. Four points use a cubic with both middle points as controls.
  	GeneralPath resultpath = new GeneralPath();
  	
  	Point sp = makeDrawStartPoint();
  	Point ep = makeDrawEndPoint();
  	Point origsp = points.get(0);
		Point origep = points.get(points.size() - 1);
		if (points.size() == 3) {
			resultpath.moveTo(origsp.x, origsp.y);
			resultpath.lineTo(sp.x, sp.y);
			resultpath.quadTo(points.get(1).x, points.get(1).y, ep.x, ep.y);
			resultpath.lineTo(origep.x, origep.y);
		} else if (points.size() == 4) {
			resultpath.moveTo(origsp.x, origsp.y);
			resultpath.lineTo(sp.x, sp.y);
			resultpath.curveTo(
					points.get(1).x, points.get(1).y,
					points.get(2).x, points.get(2).y,
					ep.x, ep.y);
			resultpath.lineTo(origep.x, origep.y);
		} else if (points.size() == 5 && addMode_) {
			// In add mode with five or six points, GraphicsSupport appends the Bezier over the
			// interior points directly after the original start, with no lead-in to a shifted
			// start.
			resultpath.moveTo(origsp.x, origsp.y);
			Vector<Point> subpoints = new Vector<Point>(points);
			subpoints.removeElementAt(0);
			subpoints.removeElementAt(subpoints.size() - 1);
			GraphicsSupport.makeBezier(g, subpoints, resultpath);
			resultpath.lineTo(origep.x, origep.y);
  	} else if (points.size() == 6 && addMode_) {
			resultpath.moveTo(origsp.x, origsp.y);
			Vector<Point> subpoints = new Vector<Point>(points);
			subpoints.removeElementAt(0);
			subpoints.removeElementAt(subpoints.size() - 1);
			GraphicsSupport.makeBezier(g, subpoints, resultpath);
			resultpath.lineTo(origep.x, origep.y);
  	} else {
  		resultpath.moveTo(origsp.x, origsp.y);
  		if (addMode_) {
  			Vector<Point> subpoints = new Vector<Point>(points);
  			subpoints.removeElementAt(0);
  			subpoints.removeElementAt(subpoints.size() - 1);
  			GraphicsSupport.makeSpline(g, subpoints, resultpath);
  		} else {
  			Vector<Point> subpoints = new Vector<Point>(points);
				subpoints.removeElementAt(0);
				subpoints.removeElementAt(subpoints.size() - 1);
				subpoints.add(0, sp);
				subpoints.add(ep);
				GraphicsSupport.makeSpline3(g, subpoints, resultpath);
  		}
			resultpath.lineTo(origep.x, origep.y);
  	}
  	
		return resultpath;
  }
  
}
