package com.android.mc.util;

import com.android.mc.common.StringUtils;

/**
 * String checks (same as StringUtils).
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
}
