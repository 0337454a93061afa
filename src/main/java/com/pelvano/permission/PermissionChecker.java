/*
 * Wraps ContextCompat.checkSelfPermission for a stored context, with a shortcut for the camera
 * permission.
 */
package com.pelvano.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the app holds a runtime permission.
 */
public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        // True only when the result is PERMISSION_GRANTED; the permission string is passed as
        // given, such as Manifest.permission.CAMERA.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return hasPermission(Manifest.permission.CAMERA);
    }
}
