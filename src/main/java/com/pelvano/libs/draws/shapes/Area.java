package com.pelvano.libs.draws.shapes;

import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.ILayer;

/**
 * A rectangle kept, like Position, in thousandths of the layer's width and height.
 */
public class Area {
	private final int xIn1000;
	private final int yIn1000;
	private final int widthIn1000;
	private final int heightIn1000;

	public Area(int xIn1000, int yIn1000, int widthIn1000, int heightIn1000) {
		this.xIn1000 = xIn1000;
		this.yIn1000 = yIn1000;
		this.widthIn1000 = widthIn1000;
		this.heightIn1000 = heightIn1000;
	}

	/**
	 * From pixels of the frame: the frame offset is added to x/y, then all four are scaled by the
	 * layer's size, e.g. width 600 on a 1200-wide layer is 500.
	 */
	public Area(int x, int y, int width, int height, IFrame frame, ILayer layer) {
		this.xIn1000 = (frame.getLeftInMap() + x) * 1000 / layer.getWidth();
		this.yIn1000 = (frame.getTopInMap() + y) * 1000 / layer.getHeight();
		this.widthIn1000 = width * 1000 / layer.getWidth();
		this.heightIn1000 = height * 1000 / layer.getHeight();
	}

	public int getX(ILayer layer) {
		return xIn1000 * layer.getWidth() / 1000;
	}

	public int getY(ILayer layer) {
		return yIn1000 * layer.getHeight() / 1000;
	}

	public int getWidth(ILayer layer) {
		return widthIn1000 * layer.getWidth() / 1000;
	}

	public int getHeight(ILayer layer) {
		return heightIn1000 * layer.getHeight() / 1000;
	}

	public double getXBy1000() {
		return xIn1000 / 1000D;
	}

	public double getYBy1000() {
		return yIn1000 / 1000D;
	}

	public double getWidthBy1000() {
		return widthIn1000 / 1000D;
	}

	public double getHeightBy1000() {
		return heightIn1000 / 1000D;
	}
}
