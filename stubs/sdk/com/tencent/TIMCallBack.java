// Stand-in for Tencent IM (com.tencent.TIMCallBack).
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
