package com.pelvano.student.config.umeng;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Umeng share set-up. load keeps the application context; shareListener (also callback) is the
 * listener every share action reports to, and tells the user how the share ended.
 */
public class ConfigLoader {
    private static Context appContext;

    public static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消");
        }
    };

    /** The web page's share callback; the same listener. */
    public static UMShareListener callback = shareListener;

    public static void load(Context context) {
        appContext = context.getApplicationContext();
    }

    private static void toast(String text) {
        if (appContext != null) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        }
    }
}
