// Stand-in for Umeng push (com.umeng.message.UmengRegistrar); no push server, so no device token.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
