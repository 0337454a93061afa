package com.pelvano.api;

/**
 * Server address used for the pages of a lesson's courseware (lesson/viewStuLessonDoc). It is
 * the same student API server as ApiConfig.
 */
public class ServerConfig {

    public static String getBaseUrl() {
        return ApiConfig.getBaseUrl();
    }
}
