/*
 * Lets the user drag out a rectangle on the canvas and uploads a screenshot of it when the touch
 * ends. startMove records the anchor point, moving records an end point clamped to the touch
 * layer, and drawFrame outlines the rectangle or shows a warning text. innerEndMove cuts that area
 * from the first canvas layer, passes it to the room's image uploader and fires
 * eventCutBackgroundImageDone. setRoom must run before any move, since moving and innerEndMove
 * read room.
 */
package com.pelvano.libs.draws.touchers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.rooms.CloudRoom;

public class ScreenCutter extends BaseToucher
{
	/**
	 * Set on startMove and cleared by innerReset; it is not clamped, unlike end.
	 */
	private Point start;
	/**
	 * Stays null until the first moving call, so a tap without a drag draws nothing and captures
	 * nothing.
	 */
	private Point end;

	private CloudRoom room;
	private String userId;
	private String baseUrl;

	public void setRoom(CloudRoom room, String userId, String baseUrl)
	{
		this.room = room;
		this.userId = userId;
		this.baseUrl = baseUrl;
	}

	@Override
	protected void innerReset()
	{
		start = null;
		end = null;
	}

	@Override
	public void startMove(double x, double y)
	{
		start = new Point((int) x, (int) y);
	}

	@Override
	protected void moving(double x, double y)
	{
		end = new Point((int) x, (int) y);
		Log.i("infos", "移动的end.x" + end.x);
		Log.i("infos", "移动的end.y" + end.y);

		// Clamp the end point to the touch layer bounds
		int maxWith = room.getCanvas().getTouchLayer().getWidth();
		int maxHeight = room.getCanvas().getTouchLayer().getHeight();

		// Example: with an 800-pixel-wide touch layer, x 850 becomes 800 and x -5 becomes 0.
		if (end.x > maxWith)
			end.x = maxWith;
		if (end.y > maxHeight)
			end.y = maxHeight;
		if (end.x < 0)
			end.x = 0;
		if (end.y < 0)
			end.y = 0;
	}

	@Override
	public void drawFrame(IFrame frame)
	{
		if (start == null || end == null)
			return;

		int left;
		int right;
		int top;
		int bottom;

		// Orders the corners so any drag direction works; start (300,200) and end (100,50) give
		// left 100, right 300, top 50, bottom 200.
		if (start.x < end.x)
		{
			left = start.x;
			right = end.x;
		}
		else
		{
			left = end.x;
			right = start.x;
		}
		if (start.y < end.y)
		{
			top = start.y;
			bottom = end.y;
		}
		else
		{
			top = end.y;
			bottom = start.y;
		}

		// Uses the same 100-pixel minimum per side as innerEndMove, so the warning shows exactly
		// when releasing would skip the capture.
		if (right - left < 100 || bottom - top < 100)
		{
			frame.drawText("截图区域过小", start.x, start.y, 40, Color.GREEN);

			return;
		}

		Rect r = new Rect(left, top, right, bottom);

		frame.drawRect(r, Color.GREEN, 4);
	}

	// 鼠标抬起来的时候进行截图
	@Override
	protected void innerEndMove()
	{
		if (start == null || end == null)
			return;

		int left;
		int right;
		int top;
		int bottom;

		if (start.x < end.x)
		{
			left = start.x;
			right = end.x;
		}
		else
		{
			left = end.x;
			right = start.x;
		}
		if (start.y < end.y)
		{
			top = start.y;
			bottom = end.y;
		}
		else
		{
			top = end.y;
			bottom = start.y;
		}

		// A rectangle under 100 pixels on either side ends the gesture without a screenshot or
		// event.
		if (right - left < 100 || bottom - top < 100)
			return;

		Bitmap bmp = room.getCanvas().getLayers()[0].screenshot(new Rect(left, top, right, bottom));
		if (bmp != null)
		{
			Log.i("SSD", baseUrl + "%%%" + userId);
			// The touch layer size is sent with the bitmap, and the done event fires only after a
			// non-null capture.
			room.getImageUploader().uploadImage(bmp, room.getCanvas().getTouchLayer().getWidth(),
			        room.getCanvas().getTouchLayer().getHeight(), userId, this.baseUrl);

			// 发送事件
			room.eventCutBackgroundImageDone.fire(this, null);
		}
		else
		{
			Log.i("yimi.draw", "截图失败！");
		}
	}

}
