package com.pelvano.libs.roomUitl;

/**
 * Board draw modes besides the pen colours (which are the colour indexes 0..n of PenColorUtil):
 * the two eraser sizes.
 */
public class DrawMode {
	public static final int BIG_ERASER = 100;
	public static final int SMALL_ERASER = 101;
}
