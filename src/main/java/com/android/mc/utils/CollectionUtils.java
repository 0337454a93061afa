/*
 * Null-safe check: null and empty collections both count as empty.
 */
package com.android.mc.utils;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
