package com.pelvano.student.mine.avatar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Starts the system camera or album for a new avatar; the picture comes back to the activity's
 * onActivityResult under these request codes (the camera returns its thumbnail in the "data"
 * extra, the album the picture's Uri).
 */
public class AvatarHelper {
    public static final int REQUEST_CAMERA = 0x7801;
    public static final int REQUEST_GALLERY = 0x7802;
    public static final int REQUEST_PICK_FILE = 0x7803;
    public static final int REQUEST_CROP = 0x7804;

    public static void openCamera(Activity activity) {
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, REQUEST_GALLERY);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
