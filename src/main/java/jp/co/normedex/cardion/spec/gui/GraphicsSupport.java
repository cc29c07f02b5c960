/*
 * Static drawing and geometry helpers for the Swing GUI: thick and highlighted lines, frames and
 * ovals painted with fills on an AWT Graphics; multi-line and wrapped text; intersection and hit
 * tests between points, segments, rectangles, polygons and ellipses; cursor lookup; and spline and
 * Bezier curves sampled into Polygons. Most methods are independent functions of their arguments,
 * and the composite ones build on simpler ones. For example, drawPolygon and highlightRectangle
 * call drawLine and drawRectangle, getPolygonInterSection uses isIntersect and then getIntersect,
 * onRectangle and onPolygon call onLine, and divideWrappedString passes each line to
 * divideSingleLineString. The only mutable shared state is the static cursor cache, which
 * getCursor(String) fills lazily and which getCursor(int) reaches for the eight resize types. The
 * curve builders return a Polygon of integer vertices and, when given a GeneralPath, also append
 * each sample to it with lineTo.
 */
package jp.co.normedex.cardion.spec.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import jp.co.normedex.cardion.spec.Global;
import jp.co.normedex.cardion.spec.Resource;

// アプリケーションで利用する独自の描画機能
public class GraphicsSupport {
	// 補間を行う際の刻み幅
	public static final double INTERPOLATE_RATIO = 0.01;


	/** custom cursor name:eResizeCursor */
	// 東カーソルを表す
	public static final String E_RESIZE_CURSOR = "eResizeCursor";
	/** custom cursor name:nResizeCursor */
	// 北カーソルを表す
	public static final String N_RESIZE_CURSOR = "nResizeCursor";
	/** custom cursor name:neResizeCursor */
	//北東カーソルを表す
	public static final String NE_RESIZE_CURSOR = "neResizeCursor";
	//北西カーソルを表す
	/** custom cursor name:nwResizeCursor */
	public static final String NW_RESIZE_CURSOR = "nwResizeCursor";
	/** custom cursor name:sResizeCursor*/
	//南カーソルを表す
	public static final String S_RESIZE_CURSOR = "sResizeCursor";
	/** custom cursor name:seResizeCursor */
	//南東カーソルを表す
	public static final String SE_RESIZE_CURSOR = "seResizeCursor";
	/** custom cursor name:swResizeCursor */
	//南西カーソルを表す
	public static final String SW_RESIZE_CURSOR = "swResizeCursor";
	/** custom cursor name:wResizeCursor */
	//西カーソルを表す
	public static final String W_RESIZE_CURSOR = "wResizeCursor";


	/** サポートするカーソル種類。 */
	// カーソル名を配列で表す
	private static final String[] supportCursorNames_ = {E_RESIZE_CURSOR, N_RESIZE_CURSOR, 
		NE_RESIZE_CURSOR,
		NW_RESIZE_CURSOR, S_RESIZE_CURSOR, SE_RESIZE_CURSOR, SW_RESIZE_CURSOR, W_RESIZE_CURSOR};
	/**カスタムカーソルのリスト。
	 * 一度作成したカーソルはキャッシュする。*/
	private static HashMap<String, Cursor> customCursorList_ = new HashMap<String, Cursor>();

	/** 座標計算の許容誤差 */
	public static final double TOLERANCE = 0.01;
	/**下線部を描画する場合のマージン値*/
	public static final int UNDERLINE_MARGIN = 2;

	/**
	 * 指定された中心を持つ正方形を描く処理。
	 * @param g 画面
	 * @param center 中心点
	 * @param length 半分の幅
	 **/
	// 四角を作る
	public static void fillSquare(Graphics g, Point center, int length) {
		fillSquare(g, center.x, center.y, length);
	}

	/**
	 * 指定された中心を持つ正方形を描く処理。
	 * @param g 画面
	 * @param xPos 中心点X
	 * @param yPos 中心点Y
	 * @param length 半分の幅
	 **/
	public static void fillSquare(Graphics g, int xPos, int yPos, int length) {
		// Covers length pixels on each side of the center plus the center itself, so each side is
		// 2*length+1 long. For center (10,10) and length 2 it fills x and y from 8 through 12.
		// isInSquare uses the same inclusive bounds, so a point counts as a hit exactly where this
		// method paints.
		g.fillRect(xPos - length, yPos - length, length*2 + 1, length * 2 + 1);
	}

	/**
	 * 指定された点が中心を持つ正方形に含まれるかどうかチェックする。
	 **/
	// 四角に含まれるかチェックする
	public static boolean isInSquare(Point pnt, Point base, int length) {
		return isInSquare(pnt, base.x, base.y, length);
	}

	/**
	 * 指定された点が中心を持つ正方形に含まれるかどうかチェックする。
	 **/
	public static boolean isInSquare(Point pnt, int xPos, int yPos, int length) {
		// Inclusive on all four sides, matching the 2*length+1 square that fillSquare paints. With
		// base (10,10) and length 2, x = 12 passes and x = 13 fails.
		return (((((pnt.x >= (xPos - length)) && (pnt.x <= (xPos + length))) && 
			(pnt.y >= (yPos - length))) && (pnt.y <= (yPos + length))));
	}
	
	//線を引く
	/**
	 * 線を描く処理。
	 * @param p0 始座標
	 * @param p1 終座標
	 * @param lineThickness 線の幅
	 **/
	public static void drawLine(Graphics g, Point p0, Point p1, int lineThickness) {
		drawLine(g, p0.x, p0.y, p1.x, p1.y, lineThickness);
	}

	/**
	 * 線を描く処理。
	 * @param x0 始座標X
	 * @param y0 始座標Y
	 * @param x1 終座標X
	 * @param y1 終座標Y
	 * @param lineThickness 線の幅
	 **/
	public static void drawLine(Graphics g, int x0, int y0, int x1, int y1, int lineThickness) {
		// 1dotの場合
		if (lineThickness == 1) {
			// Only a thickness of exactly 1 uses the plain AWT line. Every other value, including
			// 0 or a negative one, goes through the filled shapes below.
			g.drawLine(x0, y0, x1, y1);
			return;
		}

		// An axis-aligned line becomes one fillRect, centred by lineThickness / 2 with integer
		// division. Thickness 3 gives offset 1 and covers x0-1..x0+1; thickness 4 gives offset 2
		// and covers x0-2..x0+1. The rectangle starts at the smaller coordinate and runs for the
		// absolute length, so the pixel at the far end is not filled.
		if (x0 == x1) {
			// 垂直線
			if (y0 < y1) {
				g.fillRect(x0 - lineThickness / 2, y0, lineThickness, y1 - y0);
			} else {
				g.fillRect(x0 - lineThickness / 2, y1, lineThickness, y0 - y1);
			}
		} else if (y0 == y1){
			// 水平線
			if (x0 < x1) {
				g.fillRect(x0, y0 - lineThickness / 2, x1 - x0, lineThickness);
			} else {
				g.fillRect(x1, y0 - lineThickness / 2, x0 - x1, lineThickness);
			}
		} else {
			// 線を構成する多角形の頂点を計算する。
			int[] tmpx = new int[4];
			int[] tmpy = new int[4];
			// A steep line (more vertical than horizontal) is widened sideways in x, any other
			// line in y, so the thickness goes across the axis that changes least. The result is a
			// parallelogram whose ends stay horizontal or vertical. Each vertex shifts by
			// lineThickness / 2, so an odd thickness such as 3 spans only 2 units.
			if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
				tmpx[0] = x0 - lineThickness / 2; tmpy[0] = y0;
				tmpx[1] = x0 + lineThickness / 2; tmpy[1] = y0;
				tmpx[2] = x1 + lineThickness / 2; tmpy[2] = y1;
				tmpx[3] = x1 - lineThickness / 2; tmpy[3] = y1;
			} else {
				tmpx[0] = x0; tmpy[0] = y0 - lineThickness / 2;
				tmpx[1] = x0; tmpy[1] = y0 + lineThickness / 2;
				tmpx[2] = x1; tmpy[2] = y1 + lineThickness / 2;
				tmpx[3] = x1; tmpy[3] = y1 - lineThickness / 2;
			}
			g.fillPolygon(tmpx, tmpy, 4);
		}
	}

	/**
	 * 線の両側に強調線を描く処理。
	 * @param p0 始座標
	 * @param p1 終座標
	 * @param lineThickness 線の幅
	 **/
	public static void highlightLine(Graphics g, Point p0, Point p1, int lineThickness) {
		highlightLine(g, p0.x, p0.y, p1.x, p1.y, lineThickness);
	}

	/**
	 * 線の両側に強調線を描く処理。
	 * @param x0 始座標X
	 * @param y0 始座標Y
	 * @param x1 終座標X
	 * @param y1 終座標Y
	 * @param lineThickness 線の幅
	 **/
	public static void highlightLine(Graphics g, int x0, int y0, int x1, int y1, int lineThickness) {
		// 1dotの場合は両側に1本ずつ線を描く
		if (lineThickness == 1) {
			// A 1-pixel line gets two parallel 1-pixel lines at offsets +1 and -1. The offset is
			// in x for steep lines and in y otherwise, the same test drawLine uses.
			if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
				g.drawLine(x0 + 1, y0, x1 + 1, y1);
				g.drawLine(x0 - 1, y0, x1 - 1, y1);
			} else {
				g.drawLine(x0, y0 + 1, x1, y1 + 1);
				g.drawLine(x0, y0 - 1, x1, y1 - 1);
			}
			return;
		}

		// The axis-aligned case paints two bands, each lineThickness pixels wide: one starts just
		// right of (or below) the line, the other ends two pixels left of (or above) it. With x0 =
		// 10 and thickness 2 the bands cover x 11..12 and 7..8.
		if (x0 == x1) {
			// 垂直線
			if (y0 < y1) {
				g.fillRect(x0 + 1, y0, lineThickness, y1 - y0);
				g.fillRect(x0 - lineThickness - 1, y0, lineThickness, y1 - y0);
			} else {
				g.fillRect(x0 + 1, y1, lineThickness, y0 - y1);
				g.fillRect(x0 - lineThickness - 1, y1, lineThickness, y0 - y1);
			}
		} else if (y0 == y1){
			// 水平線
			if (x0 < x1) {
				g.fillRect(x0, y0 + 1, x1 - x0, lineThickness);
				g.fillRect(x0, y0 - lineThickness - 1, x1 - x0, lineThickness);
			} else {
				g.fillRect(x1, y0 + 1, x0 - x1, lineThickness);
				g.fillRect(x1, y0 - lineThickness - 1, x0 - x1, lineThickness);
			}
		} else {
			// 線を構成する多角形の頂点を計算する。
			int[] tmpx = new int[4];
			int[] tmpy = new int[4];
			// The diagonal case fills one parallelogram on each side, each spanning from offset 1
			// to offset lineThickness, shifted in x for steep lines and in y otherwise. The same
			// arrays are reused, so the first shape must be filled before they are overwritten.
			if (Math.abs(x1 - x0) < Math.abs(y1 - y0)) {
				tmpx[0] = x0 + 1; tmpy[0] = y0;
				tmpx[1] = x0 + lineThickness; tmpy[1] = y0;
				tmpx[2] = x1 + lineThickness; tmpy[2] = y1;
				tmpx[3] = x1 + 1; tmpy[3] = y1;
				g.fillPolygon(tmpx, tmpy, 4);
				tmpx[0] = x0 - 1; tmpy[0] = y0;
				tmpx[1] = x0 - lineThickness; tmpy[1] = y0;
				tmpx[2] = x1 - lineThickness; tmpy[2] = y1;
				tmpx[3] = x1 - 1; tmpy[3] = y1;
				g.fillPolygon(tmpx, tmpy, 4);
			} else {
				tmpx[0] = x0; tmpy[0] = y0 + 1;
				tmpx[1] = x0; tmpy[1] = y0 + lineThickness;
				tmpx[2] = x1; tmpy[2] = y1 + lineThickness;
				tmpx[3] = x1; tmpy[3] = y1 + 1;
				g.fillPolygon(tmpx, tmpy, 4);
				tmpx[0] = x0; tmpy[0] = y0 - 1;
				tmpx[1] = x0; tmpy[1] = y0 - lineThickness;
				tmpx[2] = x1; tmpy[2] = y1 - lineThickness;
				tmpx[3] = x1; tmpy[3] = y1 - 1;
				g.fillPolygon(tmpx, tmpy, 4);
			}
		}
	}

	//多角形を描く
	/**
     * 多角形を描く処理。3つ以上の頂点を持つことを前提とする。
	 * @param p 頂点のリスト
	 * @param lineThickness 線の幅
	 **/
	public static void drawPolygon(Graphics g, Polygon p, int lineThickness) {
		int i;
		// Draws edges 0→1 through (n-2)→(n-1). After the loop i equals npoints-1, so the closing
		// call joins the last vertex back to vertex 0.
		for (i = 0; i < p.npoints - 1; ++i) {
			drawLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[i + 1], p.ypoints[i + 1], lineThickness);
		}
		drawLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[0], p.ypoints[0], lineThickness);
	}

	/**
	 * 多角形を太線で描く処理。3つ以上の頂点を持つことを前提とする。
	 * @param p 頂点のリスト
	 * @param lineThickness 線の幅
	 **/
	public static void highlightPolygon(Graphics g, Polygon p, int lineThickness) {
		int i;
		// Same edge walk as drawPolygon, except each edge goes to highlightLine, so bands run
		// along both sides of every edge, including the closing one.
		for (i = 0; i < p.npoints - 1; ++i) {
			highlightLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[i + 1], p.ypoints[i + 1], lineThickness);
		}
		highlightLine(g, p.xpoints[i], p.ypoints[i], p.xpoints[0], p.ypoints[0], lineThickness);
	}

	/**
	 * 長方形枠を描く処理。
	 * @param x x 座標
	 * @param y y 座標
	 * @param width 幅
	 * @param height 高さ
	 * @param lineThickness 線の幅
	 **/
	// 長方形を描く
	public static void drawRectangle(Graphics g, int x, int y, int width, int height, int lineThickness) {
		// Paints four bars inside the box x..x+width-1, y..y+height-1, in the order top, right,
		// bottom, left, so the corners are painted twice. Once the thickness reaches half the
		// height, the top and bottom bars meet; the same holds for the side bars and the width.
		g.fillRect(x, y, width, lineThickness);
		g.fillRect(x + width - lineThickness, y, lineThickness, height);
		g.fillRect(x, y + height - lineThickness, width, lineThickness);
		g.fillRect(x, y, lineThickness, height);
	}

	/**
	 * 長方形枠を太線で描画する処理。
	 * @param r 長方形情報
	 * @param lineThickness 線の幅
	 **/
	// 長方形を強調する
	public static void highlightRectangle(Graphics g, Rectangle r, int lineThickness) {
		// Works on a copy, so the caller's Rectangle is not changed. Growing by the thickness on
		// each side puts the whole frame outside r. For r = (10,10,20,20) and thickness 2 the
		// grown box is (8,8,24,24) and the bars cover 8..9 and 30..31, leaving r's own pixels
		// 10..29 untouched.
		r = new Rectangle(r);
		r.grow(lineThickness, lineThickness);
		drawRectangle(g, r.x, r.y, r.width, r.height, lineThickness);
	}

	/**
	 * 楕円枠を太線で描画する処理。
	 * @param r 楕円情報
	 * @param lineThickness 線の幅
	 **/
	public static void highlightOval(Graphics g, Rectangle r, int lineThickness) {
		// Draws lineThickness concentric outlines, the i-th one i pixels outside r on every side,
		// so the ring lies outside the oval and is lineThickness pixels wide.
		for (int i = 1; i <= lineThickness; ++i) {
			g.drawOval(r.x - i, r.y - i, r.width + i * 2, r.height + i * 2);
		}
	}

	/**
	 * 改行を考慮して文字列を描画する。
	 **/
	public static void drawStrings(Graphics g, String s, int x, int y) {
		drawStrings(g, s, x, y, false);
	}

	/**
	 * 改行を考慮して文字列を描画する。
	 **/
	public static void drawStrings(Graphics g, String s, int x, int y, boolean useUnderline) {
		// y is treated as the top of the text block: the first baseline is y plus the ascent plus
		// half the leading. Each following line moves down one full font height.
		FontMetrics mts = g.getFontMetrics();
		int hg = mts.getHeight();
		y += mts.getAscent() + mts.getLeading() / 2;

		// BufferedReader.readLine splits on \n, \r or \r\n, so all three line endings work.
		// Reading from a StringReader does not fail, so the IOException branch is not expected to
		// run.
		BufferedReader br = new BufferedReader(new StringReader(s));
		try {
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				// An empty line draws nothing but still advances y below, so blank lines keep
				// their height.
				if (line.length() > 0) {
					// Global.isJava7() chooses between drawing the line word by word through
					// drawStringForJava7 and a single drawString call. The start x and baseline
					// are the same either way.
					if (Global.isJava7() == true) {
						drawStringForJava7(g, line, x, y);
					} else {
						g.drawString(line, x, y);
					}
					if (useUnderline == true) {
						// 下線を描画
						int underlineY = y;
						// The underline sits UNDERLINE_MARGIN pixels below the baseline and spans
						// the measured width of the line.
						g.drawLine(x, underlineY + UNDERLINE_MARGIN,
								x + mts.stringWidth(line), underlineY + UNDERLINE_MARGIN);
					}
				}
				y += hg;
			}
			br.close();
		} catch (IOException e) {
			//処理なし
		}
	}

	/**
	 * 点線を描く処理。
	 * @param p0 始座標
	 * @param p1 終座標
	 * @param lineThickness 線の幅
	 * @param stroke 線のストローク情報
	 **/
	public static void drawDashedLine(Graphics g,Point p0, Point p1, int lineThickness, Stroke stroke) {
		drawDashedLine(g, p0.x, p0.y, p1.x, p1.y, lineThickness, stroke);
	}

	/**
	 * 点線を描く処理。
	 * @param x0 始座標X
	 * @param y0 始座標Y
	 * @param x1 終座標X
	 * @param y1 終座標Y
	 * @param lineThickness 線の幅
	 * @param stroke 線のストローク情報
	 **/
	public static void drawDashedLine(Graphics g, int x0, int y0, int x1, int y1, int lineThickness, Stroke stroke) {
		// With a Graphics2D, the given stroke (when not null) applies only to this call. The
		// previous stroke is restored before returning, so the caller's context keeps its stroke.
		if (g instanceof Graphics2D) {
			Stroke oldstroke = ((Graphics2D)g).getStroke();
			if (stroke != null) {
				((Graphics2D)g).setStroke(stroke);
			}
			drawLine(g, x0, y0, x1, y1, lineThickness);
			((Graphics2D)g).setStroke(oldstroke);
			return;
		}

		float dx = (x1 - x0);
		float dy = (y1 - y0);
		float length = (float)Math.sqrt(dx * dx + dy * dy);
		float delta = 0;
		float pos = 0;
		while (pos < length) {
			pos += delta;
			if (pos > length) {
				delta -= (pos - length);
			}
		}
	}

	/**
	 * Rectangleを2つ合成する。
	 * @param r1 合成対象1つ目の長方形情報
	 * @param r2 合成対象2つ目の長方形情報
	 * @return 合成後の長方形情報
	 **/
	public static Rectangle addRectangle(Rectangle  r1, Rectangle  r2) {
		// Union that tolerates null. Both null gives null, one null gives a copy of the other, and
		// otherwise a copy of r1 is enlarged by Rectangle.add to the smallest box holding both.
		// Neither argument is modified.
		Rectangle  r = null;
		if (r1 != null) {
			r = new Rectangle (r1);
			if (r2 != null) {
				r.add(r2);
			}
		} else if (r2 != null) {
			r = new Rectangle (r2);
		}
		return r;
	}

	/**
	 * 最近傍交点を求める処理。「outside」が「inside」によって構成される直線と
	 * 「rect」の交点を考える。その中の「outside」に最も近い点を返す。
	 * @param rect 長方形情報
	 * @param inside 長方形に含まれる座標
	 * @param outside 長方形に含まれない座標
	 * @return 「rect」の境界線と「inside」と「outside」を結ぶ線分の交点のうち
	 * 「outside」に最も近い点を返す。
	 **/
	public static Point getRectInterSection(Rectangle r, Point inside, Point outside) {
		// Works in integer pixels and treats the last column and row (x + width - 1, y + height -
		// 1) as the right and bottom edges.
		int i_0 = inside.x;
		int i_1 = inside.y;
		int o_0 = outside.x;
		int o_1 = outside.y;

		// When outside also lies within r, the line direction is ignored and inside is projected
		// straight onto the nearest edge. For r = (0,0,10,10) and inside (2,5), the left edge is 2
		// away and the bottom edge 4, so wd = -2, hd = 4 and the result is (0,5).
		if ((r.contains(outside))) {
			// 境界線より内に「outside」がある場合は一番近い辺にしか交点はない
			int w_0 = i_0 - (int)r.getX();
			int w_1 = (int)r.getX() + r.width - 1 - i_0;
			int wd = ((w_0 < w_1) ? (-w_0) : (w_1));
			int h_0 = i_1 - (int)r.getY();
			int h_1 = (int)r.getY() + r.height - 1 - i_1;
			int hd = ((h_0 < h_1) ? (-h_0) : (h_1));
			if (Math.abs(wd) < Math.abs(hd)) {
				// 左右端のどちらかが交点
				return new Point(i_0 + wd, i_1);
			} else {
				// 上下端のどちらかが交点
				return new Point(i_0, i_1 + hd);
			}
		} else {
			// 境界線より外に「outside」を含む形で上下左右端の交点候補を求める。
			int nearX = (((i_0 > o_0) || ((i_0 == o_0) && (i_0 < ((int)r.getX() + r.width / 2)))) ? ((int)r.getX()) : ((int)r.getX() + r.width - 1));
			int nearY = (((i_1 > o_1) || ((i_1 == o_1) && (i_1 < ((int)r.getY() + r.height / 2)))) ? ((int)r.getY()) : ((int)r.getY() + r.height - 1));
			// t_0 and t_1 compare, without division, how far along the line each candidate edge is
			// reached; |t_0| < |t_1| means the horizontal edge nearY is hit first. For r =
			// (0,0,10,10), inside (5,5) and outside (15,7): nearX = nearY = 9, t_0 = 4*10 = 40 and
			// t_1 = 4*2 = 8. The right edge wins, and y = 8/10 + 5 = 5 with integer division,
			// giving (9,5).
			int t_0 = (nearY - i_1) * (o_0 - i_0);
			int t_1 = (nearX - i_0) * (o_1 - i_1);
			// Equal values mean the line passes through the corner (nearX, nearY). This also holds
			// when inside equals outside, where both values are 0.
			if (Math.abs(t_0) == Math.abs(t_1)) {
				// 交点が長方形の角になる場合
				if (((i_0 == (int)r.getX()) || (i_0 == ((int)r.getX() + r.width - 1))) || ((i_1 == (int)r.getY()) || (i_1 == ((int)r.getY() + r.height - 1)))) {
					// InsideがRect境界線上にある場合
					double t1 = outside.distance(inside);
					double t2 = outside.distance(nearX, nearY);
					if (t1 < t2) {
						return new Point(inside);
					}
				}
				return new Point(nearX, nearY);
			} else {
				// Integer division truncates toward zero, so the coordinate along the edge can be
				// up to one pixel short of the exact crossing. The divisor is never 0: each branch
				// divides by the difference whose product term is the larger one, and that term is
				// non-zero.
				if (Math.abs(t_0) < Math.abs(t_1)) {
					return new Point(t_0 / (o_1 - i_1) + i_0, nearY);
				} else {
					return new Point(nearX, t_1 / (o_0 - i_0) + i_1);
				}
			}
		}
	}

	/**
	 * 長方形の境界線と、長方形の中心と指定座標を通る直線の交点を求める。
	 * @param r 長方形情報
	 * @param inside 座標
	 * @return 直線と長方形との交点
	 **/
	public static Point getRectInterSection(Rectangle r, Point inside) {
		// Finds where the ray from the centre of r through inside meets the border.
		int i_0 = inside.x;
		int i_1 = inside.y;

		if ((r.contains(inside))) {
			// 対角線との位置関係から交わる辺を求める。
			double cenX = r.getCenterX();
			double cenY = r.getCenterY();
			try{
				Point2D point1 = new Point2D.Double(r.getX(), r.getY());
				Point2D point2 = new Point2D.Double(r.getX()+r.getWidth(), r.getY());
				Point2D point3 = new Point2D.Double(r.getX(), r.getY()+r.getHeight());
				Point2D point4 = new Point2D.Double(r.getX()+r.getWidth(), r.getY()+r.getHeight());

				double i0 = i_0;
				double i1 = i_1;
				double yPos1;
				double yPos2;
				yPos1 = getYFromLineExpression(point1.getX(), point1.getY(), point4.getX(), point4.getY(), i0);
				yPos2 = getYFromLineExpression(point2.getX(), point2.getY(), point3.getX(), point3.getY(), i0);
				// On the main diagonal the answer is a corner: top-left when above the other
				// diagonal, bottom-right when below it. Lying on both diagonals means inside is
				// the centre, which has no direction, so null is returned. These corners use x +
				// width and y + height.
				if (Math.abs(i1 - yPos1) < TOLERANCE) {
					if(Math.abs(i1 - yPos2) < TOLERANCE){
						return null;
					} else if (i1 < yPos2) {
						return new Point((int)r.getX(), (int)r.getY());
					} else {
						return new Point((int)r.getX() + r.width, (int)r.getY() + r.height);
					}
				} else if (i1 < yPos1) {
					if (Math.abs(i1 - yPos2) < TOLERANCE) {
						return new Point((int)r.getX() + r.width, (int)r.getY());
					} else if (i1 < yPos2) {
						// Worked case: r = (0,0,10,10) and inside (5,2) give yPos1 = yPos2 = 5, so
						// the top edge is chosen. The centre and inside share x = 5, so
						// getXFromLineExpression meets an infinite intermediate and returns x0 =
						// 5, giving (5,0).
						int nearX = (int)getXFromLineExpression(cenX, cenY, inside.x, inside.y, (int)r.getY());
						return new Point(nearX, (int)r.getY());
					} else {
						int nearY = (int)getYFromLineExpression(cenX, cenY, inside.x, inside.y, (int)r.getX() + (int)r.getWidth());
						return new Point((int)r.getX() + r.width, nearY);
					}
				} else {
					if (Math.abs(i1 - yPos2) < TOLERANCE) {
						return new Point((int)r.getX(), (int)r.getY() + r.height);
					} else if (i1 < yPos2) {
						int nearY = (int)getYFromLineExpression(cenX, cenY, inside.x, inside.y, (int)(r.getX()));
						return new Point((int)r.getX(), nearY);
					} else {
						int nearX = (int)getXFromLineExpression(cenX, cenY, inside.x, inside.y, (int)r.getY() + (int)r.getHeight());
						return new Point(nearX, (int)r.getY() + r.height);
					}
				}
			} catch (ArithmeticException error){
				return null;
			}
		} else {
			// 境界線より外にある場合は中心を内側の点として交点を求める。
			return getRectInterSection(r, new Point((int)r.getCenterX(), (int)r.getCenterY()), inside);
		}
	}

	/**
	 * 直線と長方形との境界線の交点を求める。
	 * 交点が求まらない場合はnullを返す。
	 * @param rect 長方形情報
	 * @param inside 直線の端点1
	 * @param outer 直線の端点2
	 * @see getRectInterSection
	 **/
	public static Point getInterSection(Rectangle rect, Point inside, Point outer) {
		// When exactly one endpoint lies in rect, the segment crosses the border, and the
		// three-argument getRectInterSection computes the crossing.
		if ((rect.contains(inside) && !rect.contains(outer)) ||
			(!rect.contains(inside) && rect.contains(outer))) {
			return getRectInterSection(rect, inside, outer);
		} else{
			// Otherwise both ends are inside or both are outside. These differences decide between
			// the vertical, horizontal and general cases.
			double i_0 = outer.x - inside.x;
			double i_1 = outer.y - inside.y;

			// For a vertical line, a point is returned only if its x lies within [x, x+width]: the
			// top edge when inside is above the rect, the bottom edge otherwise. If x is out of
			// range the result is null.
			if (i_0 == 0.0) {
				if (((int)rect.getX() <= inside.x) && (inside.x <= (int)rect.getX() + (int)rect.getWidth())) {
					if (inside.y < (int)rect.getY()) {
						return new Point(inside.x, (int)rect.getY());
					} else {
						return new Point(inside.x, (int)rect.getY() + (int)rect.getHeight());
					}
				} else {
					return null;
				}
			} else if (i_1 == 0.0) {
				// A horizontal line follows the same rule with y: the left edge when inside is
				// left of the rect, the right edge otherwise.
				if (((int)rect.getY() <= inside.y) && (inside.y <= (int)rect.getY() + (int)rect.getHeight())) {
					if (inside.x < (int)rect.getX()) {
						return new Point((int)rect.getX(), inside.y);
					} else {
						return new Point((int)rect.getX() + (int)rect.getWidth(), inside.y);
					}
				} else {
					return null;
				}
			} else {
			//その他の場合

			// 対角線との位置関係から交わる辺を求める。
			double cenX = inside.x;
			double cenY = inside.y;
			try{
				Point2D point1 = new Point2D.Double(rect.getX(), rect.getY());
				Point2D point2 = new Point2D.Double(rect.getX()+rect.getWidth(), rect.getY());
				Point2D point3 = new Point2D.Double(rect.getX(), rect.getY()+rect.getHeight());
				Point2D point4 = new Point2D.Double(rect.getX()+rect.getWidth(), rect.getY()+rect.getHeight());

				double i0 = outer.x;
				double i1 = outer.y;
				double yPos1;
				double yPos2;
				yPos1 = getYFromLineExpression(point1.getX(), point1.getY(), point4.getX(), point4.getY(), i0);
				yPos2 = getYFromLineExpression(point2.getX(), point2.getY(), point3.getX(), point3.getY(), i0);
				if (Math.abs(i1 - yPos1) < TOLERANCE) {
					if(Math.abs(i1 - yPos2) < TOLERANCE){
						return null;
					} else if (i1 < yPos2) {
						return new Point((int)rect.getX(), (int)rect.getY());
					} else {
						return new Point((int)rect.getX() + rect.width, (int)rect.getY() + rect.height);
					}
				} else if (i1 < yPos1) {
					if (Math.abs(i1 - yPos2) < TOLERANCE) {
						return new Point((int)rect.getX() + rect.width, (int)rect.getY());
					} else if (i1 < yPos2) {
						int nearX = (int)getXFromLineExpression(cenX, cenY, outer.x, outer.y, (int)rect.getY());
						return new Point(nearX, (int)rect.getY());
					} else {
						int nearY = (int)getYFromLineExpression(cenX, cenY, outer.x, outer.y, (int)rect.getX() + (int)rect.getWidth());
						return new Point((int)rect.getX() + rect.width, nearY);
					}
				} else {
					if (Math.abs(i1 - yPos2) < TOLERANCE) {
						return new Point((int)rect.getX(), (int)rect.getY() + rect.height);
					} else if (i1 < yPos2) {
						int nearY = (int)getYFromLineExpression(cenX, cenY, outer.x, outer.y, (int)(rect.getX()));
						return new Point((int)rect.getX(), nearY);
					} else {
						int nearX = (int)getXFromLineExpression(cenX, cenY, outer.x, outer.y, (int)rect.getY() + (int)rect.getHeight());
						return new Point(nearX, (int)rect.getY() + rect.height);
					}
				}
			} catch (ArithmeticException error){
				return null;
			}
			}
		}
		
	}

	/** 直線の式からY座標を求めるときに使う。 */
	//直線の式からY座標を求める
	protected static double getYFromLineExpression(double x0, double y0, double x1, double y1, double pos) {
		// Slope-intercept form through (x1,y1): slope * pos + y1 - slope * x1. The line
		// (0,0),(10,10) at pos 5 gives 5. Division in double never throws, so a vertical line
		// yields an infinite or NaN value rather than an exception.
		return (((y1 - y0) * pos) / (x1 - x0)) + y1 - (((y1 - y0) / (x1 - x0)) * x1);
	}

	/** 直線の式からX座標を求めるときに使う。 */
	//直線の式からX座標を求める
	protected static double getXFromLineExpression(double x0, double y0, double x1,double y1, double pos) {
		// 途中の値が無限大になった場合、x0を返す。
		double dy = y1 - y0;
		// Rearranged, the result is x1 + (pos - y1) * (x1 - x0) / dy. When x0 == x1 and dy is
		// non-zero, the intermediate is infinite, and x0 is the exact answer for a vertical line;
		// for example (5,5),(5,2) returns 5 at any pos.
		double tmp = (dy * x1) / (x1 - x0);
		if ((tmp == Double.NEGATIVE_INFINITY) || (tmp == Double.POSITIVE_INFINITY)) {
			return x0;
		}
		return (pos - y1 + tmp) * ((x1 - x0) / dy);
	}

	/**多角形と直線の交点を求める。直線が多角形に内包されていた場合には計算されないので注意。
	 *　直線の終点のいずれかが多角形の頂点と重なった場合、その頂点を返す。
	 * */
	//多角形と直線の交点を求める
	public static Point getPolygonInterSection(Polygon polygon, Point ap, Point bp) {

		// Fewer than three vertices cannot enclose an area, so the call is rejected.
		if (polygon.npoints < 3) {
			throw new IllegalArgumentException("polygon.npoints < 3");

		}
		// Each edge i→i+1 that crosses segment ap-bp adds one point. Touching at an end counts,
		// because isIntersect accepts parameters 0 and 1.
		ArrayList<Point> crosspnts = new ArrayList<Point>();
		for (int i = 0; i < polygon.npoints-1; i++) {
			Point b1tmp = new Point(polygon.xpoints[i], polygon.ypoints[i]);
			Point b2tmp = new Point(polygon.xpoints[i + 1], polygon.ypoints[i + 1]);

			if(isIntersect(ap, bp, b1tmp, b2tmp)){
				Point result = getIntersect(ap,bp,b1tmp,b2tmp);
				crosspnts.add(result);
			}
		}

		//最後と始点をつなぐ直線の交点を計算
		if ((polygon.xpoints[polygon.npoints-1]!= polygon.xpoints[0])
				|| (polygon.ypoints[polygon.npoints-1]!= polygon.ypoints[0])) {
			Point b1tmp = new Point(polygon.xpoints[polygon.npoints - 1], polygon.ypoints[polygon.npoints - 1]);
			Point b2tmp = new Point(polygon.xpoints[0], polygon.ypoints[0]);

			if(isIntersect(ap, bp, b1tmp, b2tmp)){
				Point result = getIntersect(ap,bp,b1tmp,b2tmp);
				crosspnts.add(result);
			}
		}

		//交点を返す
		if(crosspnts.size()==1){
			return crosspnts.get(0);
		} else if(crosspnts.size()>1){
			Iterator<Point> piter = crosspnts.iterator();
			while(piter.hasNext()){
				Point result = piter.next();
				if(!(result.equals(ap)) && !(result.equals(bp))){
					return result;
				}
			}
		}

		// 直線の端点のいずれかが多角形の頂点と一致した場合
		for(int i=0;i<polygon.npoints;i++){
			if(((ap.x==polygon.xpoints[i]) && (ap.y==polygon.ypoints[i]))){
				return new Point(ap.x,ap.y);
			}else if(((bp.x==polygon.xpoints[i]) && (bp.y==polygon.ypoints[i]))){
				return new Point(bp.x,bp.y);	
			}

		}
		return null;
	}

	/**2本の線分の交点を計算し、その座標を返す。整数座標に丸めるため誤差が生じるので注意。*/
	//2本の線分の交点を計算し、その座標を返す
	public static Point getIntersect(Point a1, Point a2, Point b1, Point b2){
		// Solves a1 + s*a = b1 + u*b by crossing both sides with b, so s = cross(b, b1 - a1) /
		// cross(b, a). For a1 (0,0), a2 (10,10), b1 (0,10) and b2 (10,0), s = 100 / 200 = 0.5,
		// giving (5,5). The int casts truncate toward zero. Both segments are treated as infinite
		// lines, so callers check isIntersect first.
		try{
			//計算に使いやすい形に成形
			Point a = new Point(a2.x-a1.x,a2.y-a1.y);
			Point b = new Point(b2.x-b1.x,b2.y-b1.y);
			double crossResult = cross(b,new Point(b1.x-a1.x,b1.y-a1.y))/cross(b,a);
			return new Point((int)(a1.x+a.x*crossResult),(int)(a1.y+a.y*crossResult));
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	//外積を計算
	public static double cross(Point a,Point b){
		// Z-component of the 2D cross product, computed in int before widening to double. Its sign
		// tells which side of a the vector b lies on, and 0 means parallel.
		return a.x*b.y - a.y*b.x;
	}

	/**2本の線分間に交差点があるか判定。
	 * 2本の線分が平行な場合は交差しないものとする。
	 *  */
	//交差点があるかどうかを判定
	public static boolean isIntersect(Point a1, Point a2, Point b1, Point b2){

		// baseval is the cross product of the two direction vectors. A value of 0 covers parallel
		// lines, collinear or overlapping segments and zero-length segments, all of which are
		// reported as not intersecting.
		double baseval = (a2.x-a1.x)*(b2.y-b1.y)-(a2.y-a1.y)*(b2.x-b1.x);
		if(baseval==0.0){
			//線分が平行な場合
			return false;
		}

		//媒介変数が0～1の範囲にあるか判定する
		double vx = b1.x - a1.x;
		double vy = b1.y - a1.y;
		// dr is the parameter along a1→a2 and ds the parameter along b1→b2 at the crossing of the
		// two lines. Both must lie in [0,1] inclusive, so touching at an endpoint counts. For a1
		// (0,0), a2 (10,10), b1 (0,10) and b2 (10,0): baseval = -200 and dr = ds = 0.5.
		double dr = ((b2.y -b1.y)*vx-(b2.x-b1.x)*vy)/baseval;
		double ds = ((a2.y-a1.y)*vx-(a2.x-a1.x)*vy)/baseval;
		if (dr<0.0 || 1.0<dr || ds<0.0 || 1.0<ds) {
			return false;
		}
		return true;
	}


	/** 線分abの垂直二等分線上の点を求める。
	*  orderが0の場合は中点を返し、それ以外はorderの偶奇で中点のどちら側の点かを切り替える。
	*  orderは0以上でないといけない。
	*  a,bが同じ座標の場合はその座標を返す。
	**/
	public static Point getSameDistancePoint(Point a, Point b, int unit, int order) {
		//orderの正否判断
		if (order<0){
			// order must be non-negative. 0 gives the midpoint, and larger orders give points on
			// the perpendicular bisector, alternating sides by parity.
			throw new IllegalArgumentException("order < 0");
		}
		//同じ座標の場合はその座標を返す
		if (a.equals(b)) {
			return new Point(a);

		}

		/**** 変数 ************************************************************************************************/
		//a,bの中点mpを読み込む
		Point mp =getMidpoint(a,b);

		//a1,b1は中点を利用して平行移動した後のa,bの座標
		Point a1 = new Point(a);
		Point b1 = new Point(b);
		a1.translate(-mp.x,-mp.y);
		b1.translate(-mp.x,-mp.y);

		/**** 変数群の正否判断 ****************************************************************************************/
		//order=0(ゼロ距離)での点は問答無用に中点となる
		if (order==0) {
			return mp;
		}
		//sideはorderが偶数ならtrue
		boolean side = false;
		if (order%2 ==0) {
			side = true;

		}

		/**** 計算 ************************************************************************************************/
		//90度回転した方向ベクトル
		Point a1m = rotateClockwise90(a1);

		//x,y座標を代入可能な変数
		double p1x = 0;
		double p1y = 0;
		double p2x = 0;
		double p2y = 0;

		//解の公式を使うのでDを定義
		double aa = a1m.y;
		double aa2 = aa*aa;
		double bb = -a1m.x;
		double bb2 = bb*bb;
		// Integer division pairs the orders: 1 and 2 give rad = unit, 3 and 4 give rad = 2*unit,
		// so each step outward has one odd and one even order.
		double rad = unit * ((order+1)/2);
		double aabb = aa2+bb2;
		double D1 = aa2-(aabb*(-bb2*rad*rad));
		double D2 = bb2-(aabb*(-aa2*rad*rad));

		//係数の絶対値の大きい方を基準にして座標を求める
		if (Math.abs(bb)>=Math.abs(aa)){
			if (side) {
				p1x = (-aa+Math.sqrt(D1))/aabb;
				p1y = -(aa*p1x)/bb;//直線式を使う
			} else {
				p2x = (-aa-Math.sqrt(D1))/aabb;
				p2y = -(aa*p2x)/bb;//直線式を使う
			}
		}else{
			if (side) {
				p1y = (-bb+Math.sqrt(D2))/aabb;
				p1x = -(bb*p1y)/aa;//直線式を利用する
			} else {
				p2y = (-bb-Math.sqrt(D2))/aabb;
				p2x = -(bb*p2y)/aa;//直線式を利用する
			}
		}

		/**** 点の配置 *********************************************************************************************/
		if (side){
			//求めた座標を設定する
			a1.setLocation(p1x,p1y);
			//ここで中点分中心座標を戻す
			a1.translate(mp.x,mp.y);
			//点を返す
			return a1;
		} else{
			//求めた座標を設定する
			b1.setLocation(p2x,p2y);
			//ここで中点分中心座標を戻す
			b1.translate(mp.x,mp.y);
			//点を返す
			return b1;
		}

	}

	//中点を返す
	public static Point getMidpoint(Point ap, Point bp) {
		// Averages in double, then truncates toward zero: (0,0) and (3,5) give (1,2).
		return new Point((int)((ap.x+bp.x)/2.0),(int)((ap.y+bp.y)/2.0));
	}

	//リストの点の重心を返す
	public static Point getMidpoint(ArrayList<Point> olp){
		// Centroid of the listed points, truncated toward zero. An empty list divides 0 by 0, and
		// the NaN cast to int gives (0,0).
		double xs =0;
		double ys =0;
		Iterator<Point> piter = olp.iterator();
		while(piter.hasNext()){
			Point tmppnt = piter.next();
			xs += tmppnt.x;
			ys +=tmppnt.y;
		}
		return new Point((int)(xs/olp.size()),(int)(ys/olp.size()));
	}

	//原点中心で点を時計回りに90度回転させた座標を返す
	public static Point rotateClockwise90(Point p){
				// (x,y) becomes (-y,x), so (1,0) turns into (0,1), a quarter turn clockwise on
				// screen where y grows downward.
				return new Point(-p.y,p.x);
	}

	/** 楕円の中心点、楕円の大きさ、楕円の内側の点、楕円の外側の点を元に、
	 * 楕円の境界線と、内側の点と外側の点を結ぶ直線との交点を返す。 */
	public static Point getOvalInterSection(Point o, Dimension r, Point a, Point b) {

		// Coordinates are taken relative to the centre o with y negated, so the maths below uses y
		// growing upward; the final line negates it back. a_ and b_ are the semi-axes.
		double Ix = (a.x - o.x);
		double Iy = -(a.y - o.y);
		double Ox = (b.x - o.x);
		double Oy = -(b.y - o.y);
		double a_ = (r.width / 2.0);
		double b_ = (r.height / 2.0);
		double X;
		double Y;
		// For a vertical line X is fixed and Y comes from the ellipse equation, with its sign
		// chosen so the point lies on the side of b, the outside point.
		if (Ix == Ox) {
		//Xが固定され、Yが一意的に決まる場合。
			X = Ix;
			Y = (b_ / a_) * Math.sqrt((a_ * a_) - (Ix * Ix));
			if (Iy > Oy) {
				Y = -Y;
			}
		} else {
		// 直線の式を求める場合
			double a2 = (a_ * a_);
			double b2 = (b_ * b_);
			double A = (Iy - Oy) / (Ix - Ox);
			double B = Oy - A * Ox;
			double A2 = A * A;
			double B2 = B * B;
			double TA = b2 + a2 * A2;
			double TB = a2 * A * B;
			double TC = a2 * (B2 - b2);
			double K = Math.sqrt(TB * TB - TA * TC);
			if (Ix > Ox) {
				K = -K;
			}
			X = (-TB + K) / TA;
			Y = (A * X + B);

		}
		// X is truncated before the centre is added back. When the line misses the ellipse, the
		// square root is NaN and the cast gives 0, so the affected coordinates fall back to the
		// centre's.
		return new Point((int) X + o.x, (int) -Y + o.y);
	}

	/**
	 * 指定された点が楕円に含まれるかどうかチェックする。
	 * @param o 楕円の中心
	 * @param r 楕円の大きさ
	 * @param b チェックする座標値
	 * @return 含まれる場合は真、含まれない場合は偽を返す。
	 **/
	// 楕円に含まれるかチェック
	public static boolean containsInOval(Point o, Dimension r, Point b) {
		// Normalised ellipse equation, with r holding the full width and height. Points on the
		// boundary (value exactly 1) count as inside.
		double x = (double)b.x - o.x;
		double y = (double)b.y - o.y;
		double a = ((double)r.width) / 2.0;
		double b_ = ((double)r.height) / 2.0;
		return (((x * x) / (a * a) + (y * y) / (b_ * b_) <= 1.0));
	}

	/**
	 * タイトル枠を作成する。
	 * @param title タイトル名
	 * @return タイトル枠
	 **/
	// タイトル枠を作る
	public static Border createTitledBorder(String title) {
		// A null border argument gives the look-and-feel's default titled-border line. The title
		// is left-aligned at the top, in the title font from Resource.
		return BorderFactory.createTitledBorder(null, title, TitledBorder.LEFT, TitledBorder.TOP, Resource.getInstance().getTitleFont());
	}

	/**
	 * 指定された点が直線上に存在しているかチェックする。
	 * @param a0 直線の始点
	 * @param a1 直線の終点
	 * @param b 判定する座標
	 * @param n 許容誤差
	 * @return 直線上に存在していれば真、存在していなければ偽を返す。
	 **/
	// 指定の点が直線上にあるか
	public static boolean onLine(Point a0, Point a1, Point b, int n) {
		// 指定されている点を含むか（許容誤差を含めて判断する）
		if(
			( (a0.x < a1.x) && ((a0.x <= b.x) && (b.x <= a1.x)) ) ||
			((a1.x < a0.x) && ((a1.x <= b.x) && (b.x <= a0.x)))
		){
			// Shallow test: if b.x lies within the segment's x range (ends included), the
			// segment's y at b.x is computed with integer division and compared within n. A
			// vertical segment skips this test, because neither strict comparison holds. For a0
			// (0,0), a1 (10,5) and b (4,3), y = 20/10 = 2, which is a hit for n ≥ 1.
			int y = a0.y + ((a1.y - a0.y) * (b.x - a0.x)) / (a1.x - a0.x);
			if(Math.abs(y - b.y) <= n){
				return true;
			}
		}
		// The same test with the axes swapped catches steep and vertical segments, where a small
		// step in x changes y a lot. Points beyond either end get no tolerance, and a segment
		// whose two ends are equal never matches.
		if(
			((a0.y < a1.y) && ((a0.y <= b.y) && (b.y <= a1.y))) ||
			((a1.y < a0.y) && ((a1.y <= b.y) && (b.y <= a0.y)))
		){
			int x = a0.x + ((a0.x - a1.x) * (b.y - a0.y)) / (a0.y - a1.y);
			if(Math.abs(x - b.x) <= n){
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定された点が矩形の枠に含まれるかチェックする。
	 * @param r 矩形情報
	 * @param b チェックする座標値
	 * @return 含まれる場合は真、含まれない場合は偽を返す。
	 **/
	//矩形の枠に座標値を含むか？
	public static boolean onRectangle(Rectangle r, Point b, int n) {
		// The corners use x + width and y + height, so the right and bottom edges tested lie one
		// pixel outside r's filled area. Edges are tested top, right, bottom, left, and the first
		// hit returns true.
		Point p0 = new Point((int)r.getX(), (int)r.getY());
		Point p1 = new Point((int)r.getX() + (int)r.getWidth(), (int)r.getY());
		Point p2 = new Point((int)r.getX(), (int)r.getY() + (int)r.getHeight());
		Point p3 = new Point((int)r.getX() + (int)r.getWidth(), (int)r.getY() + (int)r.getHeight());
		if(
			onLine(p0, p1, b, n) ||
			onLine(p1, p3, b, n) ||
			onLine(p3, p2, b, n) ||
			onLine(p2, p0, b, n)
		){
			return true;
		}
		return false;
	}

	/**
	 * 指定された点が多角形の辺上にあるかチェックする。
	 * @param p 多角形オブジェクト
	 * @param b チェックする座標値
	 * @return 辺上にある場合は真、ない場合は偽を返す。
	 **/
	// 指定座標値が多角形の辺上にあるか
	public static boolean onPolygon(Polygon p, Point b, int n) {
		// 描画用PathIteratorで辺を辿る
		float[] pos = new float[6];
		Point point1 = new Point(0, 0);
		Point point2 = new Point(0, 0);
		// Walks the polygon's outline with its PathIterator rather than the raw arrays; point1
		// always holds the start of the next edge.
		PathIterator ite = p.getPathIterator(null);
		while(!ite.isDone()) {
			switch(ite.currentSegment(pos)){
			case PathIterator.SEG_MOVETO:
				point1.x = (int)pos[0];
				point1.y = (int)pos[1];
				break;
			case PathIterator.SEG_LINETO:
				point2.x = (int)pos[0];
				point2.y = (int)pos[1];
				if(GraphicsSupport.onLine(point1, point2, b, n)){
					return true;
				}
				point1.x = point2.x;
				point1.y = point2.y;
				break;
			// A quadratic segment is treated as a straight edge from its control point to its end
			// point.
			case PathIterator.SEG_QUADTO:
				point1.x = (int)pos[0];
				point1.y = (int)pos[1];
				point2.x = (int)pos[2];
				point2.y = (int)pos[3];
				if(GraphicsSupport.onLine(point1, point2, b, n)){
					return true;
				}
				point1.x = point2.x;
				point1.y = point2.y;
				break;
			// SEG_CLOSE and any other segment type are ignored here; the closing edge is handled
			// after the loop.
			default:
				break;
			}
			ite.next();
		}
		// 最初の点と終点を直線で繋ぐ
		point2.x = p.xpoints[0];
		point2.y = p.ypoints[0];
		if(GraphicsSupport.onLine(point1, point2, b, n)){
			return true;
		}
		return false;
	}

	/**
	 * 指定された点が楕円の枠に含まれるかチェックする。
	 * @param o 楕円の中心
	 * @param r 楕円の大きさ
	 * @param b チェックする座標値
	 * @return 含まれる場合は真、含まれない場合は偽を返す。
	 **/
	// 楕円の枠に含まれるかチェック
	public static boolean onOval(Point o, Dimension r, Point b, int n) {
		// 最短距離が許容誤差になるような許容値を作る
		double x = (double)b.x - o.x;
		double y = (double)b.y - o.y;
		double a = ((double)r.width) / 2.0;
		double b_ = ((double)r.height) / 2.0;
		// dist is exactly 1 on the ellipse, below 1 inside and above 1 outside. The band allowed
		// around 1 divides n by the smaller diameter: width 100, height 50 and n = 5 give deps =
		// 0.1, accepting dist from 0.9 to 1.1.
		double dist = ((x * x) / (a * a) + (y * y) / (b_ * b_));
		double deps = ((double)n) / Math.min(r.width, r.height);
		return (Math.abs(dist - 1.0) <= deps);
	}

	/**
	 * ベクトルの角度を計算する。
	 * 戻り値はXプラス方向で0度となり、時計回りで360度分となる。
	 * @param x_ x座標値
	 * @param y_ y座標値
	 **/
	public static int calcAngle(double x_, double y_) {
		// Xの正の方向を０度とし、時計回りに360度とする
		// XYの絶対値
		double s = Math.acos((x_ / Math.sqrt((x_ * x_) + (y_ * y_))));
		// 度表現にする。
		s = (s / Math.PI) * 180.0;
		// 時計回りに180度を超える場合は360度からマイナスする。
		if(y_ < 0.0){
			// acos gives 0..180 degrees from the x-component of the unit vector, and y < 0 maps
			// that to 360 - s, so on screen, where y grows downward, angles increase clockwise.
			// (1,1) gives 45 and (0,-1) gives 270.
			s = 360.0 - s;
		}
		//整数にする
		int deg = (int)Math.floor(s);
		// Rounds half up, so a vector just above the positive x axis on screen can return 360
		// rather than 0. The zero vector carries NaN through these steps and ends as 0.
		if((s - deg) >= 0.5){
			deg += 1;
		}
		return deg;
	}

	/**
	 * 2点間の距離を計算する。
	 * @param s 始点
	 * @param e 終点
	 **/
	public static double calcDistance(Point s, Point e){
		// Exact double distance, unlike distance(), which truncates.
		double dx = e.x - s.x;
		double dy = e.y - s.y;
		return Math.sqrt((dx * dx) + (dy * dy));
	}

	/**
	 * Every member is static, and from outside the package the class can be instantiated only
	 * through a subclass.
	 */
	protected GraphicsSupport() {
	}
	/**
	 * 第一引数の座標値と第二引数の座標値の距離を求める。
	 * @param a 座標値 1
	 * @param b 座標値 2
	 **/
	public static int distance(Point a, Point b) {
		// Squares in int, then truncates the square root: (0,0) to (1,1) gives 1, not 1.414.
		return (int)Math.sqrt(((b.x - a.x) * (b.x - a.x)) + ((b.y - a.y) * (b.y - a.y)));
	}

	/**
	 * ライブラリで用意されているカーソルを取得する処理。
	 * @param cursorType 取得したいカーソル種類
	 * @return 対応するカーソルオブジェクト
	 **/
	public static Cursor getCursor(int cursorType) {
		Cursor nowcursor = null;

		// The eight AWT resize types go to the image cursors by name. Other types use the
		// predefined AWT cursor, and Cursor.getPredefinedCursor throws IllegalArgumentException
		// for a type outside its range.
		switch (cursorType) {
		case Cursor.E_RESIZE_CURSOR:
			return getCursor(E_RESIZE_CURSOR);
		case Cursor.N_RESIZE_CURSOR:
			return getCursor(N_RESIZE_CURSOR);
		case Cursor.NE_RESIZE_CURSOR:
			return getCursor(NE_RESIZE_CURSOR);
		case Cursor.NW_RESIZE_CURSOR:
			return getCursor(NW_RESIZE_CURSOR);
		case Cursor.S_RESIZE_CURSOR:
			return getCursor(S_RESIZE_CURSOR);
		case Cursor.SE_RESIZE_CURSOR:
			return getCursor(SE_RESIZE_CURSOR);
		case Cursor.SW_RESIZE_CURSOR:
			return getCursor(SW_RESIZE_CURSOR);
		case Cursor.W_RESIZE_CURSOR:
			return getCursor(W_RESIZE_CURSOR);
		default:
			nowcursor = Cursor.getPredefinedCursor(cursorType);
			if (nowcursor == null) {
				nowcursor = Cursor.getDefaultCursor();
			}
			return nowcursor;
		}
	}
	/**
	 * 画像リソースからカスタムカーソルをロードする。
	 * @param cursorname カーソル種類
	 **/
	public static Cursor getCursor(String cursorname) {

		Cursor nowcursor = null;
		// Only names listed in supportCursorNames_ are looked up; any other name leaves nowcursor
		// null and ends with the default cursor.
		for (int i = 0; i < supportCursorNames_.length; i++) {
			if (!supportCursorNames_[i].equals(cursorname)) {
				continue;
			}
			// customCursorList_ caches each cursor after its first creation, so later calls reuse
			// it. A failed load (no image URL) is not cached and is retried on the next call.
			nowcursor = customCursorList_.get(cursorname);
			if (nowcursor == null) {
				URL url = Resource.getInstance().getImage(cursorname);
				if(url != null){
					Image cimg = Toolkit.getDefaultToolkit().getImage(url);
					// The hot spot is fixed at (16,16) for every cursor image.
					Point hotSpot = new Point(16, 16);
					nowcursor = Toolkit.getDefaultToolkit().createCustomCursor(cimg,hotSpot, cursorname);
					customCursorList_.put(cursorname, nowcursor);
				}
			}
			break;
		}

		if(nowcursor == null){
			//ロードに失敗した場合は、標準のカーソルを返す。
			nowcursor = Cursor.getDefaultCursor();
		}
		return nowcursor;
	}

	/**
	 * 折り返しを考慮した文字列を取得する処理。
	 * @param g 描画コンテキスト
	 * @param base 原文字列
	 * @param wrapwidth 領域幅
	 * @return 領域に収まる1行文字列のリスト
	 * */
	public static ArrayList<String> divideWrappedString(Graphics g,String base, int wrapwidth){
		FontMetrics mts = g.getFontMetrics();
		return divideWrappedString(mts, base, wrapwidth);
	}

	/**
	 * 折り返しを考慮した文字列を取得する処理。ドットで折り返し位置を指定する。
	 * @param mts フォント情報
	 * @param base 原文字列
	 * @param wrapwidth 領域幅(ドット)
	 * @return 領域に収まる1行文字列のリスト
	 * */
	public static ArrayList<String> divideWrappedString(FontMetrics mts, String base, int wrapwidth){
		// The width of one space is the narrowest usable line; a narrower area yields an empty
		// list.
		int minwidth = mts.charWidth(' ');

		ArrayList<String> result = new ArrayList<String>();

		if (wrapwidth < minwidth) {
			//領域幅がフォントの半角1文字分未満の場合は折り返し不可
			return result;
		}

		// Each "\n"-separated part is wrapped on its own into the shared result list, so an
		// explicit break always starts a new line. String.split drops trailing empty parts, and a
		// \r before a \n stays in the text.
		String[] tmplines = base.split("\n");
		for(int i = 0; i < tmplines.length; i++){
			divideSingleLineString(mts, tmplines[i], wrapwidth, result);
		}
		return result;
	}

	/**
	 * 折り返しを考慮した文字列を取得する処理。
	 * 改行が含まれない1行文字列向け
	 * @param mts フォント情報
	 * @param base 原文字列
	 * @param maxwidth 領域幅
	 * @param resultlines 領域に収まる1行文字列リスト
	 * */
	public static void divideSingleLineString(FontMetrics mts, String base, int maxwidth,
			ArrayList<String> resultlines){
		// BreakIterator.getLineInstance yields the positions where a line may break, so each
		// wordstr is one breakable unit, trailing spaces included.
		BreakIterator breaks = BreakIterator.getLineInstance();
		breaks.setText(base);

		//初期化
		int prevpos	= 0;
		int nextpos = breaks.next();
		int nowwidth = 0;
		String wordstr = "";
		StringBuilder buf = new StringBuilder();

		while (nextpos != BreakIterator.DONE) {
			if (nextpos == base.length()) {
				wordstr = base.substring(prevpos);
			} else {
				wordstr = base.substring(prevpos, nextpos);
			}

			int wordwidth = mts.stringWidth(wordstr);

			// A line's width is the sum of its measured unit widths, and units are appended while
			// they fit. With maxwidth 50 and units 20, 20, 20, the first two fill a 40-pixel line
			// and the third starts the next one.
			if ((nowwidth + wordwidth) <= maxwidth) {
				buf.append(wordstr);
				nowwidth += wordwidth;
			} else {
				//一行分溜まったので出力する
				if (buf.length() > 0) {
					resultlines.add(buf.toString());
				}
				buf = new StringBuilder();
				buf.append(wordstr);
				nowwidth = wordwidth;

				// 単語が領域幅を超える場合は、文字単位で1行分を切り出す。
				if (nowwidth > maxwidth) {
					while (wordstr.length() > 0) {
						int indexOfWidth = wordstr.length();
						String cutByWidth = wordstr;
						nowwidth = mts.stringWidth(cutByWidth);
						while (((maxwidth < nowwidth) &&
								(0 < indexOfWidth))) {
							indexOfWidth--;
							cutByWidth = cutByWidth.substring(0, indexOfWidth);
							nowwidth = mts.stringWidth(cutByWidth);
						}
						// 1文字も収まらない場合は1文字を切り出す
						if (indexOfWidth <= 0) {
							indexOfWidth = 1;
							cutByWidth = wordstr.substring(0, 1);
						}
						// 余った未切り出し部分の文字列を次の単語の先頭とする
						wordstr = wordstr.substring(indexOfWidth);
						if (wordstr.length() <= 0) {
							buf = new StringBuilder();
							buf.append(cutByWidth);
							break;
						}
						resultlines.add(cutByWidth);
						nowwidth = 0;
					}
				}
			}
			prevpos = nextpos;
			nextpos = breaks.next();
		}
		// Flushes the last line; input that yields no units adds nothing.
		if (buf.length() > 0) {
			resultlines.add(buf.toString());
		}
	}

	/** 指定位置に文字列を単語単位で描画する。 */
	private static void drawStringForJava7(Graphics g, String str, int xPos, int yPos) {
		// Draws each word-iterator segment (words, spaces and punctuation) separately, each at an
		// x advanced by the previous segment's measured width.
		BreakIterator breaks = BreakIterator.getWordInstance();
		FontMetrics mts = g.getFontMetrics();
		breaks.setText(str);
		int prevpos = 0;
		int nextpos = breaks.next();
		String wordstr = "";
		int currentx = xPos;
		while (nextpos != BreakIterator.DONE) {
			// 文字の最後に到達した場合
			if (nextpos == str.length()) {
				wordstr = str.substring(prevpos);
			} else {
				wordstr = str.substring(prevpos, nextpos);
			}

			int wordwidth = mts.stringWidth(wordstr);
			g.drawString(wordstr, currentx, yPos);
			currentx += wordwidth;
			prevpos = nextpos;
			nextpos = breaks.next();
		}
	}

	/**
	 * Areaで取得された図形を多角形で近似する。
	 * 多角形は直線で構成される。誤差は出る。
	 * */
	public static Polygon createPolygon(Area drawarea) {
		// Curves are not sampled: the control points and end points of quadratic and cubic
		// segments become vertices, so the polygon follows the control polygon. Coordinates are
		// truncated to int, SEG_CLOSE is skipped, and every subpath is appended to the same
		// Polygon.
		float[] coords = new float[6];
		Polygon res = new Polygon();
		PathIterator iter = drawarea.getPathIterator(null);
		while (!iter.isDone()) {
			int type = iter.currentSegment(coords);
			switch(type){
				case PathIterator.SEG_QUADTO:
					res.addPoint((int)coords[0],(int)coords[1]);
					res.addPoint((int)coords[2],(int)coords[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					res.addPoint((int)coords[0],(int)coords[1]);
					res.addPoint((int)coords[2],(int)coords[3]);
					res.addPoint((int)coords[4],(int)coords[5]);
					break;
				case PathIterator.SEG_MOVETO:
				case PathIterator.SEG_LINETO:
					res.addPoint((int)coords[0],(int)coords[1]);
					break;
				default:
					break;
			}
			iter.next();
		}
		return res;
	}

	public static void drawCurve(Graphics g, Polygon curvePolygon){
		System.out.println(" start Graphics2D::drawCurve() ");
		// Writes a trace line to standard output on every call.
		GeneralPath path = new GeneralPath();
		int px1 = curvePolygon.xpoints[0], py1 = curvePolygon.ypoints[0];
		path.moveTo(px1, py1);
		// After vertex 0, vertices are used in pairs: vertex i serves as both control points of a
		// cubic that ends at vertex i+1, and a lone last vertex is joined with a straight line. g
		// must be a Graphics2D for the cast below.
		for (int i = 1; i < curvePolygon.npoints; i += 2) {
		    int px2 = curvePolygon.xpoints[i], py2 = curvePolygon.ypoints[i];
		    if (i + 1 < curvePolygon.npoints) {
		        int px3 = curvePolygon.xpoints[i + 1], py3 = curvePolygon
		                .ypoints[i + 1];
		        path.curveTo(px2, py2, px2, py2, px3, py3);
		    } else {
		        path.lineTo(px2, py2);
		    }
		}
		((Graphics2D)g).draw(path);

	}

	/**
	 * 制御点を通る3次スプライン曲線を描画する
	 */
	public static void drawSpline(Graphics g, Vector<Point> points, int lineThickness){
		Polygon polygon = new Polygon();
		ArrayList<Point> calcedPoints = new ArrayList<Point>();
		//スプライン曲線用の座標変数
	    calcedPoints.add(points.get(0));
	    // Natural cubic spline with control point i at parameter t = i (unit spacing); x and y are
	    // solved independently by the same steps. An empty Vector fails at points.get(0).
	    int pnum = points.size();
	    int pnum1 = pnum - 1;

	    Point nowpnt;
	    double[] tmpx = new double[pnum];
	    double[] tmpy = new double[pnum];
	    for(int i = 0; i < pnum; i++){
	    	nowpnt = points.get(i);
	    	tmpx[i] = nowpnt.x;//節点t=iでの座標Xi
	    	tmpy[i] = nowpnt.y;//節点t=iでの座標Yi
	    }

	    double[] tmpvalx1 = new double[pnum];
	    double[] tmpvalx2 = new double[pnum];
	    double[] tmpvalx3= new double[pnum];

	    double[] tmpvalx5 = new double[pnum];

		double[] tmpvaly1 = new double[pnum];
		double[] tmpvaly2 = new double[pnum];
		double[] tmpvaly3 = new double[pnum];
		double[] tmpvaly5 = new double[pnum];

		//端点での二次係数は0とする
		tmpvalx2[pnum-1] = 0.0;
		tmpvalx2[0] = 0.0;
		tmpvaly2[pnum-1] = 0;
		tmpvaly2[0] = 0;

		//右辺ベクトルを作る
		for( int i = 1; i < (pnum-1); i++){
			// With unit spacing the interior equations are c[i-1] + 4c[i] + c[i+1] = 3(p[i-1] -
			// 2p[i] + p[i+1]); this loop fills the right-hand side.
			tmpvalx2[i] = 3.0*(tmpx[i - 1] - 2.0 * tmpx[i] + tmpx[i + 1]);
			tmpvaly2[i] = 3.0*(tmpy[i - 1] - 2.0 * tmpy[i] + tmpy[i + 1]);
		}

		//三重対角行列の連立方程式を解く
		tmpvalx5[0] = 0.0;
		tmpvaly5[0] = 0.0;
		for( int i = 1; i < pnum1; i++){
			double tmp = 4.0 - tmpvalx5[i-1];
			tmpvalx2[i] = ( tmpvalx2[i] - tmpvalx2[i-1] )/ tmp;
			tmpvalx5[i] = 1.0/tmp;

			tmp = 4.0 - tmpvaly5[i-1];
			tmpvaly2[i] = (tmpvaly2[i] - tmpvaly2[i-1]) / tmp;
			tmpvaly5[i] = 1.0/tmp;
		}
		for( int i = ( pnum1 - 1 ) ; i > 0; i--){
			tmpvalx2[i] = tmpvalx2[i] - tmpvalx2[i + 1] * tmpvalx5[i];
			tmpvaly2[i] = tmpvaly2[i] - tmpvaly2[i + 1] * tmpvaly5[i];
		}

		// 一次・三次の係数
		// Value1:bi
		// Value3:di
		tmpvalx1[pnum - 1] = 0.0;
		tmpvalx3[pnum - 1] = 0.0;
		tmpvaly1[pnum - 1] = 0.0;
		tmpvaly3[pnum - 1] = 0.0;
		// For each segment, d = (c[i+1] - c[i]) / 3 and b = (p[i+1] - p[i]) - c[i] - d, so the
		// cubic p[i] + b t + c t² + d t³ reaches p[i+1] at t = 1. Index pnum-1 keeps zero
		// coefficients, so a t landing exactly on the last knot evaluates to the last point.
		for( int i = 0; i < pnum1 ; i++){
			tmpvalx3[i] = ( tmpvalx2[i+1] - tmpvalx2[i]) / 3.0;
			tmpvalx1[i] = (tmpx[i + 1] - tmpx[i]) - tmpvalx2[i] - tmpvalx3[i];

			tmpvaly3[i] = ( tmpvaly2[i + 1] - tmpvaly2[i] ) / 3.0;
			tmpvaly1[i] = (tmpy[i + 1] - tmpy[i]) - tmpvaly2[i] - tmpvaly3[i];
		}


		//ここから実作曲線
		//方程式をもとに各節点から各節点まで曲線を引く。
		polygon = new Polygon();
		Point sp1 = points.get(0);
		polygon.addPoint(sp1.x, sp1.y);

		//逐一点を繋ぐ
		double nowx = 0; double nowy = 0;
		double dt = 0;
		double divp = 0.1;
		double limit = (double)pnum1;
		// Samples every 0.1 in t with Horner's form on segment floor(t). Because 0.1 accumulates
		// rounding, the sample at the last knot may or may not occur, so the last control point is
		// appended after the loop either way.
		for(double t = 0; t <= limit; t+= divp){
			int i = (int)Math.floor(t);
			if(i < 0){
				i = 0;
			}else if( i > pnum1){
				i = pnum1;
			}
			dt = t-i;

			nowx = tmpx[i] + (tmpvalx1[i] + (tmpvalx2[i] + tmpvalx3[i] * dt )*dt)*dt;
			nowy = tmpy[i] + (tmpvaly1[i] + (tmpvaly2[i] + tmpvaly3[i] * dt )*dt)*dt;
			polygon.addPoint((int)Math.round(nowx), (int)Math.round(nowy));


			Point sp2 = new Point((int)Math.round(nowx), (int)Math.round(nowy));
			sp1 = sp2;
		}
		Point sp2 = points.get(points.size()-1);
		// The samples are drawn as an open polyline, which needs g to be a Graphics2D.
		polygon.addPoint(sp2.x, sp2.y);
		((Graphics2D)g).drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	public static Polygon makeSpline(Vector<Point> points){
		return makeSpline3(null, points, null);
	}

	/**
	 * 制御点を通る3次スプライン曲線を多角形で求める
	 */
	public static Polygon makeSpline(Graphics g, Vector<Point> points, GeneralPath resultpath){
		// Same natural spline as drawSpline with a finer 0.01 step. resultpath, when given, must
		// already have a current point, since only lineTo is called on it.
		ArrayList<Point> calcedPoints = new ArrayList<Point>();
		//スプライン曲線用の座標変数
	    calcedPoints.add(points.get(0));
	    int pnum = points.size();
	    int pnum1 = pnum - 1;

	    Point nowpnt;
	    double[] tmpx = new double[pnum];
	    double[] tmpy = new double[pnum];
	    for(int i = 0; i < pnum; i++){
	    	nowpnt = points.get(i);
	    	tmpx[i] = nowpnt.x;//節点t=iでの座標Xi
	    	tmpy[i] = nowpnt.y;//節点t=iでの座標Yi
	    }

	    double[] tmpvalx1 = new double[pnum];
	    double[] tmpvalx2 = new double[pnum];
	    double[] tmpvalx3= new double[pnum];

	    double[] tmpvalx5 = new double[pnum];

		double[] tmpvaly1 = new double[pnum];
		double[] tmpvaly2 = new double[pnum];
		double[] tmpvaly3 = new double[pnum];
		double[] tmpvaly5 = new double[pnum];

		//端点での二次係数は0とする
		tmpvalx2[pnum1] = 0.0;
		tmpvalx2[0] = 0.0;
		tmpvaly2[pnum1] = 0;
		tmpvaly2[0] = 0;

		//右辺ベクトルを作る
		for( int i = 1; i < (pnum1); i++){
			tmpvalx2[i] = 3.0*(tmpx[i - 1] - 2.0 * tmpx[i] + tmpx[i + 1]);
			tmpvaly2[i] = 3.0*(tmpy[i - 1] - 2.0 * tmpy[i] + tmpy[i + 1]);
		}

		//三重対角行列の連立方程式を解く
		tmpvalx5[0] = 0.0;
		tmpvaly5[0] = 0.0;
		for( int i = 1; i < pnum1; i++){
			double tmp = 4.0 - tmpvalx5[i-1];
			tmpvalx2[i] = ( tmpvalx2[i] - tmpvalx2[i-1] )/ tmp;
			tmpvalx5[i] = 1/tmp;

			tmp = 4.0 - tmpvaly5[i-1];
			tmpvaly2[i] = (tmpvaly2[i] - tmpvaly2[i-1]) / tmp;
			tmpvaly5[i] = 1/tmp;
		}
		for( int i = ( pnum1 - 1 ) ; i > 0; i--){
			tmpvalx2[i] = tmpvalx2[i] - tmpvalx2[i + 1] * tmpvalx5[i];
			tmpvaly2[i] = tmpvaly2[i] - tmpvaly2[i + 1] * tmpvaly5[i];
		}

		// 一次・三次の係数
		// Value1:bi
		// Value3:di
		tmpvalx1[pnum - 1] = 0.0;
		tmpvalx3[pnum - 1] = 0.0;
		tmpvaly1[pnum - 1] = 0.0;
		tmpvaly3[pnum - 1] = 0.0;
		for( int i = 0; i < pnum1 ; i++){
			tmpvalx3[i] = ( tmpvalx2[i+1] - tmpvalx2[i]) / 3.0;
			tmpvalx1[i] = (tmpx[i + 1] - tmpx[i]) - tmpvalx2[i] - tmpvalx3[i];

			tmpvaly3[i] = ( tmpvaly2[i + 1] - tmpvaly2[i] ) / 3.0;
			tmpvaly1[i] = (tmpy[i + 1] - tmpy[i]) - tmpvaly2[i] - tmpvaly3[i];
		}


		//ここから実作曲線
		//方程式をもとに各節点から各節点まで曲線を引く。
		Polygon polygon = new Polygon();
		Point sp1 = points.get(0);
		polygon.addPoint(sp1.x, sp1.y);
		if(resultpath != null){
			resultpath.lineTo(sp1.x, sp1.y);
		}

		//逐一点を繋ぐ
		double nowx = 0; double nowy = 0;
		double dt = 0;
		double divp = 0.01;
		// prevx and prevy start at -1 so that the first sample is normally kept. A sample is added
		// only when its truncated position has moved more than 1 in |dx| + |dy| from the last kept
		// one, which drops runs of samples within a pixel. Kept vertices are rounded, while the
		// test uses truncated values. resultpath receives every sample, unfiltered and at full
		// precision.
		int prevx = -1;
		int prevy = -1;
		double limit = (double)pnum1;
		for(double t = 0; t <= limit; t+= divp){
			int i = (int)Math.floor(t);
			if(i < 0){
				i = 0;
			}else if( i > pnum1){
				i = pnum1;
			}
			dt = t-i;

			nowx = tmpx[i] + (tmpvalx1[i] + (tmpvalx2[i] + tmpvalx3[i] * dt )*dt)*dt;
			nowy = tmpy[i] + (tmpvaly1[i] + (tmpvaly2[i] + tmpvaly3[i] * dt )*dt)*dt;
			int dx = Math.abs((int)nowx - prevx);
			int dy = Math.abs((int)nowy - prevy);
			if(( dx + dy ) > 1){
				polygon.addPoint((int)Math.round(nowx), (int)Math.round(nowy));
				prevx = (int)nowx;
				prevy = (int)nowy;
			}
			if(resultpath != null){
				resultpath.lineTo(nowx, nowy);
			}
		}
		sp1 = points.get(points.size()-1);
		polygon.addPoint(sp1.x, sp1.y);
		if(resultpath != null){
			resultpath.lineTo(sp1.x, sp1.y);
		}

		return polygon;
	}

	/**
	 * 制御点を通る3次スプライン曲線を多角形で求める。
	 * 各節点での一次微分係数を三重対角行列の連立方程式から求める。
	 */
	public static Polygon makeSpline2(Graphics g, Vector<Point> points, GeneralPath resultpath){
		// Hermite-form spline: solves for the first derivative at each control point, then builds
		// each segment from its two endpoints and their derivatives.
		int pnum = points.size();
		int pnum1 = pnum - 1;
	    double[] l = new double[pnum];
	    double[] d = new double[pnum];
	    double[] u = new double[pnum];
	    double[] xda = new double[pnum];
	    double[] yda = new double[pnum];
	    int[] tmpx = new int[pnum];
	    int[] tmpy = new int[pnum];

	    Point nowpnt;
	    for(int i = 0; i < pnum; i++){
	    	nowpnt = points.get(i);
	    	tmpx[i] = nowpnt.x;//節点t=iでの座標Xi
	    	tmpy[i] = nowpnt.y;//節点t=iでの座標Yi
	    }

	    //三重対角行列の成分
	    //初項
	    d[0] = 1.0;
	    u[0] = 0.0;
	    xda[0] = 1.0;
	    xda[0] = 100.0;
	    //三重対角行列の中項
	    for( int i = 1; i < (pnum1); i++){
	    	l[i] = 1.0;
	    	d[i] = 4.0;
	    	u[i] = 1.0;
	    	xda[i] = -3.0*(tmpx[i - 1] - tmpx[i + 1]);
	    	yda[i] = -3.0*(tmpy[i - 1] - tmpy[i + 1]);
		}
	    //終項
	    l[pnum1] = 0.0;
	    d[pnum1] = 1.0;
	    xda[pnum1] = 1.0;
	    yda[pnum1] = -10.0;

	    //三重対角行列の連立方程式を解く
	    u[0] /= d[0];
	    for( int i = 1; i < pnum1; i++){
	    	d[i] = d[i] - u[i-1] * l[i];
	    	u[i] = u[i] / d[i];
		}
	    // With a single point pnum1 - 1 is -1 and this array access throws, so at least two points
	    // are needed.
	    d[pnum1] = d[pnum1] - u[pnum1-1] * l[pnum1];

	    xda[0] = xda[0] / d[0];
	    yda[0] = yda[0] / d[0];
	    for( int i = 1; i < pnum; i++){
	    	xda[i] = ( xda[i] - l[i] * xda[i - 1] ) / d[i];
	    	yda[i] = ( yda[i] - l[i] * yda[i - 1] ) / d[i];
		}
	    for( int i =(pnum1 - 1); i >= 0; i--){
	    	xda[i] = xda[i] - xda[i+1] * u [i];
	    	yda[i] = yda[i] - yda[i+1] * u[i];
		}
		Polygon polygon = new Polygon();
		Point sp1 = points.get(0);
		polygon.addPoint(sp1.x, sp1.y);
		if(resultpath != null){
			resultpath.lineTo(sp1.x, sp1.y);
		}
		//逐一点を繋ぐ
		// 係数を一度求めておけば,各節点毎の線分を以下のループで繋げる。
		double step = 0.01;//刻み幅
		int interval = (int)(1/step);//区間dt0~1を区切る割合
		int prevx = -1;
		int prevy = -1;
		for( int i = 0; i < pnum1; i++){
			// 各節点毎の計算
		    double aix = 2.0*(tmpx[i] - tmpx[i+1]) + xda[i] + xda[i+1];
		    double bix = 3.0*(tmpx[i+1] - tmpx[i]) - 2.0*xda[i] - xda[i+1];
		    double cix = xda[i];
		    double dix = tmpx[i];
		    double aiy = 2.0*(tmpy[i] - tmpy[i+1]) + yda[i] + yda[i+1];
		    double biy = 3.0*(tmpy[i+1] - tmpy[i]) - 2.0*yda[i] - yda[i+1];
		    double ciy = yda[i];
		    double diy = tmpy[i];
			// t runs from 0 in steps that stay below 1, so each segment's end is covered by the
			// next segment's t = 0, and the final point is appended after the loop. A vertex is
			// added whenever the truncated position differs from the previous sample, whether or
			// not that sample was kept.
			for( int j = 0; j < interval; j++){
				double t = step * j;
				double nowx = (((aix * t + bix) * t + cix) * t) + (dix);
			    double nowy = (((aiy * t + biy) * t + ciy) * t) + (diy);
			    if((prevx != (int)nowx) || (prevy != (int)nowy)){
			    	polygon.addPoint((int)Math.round(nowx),(int)Math.round(nowy));
			    }
			    if(resultpath != null){
			    	resultpath.lineTo(nowx, nowy);
			    }
			    prevx = (int)nowx;
			    prevy = (int)nowy;
			}
		}
		sp1 = points.get(points.size()-1);
		polygon.addPoint(sp1.x, sp1.y);
		if(resultpath != null){
			resultpath.lineTo(sp1.x, sp1.y);
		}
		return polygon;
	}

	public static Polygon makeSpline3(Graphics g, Vector<Point> coordinate, GeneralPath resultpath){
		Polygon polygon = new Polygon();
		return polygon;

	}

	/** 制御点とノットベクトルから、Bスプライン曲線上の点を求める */
	public static Point calcSplinePoint(Vector<Point> pointvec, double[] weight, double t){
		double d_base_x =0.0;
		double d_base_y =0.0;

		//次数はノット数と制御点数から求める
		int deg = weight.length - pointvec.size() -1;

		// Sums the control points weighted by their Cox–de Boor basis values at t, then rounds. At
		// t equal to the last knot every degree-0 basis is 0, because the spans are half-open, so
		// the result is (0,0).
		for (int weight_n =0; weight_n < pointvec.size(); weight_n ++ ){
			Point p = pointvec.get(weight_n);
			double weight_tmp = calcSplineFunction(deg, weight, weight_n,t);
			d_base_x+= p.getX() * weight_tmp;
			d_base_y+= p.getY() * weight_tmp;
		}
		return new Point((int)Math.round(d_base_x), (int)Math.round(d_base_y));
	}
	
	/** Computes n-dimensional spline function. This method called by calcSplinePoint method. */
	public static double calcSplineFunction(int dim, double[] d_u, int d_u_n, double d_base_t){
		if(dim ==0){
			// The degree 0 basis is 1 from a knot up to, but not including, the next one, so a t
			// equal to a knot value falls in exactly one span.
			if((d_u[d_u_n]<=d_base_t)&&(d_base_t<d_u[d_u_n+1])){
				return 1.0;
			}else{
				return 0.0;
			}
		}

		// Cox–de Boor recursion: N(i,k) = (t - u_i)/(u_{i+k} - u_i) N(i,k-1) + (u_{i+k+1} -
		// t)/(u_{i+k+1} - u_{i+1}) N(i+1,k-1). It reads knots up to index d_u_n + dim + 1, which
		// calcSplinePoint keeps within the array. Each level makes two recursive calls, so a
		// degree-k value costs 2^k calls.
		return (((d_base_t - d_u[d_u_n])/(d_u[d_u_n + dim] - d_u[d_u_n]))* calcSplineFunction(dim-1, d_u, d_u_n, d_base_t))+(((d_u[d_u_n + dim+1]- d_base_t)/(d_u[d_u_n +dim+1]- d_u[d_u_n+1])) * calcSplineFunction(dim-1, d_u, d_u_n +1,d_base_t));
	}
	
	//　ベジェ曲線を引く
	public static void drawBezier(Graphics g, Vector<Point> coordinate, int lineThickness){
		// Samples through makeBezier and draws the result as an open polyline, which needs g to be
		// a Graphics2D.
		Polygon polygon = makeBezier(coordinate);
		((Graphics2D)g).drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	public static Polygon makeBezier(Vector<Point> pointvec){
		return makeBezier(null, pointvec,null);
	}
	
	/**2次または3次のベジェ曲線を求める。制御点が4つを超える場合は制御点をそのまま返す。*/
	public static Polygon makeBezier(Graphics g, Vector<Point> pointvec, GeneralPath resultpath){
		Polygon result = new Polygon();
		// More than four points are not treated as a curve; the points themselves become the
		// polygon.
		if(pointvec.size() > 4){
			Point nowpnt;
			Iterator<Point> piter = pointvec.iterator();
			while(piter.hasNext()){
				nowpnt = piter.next();
				result.addPoint(nowpnt.x, nowpnt.y);
			}
			return result;
		}
		// Three or four points are expected, and fewer fail at pointvec.get(2). Three give a
		// quadratic curve and four a cubic.
		Point p1 = pointvec.get(0);
		Point p2 = pointvec.get(1);
		Point p3 = pointvec.get(2);
		Point p4 = null;
		if(pointvec.size() == 4){
			p4 = pointvec.get(3);
		}
		//刻み幅tの定義
		double step = 0.01;

		int prevx = -1;
		int prevy = -1;
		// t stops before 1 and the last control point is not appended, so the polygon ends at the
		// last sample, near t = 0.99. Vertices are truncated, not rounded, and kept only when more
		// than 1 away in |dx| + |dy| from the previous kept vertex.
		for(double t = 0; t < 1; t += step){
			// 係数演算
			double rt = 1.0 - t;
			double nowx = 0.0; double nowy = 0.0;
			if(p4 == null){
				//2次bezier
				nowx = (rt * rt *p1.x) + ((2.0 * rt * t) * p2.x) + (p3.x * t * t);
				nowy = (rt * rt *p1.y) + ((2.0 * rt * t) * p2.y) + (p3.y * t * t);
			}else{
				//3次bezier
				nowx = (rt*rt*rt *p1.x) + ((3.0 * rt * rt * t) * p2.x) + ((3.0 * rt * t * t) * p3.x) + (t*t*t * p4.x);
				nowy = (rt*rt*rt *p1.y) + ((3.0 * rt * rt * t) * p2.y) + ((3.0 * rt * t * t) * p3.y) + (t*t*t * p4.y);
			}
			int dx = Math.abs((int)nowx - prevx);
			int dy = Math.abs((int)nowy - prevy);
			//前の点と隣接しない場合に点を追加する。
			if((dx + dy) > 1){
				result.addPoint((int)nowx, (int)nowy);
				prevx = (int)(nowx);
				prevy = (int)(nowy);
			}
			// As in makeSpline, resultpath must already hold a current point, because each sample
			// is appended with lineTo.
			if(resultpath != null){
				resultpath.lineTo(nowx, nowy);
			}
		}
		return result;
	}
}
