/*
 * Shows a web page whose base address comes from the "msg1" extra. The signed-in account and an
 * MD5 digest of its password are added as a JSON userInfo query parameter. Page script can call
 * invite and share through a bridge named UURoom. Both of those, and the "分享" title-bar action,
 * start another activity and close this one. Links open inside the same WebView.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.userdata.LoginData;
import com.norlebex.view.MyWebView;
import com.norlebex.view.utils.MD5;
import com.norlebex.view.utils.MyLog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_advertisement_info)
public class AdvertisementInfoActivity extends MyActivity {
    @ViewInject(R.id.advertisement_info_webview)
    private MyWebView webview;

    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("活动", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdvertisementInfoActivity.this,
                        MyShareActivity.class);
                startActivity(intent);
                finish();
            }
        }, "分享");
        // If the extra is missing, concatenation below gives "null?userInfo=…".
        url = getIntent().getStringExtra("msg1");
        LoginData ld = LoginData.getInstance(this);
        String userAccount = ld.get_user_account();
        MyLog.i("onCreatess",userAccount + "ddd");
        String userPassword = ld.get_user_password();
        MD5 md5 = new MD5();
        userPassword = md5.getMD5(userPassword);
        // For example, account a and digest d give
        // ?userInfo={"userAccount":"a","userPassword":"d"}, with no URL encoding.
        String strs = "{\"userAccount\":\"" + userAccount + "\",\"userPassword\":\"" + userPassword + "\"}";
        url += "?userInfo=" + strs;
        // 只记录基础地址，不把密码摘要写进日志
        MyLog.i("onCreate", String.valueOf(getIntent().getStringExtra("msg1")));
        webview.loadUrl(url);
// 获得设置对象
        WebSettings webSettings = webview.getSettings();
// 不保存密码和表单数据
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
// 设置可以运行JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Exposes this activity to page script as window.UURoom; from API 17 only
        // @JavascriptInterface methods are callable.
        webview.addJavascriptInterface(this, "UURoom");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
    }

    /**
     * Runs on the WebView's JavaScript bridge thread, not the UI thread.
     */
    @JavascriptInterface
    public void invite() {

        Intent intent = new Intent(AdvertisementInfoActivity.this, MainFragmentActivity.class);
        startActivity(intent);
        finish();

    }

    @JavascriptInterface
    public void share() {

        Intent intent = new Intent(AdvertisementInfoActivity.this, MyShareActivity.class);
        startActivity(intent);
        finish();
    }

}
