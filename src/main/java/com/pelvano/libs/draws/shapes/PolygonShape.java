package com.pelvano.libs.draws.shapes;

import com.pelvano.libs.draws.ILayer;

/**
 * A closed outline through the given points (line, triangle, ... from the graph tool).
 */
public class PolygonShape extends BaseShape {
	public final ShapePoint[] points;
	public final int color;
	public final int size;

	public PolygonShape(ShapePoint[] points, int color, int size) {
		super(System.currentTimeMillis(), 1);
		this.points = points;
		this.color = color;
		this.size = size;
	}

	@Override
	protected String serialize() {
		StringBuilder sb = new StringBuilder();
		for (ShapePoint p : points) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(p.x).append(",").append(p.y);
		}
		return sb.toString();
	}

	@Override
	protected void deserialize(String tag) {
	}

	@Override
	public void draw(ILayer layer) {
		if (points.length == 0)
			return;
		// Two points are a line; more are closed back to the first point.
		int n = points.length > 2 ? points.length + 1 : points.length;
		Position[] ps = new Position[n];
		for (int i = 0; i < n; i++) {
			ps[i] = points[i % points.length].toPosition();
		}
		layer.drawPath(ps, color, size);
	}
}
