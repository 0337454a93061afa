package com.pelvano.libs.draws.graph;

import android.graphics.PointF;

/**
 * Angles are in degrees and turn the same way as Canvas.rotate (clockwise on screen, y down).
 */
public class Geometry {

	/**
	 * Rotates point about center by angle degrees.
	 */
	public static PointF rotatePoint(PointF point, PointF center, float angle) {
		double r = Math.toRadians(angle);
		double cos = Math.cos(r);
		double sin = Math.sin(r);
		float dx = point.x - center.x;
		float dy = point.y - center.y;
		return new PointF((float) (center.x + dx * cos - dy * sin), (float) (center.y + dx * sin + dy * cos));
	}

	/**
	 * Angle in degrees of the line from (cx,cy) to (x,y), measured from the x axis.
	 */
	public static float angleBetween(float cx, float cy, float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
	}
}
