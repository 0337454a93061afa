/*
 * Collects touch points in touch-frame pixels and previews them as a fixed-color stroke. When the
 * move ends, it converts the points into Positions measured against layer 1 and splits them into
 * EraseShape chunks. fontSize serves as the stroke width for both the preview and the shapes.
 */
package com.pelvano.libs.draws.shapes;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;

import com.pelvano.libs.draws.IFrame;

import java.util.ArrayList;
import java.util.Arrays;

public class EraseShapeBuilder extends BaseShapeBuilder {
	private final ArrayList<Point> points = new ArrayList<Point>();
	private int fontSize;
	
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
		// The cast truncates toward zero, so 12.9 becomes 12.
		points.add(new Point((int) x, (int) y));
	}
	
	@Override
	protected void moving(double x, double y) {
		points.add(new Point((int) x, (int) y));
	}
	
	@Override
	public void drawFrame(IFrame frame) {
		// The preview paints with drawPath rather than erasing, so nothing is removed until the
		// shapes are replayed.
		frame.drawPath(points.toArray(new Point[0]), Color.parseColor("#d1e3eb"), this.getFontSize());
	}
	
	@SuppressLint("NewApi")
	@Override
	protected BaseShape[] buildShapes(){
		
		// The room's canvas must have at least two layers.
		Position[] temp = Position.convertFromPoints(
				points.toArray(new Point[0]), 
				this.getRoom().getCanvas().getTouchLayer(),
				this.getRoom().getCanvas().getLayers()[1]);
	
		// chunks of 35 points, each overlapping the next by two points
		EraseShape[] rs = new EraseShape[(int) Math.ceil(temp.length / 35.0)];
		// For 80 points, ceil(80/35) = 3 chunks cover [0,37), [35,72) and [70,80). For 71 points
		// the last chunk holds a single point, which Frame draws as nothing. Zero points give an
		// empty array.
		for(int i = 0, j = 0; i < temp.length; i = i + 35, j++){
			int endIndex = i + 35 + 2;
			if(endIndex > temp.length){
				endIndex = temp.length;
			}
			Position[] t = Arrays.copyOfRange(temp, i, endIndex); 
			rs[j] = new EraseShape(t, this.getFontSize());
		}
		return rs;
	}

	
}
