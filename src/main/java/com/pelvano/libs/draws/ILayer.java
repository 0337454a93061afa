/*
 * Contract for an offscreen bitmap layer that setSize creates. Drawing calls take Position and
 * Area values, which Layer converts to pixels from its own width and height. screen exposes the
 * bitmap, and destroy releases it.
 */
package com.pelvano.libs.draws;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pelvano.libs.draws.shapes.Area;
import com.pelvano.libs.draws.shapes.Position;

public interface ILayer {
	public void setSize(int width, int height);
	
	public Bitmap screen();
	public Bitmap screenshot(Rect r);
	
	public void clear();
	
	public void drawImage(Bitmap bitmap, Area target);
	public void drawText(String txt, Position position, int fontSize, int color);
	public void drawPath(Position[] positions, int color, int size);
	public void erasePath(Position[] positions, int size);
	
	public int getWidth();
	public int getHeight();
	
	public void destroy();
}
