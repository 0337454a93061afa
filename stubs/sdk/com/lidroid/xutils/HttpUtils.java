// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): file download over HttpURLConnection on a
// background thread; progress and result go to the RequestCallBack on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * autoResume continues a partly downloaded target with a Range request; autoRename renames the
     * target to the file name the server gives in Content-Disposition.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        // This handle is not tied to the download thread, so unlike the xUtils HttpHandler it
        // cannot cancel the request.
        HttpHandler<File> httpHandler = new HttpHandler<File>(url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // A new thread is started for each download, where xUtils queues requests on a thread
        // pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, new File(target), autoResume, autoRename, callBack);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The status is a fixed 200, even when the server answered 206 to a
                            // resumed download, while xUtils passes the status of the real
                            // response.
                            callBack.onSuccess(new ResponseInfo<File>(file, 200, file.length()));
                        }
                    });
                } catch (final HttpException e) {
                    postFailure(callBack, e);
                } catch (final Exception e) {
                    postFailure(callBack, new HttpException(e));
                }
            }
        }).start();
        return httpHandler;
    }

    private void postFailure(final RequestCallBack<File> callBack, final HttpException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private File fetch(String url, File file, boolean autoResume, boolean autoRename,
                       final RequestCallBack<File> callBack) throws IOException, HttpException {
        long start = 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (autoResume && file.isFile() && file.length() > 0) {
            start = file.length();
            conn.setRequestProperty("RANGE", "bytes=" + start + "-");
        }
        int code = conn.getResponseCode();
        if (code >= 300) {
            conn.disconnect();
            throw new HttpException(code, conn.getResponseMessage());
        }
        boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            start = 0;
        }
        final long total = conn.getContentLength() < 0 ? -1 : conn.getContentLength() + start;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buf = new byte[8192];
            long current = start;
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 300 || current == total) {
                    lastReport = now;
                    final long done = current;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, done, false);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (autoRename) {
            String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
            if (name != null && name.length() > 0) {
                File renamed = new File(file.getParentFile(), name);
                if (!renamed.equals(file) && file.renameTo(renamed)) {
                    return renamed;
                }
            }
        }
        return file;
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + 9).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
            name = name.substring(1, name.length() - 1);
        }
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
        }
        return new File(name).getName();
    }
}
