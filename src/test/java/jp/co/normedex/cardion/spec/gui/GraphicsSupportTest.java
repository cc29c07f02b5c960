package jp.co.normedex.cardion.spec.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class GraphicsSupportTest {

	@Test
	void splinePointAtKnot() {
		Vector<Point> points = new Vector<>(Arrays.asList(new Point(0, 0), new Point(60, 0), new Point(60, 60), new Point(0, 60)));
		double[] knots = {0, 1, 2, 3, 4, 5, 6, 7};
		// At t = 3 the uniform cubic B-spline point is (p0 + 4 p1 + p2) / 6.
		assertEquals(new Point(50, 10), GraphicsSupport.calcSplinePoint(points, knots, 3));
	}
}
