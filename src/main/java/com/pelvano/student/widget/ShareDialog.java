/*
 * Shows five share buttons and a cancel button in a bottom popup. Any tap closes it, and a share
 * button's position in CHANNEL_IDS, counted from 1, is reported to each of the three listener
 * kinds that is set. The listeners are separate fields, so setting one never clears another.
 */
package com.pelvano.student.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norlebex.R;

/**
 * Bottom share panel. The channel numbers given to the listener are 1 WeChat moments, 2 WeChat,
 * 3 QQ, 4 QQ zone, 5 Weibo. Picking one or "取消" closes the panel.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {

    public interface Callback {
        void onShareChannelSelected(int channel);
    }

    public interface ShareCallback {
        void onShareChannelSelected(int channel);
    }

    public interface OnShareListener {
        void onPlatformSelected(int platformId);
    }

    /**
     * The order here fixes the numbers: the button at index i reports i + 1, e.g. share_qq at
     * index 2 reports 3.
     */
    private static final int[] CHANNEL_IDS = {R.id.share_circle, R.id.share_weixin,
            R.id.share_qq, R.id.share_qzone, R.id.share_sina};

    private Callback callback;
    private ShareCallback shareCallback;
    private OnShareListener onShareListener;

    public ShareDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.share_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        for (int id : CHANNEL_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        setFocusable(true);
        // With a background drawable set, a touch outside the panel closes it too.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.onShareListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every tap closes the popup first, cancel included, before the channel is worked out.
        dismiss();
        int channel = 0;
        for (int i = 0; i < CHANNEL_IDS.length; i++) {
            if (v.getId() == CHANNEL_IDS[i]) {
                channel = i + 1;
            }
        }
        // A view not in CHANNEL_IDS, such as the cancel button, leaves 0 and notifies no listener.
        if (channel == 0) {
            return;
        }
        if (callback != null) {
            callback.onShareChannelSelected(channel);
        }
        if (shareCallback != null) {
            shareCallback.onShareChannelSelected(channel);
        }
        if (onShareListener != null) {
            onShareListener.onPlatformSelected(channel);
        }
    }
}
