/*
 * Hosts a WebView with JavaScript enabled and UTF-8 as the default text encoding, and exposes this
 * activity to page scripts under the name "mYiMiIndex".
 */
package com.pelvano.student.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;

public class ShowWebActivity extends BaseActivity{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showweb_activity);
		initWebView();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView1);
		// 因为要对网页内的js执行一些处理，所以需要开启执行js脚本的设置
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置网页编码，防止中文乱码
		settings.setDefaultTextEncodingName("UTF-8");

		// From API 17 on, page scripts can only call the methods of this activity that are
		// annotated @JavascriptInterface.
		webView.addJavascriptInterface(this, "mYiMiIndex");
		setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));

	}


}
