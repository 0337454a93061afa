package com.pelvano.api;

/**
 * Address of the student API. Every ApiClient / RequestTask path and the direct uploads
 * (homework files) are relative to getBaseUrl().
 */
public class ApiConfig {

    // 调试模式（测试环境）
    public static boolean isDebug = false;

    public static final String BASE_URL = "http://api.tutoring.example:8090";

    public static String getBaseUrl() {
        return BASE_URL;
    }
}
