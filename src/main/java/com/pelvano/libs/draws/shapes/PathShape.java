/*
 * Keeps the stroke's points as Position values; the layer's drawPath renders them with this colour
 * and width, and they serialize as comma-separated fractions.
 */
package com.pelvano.libs.draws.shapes;

import com.pelvano.libs.draws.ILayer;

/**
 * A pen stroke on the writing layer.
 */
public class PathShape extends BaseShape {
	public Position[] positions;
	public final int color;
	public final int size;

	public PathShape(Position[] positions, int color, int size) {
		// Stamped with the creation time and fixed to layer 1.
		super(System.currentTimeMillis(), 1);
		this.positions = positions;
		this.color = color;
		this.size = size;
	}

	@Override
	protected String serialize() {
		return positionsToString(positions);
	}

	@Override
	protected void deserialize(String tag) {
		positions = positionsFromString(tag);
	}

	@Override
	public void draw(ILayer layer) {
		layer.drawPath(positions, color, size);
	}
}
