package com.pelvano.student.net;

import android.content.Context;

import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.BaseFragment;

import java.util.Map;

/**
 * One request to the student API whose reply goes back to the screen that made it, marked with
 * the tag given here. A BaseActivity gets the reply body in onAppError(data, tag) and a failed
 * request in onTipShown(message); a BaseFragment gets DataReceived(data, tag) and
 * DataReceivedFailed(tag).
 */
public class RequestTask {

    private Context context;
    private BaseFragment fragment;
    private String tag;

    public RequestTask(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public RequestTask(BaseFragment fragment, String tag) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.tag = tag;
    }

    public void request(String path, Map<String, ?> params) {
        post(path, params);
    }

    public void execute(String path, Map<String, ?> params) {
        post(path, params);
    }

    public void post(String path, Map<String, ?> params) {
        new ApiClient(context).post(path, params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (fragment != null) {
                    fragment.DataReceived(data, tag);
                } else if (context instanceof BaseActivity) {
                    ((BaseActivity) context).onAppError(data, tag);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (fragment != null) {
                    fragment.DataReceivedFailed(tag);
                } else if (context instanceof BaseActivity) {
                    ((BaseActivity) context).onTipShown(msg);
                }
            }
        });
    }
}
