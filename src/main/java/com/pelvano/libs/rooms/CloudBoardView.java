/*
 * An Android view that paints a board's layer data from cached layer bitmaps and passes finger
 * input to the current toucher. Each draw rebuilds only the layers whose data reports a change and
 * stretches every layer bitmap over the view. It then paints the frame drawers and the toucher's
 * in-progress frame on a touch frame on top. Redraw requests go through a Handler that calls
 * invalidate, and setLayersData must run before redraw(false), which loops over the data array
 * without a null check.
 */
package com.pelvano.libs.rooms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelvano.libs.android.EventOne;
import com.pelvano.libs.draws.Frame;
import com.pelvano.libs.draws.ICanvas;
import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.IFrameDrawer;
import com.pelvano.libs.draws.ILayer;
import com.pelvano.libs.draws.ILayerData;
import com.pelvano.libs.draws.Layer;
import com.pelvano.libs.draws.touchers.BaseToucher;

import java.util.ArrayList;

public class CloudBoardView extends View implements ICanvas {
	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			invalidate();
		};
	};

	private BaseToucher toucher;
	public final EventOne<Object> eventRedrawed = new EventOne<Object>();

	private ILayer[] _layers = null;
	private ILayerData[] _layersData;
	private IFrame _touchLayer;

	public CloudBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean hasChanged = false;
		if (getLayers() != null && getLayersData() != null) {
			// The loop runs over the layers' length and uses the same index on the data array, so
			// the data array needs at least two entries.
			for (int i = 0, imax = getLayers().length; i < imax; i++) {
				if (getLayersData()[i].hasChanged()) {
					hasChanged = true;
					Log.i("yimi.draw", "[Layer]" + i + " Changed!");
					getLayers()[i].clear();
					// Clears the layer bitmap and replays the data into it; unchanged layers reuse
					// their previous bitmap.
					getLayersData()[i].saveChanges(getLayers()[i]);
				}
				if (canvas != null) {
					if (getLayers() == null) {
						canvas.drawBitmap(null, null, getRect(), null);
					} else {
						canvas.drawBitmap(getLayers()[i].screen(), null,
								getRect(), null);
					}
				}
			}
		}
		if (hasChanged)
			eventRedrawed.fire(this, null);

		getTouchLayer().reset(canvas);
		for (IFrameDrawer f : frameDrawers)
			f.drawFrame(getTouchLayer());
		if (toucher != null)
			toucher.drawFrame(getTouchLayer());
	}

	private Rect rect;

	private Rect getRect() {
		if (rect == null) {
			// Set from the size at the first call; later size changes update neither this rect nor
			// the layer and touch-frame sizes.
			rect = new Rect(0, 0, getWidth(), getHeight());
		}
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (toucher == null)
			return super.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 手指压下屏幕
			// Touches are handled only once a toucher has been set.
			toucher.reset();
			toucher.startMove(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:// 手指在屏幕上移动，该事件会被多次触发
			toucher.continueMove(event.getX(), event.getY());
			redraw(true);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
		case MotionEvent.ACTION_SCROLL:
			// This empty statement lets these actions fall through to ACTION_UP, so cancel,
			// outside touches, extra pointers and scrolling all end the current move, as does any
			// other action such as ACTION_POINTER_UP.
			;

		case MotionEvent.ACTION_UP:// 手指离开屏幕
			default://每支点结束，都会有ACTION_POINTER_UP
				toucher.endMove();
			redraw(true);
			break;
			}

		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	public void refresh(boolean immediate) {
		redraw(immediate);
	}

	@Override
	public void redraw(boolean immediate) {
		// With immediate false, a message is posted only when at least one layer's data has
		// changed, and at most once per call.
		if (!immediate) {
			synchronized (this) {
				for (ILayerData item : getLayersData()) {
					if (item.hasChanged()) {
						Message message = Message.obtain();
						handle.sendMessage(message);
						break;
					}
				}
			}
		} else {
			Message message = Message.obtain();
			handle.sendMessage(message);
		}
	}


	@Override
	public ILayer[] getLayers() {
		if (_layers == null) {
			Log.i("yimi.libs", "CANVAS FOR LAYERS: " + getWidth() + "x"
					+ getHeight());
			_layers = new ILayer[] { new Layer(), new Layer() };
			_layers[0].setSize(getWidth(), getHeight());
			_layers[1].setSize(getWidth(), getHeight());
		}
		return _layers;
	}

	@Override
	public void setToucher(BaseToucher toucher) {
		this.toucher = toucher;
	}

	@Override
	public void startEffect(ILayerData[] layers, int sleepMills) {

	}

	@Override
	public ILayerData[] getLayersData() {
		return _layersData;
	}

	@Override
	public void setLayersData(ILayerData[] data) {
		_layersData = data;
		for (ILayerData item : data) {
			// Every layer is marked changed, so the next draw rebuilds all of them from the new
			// data.
			item.setChanged();
		}
		redraw(true);
	}

	@Override
	public IFrame getTouchLayer() {
		if (_touchLayer == null) {
			Log.i("yimi.libs", "CANVAS FOR TOUCH_LAYERS: " + getWidth() + "x"
					+ getHeight());
			_touchLayer = new Frame();
			_touchLayer.setArea(0, 0, getWidth(), getHeight());
		}
		return _touchLayer;
	}

	private final ArrayList<IFrameDrawer> frameDrawers = new ArrayList<IFrameDrawer>();

	@Override
	public void addFrameDrawer(IFrameDrawer fd) {
		frameDrawers.add(fd);
	}

	@Override
	public void removeFrameDrawer(IFrameDrawer fd) {
		frameDrawers.remove(fd);
	}

	@Override
	public BaseToucher getToucher() {
		return toucher;
	}

	@Override
	public void setArea(int left, int top, int width, int height) {
		getTouchLayer().setArea(left, top, width, height);
	}

}
