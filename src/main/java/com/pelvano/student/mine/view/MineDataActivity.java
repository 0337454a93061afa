/*
 * Screen that opens an avatar menu at the bottom when the picture button is pressed, and receives
 * results for AvatarHelper's camera, gallery and crop request codes. The menu is built again on
 * each click and kept in popupWindow, so the cancel callback can close it. Only the crop result is
 * read further: its file path is passed to a bounds-only decode.
 */
package com.pelvano.student.mine.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norlebex.R;
import com.pelvano.student.mine.avatar.AvatarHelper;
import com.pelvano.student.mine.avatar.AvatarMenu;
import com.pelvano.student.mobile.BaseActivity;

public class MineDataActivity extends BaseActivity {

    Button pictureButton;
    private LinearLayout mineLayout;

    AvatarMenu popupWindow;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_date_activity);
        pictureButton = (Button) findViewById(R.id.get_picture);
        // 取内容栏
        mineLayout = (LinearLayout) findViewById(R.id.mine_layout);
        pictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    private void showPopup(View parent) {
        // Each click replaces the stored menu with a new one, and onCancel closes whichever one
        // the field holds at that moment.
        popupWindow = new AvatarMenu(this, null, new AvatarMenu.MinePopupListener() {

            @Override
            public void onGallery() {
            }

            @Override
            public void onCamera() {
            }

            @Override
            public void onCancel() {
                popupWindow.dismiss();
            }

        });
        // BOTTOM combined with CENTER_HORIZONTAL and zero offsets places the menu at the bottom
        // middle of the window that holds the clicked view.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed request skips all work, and a null intent stops here, before any
        // branch reads data.getData().
        if (resultCode == RESULT_OK) {
            Environment.getExternalStorageState();
            String avatarPath = null;
            if (data == null) {
                return;
            }
            if (requestCode == AvatarHelper.REQUEST_CAMERA) {
                Uri uri = data.getData();
            } else if (requestCode == AvatarHelper.REQUEST_GALLERY) {
                Uri uri = data.getData();
            } else if (requestCode == AvatarHelper.REQUEST_CROP) {
                avatarPath = data.getData().getPath();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only opt's outWidth and outHeight
                // from the crop file and allocates no pixels, so the returned bitmap is null.
                opt.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(avatarPath, opt);

            }
        }

    }

}
