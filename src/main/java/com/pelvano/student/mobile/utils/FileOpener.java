/*
 * Builds an ACTION_VIEW intent for a file, with a MIME type guessed from its extension, and starts
 * it. When no app can take the file, it shows a toast instead. One shared instance comes from
 * getInstance.
 */
package com.pelvano.student.mobile.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Opens a downloaded file with whatever app handles its type.
 */
public class FileOpener {
    private static FileOpener instance;

    public static synchronized FileOpener getInstance() {
        if (instance == null) {
            instance = new FileOpener();
        }
        return instance;
    }

    /** The MIME type from the file's extension, any type when it is unknown. */
    public String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a trailing dot as in "notes.", falls back to the wildcard type.
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Lower-cased before the lookup, so "Lesson.PDF" looks up "pdf".
        String ext = name.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    public void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
