/*
 * Stores a point as integer thousandths of a layer's width and height, so one stroke can be
 * replayed on layers of any pixel size. Builders create Positions from touch-frame pixels, and
 * Layer turns them back into pixels.
 */
package com.pelvano.libs.draws.shapes;

import android.graphics.Point;

import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.ILayer;

public class Position{
	private final int xIn1000;
	private final int yIn1000;
	
	public Position(int x, int y,IFrame frame,ILayer layer){
		// With a frame left of 100, x = 150 and a layer width of 1000, this gives 250*1000/1000 =
		// 250. Integer division truncates, and a zero-sized layer throws ArithmeticException.
		this.xIn1000 = (frame.getLeftInMap() + x) * 1000 / layer.getWidth();
		this.yIn1000 = (frame.getTopInMap() + y) * 1000 / layer.getHeight();
	}
	public Position(int xIn1000, int yIn1000){
		this.xIn1000 = xIn1000;
		this.yIn1000 = yIn1000;
	}
	public Position(double xBy1000, double yBy1000){
		// Fractions are truncated, so 0.4567 becomes 456.
		this.xIn1000 = (int) (xBy1000 * 1000);
		this.yIn1000 = (int) (yBy1000 * 1000);
	}
	
	public int getX(ILayer map){
		// 250 thousandths on a 640-pixel layer give 160 px. The round trip loses precision: pixel
		// 1001 on a 1920-wide layer becomes 521 and comes back as 1000.
		return this.xIn1000 * map.getWidth() / 1000;
	}
	public int getY(ILayer map){
		return this.yIn1000 * map.getHeight() / 1000;
	}
	
	public double getXBy1000(){
		return this.xIn1000 / 1000D;
	}
	public double getYBy1000(){
		return this.yIn1000 / 1000D;
	}
	
	public Point convert2Point(ILayer map){
		return new Point(getX(map), getY(map));
	}
	
	public static Point[] convert2Points(Position[] positions, ILayer map){
		Point[] r = new Point[positions.length];
		for(int i = 0; i < positions.length; i++){
			r[i] = positions[i].convert2Point(map);
		}
		return r;
	}
	
	public static Position[] convertFromPoints(Point[] points, IFrame frame, ILayer layer){
		Position[] r = new Position[points.length];
		for(int i = 0; i < points.length; i++){
			r[i] = new Position(points[i].x, points[i].y, frame, layer);
		}
		return r;
	}
}
