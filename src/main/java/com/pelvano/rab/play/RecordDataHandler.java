package com.pelvano.rab.play;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's and the student's strokes of the recorded lesson about to be played
 * ("time|x1,y1,..." as RecordParser gives them), filled before PlayRecordedActivity starts.
 */
public class RecordDataHandler {
    private static final List<String> teacherData = new ArrayList<String>();
    private static final List<String> studentData = new ArrayList<String>();

    public static synchronized void setTeacherData(String message) {
        teacherData.add(message);
    }

    public static synchronized void setStudentData(String message) {
        studentData.add(message);
    }

    public static synchronized List<String> getTeacherData() {
        return new ArrayList<String>(teacherData);
    }

    public static synchronized List<String> getStudentData() {
        return new ArrayList<String>(studentData);
    }

    public static synchronized boolean isEmpty() {
        return teacherData.isEmpty() && studentData.isEmpty();
    }

    public static synchronized void clear() {
        teacherData.clear();
        studentData.clear();
    }
}
