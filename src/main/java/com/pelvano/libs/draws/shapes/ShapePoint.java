package com.pelvano.libs.draws.shapes;

/**
 * A point given as fractions (0..1) of the board's width and height.
 */
public class ShapePoint {
	public final float x;
	public final float y;

	public ShapePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Position toPosition() {
		return new Position((double) x, (double) y);
	}
}
