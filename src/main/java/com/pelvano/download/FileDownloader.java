package com.pelvano.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvano.api.ApiConfig;
import com.pelvano.common.AppPaths;
import com.pelvano.library.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the files of a recorded lesson into AppPaths.getLessonPath(lessonId): the track
 * (.txt) and voice (.mp3) of a segment from the API path given to the constructor, the mp3 parts
 * of a recording, and the courseware images. Each download runs on its own thread; the
 * listener is called on the main thread when it is done.
 */
public class FileDownloader {

    public interface Listener {
        void onTxtDownloaded();

        void onMp3Downloaded();

        void onMp3ListDownloaded();

        void onImagesDownloaded();
    }

    private final Context context;
    private final String path;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public FileDownloader(Context context) {
        this(context, null);
    }

    /** @param path API path (with its query) of the file, relative to the API base URL */
    public FileDownloader(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Saves the track file of the constructor's path as lessonId/fileName. */
    public void downloadTxt(final String lessonId, final String fileName) {
        new Thread() {
            @Override
            public void run() {
                if (save(toUrl(path), new File(AppPaths.getLessonPath(lessonId), fileName))) {
                    report(0);
                }
            }
        }.start();
    }

    /** Saves the voice file of the constructor's path as lessonId/fileName. */
    public void downloadMp3(final String lessonId, final String fileName) {
        new Thread() {
            @Override
            public void run() {
                if (save(toUrl(path), new File(AppPaths.getLessonPath(lessonId), fileName))) {
                    report(1);
                }
            }
        }.start();
    }

    /**
     * Saves each mp3 part that has voice ("1" in hasVoice) as lessonId/id.mp3, the id taken from
     * the same position of idList.
     */
    public void downloadMp3List(final List<String> mp3List, final List<String> idList,
                                final List<String> hasVoice, final String lessonId) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                for (int i = 0; i < mp3List.size(); i++) {
                    if (hasVoice != null && i < hasVoice.size() && !"1".equals(hasVoice.get(i))) {
                        continue;
                    }
                    File target = new File(AppPaths.getLessonPath(lessonId), idList.get(i) + ".mp3");
                    if (target.exists() && target.length() > 0) {
                        continue;
                    }
                    ok &= save(toUrl(mp3List.get(i)), target);
                }
                if (ok) {
                    report(2);
                }
            }
        }.start();
    }

    /** Saves the images into the lesson folder under the last part of their URL. */
    public void downloadImages(final List<String> urls, final String lessonId) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                for (String url : urls) {
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    int query = name.indexOf('?');
                    if (query >= 0) {
                        name = name.substring(0, query);
                    }
                    File target = new File(AppPaths.getLessonPath(lessonId), name);
                    if (target.exists() && target.length() > 0) {
                        continue;
                    }
                    ok &= save(toUrl(url), target);
                }
                if (ok) {
                    report(3);
                }
            }
        }.start();
    }

    private static String toUrl(String pathOrUrl) {
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return pathOrUrl;
        }
        return ApiConfig.getBaseUrl() + pathOrUrl;
    }

    /** GET url into target; false when the server does not answer 200 or the write fails. */
    private boolean save(String url, File target) {
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d("FileDownloader", "HTTP " + conn.getResponseCode() + " " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            try {
                File tmp = new File(target.getPath() + ".part");
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
                return tmp.renameTo(target);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.d("FileDownloader", "failed " + url + ": " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void report(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        listener.onTxtDownloaded();
                        break;
                    case 1:
                        listener.onMp3Downloaded();
                        break;
                    case 2:
                        listener.onMp3ListDownloaded();
                        break;
                    default:
                        listener.onImagesDownloaded();
                        break;
                }
            }
        });
    }
}
