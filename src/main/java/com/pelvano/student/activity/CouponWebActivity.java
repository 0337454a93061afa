/*
 * Opens a coupon web page in a `WebView`, taking the address from the "url" extra and using a
 * fixed address when the extra is missing or empty. It turns on JavaScript and DOM storage, and
 * exposes this activity to page scripts under three names before loading.
 */
package com.pelvano.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norlebex.R;
import com.pelvano.library.util.Logger;
import com.pelvano.student.mobile.BaseActivity;

public class CouponWebActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.couponweb_activity);

        webView = (WebView) findViewById(R.id.coupon_web);

        // Prefixing "" keeps `url` non-null even when the extra is absent, so the `equals` checks
        // below cannot throw.
        String url = ""
                + getIntent().getStringExtra("url");
        Logger.log("SSSS", "url==" + url);
        // without the extra the text is "null": the coupon page then
        if (url.equals("") || url.equals("null")){
            url = "http://m.coupon-site.example/wap/person/coupon";
        }


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.addJavascriptInterface(this,"mYiMiIndex");
        webView.addJavascriptInterface(this,"mVersion21");
        webView.addJavascriptInterface(this,"mTabs");

        webView.loadUrl( url);

        // The chrome client is attached after `loadUrl`, and its progress callback does nothing.
        webView.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                    }
                }
        );


    }

}
