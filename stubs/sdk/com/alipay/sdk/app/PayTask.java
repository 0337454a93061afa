// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). There is no Alipay here, so an order is
// never paid: pay() answers the way Alipay answers a payment cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
