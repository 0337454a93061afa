/*
 * Contract for pixel-level drawing on a canvas supplied by reset. It also holds an area whose left
 * and top offsets Position adds when it turns touch points into proportional coordinates.
 */
package com.pelvano.libs.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public interface IFrame {
	void reset(Canvas canvas);
	
	void clear();
	void drawImage(Bitmap bitmap, Rect src, Rect target);
	void drawPath(Point[] points, int color,int size);
	void erasePath(Point[] points,int size);
	
	void drawText(String txt,int x,int y,int fontSize,int color);
	void drawRect(Rect rect,int color,int size);
	
	int getWidth();
	int getHeight();
	int getLeftInMap();
	int getTopInMap();
	void setArea(int x, int y, int width, int height);
}
