/*
 * Shows a payment page in a JavaScript-enabled WebView loaded from the "url" extra. When the
 * activity finishes, it opens ContractDetailActivity with the contractId and isTry values it was
 * started with.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.library.util.Logger;
import com.pelvano.student.mobile.BaseActivity;

public class BDPayActivity extends BaseActivity{

	private LinearLayout fatherLayout;
	private TextView titleView;
	private LinearLayout backLayout;
	private WebView webView;
	private TextView rightText;
	private LinearLayout rightLayout;

	private String isTry;
	private int contractId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcommon_activity);
		initViews();

	}

	
	private void initViews() {
		// Both values are read here only to be handed back in onDestroy; contractId falls back to
		// 0, and isTry is null when the extra is absent.
		contractId = getIntent().getIntExtra("contractId", 0);
		isTry = getIntent().getStringExtra("isTry");
		fatherLayout = (LinearLayout) this.findViewById(R.id.linear_father);
		backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		titleView = (TextView) findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.id_webview);
		rightLayout = (LinearLayout) findViewById(R.id.id_right_linear);
		rightText = (TextView) findViewById(R.id.right_text);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(this.getIntent().getStringExtra("url"));
		Logger.info("SSSS", "url==" + this.getIntent().getStringExtra("url"));
		// Installing a WebViewClient keeps links the page follows inside this WebView instead of
		// passing them to another app.
		webView.setWebViewClient(new WebViewClient() {
		});
		// The alert override defers to the default handling, so page alerts behave as they would
		// without it.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The cast requires webview_wrap's parent to be a LinearLayout; zeroing all four margins
		// removes any spacing the layout gives the wrapper.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.webview_wrap);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layout.getLayoutParams();
		p.setMargins(0, 0, 0, 0);

		layout.setLayoutParams(p);
	}


	@Override
	protected void onDestroy() {
		// Go back to the contract details when the payment page closes, not when it is recreated.
		if (isFinishing()) {
			Intent intent = new Intent(BDPayActivity.this, ContractDetailActivity.class);
			intent.putExtra("contractId", contractId);
			intent.putExtra("isTry", isTry);
			startActivity(intent);
		}
		super.onDestroy();
	}

	
}
