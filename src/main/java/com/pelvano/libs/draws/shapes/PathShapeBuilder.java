/*
 * Collects touch points in touch-frame pixels and previews them with the chosen color, using
 * fontSize as the stroke width. When the move ends, it converts the points into Positions measured
 * against layer 1 and splits them into overlapping PathShape chunks that carry the same color and
 * width. The room must be set and its canvas must have at least two layers.
 */
package com.pelvano.libs.draws.shapes;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.pelvano.libs.draws.IFrame;

import java.util.ArrayList;
import java.util.Arrays;

public class PathShapeBuilder extends BaseShapeBuilder {
	private final ArrayList<Point> points = new ArrayList<Point>();
	private int color;
	private String color16;
	/**
	 * Used as the stroke width in pixels, both for the preview and for every built PathShape.
	 */
	private int fontSize;
	
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public String getColor16() {
		return color16;
	}
	public void setColor16(String color16) {
		this.color16 = color16;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int value) {
		this.fontSize = value;
	}
	
	@Override
	protected void innerReset(){
		this.points.clear();
	}
	
	@Override
	public void startMove(double x, double y) {
		// The double coordinates are truncated to whole pixels.
		points.add(new Point((int) x, (int) y));
	}
	
	@Override
	protected void moving(double x, double y) {
		points.add(new Point((int) x, (int) y));
	}
	
	@Override
	public void drawFrame(IFrame frame) {
		// The preview is drawn in touch-frame pixels and is rebuilt from every collected point on
		// each call.
		frame.drawPath(points.toArray(new Point[0]), this.getColor(), this.getFontSize());
	}
	
	@SuppressLint("NewApi")
	@Override
	protected BaseShape[] buildShapes(){
		
		// Each point gets the touch layer's left and top added and is then divided by layer 1's
		// size, giving thousandths.
		Position[] temp = Position.convertFromPoints(
				points.toArray(new Point[0]), 
				this.getRoom().getCanvas().getTouchLayer(),
				this.getRoom().getCanvas().getLayers()[1]);
		
		// chunks of 35 points, each overlapping the next by two points
		PathShape[] rs = new PathShape[(int) Math.ceil(temp.length / 35.0)];
		// For 40 points, ceil(40/35) = 2 chunks cover [0,37) and [35,40). The segment between
		// points 35 and 36 appears in both chunks, so the joined line has no gap at the seam.
		for(int i = 0, j = 0; i < temp.length; i = i + 35, j++){
			int endIndex = i + 35 + 2;
			if(endIndex > temp.length){
				endIndex = temp.length;
			}
			Position[] t = Arrays.copyOfRange(temp, i, endIndex); 
			rs[j] = new PathShape(t, this.getColor(), this.getFontSize());
		}
		return rs;
	}

	
}
