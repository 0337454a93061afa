// Stand-in for Umeng social (com.umeng.socialize.weixin.controller.UMWXHandler). ProGuard names as called:
// d(UMAuthListener) = setAuthListener, a(Intent) = handleIntent. No WeChat answer can arrive, so a handled
// intent reports the sign-in as cancelled.
package com.umeng.socialize.weixin.controller;

import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMWXHandler {

    private UMAuthListener authListener;

    public void d(UMAuthListener listener) {
        authListener = listener;
    }

    public void a(Intent intent) {
        if (authListener != null) {
            authListener.onCancel(SHARE_MEDIA.WEIXIN, 0);
        }
    }
}
