/*
 * Keeps one process-wide loader that holds the application context. Each call builds a Glide
 * request, adding a placeholder and a fixed size only when they are given.
 */
package com.pelvano.student.mobile.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Loads a network image into an ImageView through Glide.
 */
public class ImageLoadUtil {
    private static ImageLoadUtil instance;
    private Context context;

    private ImageLoadUtil(Context context) {
        // The application context is kept so the shared instance does not hold on to the first
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoadUtil(context);
        }
        return instance;
    }

    /**
     * placeholder 0 means none; width/height 0 keep the image's own size.
     */
    public void loadImage(ImageView view, String url, int placeholder, int width, int height) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (placeholder != 0) {
            // The same drawable also serves as the error image, so a failed load shows it too.
            request = request.placeholder(placeholder).error(placeholder);
        }
        // Both sides must be positive. If either side is zero, the image keeps its natural size.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(view);
    }
}
