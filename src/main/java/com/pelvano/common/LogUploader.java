/*
 * Each upload runs on its own new thread. post writes a multipart form by hand over
 * HttpURLConnection, streams the file into it and reads the reply at any status. The result or any
 * exception, a non-200 status included, goes back through a handler on the main looper, so the
 * callback may touch views. With a null callback the outcome is only logged.
 */
package com.pelvano.common;

import android.os.Handler;
import android.os.Looper;

import com.pelvano.api.ApiConfig;
import com.pelvano.api.ResponseCallback;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.library.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the zipped app log to the server: multipart POST to /log/uploadLog with the user's id
 * (userId) and the file (logFile). The reply goes to the callback (may be null) on the main thread.
 */
public class LogUploader {
    private static final String PATH = "/log/uploadLog";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void upload(final ResponseCallback<String> callback, final File file) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final String reply = post(file);
                    Logger.d("LogUploader", "reply " + reply);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(reply);
                            }
                        });
                    }
                } catch (final Exception e) {
                    Logger.d("LogUploader", "failed " + e);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // String.valueOf passes the text "null" for a missing message.
                                // "-1" is the code for every failure here, HTTP errors included.
                                callback.onFailure("-1", String.valueOf(e.getMessage()));
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private static String post(File file) throws Exception {
        // Appending the current millis to ----log makes a boundary that is unlikely to occur
        // inside the zip bytes.
        String boundary = "----log" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + PATH).openConnection();
        // Allows 15 s to connect and 60 s between reads of the reply.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // With no signed-in user, the userId part is sent empty.
        String userId = UserInfo.getUser() != null ? String.valueOf(UserInfo.getUser().getId()) : "";
        // Each part is a boundary line, its headers, a blank line, then its data followed by CRLF.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n"
                + userId + "\r\n").getBytes("UTF-8"));
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"logFile\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The closing boundary ends with two dashes. Closing the stream completes the request
            // body before the status is read.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            try {
                out.close();
            } catch (Exception ignored) {
            }
            conn.disconnect();
            throw e;
        } finally {
            in.close();
        }

        int code = conn.getResponseCode();
        // getInputStream throws for error codes, so for 400 and above the error stream is read
        // instead. That stream may be null.
        InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (body != null) {
            while ((len = body.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            body.close();
        }
        conn.disconnect();
        // Only exactly 200 succeeds. A 201 or 500, for example, becomes an Exception "HTTP 201" or
        // "HTTP 500", and its body is dropped.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + code);
        }
        return reply.toString("UTF-8");
    }
}
