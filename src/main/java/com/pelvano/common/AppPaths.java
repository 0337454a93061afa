package com.pelvano.common;

import android.os.Environment;

/**
 * Folders of the app on the external storage (…/Yimi).
 */
public class AppPaths {
    public static String rootDir = Environment.getExternalStorageDirectory().getPath() + "/Yimi";
    /** Log files, zipped and uploaded on request. */
    public static String logDir = rootDir + "/log";
    /** Downloaded lesson documents and recordings, one folder per lesson. */
    public static String docDir = rootDir + "/doc";
    /** Lesson image cache of the classroom. */
    public static String cachePath = rootDir + "/yimi_lessons/";

    /** Folder of one lesson's downloads. */
    public static String getLessonPath(String lessonId) {
        return docDir + "/" + lessonId;
    }
}
