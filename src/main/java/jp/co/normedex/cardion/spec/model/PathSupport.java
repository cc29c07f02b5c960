/*
 * Geometric helpers for a BinaryPath's polyline, whose points are read through getPointCount and
 * getPointAt. getCenterSegment finds the segment that contains half of the cumulative length. The
 * adjustLocation overloads pull a point toward its nearest point on a segment until it lies within
 * maxlimit pixels. The instance version tries every segment and keeps the smallest move.
 * Horizontal and vertical segments go to a variant that swaps x and y, so only the horizontal case
 * needs its own code.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Point;

/**
 * パスの付随機能
 */
public class PathSupport {

	/**
	 * The path's points are read on each call, so later changes to the path are seen.
	 */
	private BinaryPath path;

	public PathSupport(BinaryPath path) { this.path = path; }

	public Point[] getCenterSegment() {
		// 線の構成点を取得
		int n = path.getPointCount();
		if (n <= 1) return null; // 線分が存在しない

		// 始点から各点までの累積距離
		int distances[] = new int[n - 1];
		int distance;

		// 1 点目に決め打ち (※ n>=2)
		Point p1 = new Point(path.getPointAt(0));
		Point p2 = null;
		// 2 点目以降を走査して、累積距離をデータに記録
		distance = 0;
		for (int i = 1; i < n; i++) {
			p2 = new Point(path.getPointAt(i));
			int dx = p2.x - p1.x;
			int dy = p2.y - p1.y;
			// Each segment length is truncated to int, so the total can be up to one pixel per
			// segment short of the true length.
			int d = (int)Math.sqrt(dx * dx + dy * dy);
			distance += d;
			distances[i - 1] = distance;
			p1 = p2;
		}

		// 全長の半分を含む線分を見つける
		int centerDistance = distance / 2;
		int segment = 0;
		for (int i = 0; i < distances.length; i++) {
			if (distances[i] >= centerDistance) { segment = i; break; }
		}
		p1 = new Point(path.getPointAt(segment));
		p2 = new Point(path.getPointAt(segment+1));

		Point result[] = {p1, p2};
		return result;
	}

	// start -> end の線分から location までの距離が maxlimit を超えるとき、
	// location を線分に近づけ、そのときの新しい座標を返す
	public static Point adjustLocation(Point start, Point end, Point location, int maxlimit)
	{
		// Axis-aligned segments are sent to the variant without slopes, so end.x - start.x is
		// never zero below and slope is never zero in -1.0 / slope.
		if (start.y == end.y) {
			// start -> end は水平線
			return adjustLocation(start, end, location, maxlimit, false);
		} else if (start.x == end.x) {
			// start -> end は垂直線
			return adjustLocation(start, end, location, maxlimit, true);
		}
		Point newloc = new Point(location);

		// start.xが小さいようにする
		if (start.x > end.x) {
			Point p = end;
			end = start;
			start = p;
		}

		// start -> end の一次関数
		double slope =
			(double)(end.y - start.y) / (double)(end.x - start.x);
		double fx_value = end.y - slope * end.x;
		// それに直行する直線 (newloc を通る)
		double slope2 = -1.0 / slope;
		double gx_value = newloc.y - slope2 * newloc.x;
		// 交点
		double x = (gx_value - fx_value) / (slope - slope2);
		Point anchor = new Point((int)x, (int)(slope * x + fx_value));
		// 交点の位置
		if (anchor.x > end.x) {
			// より右側にあるとき
			anchor = new Point(end);
		} else if (anchor.x < start.x) {
			// より左側にあるとき
			anchor = new Point(start);
		}
		// anchor との距離が maxlimit 以上なら location を移動させる
		return adjustLocation(anchor, newloc, maxlimit);
	}

	/**
	 * Moves location along the line toward anchor until its distance is maxlimit. It returns an
	 * unchanged copy when the truncated distance is already <= maxlimit. Example: anchor (0,0),
	 * location (6,8), maxlimit 5 gives w 10, newx = 0 - (-6*5)/10 = 3 and y = 4, so the result is
	 * (3,4).
	 */
	private static Point adjustLocation(Point anchor, Point location, int maxlimit)
	{
		Point newloc = new Point(location);
		int dx = anchor.x - newloc.x;
		int dy = anchor.y - newloc.y;
		int w = (int)Math.sqrt(dx * dx + dy * dy);
		if (w > maxlimit) {
			if (dx != 0) {
				double slope =
					(double)(newloc.y - anchor.y) / (double)(newloc.x - anchor.x);
				double value = newloc.y - slope * newloc.x;
				double newx = anchor.x - (double)(dx * maxlimit) / (double)w;
				newloc.x = (int)newx;
				newloc.y = (int)(slope * newx + value);
			} else if (dy > 0) {
				newloc.y = anchor.y - maxlimit;
			} else {
				newloc.y = anchor.y + maxlimit;
			}
		}
		return newloc;
	}

	// 水平または垂直な start -> end の線分から location までの距離が
	// maxlimit を超えるとき、location を線分に近づけ、そのときの新しい座標を返す
	// exchange が true なら x と y を入れ替えて垂直線を水平線として扱う
	private static Point adjustLocation(Point start, Point end, Point location, int maxlimit, boolean exchange)
	{
		Point newloc = new Point(location);
		// Swapping x and y turns a vertical segment into a horizontal one. The result is swapped
		// back at the end.
		if (exchange) {
			start = new Point(start.y, start.x);
			end = new Point(end.y, end.x);
			newloc = new Point(newloc.y, newloc.x);
		}

		// start.xが小さい
		if (start.x > end.x) {
			Point p = end;
			end = start;
			start = p;
		}
		// 水平線への垂線の足
		Point anchor;
		// For a horizontal line, the foot of the perpendicular keeps location's x and takes the
		// line's y.
		anchor = new Point(newloc.x, start.y);
		// 交点の位置
		if (anchor.x > end.x) {
			// より右側にあるとき
			anchor = new Point(end);
		} else if (anchor.x < start.x) {
			// より左側にあるとき
			anchor = new Point(start);
		}
		// anchor との距離が maxlimit 以上なら location を移動させる
		newloc = adjustLocation(anchor, newloc, maxlimit);

		if (exchange) {
			newloc = new Point(newloc.y, newloc.x);
		}
		return newloc;
	}

	/**
	 * Returns location itself as soon as any segment already has it within range. Otherwise it
	 * returns the candidate with the smallest squared move. With a single point the loop does not
	 * run and location is returned.
	 */
	public Point adjustLocation(Point location, int maxlimit)
	{
		Point tmp, result;
		int n = path.getPointCount();
		// 1点目は決め打ち
		Point start = new Point(path.getPointAt(0));
		Point end = null;
		result = location;
		int dist = Integer.MAX_VALUE;
		for (int i = 1; i < n; i++) {
			end = new Point(path.getPointAt(i));
			// 各線分について調整後の座標を求め、最も移動量の小さいものを採用する
			// 同じ移動量なら後の線分を優先
			tmp = adjustLocation(start, end, location, maxlimit);
			if (location.equals(tmp)) return location;
			int dx = tmp.x - location.x;
			int dy = tmp.y - location.y;
			// Squared distance is enough for comparing moves and avoids a square root.
			int w = dx * dx + dy * dy;
			// Using <= makes a later segment win a tie.
			if (w <= dist) {
				result = tmp;
				dist = w;
			}
			start = end;
		}
		return result;
	}

}
