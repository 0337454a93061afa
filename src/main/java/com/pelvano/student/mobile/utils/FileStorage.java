package com.pelvano.student.mobile.utils;

import android.os.Environment;

import com.pelvano.common.AppPaths;

import java.io.File;
import java.util.List;

/**
 * Files on the SD card. Recorded lessons live in AppPaths.docDir/&lt;lessonId&gt;/ (the folder the
 * recorded list reads its .txt/.mp3 from); other paths are given from the card's root.
 */
public class FileStorage {
    private static final String HOMEWORK_DIR = "/yimi/homework";
    private static FileStorage instance;

    public static synchronized FileStorage getInstance() {
        if (instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }

    private String root() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The card is mounted and the lesson's folder exists (it is made when missing). */
    public boolean isSdCardReady(String lessonId) {
        if (!isMounted()) {
            return false;
        }
        File dir = new File(AppPaths.docDir + "/" + lessonId);
        return dir.exists() || dir.mkdirs();
    }

    /** path is relative to the lesson folder root, e.g. "123/45.txt". */
    public boolean fileExists(String path) {
        return new File(AppPaths.docDir + "/" + path).exists();
    }

    public long getFileSize(String lessonId, String fileName) {
        File file = new File(AppPaths.docDir + "/" + lessonId + "/" + fileName);
        return file.exists() ? file.length() : 0;
    }

    public boolean deleteFile(String lessonId, String fileName) {
        File file = new File(AppPaths.docDir + "/" + lessonId + "/" + fileName);
        return file.exists() && file.delete();
    }

    /**
     * True when every mp3 part of the segment that has voice (flag "1" at the same index) is in
     * the lesson folder.
     */
    public boolean hasMp3List(String lessonId, List<String> mp3List, List<String> hasVoice) {
        if (mp3List == null || mp3List.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mp3List.size(); i++) {
            if (!withVoice(hasVoice, i)) {
                continue;
            }
            if (!fileExists(lessonId + "/" + fileName(mp3List.get(i)))) {
                return false;
            }
        }
        return true;
    }

    /** Deletes the empty (broken) mp3 parts of the segment so they are fetched again. */
    public void checkMp3List(String lessonId, List<String> mp3List, List<String> hasVoice) {
        if (mp3List == null) {
            return;
        }
        for (int i = 0; i < mp3List.size(); i++) {
            String file = fileName(mp3List.get(i));
            if (withVoice(hasVoice, i) && fileExists(lessonId + "/" + file)
                    && getFileSize(lessonId, file) == 0) {
                deleteFile(lessonId, file);
            }
        }
    }

    private boolean withVoice(List<String> hasVoice, int i) {
        return hasVoice == null || i >= hasVoice.size() || "1".equals(hasVoice.get(i));
    }

    // an mp3 entry may be a URL; the part is stored as <last path part, no query>.mp3
    private String fileName(String name) {
        int slash = name.lastIndexOf('/');
        String file = slash >= 0 ? name.substring(slash + 1) : name;
        int query = file.indexOf('?');
        if (query >= 0) {
            file = file.substring(0, query);
        }
        return file.endsWith(".mp3") ? file : file + ".mp3";
    }

    public void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /** The folder at path from the card's root, made when missing. */
    public String getPath(String path) {
        File dir = new File(root() + path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public String getDirPath(String path) {
        return getPath(path);
    }

    /** A downloaded homework file of that name is there. */
    public boolean isFileExists(String fileName) {
        return new File(root() + HOMEWORK_DIR + "/" + fileName).exists();
    }

    public boolean exists(String fileName) {
        return isFileExists(fileName);
    }
}
