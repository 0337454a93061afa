/*
 * Uploads a picture, then puts it on a new local board page as an image shape, and draws an
 * in-progress notice on the canvas meanwhile. One entry point loads a file into an ImageView
 * through xUtils and uploads the UploadCourseWare. A second re-encodes a Bitmap as JPEG under
 * about 100 KB before uploading. A third uploads bytes the caller has already encoded. All three
 * share the isUploading flag, which turns away new calls while a network upload is pending and
 * which drawFrame reads. On success the returned string becomes the shape's url and the image
 * cache key; on failure an "error_pic" placeholder shape goes on a fresh page.
 */
package com.pelvano.libs.rooms;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.business.WebQuery;
import com.pelvano.libs.business.WebQueryError;
import com.pelvano.libs.business.models.UploadCourseWare;
import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.IFrameDrawer;
import com.pelvano.libs.draws.shapes.Area;
import com.pelvano.libs.draws.shapes.ImageShape;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.xutils.common.Callback;
import org.xutils.x;

public class ImageUploader implements IFrameDrawer {

	/**
	 * Supplies the canvas, boards, image cache and the eventAppPrint event used for user messages.
	 */
	private final CloudRoom room;

	/**
	 * Set true when a network upload starts and reset to false in every upload success or error
	 * callback.
	 */
	private boolean isUploading = false;
	/**
	 * Bitmap loaded by the file-based upload; the load callback and the later upload callback both
	 * use it.
	 */
	Bitmap mbmp;

	public ImageUploader(final CloudRoom room) {
		this.room = room;
	}

	int newWidth = 0;
	int newHeight = 0;

	public void uploadImage(final int maxWidth, final int maxHeight, UploadCourseWare image_data, ImageView iv) {

		Log.i("SSD", image_data.file+"&&");
		// The message goes to the room's eventAppPrint so the app can show it; nothing is loaded.
		if (isUploading) {
			Log.i("yimi.libs", "图片发送中，请稍后");
			room.eventAppPrint.fire(this, "图片发送中，请稍后");
			return;
		}

		else {
			mbmp=null;
			x.image().bind(iv, image_data.file, new Callback.CommonCallback<Drawable>() {

				public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
					com.pelvano.library.utils.Log.i("ImageUploader", "onCancelled");
				}

				public void onError(Throwable arg0, boolean arg1) {
					com.pelvano.library.utils.Log.i("ImageUploader", "onError");
					// The image could not be loaded, so a placeholder with alt text goes on a new
					// local page instead.
					ImageShape shape = new ImageShape(room, "error_pic", "图片读取失败", null);
					room.addLocalBoardPage();
					room.getCurrentBoard().addLocal(shape);
					room.getCanvas().redraw(true);
				}

				public void onFinished() {
					com.pelvano.library.utils.Log.i("ImageUploader", "onFinished");
				}

				public void onSuccess(Drawable arg0) {
					com.pelvano.library.utils.Log.i("ImageUploader", "onSuccess");
					BitmapDrawable bd = (BitmapDrawable)arg0;
					mbmp = bd.getBitmap();

					if (mbmp == null) {
						isUploading = false;
						ImageShape shape = new ImageShape(room, "error_pic", "图片读取失败", null);
						room.addLocalBoardPage();
						room.getCurrentBoard().addLocal(shape);
						room.getCanvas().redraw(true);
						return;
					}
					Log.i("yimi.libs", "正在发送图片给对方 ...");
					// Set only after the bitmap has loaded, so drawFrame shows the notice during
					// the network upload and not during loading.
					isUploading = true;
					WebQuery.uploadImage(new ICallback<String>() {
						public void callback(String context) {
							isUploading = false;

							try {

								// Scaling happens after the upload succeeds and only affects the
								// local copy; the data sent was image_data itself.
								mbmp = ImageCache.compressImage(mbmp, maxWidth, maxHeight);
								// The shape is sized from the limits, not the bitmap. For example,
								// maxWidth 800 and a touch layer 600 wide give width 600.
								final ImageShape shape = new ImageShape(room, context, "正在接收图片...", new Area(0, 0, Math.min(maxWidth, room.getCanvas().getTouchLayer().getWidth()), Math.min(maxHeight, room
										.getCanvas().getTouchLayer().getHeight()), room.getCanvas().getTouchLayer(), room.getCanvas().getLayers()[0]));

								room.getImageCache().set(shape.url, mbmp);
								if (!mbmp.isRecycled()) {
									mbmp.recycle();
								}

								room.addLocalBoardPage();

								// Captured so the cache callbacks mark the layer on the board that
								// received the shape, even if the current board changes meanwhile.
								final CloudBoard b = room.getCurrentBoard();

								room.getCurrentBoard().addLocal(shape);
								// The first callback marks the shape's layer changed and redraws.
								// The second sets the returned text as the shape's alt text before
								// redrawing.
								room.getImageCache().set(context, new ICallback<String>() {
									public void callback(String context) {
										b.getLayersData()[shape.layerIndex].setChanged();
										room.getCanvas().redraw(true);
									}
								}, new ICallback<String>() {
									public void callback(String context) {
										shape.setAltText(context);
										b.getLayersData()[shape.layerIndex].setChanged();
										room.getCanvas().redraw(true);
									}
								});
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								isUploading = false;
								ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "OutOfMemoryError" + ":" + e.getMessage(), null);
								room.addLocalBoardPage();
								room.getCurrentBoard().addLocal(shape);
								room.getCanvas().redraw(true);
							} catch (Exception e) {
								e.printStackTrace();
								isUploading = false;
								ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "A" + ":" + e.getMessage(), null);
								room.addLocalBoardPage();
								room.getCurrentBoard().addLocal(shape);
								room.getCanvas().redraw(true);

							}

						}
					}, new ICallback<WebQueryError>() {

						public void callback(WebQueryError context) {
							isUploading = false;
							ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "B" + ":" + context.message, null);

							room.addLocalBoardPage();
							room.getCurrentBoard().addLocal(shape);
							room.getCanvas().redraw(true);

						}

					}, image_data);
					// Redraw right after starting the upload so drawFrame's notice appears at
					// once.
					room.getCanvas().redraw(false);
				}
			});

		}
	}

	public void uploadImage(final Bitmap image, final int maxWidth, final int maxHeight, final String userId, final String baseUrl) {

		if (isUploading) {
			Log.i("yimi.libs", "图片发送中，请稍后");
			room.eventAppPrint.fire(this, "图片发送中，请稍后");
		}else {

			Log.i("yimi.libs", "正在发送图片给对方 ..." + room.classroomInfo.username);
			isUploading = true;
			InputStream inputstream;
			int options = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, baos);
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// Each pass clears the buffer and re-encodes as JPEG at 10 points lower quality. It
			// stops once size/1024 is at most 100 or quality reaches 0. For example, 250 KB at 90,
			// then 140 KB at 80, then 95 KB at 70 stops at 70.
			while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
				baos.reset();
				options -= 10;
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
				Log.i("infos", "截屏后的图片的像素处理成功");
			}

			// toByteArray copies the buffer, so closing baos afterwards does not affect the
			// stream.
			inputstream = new ByteArrayInputStream(baos.toByteArray());
			try {
				baos.close();
			} catch (Exception e) {

			}

			WebQuery.uploadImage(new ICallback<String>() {
				public void callback(String context) {
					isUploading = false;
					try {

						Bitmap bmp = image;

						bmp = ImageCache.compressImage(bmp, maxWidth, maxHeight);
						// Here the shape takes the scaled bitmap's own size, clamped to the touch
						// layer. A 1200x900 bitmap scaled to 800x600 on a 1024x700 layer gives
						// 800x600.
						final ImageShape shape = new ImageShape(room, context, "图片错误", new Area(0, 0, Math.min(bmp.getWidth(), room.getCanvas().getTouchLayer().getWidth()), Math.min(bmp.getHeight(), room
								.getCanvas().getTouchLayer().getHeight()), room.getCanvas().getTouchLayer(), room.getCanvas().getLayers()[0]));
						room.getImageCache().set(shape.url, bmp);
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}

						room.addLocalBoardPage();
						room.getCurrentBoard().addLocal(shape);
						room.getCanvas().redraw(true);

					} catch (Exception e) {
						isUploading = false;
						ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "1" + ":" + e.getMessage(), null);

						room.addLocalBoardPage();
						room.getCurrentBoard().addLocal(shape);
						room.getCanvas().redraw(true);

					}

				}
			}, new ICallback<WebQueryError>() {

				public void callback(WebQueryError context) {
					isUploading = false;
					ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "2" + ":" + context.message, null);

					room.addLocalBoardPage();
					room.getCurrentBoard().addLocal(shape);
					room.getCanvas().redraw(true);

				}

			}, inputstream, userId, baseUrl);
			room.getCanvas().redraw(false);
		}
	}
	
	/**
	 * Uploads whatever the caller already wrote into baos, without re-encoding, and closes that
	 * stream. Display and error handling match the Bitmap overload above.
	 */
	public void uploadImage(final Bitmap image, final int maxWidth, final int maxHeight, final String userId, final String baseUrl, ByteArrayOutputStream baos) {

		if (isUploading) {
			Log.i("yimi.libs", "图片发送中，请稍后");
			room.eventAppPrint.fire(this, "图片发送中，请稍后");
		}
		else {

			Log.i("yimi.libs", "正在发送图片给对方 ..." + room.classroomInfo.username);
			isUploading = true;
			InputStream inputstream;

			inputstream = new ByteArrayInputStream(baos.toByteArray());
			try {
				baos.close();
			} catch (Exception e) {

			}

			WebQuery.uploadImage(new ICallback<String>() {
				public void callback(String context) {
					isUploading = false;
					try {

						Bitmap bmp = image;

						bmp = ImageCache.compressImage(bmp, maxWidth, maxHeight);
						final ImageShape shape = new ImageShape(room, context, "图片错误", new Area(0, 0, Math.min(bmp.getWidth(), room.getCanvas().getTouchLayer().getWidth()), Math.min(bmp.getHeight(), room.getCanvas()
								.getTouchLayer().getHeight()), room.getCanvas().getTouchLayer(), room.getCanvas().getLayers()[0]));
						room.getImageCache().set(shape.url, bmp);
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
						room.addLocalBoardPage();
						room.getCurrentBoard().addLocal(shape);
						room.getCanvas().redraw(true);

					} catch (Exception e) {
						isUploading = false;
						ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "1" + ":" + e.getMessage(), null);

						room.addLocalBoardPage();
						room.getCurrentBoard().addLocal(shape);
						room.getCanvas().redraw(true);

					}

				}
			}, new ICallback<WebQueryError>() {

				public void callback(WebQueryError context) {
					isUploading = false;
					ImageShape shape = new ImageShape(room, "error_pic", "图片上传失败" + "2" + ":" + context.message, null);

					room.addLocalBoardPage();
					room.getCurrentBoard().addLocal(shape);
					room.getCanvas().redraw(true);

				}

			}, inputstream, userId, baseUrl);
			room.getCanvas().redraw(false);
		}
	}

	/**
	 * Draws only while isUploading is true: red text of size 25, starting 50 pixels left of centre
	 * at mid-height.
	 */
	public void drawFrame(IFrame frame) {

		if (isUploading) {
			frame.drawText("正在上传图片...", frame.getWidth() / 2 - 50, frame.getHeight() / 2, 25, Color.RED);
		}
	}
}
