// Stand-in for Tencent IM (com.tencent.TIMManager). No Tencent IM session is ever opened here, so a
// logout has nothing to close and succeeds.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public void logout(final TIMCallBack callBack) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
