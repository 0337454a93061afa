/*
 * Measures cache folders and clears them using plain java.io.File calls. getCacheSize adds up
 * getFolderSize for each folder and formats the total with formatSize, while deleteFolder walks a
 * folder tree depth-first and removes its children before the folder itself.
 */
package com.pelvano.student.mine.util;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (settings screen).
 */
public class CacheUtils {

    /** The total size of the folders, as "0KB", "12.5KB", "3.2MB" or "1.1GB". */
    public static String getCacheSize(File... folders) {
        // Passing no folders gives a size of 0, which formats as "0KB".
        long size = 0;
        for (File folder : folders) {
            size += getFolderSize(folder);
        }
        return formatSize(size);
    }

    public static long getFolderSize(File file) {
        // A null or missing path counts as zero bytes, so callers can pass folders that have not
        // been created yet.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when a directory cannot be read, and such a directory then adds
        // nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String formatSize(long size) {
        // Each unit is the one before divided by 1024, so 1000 bytes is 0.98 KB and prints "0KB",
        // 1536 bytes prints "1.5KB", and 1048576 bytes is 1024 KB and prints "1.0MB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            // Locale.US fixes the decimal point as '.', whatever language the device uses.
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024.0);
    }

    /**
     * Deletes everything under path; the folder itself too when deleteThisPath is true.
     */
    public static void deleteFolder(String path, boolean deleteThisPath) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are always deleted with true, so subfolders are removed completely
                    // and only the top folder is kept when deleteThisPath is false.
                    deleteFolder(child.getPath(), true);
                }
            }
        }
        // A plain file at path is deleted whatever the flag says, and a directory is removed only
        // when deleteThisPath is true, which works because its children are already gone.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
