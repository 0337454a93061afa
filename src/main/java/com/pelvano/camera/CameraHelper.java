package com.pelvano.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * What cameras the device has, read once when the classroom opens: their number and the id of
 * the front and back camera (-1 when missing).
 */
public class CameraHelper {
    public static boolean hasCamera;
    public static int cameraCount;
    public static int frontCameraId = -1;
    public static int backCameraId = -1;

    public static void init(Context context) {
        hasCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        cameraCount = Camera.getNumberOfCameras();
        frontCameraId = -1;
        backCameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) {
                frontCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) {
                backCameraId = i;
            }
        }
    }
}
