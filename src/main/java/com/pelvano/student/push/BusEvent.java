package com.pelvano.student.push;

import android.content.Context;
import android.content.Intent;

import com.pelvano.student.activity.MainFragmentActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * Umeng push click handler. A notification's custom extras ("openPage", "url") are handed to
 * MainFragmentActivity, which opens the page they name (see its openPage).
 */
public class BusEvent extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Map<String, String> extra = msg.extra;
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }
}
