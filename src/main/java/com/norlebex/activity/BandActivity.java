/*
 * Binds or unbinds the account's QQ and WeChat logins. Each button first checks that the app is
 * installed. If the account is unbound it gets an open id through get_openid and posts a bind;
 * otherwise it posts an unbind. Third type "0" is QQ and "1" is WeChat. The shared callback copies
 * the returned user fields into loginData, redraws the labels from the stored qq and weixin
 * states, and shows showBan. my_type records the type of the last request so initData knows which
 * state decides the message.
 */
package com.norlebex.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.interfaces.OpenIdInterface;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_band)
public class BandActivity extends MyActivity {
    @ViewInject(R.id.band_wx)
    private TextView band_wx;

    @ViewInject(R.id.band_qq)
    private TextView band_qq;

    /**
     * "-1" means no request has been made yet, so initData updates both labels.
     */
    private String my_type = "-1";

    String qq = "com.tencent.mqq";
    String wx = "com.tencent.mm";
    private String showBan;

    MyWebClient.WebClientCallBack webClientCallBack = new MyWebClient.WebClientCallBack() {

        @Override
        public void callBack(JsonMap<String, Object> params, String msg,
                             String type) {
            if (type.equals(MyWebClient.BIND_TYPE)
                    || type.equals(MyWebClient.UN_BIND_TYPE)) {
                // Only state "0" counts as failure; any other value is treated as success and the
                // data object is read.
                if ("0".equals(params.getStr("state"))) {
                    my_show_error_dialog(params.getStr("reason"), BandActivity.this);
                } else {
                    JsonMap<String, Object> date = params.getJsonMap("data");
                    loginData.set_user_account(date.getStr("userAccount"));
                    loginData.set_area(date.getStr("userArea"));
                    loginData.set_bind_mail(date.getStr("userBindMail"));
                    loginData.set_bind_phone(date.getStr("userBindPhone"));
                    loginData.set_birthday(date.getStr("userBirthday"));
                    loginData.set_gender(date.getStr("userGender"));
                    loginData.set_icon(date.getStr("userIcon"));
                    loginData.set_nickname(date.getStr("userNickname"));
                    loginData.set_profession(date.getStr("userProfession"));
                    loginData.set_qq_state(date.getStr("qq"));
                    loginData.set_wx_state(date.getStr("weixin"));
                    loginData.set_yzx_slc(date.getStr("SLC"));
                    initData();
                    showToast(showBan);
                }
            }
            // Dismissed for every response, including failures.
            mdDialogFactory.dismissProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("社交帐号绑定");
        initData();
    }

    private void initData() {
        // The message is inferred from the state after the response. For example, a QQ unbind
        // returns qq "0", which gives the label "立刻绑定" and the toast "解绑成功".
        if ("0".equals(loginData.get_qq_state())) {
            band_qq.setText("立刻绑定");
            showBan = "解绑成功";
        } else {
            band_qq.setText("取消绑定");
            showBan = "绑定成功";
        }
        // Skipped after a QQ request, so showBan keeps the QQ message. On first load and after a
        // WeChat request the WeChat state overwrites it. In onCreate the message is computed but
        // not shown.
        if (!"0".equals(my_type)) {
            if ("0".equals(loginData.get_wx_state())) {
                band_wx.setText("立刻绑定");
                showBan = "解绑成功";
            } else {
                band_wx.setText("取消绑定");
                showBan = "绑定成功";
            }
        }
    }

    /**
     * @param view
     * @Title: band_wxClick
     * @Description: 微信绑定
     * @return: void
     */
    @Event(R.id.band_wx)
    private void band_wxClick(View view) {
        if (!isAvilible(wx)) {
            my_show_error_dialog("您没有安装微信", this);
        } else if ("0".equals(loginData.get_wx_state())) {
            // MyOpenId passes the id to bind with type "1" for WeChat or "0" for QQ.
            get_openid(SHARE_MEDIA.WEIXIN, new MyOpenId());
        } else {
            unbind("1");
        }
    }


    /**
     * @param view
     * @Title: band_qqClick
     * @Description: QQ绑定
     * @return: void
     */
    @Event(R.id.band_qq)
    private void band_qqClick(View view) {
        // Either of two QQ package names counts as installed.
        if (!isAvilible(qq)
                && !isAvilible("com.tencent.mobileqq")) {
            my_show_error_dialog("您没有安装QQ", this);
        } else if ("0".equals(loginData.get_qq_state())) {
            get_openid(SHARE_MEDIA.QQ, new MyOpenId());
        } else {
            unbind("0");
        }
    }

    private void bind(String openid, String type) {
        mdDialogFactory.showProgressDialog("正在绑定，请稍后...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", loginData.get_user_account());
        params.put("openId", openid);
        params.put("thirdType", type);
        // Set before posting so that initData, called from the callback, sees the type of this
        // request.
        my_type = type;
        myWebClient.submitPostNoPsw(MyWebClient.BIND_ACTION, params, webClientCallBack,
                MyWebClient.BIND_TYPE);
    }

    private void unbind(String type) {

        mdDialogFactory.showProgressDialog("正在解绑，请稍后...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", loginData.get_user_account());
        params.put("thirdType", type);
        my_type = type;
        myWebClient.submitPostNoPsw(MyWebClient.UN_BIND_ACTION, params, webClientCallBack,
                MyWebClient.UN_BIND_TYPE);
    }

    /**
     * 判断指定包名的应用是否已安装
     *
     * @param packageName
     * @return
     */
    private boolean isAvilible(String packageName) {
        Log.i("thirdpartylogin", "packageName:" + packageName);
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        // Scans every installed package and compares names case-insensitively; returns false if
        // none match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    class MyOpenId implements OpenIdInterface {

        @Override
        public void wxCallBack(String openid) {
            bind(openid, "1");
        }

        @Override
        public void qqCallBack(String openid) {
            bind(openid, "0");
        }

    }


}
