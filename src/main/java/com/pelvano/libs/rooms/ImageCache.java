/*
 * Keeps a directory of images named by url.hashCode() plus ".jpg", and holds at most one decoded
 * bitmap in memory. The set methods download a bitmap (or take one given), shrink it by repeated
 * halving until it fits the room canvas touch layer's size, and write it as JPEG. get decodes the
 * file back and caches it, recycling the bitmap it held before. compressAndSaveBitmap recycles the
 * bitmap it writes, so callers of set must not reuse the bitmap they pass in.
 */
package com.pelvano.libs.rooms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelvano.libs.android.Exceptions;
import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.IFrameDrawer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class ImageCache implements IFrameDrawer {
	/**
	 * Oldest-first queue of decoded bitmaps; get trims it back to one entry after each load, and
	 * only the synchronized get touches it.
	 */
	private final Queue<CacheItem> IMAGE_CACHE = new LinkedList<CacheItem>();
	/**
	 * Supplies the target size when saving, so its canvas and touch layer must exist by the time
	 * any set method runs.
	 */
	private final CloudRoom room;
	private final String _path;

	public ImageCache(String path, CloudRoom room) {
		if (Strings.isNullOrEmpty(path)) {
			throw Exceptions.newNullArgumentException("path",
					"ImageCacheManager.setCachePath(String path)");
		}
		File f = new File(path);
		if (!f.isDirectory() || !f.exists()) {
			throw Exceptions
					.newIllegalArgumentException("path",
							"ImageCacheManager.setCachePath(String path)");
		}
		Log.i("yimi.libs", "设置图片缓存目录：" + path);
		// Ensures file names can be appended directly: "/sdcard/cache" becomes "/sdcard/cache/".
		if (!path.endsWith("/") && !path.endsWith("\\")) {
			path += "/";
		}
		_path = path;
		this.room = room;
	}

	public String getCachePath() {
		if (_path == null) {
			throw Exceptions.newNullArgumentException("_path",
					"Please call ImageCacheManager.setCachePath(String path) before other options.");
		}
		return _path;
	}

	/**
	 * Decodes at half width and height (inSampleSize 2) in ARGB_4444, so a 1000x800 image arrives
	 * as 500x400. Any failure, including running out of memory, is rethrown as a RuntimeException
	 * with a fixed message and no cause. The finally block closes the stream and connection either
	 * way.
	 */
	public static Bitmap download(String url) {
		Log.i("yimi.libs", "开始下载: " + url);
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inSampleSize = 2;
			opts.inInputShareable = true;
			SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
					BitmapFactory.decodeStream(is, null, opts));
			Bitmap bitmap = softRef.get();
			Log.i("yimi.libs", "下载完成: " + url);
			return bitmap;
		} catch (OutOfMemoryError e) {
			throw new RuntimeException("图片加载失败");
		} catch (Exception e) {
			throw new RuntimeException("图片下载失败");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Blocks the caller while downloading, and skips the download when a file for this URL's hash
	 * already exists.
	 */
	public void set(String url) {
		if (!isExists(url)) {
			saveBitmap2file(download(url), url.hashCode() + ".jpg");
		}
	}

	public void set(String url, Bitmap bitmap) {
		if (!isExists(url)) {
			saveBitmap2file(bitmap, url.hashCode() + ".jpg");
		}
	}

	/**
	 * When the file already exists, onSucc runs at once on the caller's thread. Otherwise it runs
	 * later on a new background thread, and onFail receives the exception message, such as the
	 * fixed texts from download.
	 */
	public void set(final String url, final ICallback<String> onSucc,
			final ICallback<String> onFail) {
		if (isExists(url)) {
			onSucc.callback(url);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						saveBitmap2file(download(url), url.hashCode() + ".jpg");
						onSucc.callback(url);
					} catch (Exception e) {
						onFail.callback(e.getMessage());
					}
				}
			}).start();
		}
	}

	/**
	 * First encodes at quality 100. If that exceeds 1024 KB it encodes again at 50: 1,500,000
	 * bytes gives 1464 KB by integer division, so it is re-encoded. Then it samples by an integer
	 * factor: 2000x1000 gives (int)(2000/720) = 2, and 800x3000 gives (int)(3000/1280) = 2. Square
	 * images are never scaled here, because neither strict comparison holds. The result is halved
	 * again by comp2half, and the input bitmap is not recycled.
	 */
	private static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight, which the scale choice below needs.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		float hh = 1280f;// 这里设置高度为1280f
		float ww = 720f;// 这里设置宽度为720f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (newOpts.outWidth > newOpts.outHeight && newOpts.outWidth > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (newOpts.outWidth < newOpts.outHeight
				&& newOpts.outHeight > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return comp2half(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes as JPEG at quality 50, recycles the input, then decodes at inSampleSize 2 in
	 * RGB_565, so 1440x2560 becomes 720x1280. Callers get a new bitmap and must drop the one they
	 * passed.
	 */
	private static Bitmap comp2half(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 50, baos);

		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		if (image != null && !image.isRecycled()) {
			image.recycle();
			System.gc();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		try {
			isBm.close();
		} catch (Exception e) {
		}
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = 2;
		newOpts.inTempStorage = new byte[100 * 1024];
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inInputShareable = true;
		isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap result = BitmapFactory.decodeStream(isBm, null, newOpts);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		try {
			isBm.close();
		} catch (Exception e) {
		}
		try {
			baos.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Halves until both sides fit. For 3000x2000 into 720x1280 it goes 1500x1000, then 750x500,
	 * then 375x250, since 750 is still over 720. The first comp2half call already recycles the
	 * original. If the image fits from the start, the same instance comes back unrecycled.
	 */
	public static Bitmap compressImage(Bitmap image, int maxWidth, int maxHeight) {
		Bitmap result = image;
		if (result.getWidth() > maxWidth || result.getHeight() > maxHeight) {
			Log.i("yimi.draw", "正在压缩照片: " + result.getWidth() + "x"
					+ result.getHeight() + " ...");
			do {
				result = comp2half(result);
				Log.i("yimi.draw", "压缩后: " + result.getWidth() + "x"
						+ result.getHeight() + " ...");
			} while (result.getWidth() > maxWidth
					|| result.getHeight() > maxHeight);
			if (!image.isRecycled()) {
				image.recycle();
				System.gc();
			}
		}
		return result;
	}
	
	/**
	 * Same loop as compressImage, but each step goes through comp, which scales by a factor and
	 * then halves, so one pass can shrink the image by more than half.
	 */
	public static Bitmap compressImages(Bitmap image, int maxWidth, int maxHeight) {
		Bitmap result = image;
		if (result.getWidth() > maxWidth || result.getHeight() > maxHeight) {
			Log.i("yimi.draw", "正在压缩照片: " + result.getWidth() + "x"
					+ result.getHeight() + " ...");
			do {
				// comp leaves its input unrecycled, so each intermediate is recycled here; the
				// original image is recycled after the loop.
				Bitmap previous = result;
				result = comp(result);
				if (previous != image && !previous.isRecycled()) {
					previous.recycle();
				}
				Log.i("yimi.draw", "压缩后: " + result.getWidth() + "x"
						+ result.getHeight() + " ...");
			} while (result.getWidth() > maxWidth
					|| result.getHeight() > maxHeight);
			if (!image.isRecycled()) {
				image.recycle();
			}
		}
		return result;
	}

	/**
	 * The limits are the touch layer's current pixel size, read at save time.
	 */
	private void saveBitmap2file(Bitmap image, String shortFilename) {
		compressAndSaveBitmap(
				image,
				getCachePath() + shortFilename,
				room.getCanvas().getTouchLayer().getWidth(),
				room.getCanvas().getTouchLayer().getHeight());
	}

	/**
	 * Deletes any existing file first, then writes JPEG at quality 100. An unopenable path is
	 * wrapped by Exceptions.newInstance.
	 */
	public static void compressAndSaveBitmap(Bitmap image, String filename,
			int maxWidth, int maxHeight) {
		Bitmap result = compressImage(image, maxWidth, maxHeight);
		Log.i("yimi.draw", "保存为本地图片: " + filename);
		File f = new File(filename);
		if (f.exists()) {
			f.delete();
		}
		boolean r;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream;
		try {
			stream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			throw Exceptions.newInstance(e);
		}
		r = result.compress(format, quality, stream);
		try {
			stream.close();
		} catch (Exception e) {
		}
		// When no shrinking was needed, result is the caller's own image, so the caller's bitmap
		// is recycled in every path that reaches here.
		if (!result.isRecycled()) {
			result.recycle();
		}

		// The failure check comes after recycling, so the bitmap is released even when writing
		// failed.
		if (!r) {
			throw Exceptions.newInstance("IMAGE save failed: " + filename);
		}
	}
	
	/**
	 * Identical to compressAndSaveBitmap except that shrinking goes through compressImages.
	 */
	public static void compressAndSaveBitmaps(Bitmap image, String filename,
			int maxWidth, int maxHeight) {
		Bitmap result = compressImages(image, maxWidth, maxHeight);
		Log.i("yimi.draw", "保存为本地图片: " + filename);
		File f = new File(filename);
		if (f.exists()) {
			f.delete();
		}
		boolean r;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream;
		try {
			stream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			throw Exceptions.newInstance(e);
		}
		r = result.compress(format, quality, stream);
		try {
			stream.close();
		} catch (Exception e) {
		}
		if (!result.isRecycled()) {
			result.recycle();
		}

		if (!r) {
			throw Exceptions.newInstance("IMAGE save failed: " + filename);
		}
	}

	/**
	 * Returns null for an empty URL or a missing file. A memory hit is returned without reading
	 * the disk. A returned bitmap stays valid only until get loads a different URL, which recycles
	 * it.
	 */
	public synchronized Bitmap get(String url) {
		if (Strings.isNullOrEmpty(url) || !isExists(url)) {
			return null;
		}

		for (CacheItem i : IMAGE_CACHE) {
			if (i.url.equals(url)) {
				return i.bitmap;
			}
		}

		try {
			Bitmap bitmap = BitmapFactory.decodeFile(getCachePath()
					+ url.hashCode() + ".jpg");
			Log.i("yimi.draw", "加入缓存: " + url);
			IMAGE_CACHE.add(new CacheItem(url, bitmap));
			// keep only the most recently loaded bitmap
			if (IMAGE_CACHE.size() > 1) {
				// poll removes the earlier entry, so the bitmap handed out by the previous get is
				// recycled here.
				CacheItem rcl = IMAGE_CACHE.poll();
				Log.i("yimi.draw", "移除缓存: " + rcl.url);
				if (rcl.bitmap != null && !rcl.bitmap.isRecycled()) {
					rcl.bitmap.recycle();
				}
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Uses the same naming rule as the writers, so two URLs with equal hashCode map to one file.
	 */
	private boolean isExists(String url) {
		File f = new File(getCachePath() + url.hashCode() + ".jpg");
		return f.exists();
	}

	@Override
	public void drawFrame(IFrame frame) {
	}

	/**
	 * Pairs a URL with its decoded bitmap; get matches entries with equals on the URL.
	 */
	private static class CacheItem {
		public final String url;
		public final Bitmap bitmap;

		public CacheItem(String url, Bitmap bitmap) {
			this.url = url;
			this.bitmap = bitmap;
		}
	}
}
