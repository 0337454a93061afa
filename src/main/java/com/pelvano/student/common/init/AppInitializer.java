package com.pelvano.student.common.init;

import android.content.Context;

import com.pelvano.student.mobile.utils.FileStorage;

/**
 * Makes the folders on the SD card that the student screens save into (recorded lessons,
 * homework files, courseware cache), so the first download finds them.
 */
public class AppInitializer {

    public static void init(Context context) {
        FileStorage storage = FileStorage.getInstance();
        storage.getPath("/Yimi/doc");
        storage.getPath("/yimi/homework");
        storage.getPath("/YiMiStudents/yimi_lessons/courseware");
    }
}
