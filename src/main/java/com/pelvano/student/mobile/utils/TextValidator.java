package com.pelvano.student.mobile.utils;

/**
 * Checks on typed text.
 */
public class TextValidator {

    /** True for null, "" or only blanks. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
