// Stand-in for Umeng social (com.umeng.socialize.weixin.view.WXCallbackActivity): the WeChat callback screen.
// Field a = mWxHandler, a(Intent) = handleIntent (ProGuard names as the app calls them).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.weixin.controller.UMWXHandler;

public class WXCallbackActivity extends Activity {

    protected UMWXHandler a = new UMWXHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        a(intent);
    }

    protected void a(Intent intent) {
        a.a(intent);
        finish();
    }
}
