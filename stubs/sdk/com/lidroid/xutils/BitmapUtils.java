// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads an image by URL on a background thread
// (kept in a disk cache folder), scales it down to the max size and shows it in the view on the main
// looper. When the load fails the view is left as it was.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike xUtils, which keeps decoded bitmaps in a memory cache and loads them on a thread pool,
 * this stub starts a new thread for each display() call and decodes from the disk file every time.
 */
public class BitmapUtils {

    private final Context context;
    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private BitmapSize maxSize;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context;
        this.cacheDir = diskCachePath != null ? new File(diskCachePath) : new File(context.getCacheDir(), "xBitmapCache");
        this.maxSize = BitmapCommonUtils.getScreenSize(context);
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        maxSize = size;
        return this;
    }

    public <T extends View> void display(final T container, final String uri) {
        if (container == null || uri == null || uri.length() == 0) {
            return;
        }
        container.setTag(uri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later display() call on the same view wins.
                        if (!uri.equals(container.getTag())) {
                            return;
                        }
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        if (container instanceof ImageView) {
                            ((ImageView) container).setImageBitmap(bitmap);
                        } else if (container instanceof ImageSwitcher) {
                            ((ImageSwitcher) container).setImageDrawable(drawable);
                        } else {
                            container.setBackgroundDrawable(drawable);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String uri) {
        try {
            // The disk cache here has no size limit, unlike the LRU disk cache of xUtils.
            File file = new File(cacheDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
            if (!file.isFile() || file.length() == 0) {
                cacheDir.mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() >= 300) {
                    conn.disconnect();
                    return null;
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
            }
            // decoded from the bytes: decodeFile needs java.io opened to reflection on the JVM
            byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
                while (options.outWidth / (sample * 2) >= maxSize.getWidth()
                        || options.outHeight / (sample * 2) >= maxSize.getHeight()) {
                    sample *= 2;
                }
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = bitmapConfig;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
