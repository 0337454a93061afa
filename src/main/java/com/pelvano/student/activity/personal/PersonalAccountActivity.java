/*
 * Shows account settings: the phone number or user name, switches for QQ and WeChat binding, and
 * entries for changing the phone number or the password. initViews reads the "qq" and "wx" extras
 * into qqState/wxState and the matching qqBound/wxBound flags, which choose the switch images.
 * Tapping a bound switch calls unbindAccount. Tapping an unbound one starts UMShareAPI OAuth
 * through authorize, whose onComplete puts the openid into the shared params map and calls
 * bindAccount. A successful bind or unbind updates image, flag and state together, and the back
 * arrow or Back key hand the final states to the caller through setBindResult as result 0x7777.
 */
package com.pelvano.student.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.StringUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlebex.R;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ApiClient;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.ToastUtil;
import com.pelvano.student.mobile.view.MineItemView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理界面
 */
public class PersonalAccountActivity extends BaseActivity implements View.OnClickListener {
    public static final boolean debugMode = false;
    /**
     * Boolean mirrors of qqState/wxState; onClick reads them to choose between binding and
     * unbinding.
     */
    private boolean qqBound, wxBound;

    /**
     * Shared request body: authorize clears it, onComplete adds the openid key, bindAccount sends
     * it as is, and unbindAccount clears it so unbind requests carry no parameters.
     */
    private HashMap<String, String> params;

    /**
     * Reassigned on each authorize call; onActivityResult fetches UMShareAPI.get(this) on its own.
     */
    private UMShareAPI shareApi = null;

    private LinearLayout leftLinear;

    private TextView titleText;
    private MineItemView phoneItem;
    private MineItemView qqItem;
    private MineItemView wxItem;
    private MineItemView accountItem;

    /**
     * "0" means unbound and "1" means bound, both as received in the "qq"/"wx" extras and as
     * handed back by setBindResult.
     */
    private String qqState, wxState;   //qq、微信绑定的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_account_activity);
        initViews();
    }

    private void initViews() {
        params = new HashMap<>();

        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);

        phoneItem = (MineItemView) findViewById(R.id.phone_item);
        qqItem = (MineItemView) findViewById(R.id.qq_item);
        wxItem = (MineItemView) findViewById(R.id.wx_item);
        accountItem = (MineItemView) findViewById(R.id.account_item);

        titleText.setText(R.string.personal_account);

        phoneItem.setDescribeText(getResources().getString(R.string.personal_phone));
        qqItem.setDescribeText(getResources().getString(R.string.personal_qq));
        wxItem.setDescribeText(getResources().getString(R.string.personal_wx));
        accountItem.setDescribeText(getResources().getString(R.string.changepwd_title));

        qqItem.showLeftImageOnly();
        wxItem.showLeftImageOnly();
        // These closed images stay in place when the extras hold neither "0" nor "1".
        qqItem.setLeftImage(R.drawable.btn_switch_closed);
        wxItem.setLeftImage(R.drawable.btn_switch_closed);

        qqState = getIntent().getStringExtra("qq");
        wxState = getIntent().getStringExtra("wx");
        // Any value other than "0" or "1" leaves the flag false. The caller must pass both extras,
        // since getStringExtra returns null for a missing one.
        if (qqState.equals("0")) {
            qqBound = false;
            qqItem.setLeftImage(R.drawable.btn_switch_closed);
        } else if (qqState.equals("1")) {
            qqBound = true;
            qqItem.setLeftImage(R.drawable.btn_switch_open);
        }
        if (wxState.equals("0")) {
            wxBound = false;
            wxItem.setLeftImage(R.drawable.btn_switch_closed);
        } else if (wxState.equals("1")) {
            wxBound = true;
            wxItem.setLeftImage(R.drawable.btn_switch_open);
        }

        setListeners();

        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    /**
     * 绑定监听
     */
    private void setListeners() {
        leftLinear.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        wxItem.setOnClickListener(this);
        accountItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a number changed in a screen opened from here shows when the
        // user comes back. When no mobile number is stored, the user name shows instead.
        if (UserInfo.getUser().getMobileNo() == null) {
            phoneItem.setContextText(UserInfo.getUser().getUserName() + "");
        } else {
            phoneItem.setContextText(UserInfo.getUser().getMobileNo() + "");
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // setBindResult only sets the result, so finish has to follow it here.
            case R.id.id_left_linear:
                setBindResult();
                finish();
                break;
            case R.id.phone_item:     //修改手机号
                startActivity(new Intent(PersonalAccountActivity.this, PersonPWConfirmActivity.class));
                break;
            case R.id.qq_item:     //绑定或解绑qq
                // The bound flag picks the action: bound unbinds through the given path, while
                // unbound starts OAuth and binds once it completes.
                if (qqBound)
                    unbindAccount("/bind/unbindQQ", SHARE_MEDIA.QQ);
                else
                    authorize(SHARE_MEDIA.QQ);
                break;
            case R.id.wx_item:     //绑定或解绑微信
                if (wxBound)
                    unbindAccount("/bind/unbindWX", SHARE_MEDIA.WEIXIN);
                else
                    authorize(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.account_item:   //修改账号密码
                startActivity(new Intent(PersonalAccountActivity.this, PersonChangePWActivity.class));
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the share SDK so it can finish the OAuth flow started
        // in authorize. No other result is handled here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void authorize(final SHARE_MEDIA mShareMedia) {
        // Cleared before authorizing, so the later bind request holds only the openid added in
        // onComplete.
        params.clear();
        shareApi = UMShareAPI.get(this);
        shareApi.doOauthVerify(this, mShareMedia, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Toast.makeText(PersonalAccountActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
                // The server binds the openid taken from the returned map. An empty or missing
                // value shows a busy toast and sends nothing.
                String openId = map.get("openid");
                Logger.log("SSSS", "openId==" + openId);
                if (StringUtil.isEmpty(openId)) {
                    Toast.makeText(PersonalAccountActivity.this, "服务器忙，请稍后再试", Toast.LENGTH_SHORT).show();
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    params.put("openWXId", openId);
                    bindAccount("/bind/bindWX", SHARE_MEDIA.WEIXIN);
                } else if (share_media == SHARE_MEDIA.QQ) {
                    params.put("openQQId", openId);
                    bindAccount("/bind/bindQQ", SHARE_MEDIA.QQ);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.show(PersonalAccountActivity.this, "授权错误");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.show(PersonalAccountActivity.this, "授权取消");
            }
        });
    }

    /**
     * 绑定qq或微信
     */
    private void bindAccount(String url, final SHARE_MEDIA mShareMedia) {
        new ApiClient(this, url).requestWithUrl(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                JSONObject object = null;
                try {
                    object = new JSONObject(data);
                    // On success the image, boolean flag and string state are all updated, so
                    // onClick and setBindResult agree. Otherwise the server's "message" is shown.
                    if (object.getString("result").equals("success")) {
                        if (mShareMedia == SHARE_MEDIA.QQ) {
                            qqItem.setLeftImage(R.drawable.btn_switch_open);
                            qqBound = true;
                            qqState = "1";
                        } else if (mShareMedia == SHARE_MEDIA.WEIXIN) {
                            wxItem.setLeftImage(R.drawable.btn_switch_open);
                            wxBound = true;
                            wxState = "1";
                        }
                    } else {
                        Toast.makeText(PersonalAccountActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });
    }

    /**
     * 解除微信或qq绑定
     */
    private void unbindAccount(String url, final SHARE_MEDIA mShareMedia) {
        // The body is sent empty; the unbind path alone selects which account to unbind.
        params.clear();
        new ApiClient(this, url).requestWithUrl(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                JSONObject object = null;
                try {
                    object = new JSONObject(data);
                    if (object.getString("result").equals("success")) {
                        if (mShareMedia == SHARE_MEDIA.QQ) {
                            qqItem.setLeftImage(R.drawable.btn_switch_closed);
                            qqBound = false;
                            qqState = "0";
                        } else if (mShareMedia == SHARE_MEDIA.WEIXIN) {
                            wxItem.setLeftImage(R.drawable.btn_switch_closed);
                            wxBound = false;
                            wxState = "0";
                        }
                        Toast.makeText(PersonalAccountActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonalAccountActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
            }
        });
    }

    /**
     * Only records the result. The caller of this method must finish the activity: onClick calls
     * finish itself, and onBackPressed leaves it to super.
     */
    private void setBindResult() {
        Intent intent = new Intent(PersonalAccountActivity.this, PersonalManageActivity.class);
        intent.putExtra("qq", qqState);
        intent.putExtra("wx", wxState);
        // Returns "qq" and "wx" holding the states as last received or as updated by a successful
        // bind or unbind.
        setResult(0x7777, intent);
    }

    @Override
    public void onBackPressed() {
        setBindResult();
        super.onBackPressed();
    }
}
