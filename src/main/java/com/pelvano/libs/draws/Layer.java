/*
 * Owns one offscreen bitmap and a Frame that draws into it. setSize creates both; after that,
 * drawing calls turn Position thousandths into pixels of this bitmap and pass them to the frame.
 * Before a successful setSize, the drawing methods and getWidth or getHeight fail on a null
 * reference, while clear does nothing.
 */
package com.pelvano.libs.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelvano.library.utils.Log;
import com.pelvano.libs.draws.shapes.Area;
import com.pelvano.libs.draws.shapes.Position;

public class Layer implements ILayer{
	private Bitmap screen = null;
	private Canvas canvas = null;
	private final IFrame frame = new Frame();
	
	public Layer() {
		
	}
	
	@Override
	public void setSize(int width, int height){
		try {
			// ARGB_4444 stores 4 bits per channel. If allocation runs out of memory, the earlier
			// bitmap, canvas and area are all left unchanged.
			this.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			
			this.canvas = new Canvas(this.screen);
			this.canvas.drawColor(0);
			
			this.frame.reset(this.canvas);
			// The area sits at the origin, so getLeftInMap and getTopInMap are 0 for every layer.
			this.frame.setArea(0, 0, width, height);
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			Log.e("Layer", "Layer>>>>>>>>>" + e.getMessage());
		}
	}
	
	@Override
	public Bitmap screen() {
		return this.screen;
	}
	
	@Override
	public Bitmap screenshot(Rect r) {
		// r is in pixels of this layer, and the result is a new bitmap of r's width and height.
		return Bitmap.createBitmap(this.screen, r.left, r.top, r.right - r.left, r.bottom - r.top);
	}
	
	@Override
	public void clear() {
		this.frame.clear();
	}
	
	@Override
	public void drawPath(Position[] positions, int color, int size) {
		this.frame.drawPath(Position.convert2Points(positions, this), color, size);
	}
	@Override
	public void erasePath(Position[] positions, int size) {
		this.frame.erasePath(Position.convert2Points(positions, this), size);
	}

	@Override
	public void drawImage(Bitmap bitmap,Area target) {
		// The target is converted to pixels of this layer and shifted by the frame offset, which
		// is 0 here. A null target is passed through, and Frame then fills its whole area.
		Rect temp = target == null ? null : new Rect(
				target.getX(this) - this.frame.getLeftInMap(),
				target.getY(this) - this.frame.getTopInMap(), 
				target.getX(this) - this.frame.getLeftInMap() + target.getWidth(this), 
				target.getY(this) - this.frame.getTopInMap() + target.getHeight(this));
		 this.frame.drawImage(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),temp);
	}

	@Override
	public void drawText(String txt, Position position, int fontSize, int color) {
		// A missing position becomes (0, 0), which Frame then clamps to (20, 20).
		this.frame.drawText(txt, position == null ? 0 : position.getX(this),
				position != null ? position.getY(this) : 0, fontSize, color);
	}
	
	@Override
	public int getWidth() {
		return screen.getWidth();
	}

	@Override
	public int getHeight() {
		return screen.getHeight();
	}

	@Override
	public void destroy() {
		// Calling destroy before setSize only logs. The screen field still points at the recycled
		// bitmap afterwards.
		if(screen == null){
			Log.e("Layer", "screen >>>destroy>>>>>>" + screen);
			return;
		}
		if(!screen.isRecycled()){
			screen.recycle();
		}
	}
}
