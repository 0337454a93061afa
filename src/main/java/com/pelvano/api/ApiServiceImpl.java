/*
 * Turns the expression-list request into a typed list. getExpressions posts params through a new
 * ApiClient built from the stored context, then parses the reply body itself. A reply whose
 * "result" is not "success" goes to the caller's onFailure with the reply's own "code" and
 * "message". Otherwise the "data" array is read with Gson into ExpressionInfo objects and passed
 * to onSuccess.
 */
package com.pelvano.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvano.libs.business.models.ExpressionInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ApiService over ApiClient: the "data" array of the reply becomes the typed list.
 */
public class ApiServiceImpl implements ApiService {

    private Context context;

    public ApiServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getExpressions(Map<String, ?> params, final ApiCallback<List<ExpressionInfo>> callback) {
        new ApiClient(context).post("/expression/getExpressions", params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                List<ExpressionInfo> list;
                try {
                    JSONObject json = new JSONObject(data);
                    // The String callback gets the whole body whatever its result, so the success
                    // check has to be made here.
                    if (!"success".equals(json.optString("result"))) {
                        callback.onFailure(json.optString("code"), json.optString("message"));
                        return;
                    }
                    list = new Gson().fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<List<ExpressionInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    // Malformed JSON, a missing or non-array "data", or a Gson error all end here
                    // as FAILURE; the concatenation turns a null exception message into the text
                    // "null".
                    callback.onFailure(ResponseCode.FAILURE, "" + e.getMessage());
                    return;
                }
                // A null list is replaced by an empty one, so the caller never receives null on
                // success.
                callback.onSuccess(list != null ? list : new ArrayList<ExpressionInfo>());
            }

            @Override
            public void onFailure(String code, String msg) {
                // Transport failures are passed on unchanged.
                callback.onFailure(code, msg);
            }
        });
    }
}
