package com.pelvano.student.mine.avatar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;

/**
 * Bottom menu "拍照 / 从相册选择 / 取消" for an avatar or homework photo. The listener gets the
 * camera row as onCamera and onTakePhoto, the album row as onGallery and onPickPhoto; a caller
 * overrides the pair it uses.
 */
public class AvatarMenu extends PopupWindow implements View.OnClickListener {

    public abstract static class MinePopupListener {
        public void onCamera() {
        }

        public void onGallery() {
        }

        public void onTakePhoto() {
        }

        public void onPickPhoto() {
        }

        public void onCancel() {
        }

        public void onShown() {
        }
    }

    private MinePopupListener listener;

    /** title null shows no title line. */
    public AvatarMenu(Context context, String title, MinePopupListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.avatar_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        View view = getContentView();
        if (title != null) {
            TextView titleText = (TextView) view.findViewById(R.id.menu_title);
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.menu_camera).setOnClickListener(this);
        view.findViewById(R.id.menu_gallery).setOnClickListener(this);
        view.findViewById(R.id.menu_cancel).setOnClickListener(this);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Tells the listener the menu is on screen. */
    public void onShown() {
        if (listener != null) {
            listener.onShown();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.menu_camera) {
            listener.onCamera();
            listener.onTakePhoto();
        } else if (id == R.id.menu_gallery) {
            listener.onGallery();
            listener.onPickPhoto();
        } else {
            listener.onCancel();
        }
    }
}
