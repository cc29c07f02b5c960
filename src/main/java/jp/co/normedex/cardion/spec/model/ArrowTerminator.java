/*
 * Builds a triangular arrowhead for the end of a line. The constructor lays out a template with
 * its tip at the origin and its base at y = -height. setLocation rotates that template onto the
 * segment and puts the tip on the end point, producing the polygon that bounds, hit tests,
 * translate and clone work from. setLocation must run before contains, translate,
 * getLineTermLocation or clone, since only it fills the polygon and the end point.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class ArrowTerminator implements TerminatorSymbol {

  private Point lineEnd;
 
  private Polygon triangle;
  private int[] triangleX = new int[3], triangleY = new int[3];
  /**
   * The constructor always overwrites this; the two-argument form passes false, giving a full
   * head.
   */
  private boolean half = true;

  public ArrowTerminator(int height, int halfWidth) {
    this(height, halfWidth, false);
  }
  
  public ArrowTerminator(int height, int halfWidth, boolean half) {
    triangleX[1] = -halfWidth;
    triangleY[1] = -height;
    triangleX[2] = half ? 0 : halfWidth;
    triangleY[2] = -height;

    this.half = half;
  }
  
  public Rectangle getBounds() {
    // Before setLocation the result is (0,0,3,3); afterwards it is the triangle's box grown by one
    // pixel on each side.
    Rectangle bounds = new Rectangle(1, 1, 1, 1);
    if (triangle != null) {
      bounds = new Rectangle(triangle.getBounds());
    }
    bounds.grow(1, 1);
    return bounds;
  }

  public boolean contains(Point location) {
    return triangle.contains(location);
  }
  
  public void setLocation(Point start, Point end) {
    double l = Math.sqrt(
      (start.x - end.x) * (start.x - end.x) +
      (start.y - end.y) * (start.y - end.y)); 
    // (s, c) is the unit vector from start to end; a zero-length segment falls back to (0, -1),
    // which points the head up with its base below the end point.
    double c = (l == 0.0) ? -1.0 : (end.y - start.y) / l;
    double s = (l == 0.0) ?  0.0 : (end.x - start.x) / l;

    int[] x = new int[3], y = new int[3];
    // Each template corner is turned so that the template's +y axis runs along the line, then
    // moved to the end point.
    for (int i = 0; i < 3; i++) {
      // Example: start (0,0), end (0,10), height 8, halfWidth 4 gives c 1 and s 0, so the corners
      // are (0,10), (-4,2) and (4,2).
      x[i] = end.x + (int) Math.round(c * triangleX[i] + s * triangleY[i]);
      y[i] = end.y + (int) Math.round(-s * triangleX[i] + c * triangleY[i]);
    }

    triangle = new Polygon(x, y, 3);
    if (half) {
      // The mirrored corner is used when it lies lower; the template itself is left as it is.
      x[1] = end.x + (int) Math.round(-c * triangleX[1] + s * triangleY[1]);
      y[1] = end.y + (int) Math.round(s * triangleX[1] + c * triangleY[1]);
      if (y[1] > triangle.ypoints[1]) {
        triangle = new Polygon(x, y, 3);
      }
    }
    
    lineEnd = new Point(end);
  }
  
  
  public Point getLineTermLocation() {
    return new Point(lineEnd);
  }
  
  public void draw(Graphics g) {
    draw(g, 1);
  }
  
  public void draw(Graphics g, int width) {
  }

  public void translate(int x, int y) {
    triangle.translate(x, y);
    lineEnd.translate(x, y);
  }
  
  public void highlight(Graphics g, int width) {
  }

  public Object clone() {
    ArrowTerminator terminator;
    try {
      terminator = (ArrowTerminator) super.clone();
    } catch(CloneNotSupportedException e) { 
      throw new RuntimeException(e.toString());
    }

    // The end point and polygon are copied so each copy moves on its own; the template arrays stay
    // shared, and only the constructor writes them.
    terminator.lineEnd = new Point(lineEnd);

    terminator.triangle = new Polygon(
        triangle.xpoints, triangle.ypoints, triangle.npoints);

    terminator.half = half;
    
    return terminator;
  }
}
