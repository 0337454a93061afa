/*
 * Downloads lesson media to disk ahead of time on one background thread, so players can read a
 * local copy. cache() first calls stop(), then collects the distinct http(s) URLs and starts a
 * worker that downloads each missing file in turn. Both the per-file loop and the read loop
 * compare the shared worker field with the running thread. An older thread therefore quits after
 * its current read once stop() or a newer cache() replaces it. File names join a hash of the whole
 * URL with its last path segment.
 */
package com.pelvano.avplayer.utils;

import android.content.Context;

import com.pelvano.common.AppPaths;
import com.pelvano.library.model.domain.MediaList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the audio/video files of the next lesson ahead of time, one after another on a
 * background thread, into AppPaths.rootDir/media. The players look a file up with getCachedFile
 * before they stream it. stop ends the download after the current read.
 */
public class MediaCache {
    private static MediaCache instance;
    private File cacheDir;
    /**
     * Volatile because callers write these fields while the worker thread reads them.
     */
    private volatile boolean stopped;
    private volatile Thread worker;
    /**
     * Serializes downloads across successive workers: a new worker waits until an old one has
     * finished or dropped its current file.
     */
    private final Object downloadLock = new Object();

    private MediaCache(Context context) {
        cacheDir = new File(AppPaths.rootDir, "media");
    }

    public static synchronized MediaCache getInstance(Context context) {
        if (instance == null) {
            instance = new MediaCache(context);
        }
        return instance;
    }

    public synchronized void cache(List<MediaList> mediaLists) {
        // Clearing worker first makes any running thread see that it is no longer current.
        stop();
        final List<String> urls = new ArrayList<>();
        for (MediaList media : mediaLists) {
            String url = media.getFileUrl();
            // The prefix test accepts both http and https; null and repeated URLs are skipped.
            if (url != null && url.startsWith("http") && !urls.contains(url)) {
                urls.add(url);
            }
        }
        if (urls.isEmpty()) {
            return;
        }
        // Reset after stop() so the new worker is not stopped at once.
        stopped = false;
        worker = new Thread() {
            @Override
            public void run() {
                for (String url : urls) {
                    synchronized (downloadLock) {
                        // The worker != this test catches a newer cache() call even though that
                        // call set stopped back to false.
                        if (stopped || worker != this) {
                            return;
                        }
                        File target = fileFor(url);
                        // Only a completed, renamed file exists under this name, so finished files
                        // are never fetched again.
                        if (!target.exists()) {
                            download(url, target);
                        }
                    }
                }
            }
        };
        worker.start();
    }

    public synchronized void stop() {
        stopped = true;
        worker = null;
    }

    /** The downloaded copy of url, or null while it is not (completely) there. */
    public File getCachedFile(String url) {
        if (url == null) {
            return null;
        }
        File file = fileFor(url);
        // An empty file counts as not cached.
        return file.exists() && file.length() > 0 ? file : null;
    }

    private File fileFor(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    // writes to a .part file first, so a stopped download never looks complete
    private void download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // A non-200 reply returns before any .part file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            // The checks run before each read, so stop takes effect after at most one 8192-byte
            // buffer.
            while (!stopped && worker == Thread.currentThread() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // The loop can end through stop as well as at end of stream; only the second case
            // keeps the file.
            if (stopped || worker != Thread.currentThread()) {
                part.delete();
            } else {
                part.renameTo(target);
            }
        } catch (Exception e) {
            // Any I/O error drops the partial file.
            part.delete();
        } finally {
            // Closes again here for the paths where an exception skipped the closes above.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
