/*
 * Downloads the images of queued shapes into the room's image cache on a single background worker,
 * fires an event for each finished image, and draws a done/total line on the board while work
 * remains. add and reset change the queue under the object's lock, and start creates a worker only
 * when none is alive. The worker checks that it is still the current thread before each step, so
 * after reset a running worker stops at its next check.
 */
package com.pelvano.libs.rooms;

import android.graphics.Color;
import android.util.Log;

import com.pelvano.libs.android.Events;
import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.IFrameDrawer;
import com.pelvano.libs.draws.shapes.ImageShape;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Downloads the images of queued ImageShapes into the room's ImageCache one after another on a
 * background thread, firing eventDownloadFinished for each; shows the progress on the board.
 */
public class ImageDownloader implements IFrameDrawer {
	private final CloudRoom room;
	private final Queue<ImageShape> shapes = new LinkedList<ImageShape>();
	public Events<ImageShape> eventDownloadFinished = new Events<ImageShape>();
	private Thread thread;
	private int total;
	private int done;

	public ImageDownloader(CloudRoom room) {
		this.room = room;
	}

	public synchronized void add(ImageShape shape) {
		shapes.add(shape);
		total++;
	}

	/**
	 * Drops the queued shapes and the listeners; a running download ends after its current image.
	 */
	public synchronized void reset() {
		shapes.clear();
		eventDownloadFinished = new Events<ImageShape>();
		total = 0;
		done = 0;
		thread = null;
	}

	public synchronized void start() {
		if (thread != null && thread.isAlive())
			return;
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					ImageShape shape;
					synchronized (ImageDownloader.this) {
						// reset sets thread to null, so a worker that finds a different value here
						// has been replaced and quits.
						if (thread != Thread.currentThread())
							return;
						shape = shapes.poll();
						if (shape == null) {
							thread = null;
							return;
						}
					}
					try {
						room.getImageCache().set(shape.url);
					} catch (Exception e) {
						Log.e("yimi.libs", "下载[图片]失败 " + shape.url + ": " + e.getMessage());
						// A failed download does not stop the queue: the shape gets alt text, and
						// the event still fires for it.
						shape.setAltText("图片下载失败：" + e.getMessage());
					}
					synchronized (ImageDownloader.this) {
						if (thread != Thread.currentThread())
							return;
						done++;
					}
					Events<ImageShape> e;
					synchronized (ImageDownloader.this) {
						e = eventDownloadFinished;
					}
					e.fire(ImageDownloader.this, shape);
				}
			}
		});
		thread = t;
		t.start();
	}

	@Override
	public void drawFrame(IFrame frame) {
		// Example: with 3 shapes added and 1 finished, the board shows 1/3; once done reaches
		// total, the text disappears.
		if (thread != null && done < total) {
			frame.drawText("正在下载课件 " + done + "/" + total + " ...", frame.getWidth() / 2 - 50, 40, 25, Color.RED);
		}
	}
}
