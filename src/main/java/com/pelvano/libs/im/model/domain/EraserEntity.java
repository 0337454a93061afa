/*
 * Two fixed eraser choices as type and size pairs; ImSender.sendEraser sends both values as the
 * content of an eraser draw command.
 */
package com.pelvano.libs.im.model.domain;

/**
 * The eraser sizes the student can pick.
 */
public class EraserEntity {
	public static final EraserEntity BigEraser = new EraserEntity("big", 40);
	public static final EraserEntity SmallEraser = new EraserEntity("small", 15);

	private final String type;
	private final int size;

	public EraserEntity(String type, int size) {
		this.type = type;
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}
}
