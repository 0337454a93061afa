package com.pelvano.libs.draws.graph;

/**
 * 图形的种类 (TJview.setDrawType)。RECT 与 RECTANGLE、CIRCLE 与 OVAL 是同一种图形。
 */
public class DrawType {
	public static final String LINE = "LINE"; // 线
	public static final String TRIANGLE = "TRIANGLE"; // 三角形
	public static final String RECTANGLE = "RECTANGLE"; // 矩形
	public static final String OVAL = "OVAL"; // 圆形（椭圆）
	public static final String RECT = RECTANGLE;
	public static final String CIRCLE = OVAL;
}
