package com.pelvano.libs.draws.shapes;

import com.pelvano.libs.draws.ILayer;

/**
 * An eraser stroke; it clears the writing layer under it, not the background images.
 */
public class EraseShape extends BaseShape {
	public Position[] positions;
	public final int size;

	public EraseShape(Position[] positions, int size) {
		super(System.currentTimeMillis(), 1);
		this.positions = positions;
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
		layer.erasePath(positions, size);
	}
}
