package com.pelvano.libs.draws.shapes;

import com.pelvano.libs.draws.ILayer;

/**
 * A drawn item of a board. layerIndex 0 is the background layer (images, courseware), 1 the
 * writing layer (pen, eraser, graphs).
 */
public abstract class BaseShape {
	public final long time;
	public final int layerIndex;

	protected BaseShape(long time, int layerIndex) {
		this.time = time;
		this.layerIndex = layerIndex;
	}

	protected abstract String serialize();

	protected abstract void deserialize(String tag);

	public abstract void draw(ILayer layer);

	/**
	 * "x,y,x,y..." with each coordinate as a fraction of the layer (3 decimals), the form the
	 * pencil and eraser commands carry.
	 */
	protected static String positionsToString(Position[] positions) {
		StringBuilder sb = new StringBuilder();
		for (Position p : positions) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(String.format(java.util.Locale.US, "%.3f,%.3f", p.getXBy1000(), p.getYBy1000()));
		}
		return sb.toString();
	}

	protected static Position[] positionsFromString(String tag) {
		if (tag == null || tag.length() == 0)
			return new Position[0];
		String[] t = tag.split(",");
		Position[] points = new Position[t.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Position(Double.parseDouble(t[i * 2]), Double.parseDouble(t[i * 2 + 1]));
		}
		return points;
	}
}
