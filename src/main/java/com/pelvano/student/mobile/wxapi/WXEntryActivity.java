/*
 * Overrides the intent hook of the Umeng WeChat callback activity so that an auth listener is
 * registered first, then the base class processes the intent; each listener callback only writes a
 * log line under the "share" tag.
 */
package com.pelvano.student.mobile.wxapi;

import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.pelvano.library.util.Logger;

import java.util.Map;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void a(Intent intent) {
        // Attach a logging auth listener to the WeChat handler before the intent is handled
        a.d(new UMAuthListener() {

            // The leading digit of each message (1 complete, 2 error, 3 cancel) is the only way to
            // tell the outcomes apart in the log, since the data map and error are not logged.
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                Logger.log("share", "1UMWXHandler fsdfsdfs");
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable error) {
                Logger.log("share", "2UMWXHandler fsdfsdfs");
            }

            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                Logger.log("share", "3UMWXHandler fsdfsdfs");
            }
        });
        // Without this call the base class would never process the incoming intent.
        super.a(intent);
    }
    
}
