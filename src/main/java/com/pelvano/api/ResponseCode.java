package com.pelvano.api;

/**
 * Values of the "code" field of the student API replies ({result, message, code, data}).
 */
public class ResponseCode {
    public static final String SUCCESS = "0";
    // 一般性失败（账号或密码错误、参数错误……）
    public static final String FAILURE = "1";
    // 账号已在其他设备登录（可强制登录）
    public static final String LOGGED_IN_ELSEWHERE = "22";
    // 第三方账号未绑定
    public static final String NOT_BOUND = "61";
    // 账号在其他设备登录，本设备下线
    public static final String KICKED_OUT = "93";
    // 未登录
    public static final String NOT_LOGGED_IN = "94";
    // 登录已过期
    public static final String TOKEN_EXPIRED = "95";
}
