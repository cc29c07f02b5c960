/*
 * Declares a cloneable shape drawn at the end of a line, with bounds, hit testing, placement,
 * drawing, highlighting and translation.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Terminator symbol interface.
 */
public interface TerminatorSymbol extends Cloneable {

    Rectangle getBounds();

    boolean contains(Point location);

    void setLocation(Point target, Point origin);

    /**
     * Location point that line connects.
     */
    Point getLineTermLocation();

    void draw(Graphics g);

    void draw(Graphics g, int thickness);

    void highlight(Graphics g, int thickness);

    void translate(int x, int y);

    /**
     * Redeclaring clone here makes it public for implementers, so callers can copy through the
     * interface.
     */
    Object clone();

}
