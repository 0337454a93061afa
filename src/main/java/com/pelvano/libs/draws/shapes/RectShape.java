package com.pelvano.libs.draws.shapes;

import android.graphics.PointF;

import com.pelvano.libs.draws.ILayer;
import com.pelvano.libs.draws.graph.Geometry;

/**
 * A rectangle outline; left/top/width/height are fractions of the board, rotation is in degrees
 * about the rectangle's centre.
 */
public class RectShape extends BaseShape {
	public final float left, top, width, height, rotation;
	public final int color;
	public final int size;

	public RectShape(float left, float top, float width, float height, float rotation, int color, int size) {
		super(System.currentTimeMillis(), 1);
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.color = color;
		this.size = size;
	}

	@Override
	protected String serialize() {
		return left + "," + top + "," + width + "," + height + "," + rotation;
	}

	@Override
	protected void deserialize(String tag) {
	}

	@Override
	public void draw(ILayer layer) {
		int w = layer.getWidth();
		int h = layer.getHeight();
		// rotated in pixels, so the angle is not distorted by the board's aspect ratio
		float l = left * w, t = top * h, r = (left + width) * w, b = (top + height) * h;
		PointF c = new PointF((l + r) / 2, (t + b) / 2);
		PointF[] corners = { new PointF(l, t), new PointF(r, t), new PointF(r, b), new PointF(l, b), new PointF(l, t) };
		Position[] ps = new Position[corners.length];
		for (int i = 0; i < corners.length; i++) {
			PointF p = Geometry.rotatePoint(corners[i], c, rotation);
			ps[i] = new Position((int) (p.x * 1000 / w), (int) (p.y * 1000 / h));
		}
		layer.drawPath(ps, color, size);
	}
}
