// Stand-in for Umeng social 4.x (com.umeng.socialize.sso.UMSsoHandler): single sign-on result handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
