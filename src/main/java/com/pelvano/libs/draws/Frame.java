/*
 * Wraps an Android Canvas handed in through reset and paints strokes, erasures, bitmaps, text and
 * outlined rectangles onto it. It also stores an area (left, top, width, height) that callers set
 * and read back. Two reused Paint objects carry stroke state: drawPathPaint is recolored and
 * resized on every call, and eraserPaint turns covered pixels transparent. reset must come before
 * any drawing call, because only clear checks for a missing canvas.
 */
package com.pelvano.libs.draws;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

public class Frame implements IFrame {
	/**
	 * CLEAR mode makes every pixel under a stroke fully transparent, whatever the paint's color.
	 */
	public final static PorterDuffXfermode ERASER_DUFFXFER = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	
	private Canvas canvas;
	/**
	 * These hold only what setArea stored and are never read from the canvas. They stay 0 until
	 * setArea runs.
	 */
	private int width, height, left, top;
	private final Paint drawTextPaint = new Paint();
	
	/**
	 * drawPath, drawLine and drawRect share this paint, and each of them sets its color and width
	 * before drawing.
	 */
	private final Paint drawPathPaint = new Paint();
	private final Paint eraserPaint;
	
	public Frame(){
		drawPathPaint.setAntiAlias(true);
		drawPathPaint.setDither(true);
		drawPathPaint.setStyle(Paint.Style.STROKE);
		drawPathPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		
		
		eraserPaint = new Paint();
		eraserPaint.setAntiAlias(true);
		eraserPaint.setDither(true);
		// Under CLEAR the paint color has no effect on the result.
		eraserPaint.setColor(Color.WHITE);
		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		// Square caps make erased segments reach half the stroke width past their end points,
		// while drawn strokes get round caps.
		eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
		eraserPaint.setXfermode(ERASER_DUFFXFER);
	}
	@Override
	public void reset(Canvas canvas) {
		this.canvas = canvas;
	}
	
	@Override
	public void clear(){
		// drawPaint covers the whole canvas, so the result is a fully transparent surface.
		if(canvas != null)
			this.canvas.drawPaint(eraserPaint);
	}
	
	/**
	 * Joins consecutive points with separate segments. Two points give one segment, and one or
	 * zero points draw nothing.
	 */
	private void drawLine(Point[] ps,int color,int size){
		drawPathPaint.setColor(color);
		drawPathPaint.setStrokeWidth(size);
		for(int i = 0; i < ps.length - 1; i++)
			canvas.drawLine(ps[i].x, ps[i].y, ps[i + 1].x, ps[i + 1].y, this.drawPathPaint);
	}
	private void eraseLine(Point[] ps,int size){
		eraserPaint.setStrokeWidth(size);
		for(int i = 0; i < ps.length - 1; i++)
			canvas.drawLine(ps[i].x, ps[i].y, ps[i + 1].x, ps[i + 1].y, this.eraserPaint);
	}
	@Override
	public void drawPath(Point[] points, int color,int size) {
		// With three or more points the stroke is built as one Path, so each vertex gets the round
		// join. Shorter inputs fall back to plain segments.
		if(points.length >= 3){
			drawPathPaint.setColor(color);
			drawPathPaint.setStrokeWidth(size);
			
			Path path = new Path();
			path.moveTo(points[0].x, points[0].y);
			for(int i= 1;i<points.length;i++)
				path.lineTo(points[i].x, points[i].y);
			this.canvas.drawPath(path, drawPathPaint);
		}else{
			drawLine(points,color,size);
		}
		
	}

	@Override
	public void erasePath(Point[] points, int size) {
		if(points.length >= 3){
			eraserPaint.setStrokeWidth(size);
			
			Path path = new Path();
			path.moveTo(points[0].x, points[0].y);
			for(int i= 1;i<points.length;i++)
				path.lineTo(points[i].x, points[i].y);
			this.canvas.drawPath(path, eraserPaint);
		}else{
			eraseLine(points,size);
		}
	}
	
	@Override
	public void drawImage(Bitmap bitmap, Rect src, Rect target) {
		Log.i("yimi.draw", "DRAW_IMAGE: "+(src == null ? bitmap.getWidth() + "x" + bitmap.getHeight() : src.toString()) + " => " 
				+ (target == null ? this.getWidth() + "x" + this.getHeight() : target.toString()));
		// A null src means the whole bitmap, and a null target means the stored area size placed
		// at the origin. For example, an 800x600 area gives Rect(0,0,800,600), and the bitmap is
		// scaled to fill it.
		this.canvas.drawBitmap(bitmap, 
								src==null?new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()):src
							,target==null?new Rect(0,0,this.getWidth(),this.getHeight()):target
							, null);
	}
	@Override
	public void drawText(String txt,int x,int y,int fontSize,int color){
		Log.i("yimi.draw", "DRAW_TEXT: [" + x + "x" + y + "]" + txt);
		drawTextPaint.setTextSize(fontSize);
		drawTextPaint.setColor(color);
		// Both coordinates are clamped to at least 20, so (5, 100) is drawn at (20, 100). The y
		// value is the text baseline.
		this.canvas.drawText(txt, x > 20 ? x : 20, y > 20 ? y : 20, drawTextPaint);
	}
	@Override
	public void drawRect(Rect rect,int color,int size){
		drawPathPaint.setColor(color);
		drawPathPaint.setStrokeWidth(size);
		
		// The paint's STROKE style makes this draw only the outline.
		this.canvas.drawRect(rect, drawPathPaint);
	}
	
	@Override
	public int getWidth() {
		return this.width;
	}
	@Override
	public int getHeight() {
		return this.height;
	}
	@Override
	public int getLeftInMap() {
		return this.left;
	}
	@Override
	public int getTopInMap() {
		return this.top;
	}
	@Override
	public void setArea(int x, int y, int width, int height){
		this.left=x;
		this.top=y;
		this.width=width;
		this.height=height;
	}
}
