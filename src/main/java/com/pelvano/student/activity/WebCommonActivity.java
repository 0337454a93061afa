/*
 * Shows a web page named by the launching Intent and registers the activity itself with the page
 * script as a JavaScript bridge called yimiNative. Through that bridge the page can request user
 * info, go back, share, follow a teacher, open payment popups, save a QR image and shift the
 * layout. Bridge methods run on a WebView background thread, so they pass work to the UI thread
 * through the handler's message codes or runOnUiThread. Results go back to the page as
 * "javascript:" URLs loaded into the WebView. Many fields (url, share*, pay*, contract*, tid) are
 * written by one bridge call or network callback and read by a later popup, share or handler step,
 * so the call that sets them must come first.
 */
package com.pelvano.student.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.mc.app.AppContext;
import com.android.mc.utils.DisplayUtils;
import com.android.mc.util.PhoneUtils;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.config.umeng.ConfigLoader;
import com.pelvano.student.widget.PaymentPopupWindow;
import com.pelvano.student.widget.ShareDialog;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.MainApplication;
import com.pelvano.student.mobile.utils.AlipayResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的HTML承载的Activity
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebCommonActivity extends BaseActivity implements View.OnClickListener, PaymentPopupWindow.Callback, ShareDialog.Callback {

	/**
	 * One shared MATCH_PARENT params object, used in showCustomView both for the video view inside
	 * the container and for the container on the decor view.
	 */
	protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private LinearLayout leftLinear,rightLinear, linearFather;
	private TextView titleText,rightText;
	private String url, title;
	/**
	 * Read from the "tid" extra and defaulted to "2" when absent. contractPayment overwrites it
	 * with "0" or "1", and it is passed to PaySuccessActivity as "isTry".
	 */
	private String tid;

	private WebView webView;
	private AudioManager audioManager;
	/**
	 * Request map shared by loadShareInfo, loadTeacherShare and loadShareStatus; each of them
	 * clears it before filling it.
	 */
	private HashMap<String, String> params;
	/**
	 * Filled either by the share() bridge call or by a share-info server response, whichever ran
	 * last; doShare reads whatever values are current.
	 */
	private String shareTitle, shareImage, shareUrl, shareContent,shareChannel;
	private ImageView  followImage;
	/**
	 * Channel keys held in shareChannel. doShare maps them to SHARE_MEDIA values, and reportShare
	 * renames two of them before sending.
	 */
	public static final String SHARE_WEIXIN_CIRCLE = "WEIXIN_CIRCLE";
	public static final String SHARE_WEIXIN = "WEIXIN";
	public static final String SHARE_QQ = "QQ";
	public static final String SHARE_QZONE = "QZONE";
	public static final String SHARE_SINA = "SINA";

	private ShareDialog shareDialog;
	private PaymentPopupWindow paymentPopup;
	/**
	 * onCreate replaces this initial value with the "jdpay" extra, which is null when that extra
	 * is missing. A non-null value changes onPageFinished, the right-button click and dealWithUrl.
	 */
	private String jdpayFlag = "";

	/**
	 * what codes for handler; every bridge-triggered UI action is funnelled through one of these.
	 */
	private static final int MSG_ALIPAY_RESULT = 1;
	private static final int MSG_DEAL_URL = 10;

	private static final int MSG_USER_INFO = 4369;

	private static final int MSG_BACK = 8738;

	private static final int MSG_SHOW_SHARE_DIALOG = 21846;
	private static final int MSG_SHOW_PAY_POPUP = 21847;
	private static final int MSG_ADJUST_MARGIN = 21848;
	private static final int MSG_SAVE_QRCODE = 21862;

	private String productId;
	private String payFor;
	private String payFid;
	private String userName;
	private String phone;
	private String payCode = "";

	private String payAmount;

	private String contractType;
	private String contractId;
	private String couponIds;
	private String unusedValue;

	private String amountMoney;
	/**
	 * Set by saveQrcode before MSG_SAVE_QRCODE is sent, then read by loadQrcode on the UI thread.
	 */
	String qrcodeUrl = "";
	String teacherId = "";
	/**
	 * Chooses the star icon and whether a click on right_follow calls followTeacher or
	 * unfollowTeacher.
	 */
	boolean isFollowing = false;
	/**
	 * Set only by loadShareStatus. dealWithUrl hides the right button when this is false, unless
	 * the page is an invite page.
	 */
	private boolean canShare = false;
	private boolean isInvite = false;
	boolean isTeacherPage = false;
	/**
	 * Stops contractPayment from opening a second popup. It is set true when a popup is shown and
	 * cleared in onPopupDismissed and at every onResume.
	 */
	private boolean payPopupShowing;
	/**
	 * Makes onPageFinished inject redayJDPay only once, on the first finished page, even though
	 * later navigations finish pages too.
	 */
	private boolean jdPayRequested;

	/**
	 * Stored by the share() bridge call and sent by reportShare, which skips reporting only when
	 * both are null.
	 */
	private String shareRefType;
	private String shareSid;

	/**
	 * Fullscreen video state: customView is non-null exactly while showCustomView's container is
	 * attached, and customViewCallback must be told when it is removed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout fullscreenContainer;
	private RelativeLayout webviewWrap;
	private ProgressBar progressBar;
	private View customView;

	/**
	 * Created on the main thread during construction, so every message below runs on the UI thread
	 * even when sent from bridge or worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ALIPAY_RESULT:
				// The raw string returned by PayTask.pay is parsed here; only its status field
				// decides the branch.
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				payResult.parseResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" is the success path. The page is told 'success', then
				// PaySuccessActivity opens with the amount, contract id and tid stored by the last
				// payment bridge call.
				if (TextUtils.equals(resultStatus, "9000")) {
					webView.loadUrl("javascript:paySuccessToLiveDetail('success')");
					Toast.makeText(WebCommonActivity.this, R.string.pingpp_title_activity_success,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(WebCommonActivity.this, PaySuccessActivity.class);
					// 购买页面跳付款成功页面
					intent.putExtra("amount", payAmount);
					intent.putExtra("contractId", contractId);
					intent.putExtra("isTry", tid);
					intent.putExtra("isLive", "isLive");
					startActivityForResult(intent, 13107);

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WebCommonActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(WebCommonActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "5000")) {
						Toast.makeText(WebCommonActivity.this, "重复请求", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(WebCommonActivity.this, "用户取消", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(WebCommonActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6004")) {
						Toast.makeText(WebCommonActivity.this, "正在处理", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(WebCommonActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
					}
					// Every non-"9000" status, including the still-confirming one, ends by
					// reporting 'fail' to the page after its own toast.
					webView.loadUrl("javascript:paySuccessToLiveDetail('fail')");
				}
				break;
			case MSG_DEAL_URL:
				dealWithUrl();
				break;
			case MSG_USER_INFO:
				// Id and mobile number go into the script unquoted, so the page receives them as
				// bare JS values; the other four are quoted strings. The logged copy replaces the
				// token with "***".
				if (UserInfo.getUser() != null) {
					Logger.i("SSSS", "javascript:yimiNative.setUserInfo(" + UserInfo.getUser().getId() + ","
							+ UserInfo.getUser().getMobileNo() + ",'" + "***" + "','" + UserInfo.getUser().getNickName()
							+ "','" + UserInfo.getUser().getHeadPicture() + "','" + UserInfo.getUser().getUseRealName() + "')");
					webView.loadUrl("javascript:yimiNative.setUserInfo(" + UserInfo.getUser().getId() + ","
							+ UserInfo.getUser().getMobileNo() + ",'" + UserInfo.getUser().getToken() + "','" + UserInfo.getUser().getNickName()
							+ "','" + UserInfo.getUser().getHeadPicture() + "','" + UserInfo.getUser().getUseRealName() + "')");
				} else {
					// With no logged-in user the page still gets a six-argument call, all empty
					// strings, so its callback always fires.
					webView.loadUrl("javascript:yimiNative.setUserInfo('','','','','','')");
				}
				break;
			case MSG_BACK:
				Logger.i("SSSS", "back==" + webView.canGoBack());
				// Same rule as the left header button: step back in page history if there is any,
				// otherwise close the activity.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				break;
			case MSG_SHOW_SHARE_DIALOG:
				shareDialog.showAtLocation(linearFather, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case MSG_SHOW_PAY_POPUP:
				// A new popup opens only when none exists or the last one is no longer showing, so
				// repeated livePay calls don't stack popups.
				if (paymentPopup == null) {
					showLivePayPopup(linearFather);
				} else if (!paymentPopup.isShowing()) {
					showLivePayPopup(linearFather);
				}
				break;
			case MSG_ADJUST_MARGIN:
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) webviewWrap.getLayoutParams();
				// setMargins sets absolute values, so repeated inputFocus calls keep a single 25dp
				// upward shift of the web view wrapper rather than adding more.
				params2.setMargins(0, -DisplayUtils.dp2px(WebCommonActivity.this, 25.0F), 0, 0);
				webviewWrap.setLayoutParams(params2);
				break;
			case MSG_SAVE_QRCODE:
				loadQrcode();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.webcommon_activity);

		linearFather =(LinearLayout) findViewById(R.id.linear_father);
		leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.id_webview);
		rightLinear = (LinearLayout) findViewById(R.id.id_right_linear);
		rightText = (TextView) findViewById(R.id.right_text);
		// Used only by the WebView key listener to move the music stream volume.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		params = new HashMap<String, String>();
		// Created once and reused; its channel choice comes back through onShareChannelSelected.
		shareDialog = new ShareDialog(this);

		shareDialog.setCallback(this);
		followImage = (ImageView) findViewById(R.id.right_follow);
		followImage.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		webviewWrap = (RelativeLayout) findViewById(R.id.webview_wrap);


		//获取webview参数
		WebSettings settings = webView.getSettings();

		// JavaScript must be on for the page to reach the yimiNative bridge and for the
		// "javascript:" loads below to run.
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Caps the application cache at 8 * 1024 * 1024 = 8,388,608 bytes, stored in the app's
		// private cache directory.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCacheDir = getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCacheDir);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);

		// The bridge name must match the object the page calls and the yimiNative.setUserInfo
		// script sent by the handler.
		webView.addJavascriptInterface(this, "yimiNative");
		settings.setDefaultTextEncodingName("UTF-8");
		// setMixedContentMode only exists from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		//获取传过来的参数
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		title = intent.getStringExtra("title");
		// url must be non-null: it is read with contains() right away and is never defaulted.
		url = intent.getStringExtra("url");
		isInvite = intent.getBooleanExtra("isInvite",false);
		jdpayFlag = intent.getStringExtra("jdpay");

		Logger.i("SSSS", "url==" + url);

		// For this one host the right header button starts hidden.
		if (url.contains("graph.ciwong.com")) {

			rightLinear.setVisibility(View.INVISIBLE);

		}

		// The share-status request only goes out for a non-empty tid other than "0". It is checked
		// before tid defaults to "2", so a missing tid never triggers it.
		if (tid != null && !tid.equals("") && !tid.equals("0")) {

			loadShareStatus();

		}

		if(tid == null)
			tid = "2";
		if (isInvite && UserInfo.getUser() != null && UserInfo.getUser().getToken() != null) {
			url += (url.contains("?") ? "&" : "?") + "token=" + UserInfo.getUser().getToken();
		}

		// Appended after the token, so an invite URL ends up as "...?token=T&app=ao".
		if (PhoneUtils.isAppClient(this)) {
			if (url.contains("?")) {
				url += "&app=ao";
			} else {
				url += "?app=ao";
			}
		}

		// The load starts before the clients are attached. Their callbacks run later on this
		// thread, after onCreate has finished setting fields.
		webView.loadUrl(url);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Only http and https URLs stay in the WebView (false lets it load them). Any other scheme
		// goes to the system as ACTION_VIEW and returns true, so the WebView never tries it, even
		// when no app handles it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean isBackResource = false;
				if (url.startsWith("http:") || url.startsWith("https:")) {
					isBackResource = false;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					isBackResource = true;
				}
				return isBackResource;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs only on the first finished page in jdpay mode. It needs a logged-in user
				// and the contract fields read from the extras later in onCreate, which are set by
				// then because this callback runs after onCreate returns.
				if (null != jdpayFlag && !jdPayRequested) {
					jdPayRequested = true;
					Logger.i("SSSS", "javascript:redayJDPay('" + UserInfo.getUser().getId()
							+ "','Android','"+contractType+"','"+contractId+"','"
							+couponIds+"','"+amountMoney+"')");
					webView.loadUrl("javascript:redayJDPay('" + UserInfo.getUser().getId()
							+ "','Android','"+contractType+"','"+contractId+"','"
							+couponIds+"','"+amountMoney+"')");
				}

				super.onPageFinished(view, url);
			}


		});


		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is handled on key-down and only when history exists; returning true
				// consumes it and closes the share dialog. Otherwise the activity's own back
				// handling runs.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						if (shareDialog != null)
							shareDialog.dismiss();
						webView.goBack();
						return true;
					}
				} else {
					// Volume keys are handled on the non-down events and return false, so the key
					// is not consumed here.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				}
				return false;
			}
		});
		leftLinear.setOnClickListener(this);
		rightLinear.setOnClickListener(this);
		// Hides any soft keyboard that opened with the window.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);

		WebChromeClient webClient = new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Logger.w("ANDROID_LAB", "TITLE=" + title);
				// The title from the Intent is shown only while the first page is showing (no back
				// history) and is non-empty; after that, each page's own title is used.
				if (WebCommonActivity.this.title != null && !WebCommonActivity.this.title.equals("") && !webView.canGoBack()) {
					titleText.setText(WebCommonActivity.this.title);
				} else {
					titleText.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown with the current value until loading reaches 100, then removed
				// from the layout.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

			@Override
			public View getVideoLoadingProgressView() {
				FrameLayout frameLayout = new FrameLayout(context);
				// -1 is MATCH_PARENT for both width and height: an empty full-size frame shown
				// while video loads.
				frameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {

				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		};
		// Replaces the client set at the start, so only this one's callbacks stay active.
		webView.setWebChromeClient(webClient);

		// Runs on the final URL, after token and app parameters were appended, to set the header
		// for a teacher page or a normal page.
		dealWithUrl();

		// jdpay mode: the right button becomes a text-only label, and the contract extras are
		// stored for redayJDPay. The "contractType" extra must be present; "0" maps to CONTRACT,
		// "1" to APPLICATION, and any other value leaves contractType unchanged.
		if(jdpayFlag != null && jdpayFlag.equals("jdpay")){
			Logger.i("SSSS", "我的合同");
			rightLinear.setVisibility(View.VISIBLE);
			rightText.setText("我的合同");
			rightText.setCompoundDrawables(null,null,null,null);

			amountMoney = intent.getStringExtra("amountMoney");
			contractId = intent.getStringExtra("contractId");
			couponIds = intent.getStringExtra("couponIds");
			String type = intent.getStringExtra("contractType");
			if(type.equals("0")){
				contractType = "CONTRACT";
			}else if(type.equals("1")){
				contractType = "APPLICATION";
			}
		}
		// Invite pages always show the right button, overriding any earlier hide.
		if(isInvite){
			rightLinear.setVisibility(View.VISIBLE);
		}
		setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
	}

	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		// The video view goes into a black, touch-absorbing container on the decor view, above the
		// whole layout. The screen is then set to fullscreen and landscape, and the callback is
		// kept for hideCustomView.
		fullscreenContainer = new FullscreenContainer(this);
		fullscreenContainer.addView(view, FULL_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, FULL_SCREEN_PARAMS);
		customView = view;
		setFullscreenFlag(false);
		customViewCallback = callback;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	}

	private void setFullscreenFlag(boolean enable) {
		// Only FLAG_FULLSCREEN is in the mask. Passing true writes 0
		// (SOFT_INPUT_STATE_UNSPECIFIED) into that bit and so clears fullscreen; passing false
		// sets it.
		int flagNotFullscreen = enable ? WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flagNotFullscreen, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void hideCustomView() {
		// Does nothing when no custom view is showing, so a stray hide call never reaches a null
		// callback.
		if (customView == null) {
			return;
		}
		setFullscreenFlag(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		// The WebView is told the view is gone only after the container is detached and the state
		// fields are cleared.
		customViewCallback.onCustomViewHidden();
		webView.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Black background, and onTouchEvent always returns true, so touches that reach it never fall
	 * through to the page beneath.
	 */
	static class FullscreenContainer extends FrameLayout {

		public FullscreenContainer(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		public boolean onTouchEvent(MotionEvent evt) {

			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The share SDK needs activity results forwarded to finish flows that leave the app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses WebView work such as media and timers while the activity is in the background.
		if (Build.VERSION.SDK_INT >= 11 && webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		// Any popup left open was dismissed by leaving the screen, so the flag is reset and
		// contractPayment can open a new one.
		payPopupShowing = false;
		// Payment outcomes from another screen arrive through these shared flags. PAY_FINISHED is
		// cleared first so each outcome is handled once; result code "0" takes the success path,
		// and any other value reports 'fail'.
		if(AppFlags.PAY_FINISHED){
			AppFlags.PAY_FINISHED = false;
			if(AppFlags.PAY_RESULT_CODE.equals("0")){
				Intent intent = new Intent(WebCommonActivity.this, PaySuccessActivity.class);
				// 购买页面跳付款成功页面
				intent.putExtra("amount", payAmount);
				intent.putExtra("contractId", contractId);
				intent.putExtra("isTry", tid);
				intent.putExtra("isLive", "isLive");
				startActivityForResult(intent, 13107);
				webView.loadUrl("javascript:paySuccessToLiveDetail('success')");
			} else {
				webView.loadUrl("javascript:paySuccessToLiveDetail('fail')");
			}
			AppFlags.PAY_RESULT_CODE = "";
		}
		// Set by loginIn before LoginActivity opens; on return the page is sent fresh user info
		// once.
		if (AppFlags.loginRequired) {
			handler.sendEmptyMessage(MSG_USER_INFO);
			AppFlags.loginRequired = false;
		}
		webView.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_left_linear:

			Logger.i("SSSS", "mWebView.canGoBack()==" + webView.canGoBack());

			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.id_right_linear:
			// In jdpay mode the right button only logs; otherwise it opens the share dialog.
			if(null != jdpayFlag){
				Logger.i("SSSS", "京东支付");
			} else {
				shareDialog.showAtLocation(linearFather,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			}
			break;
		case R.id.right_follow:
			if (isFollowing) {
				unfollowTeacher();
			} else {
				followTeacher();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Used for invite pages. An empty request is sent; nothing is shared unless the response has
	 * canShare. "false" shows canShareMsg (which must then exist), any other value shares, and a
	 * failed result shows the server message.
	 */
	private void loadShareInfo(final String shareChannel) {
		params.clear();

		new ApiClient(this).getShareInfo(params, new ResponseCallback<String>() {

			@Override
			public void onError(String arg0, String description) {
				Logger.i("SSSS", "errorEvent==" + arg0);
				Logger.i("SSSS", "message==" + description);
			}

			@Override
			public void onSuccess(String data) {

				Logger.i("SSSS", "data==" + data);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					if (jsonObject.getString("result").equals("success")) {

						JSONObject json = jsonObject.getJSONObject("data");
						shareContent = json.getString("shareContent");
						shareImage = json.getString("shareImage");
						shareUrl = json.getString("shareUrl");
						shareTitle = json.getString("shareTitle");
						if(json.has("canShare")){
							String canShareString = json.getString("canShare");
							String message = json.getString("canShareMsg");
							if(canShareString.equals("false")){
								Toast.makeText(WebCommonActivity.this, message, Toast.LENGTH_SHORT).show();
							}else{
								doShare(shareTitle, shareImage, shareUrl, shareContent,shareChannel);
							}
						}
					} else {
						Toast.makeText(WebCommonActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Teacher-page share: uses the teacherId from setIsFollowTeacher and the "shareDesc" field,
	 * and shares as soon as the result is success. Errors are only logged.
	 */
	private void loadTeacherShare(final String shareChannel) {
		params.clear();
		params.put("teacherId", teacherId);

		new ApiClient(this).getShareDetail(params, new ResponseCallback<String>() {

			@Override
			public void onError(String arg0, String description) {
				Logger.i("SSSS", "errorEvent==" + arg0);
				Logger.i("SSSS", "message==" + description);
			}

			@Override
			public void onSuccess(String data) {

				Logger.i("SSSS", "data==" + data);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					if (jsonObject.getString("result").equals("success")) {

						JSONObject json = jsonObject.getJSONObject("data");
						shareContent = json.getString("shareDesc");
						shareImage = json.getString("shareImage");
						shareUrl = json.getString("shareUrl");
						shareTitle = json.getString("shareTitle");
						doShare(shareTitle, shareImage, shareUrl, shareContent,shareChannel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Fills the share fields for a later local share and sets canShare plus the right button's
	 * visibility. Without a canShare key both keep their earlier state.
	 */
	private void loadShareStatus() {
		params.clear();
		params.put("tid", tid);

		new ApiClient(this).getShareDetail(params, new ResponseCallback<String>() {

			@Override
			public void onError(String arg0, String description) {
				Logger.i("SSSS", "errorEvent==" + arg0);
				Logger.i("SSSS", "message==" + description);
			}

			@Override
			public void onSuccess(String data) {

				Logger.i("SSSS", "data==" + data);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					if (jsonObject.getString("result").equals("success")) {

						JSONObject json = jsonObject.getJSONObject("data");
						shareContent = json.getString("shareDesc");
						shareImage = json.getString("shareImage");
						shareUrl = json.getString("shareUrl");
						shareTitle = json.getString("shareTitle");
						if (json.has("canShare")) {
							String canShareString = json.getString("canShare");
							
							if (canShareString.equals("false")) {
								canShare = false;
								rightLinear.setVisibility(View.INVISIBLE);
							} else {
								canShare = true;
								rightLinear.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Turns a channel key into a share platform. The two WEIXIN channels stop with a toast when
	 * the app they need is missing. The image URL is wrapped as share media using the app context.
	 */
	private void doShare(String title,String shareImage,String targerUrl,String content,String channel){
		ShareAction action = new ShareAction(this);
		SHARE_MEDIA shareMediA = null;
		if (channel.equals(SHARE_QQ)) {
			shareMediA = SHARE_MEDIA.QQ;
		} else if (channel.equals(SHARE_WEIXIN)) {
			if (MainApplication.isAppInstalled(WebCommonActivity.this, "com.tencent.mm")) {
				shareMediA = SHARE_MEDIA.WEIXIN;
			} else {
				Toast.makeText(WebCommonActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (channel.equals(SHARE_SINA)) {
			shareMediA = SHARE_MEDIA.SINA;
		} else if (channel.equals(SHARE_QZONE)) {
			shareMediA = SHARE_MEDIA.QZONE;
		} else if (channel.equals(SHARE_WEIXIN_CIRCLE)) {
			if (MainApplication.isAppInstalled(WebCommonActivity.this, "com.tencent.mm")) {
				shareMediA = SHARE_MEDIA.WEIXIN_CIRCLE;
			}else{
				Toast.makeText(WebCommonActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		action.setPlatform(shareMediA);
		action.withTitle(title);
		action.withText(content);
		action.withTargetUrl(targerUrl);
		action.withMedia(new com.umeng.socialize.media.j(AppContext.context,shareImage));
		action.setCallback(ConfigLoader.callback);
		action.share();
	}
	/**
	 * The handler does the work on the UI thread, where the WebView can be called; the extra
	 * thread only sends the message.
	 */
	@JavascriptInterface
	public void getUserInfo() {
		Logger.i("SSSS", "getUserInfo");
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_USER_INFO);
			}
		}).start();
	}

	@JavascriptInterface
	public void saveQrcode(String imgUrl){
		Logger.i("SSSS", "imgUrl = "+imgUrl);
		qrcodeUrl = imgUrl;
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SAVE_QRCODE);
			}
		}).start();
	}

	@JavascriptInterface
	public void setIsFollowTeacher(String isFollow,String teacherId){
		Logger.i("SSSS", "isFollow = "+isFollow);
		// Exactly "1" means followed; any other value means not followed. The icon is changed on
		// the UI thread.
		if(isFollow.equals("1")){
			isFollowing =true;
		} else {
			isFollowing =false;
		}
		this.teacherId = teacherId;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(isFollowing){
					followImage.setImageResource(R.drawable.teacherdetail_btn_star_selected);
				}else {
					followImage.setImageResource(R.drawable.teacherdetail_btn_star_defult);
				}
			}
		});
	}

	@JavascriptInterface
	public void getCurrentWebUrl(String url) {
		Logger.d("SSSS", "getCurrentWebUrl = "+url);
		this.url = url;
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_DEAL_URL);
			}
		}).start();
	}

	@JavascriptInterface
	public void loginIn() {
		Logger.i("SSSS", "loginIn");
		// The flag makes onResume resend user info after the login screen returns.
		AppFlags.loginRequired = true;
		startActivity(new Intent(WebCommonActivity.this, LoginActivity.class));
	}

	@JavascriptInterface
	public void contractPayment(String contractType, String contractId, String couponIds, String amount) {
		Logger.i("SSSS", "contractPayment");
		this.contractType = contractType;
		this.contractId = contractId;
		this.couponIds = couponIds;
		this.payAmount = amount;
		// tid becomes "0" for CONTRACT and "1" for anything else; it later reaches
		// PaySuccessActivity as "isTry".
		if(contractType.equals("CONTRACT")){
			tid = "0";
		}else{
			tid = "1";
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!payPopupShowing) {
					showPaymentPopup(linearFather);
				}
			}
		});
	}

	@JavascriptInterface
	public void h5GoBack() {
		Logger.i("SSSS", "h5GoBack");
		// Sent through the handler so canGoBack and goBack run on the UI thread.
		handler.sendEmptyMessage(MSG_BACK);
	}

	@JavascriptInterface
	public void share(String title, String image, String url, String desc, String sid, String refType, String type) {
		Logger.i("SSSS", "share");
		this.shareTitle = title;
		this.shareImage = image;
		this.shareUrl = url;
		this.shareContent = desc;
		this.shareSid = sid;
		this.shareRefType = refType;
		// Type "1" stores the share data without opening the dialog, so a later right-button tap
		// shares it.
		if (!type.equals("1"))
			handler.sendEmptyMessage(MSG_SHOW_SHARE_DIALOG);
	}

	private void showPaymentPopup(View v) {
		// Built from the contract fields set by contractPayment, so it must follow that call.
		paymentPopup = new PaymentPopupWindow(this, payAmount, contractId, contractType, couponIds);

		paymentPopup.setPaymentInfo(0, "");
		paymentPopup.setCallback(this);
		paymentPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		paymentPopup.setScreenWidth(PhoneUtils.getScreenWidth(this));
		payPopupShowing = true;
	}

	private void followTeacher() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teacherId", teacherId);
		new ApiClient(AppContextHolder.context).followTeacher(params, new ResponseCallback<String>() {

			@Override
			public void onError(String arg0, String arg1) {
			}

			@Override
			public void onSuccess(String arg0) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(arg0);
					if (jsonObject.getString("result").equals("fail")) {

						// On failure only code "94" leads anywhere: it opens the login screen.
						// Other failure codes and network errors change nothing, and the icon
						// stays as it was.
						if (jsonObject.getString("code").equals("94")) {

							startActivity(new Intent(WebCommonActivity.this, LoginActivity.class));

						}
					} else {

						isFollowing = true;
						Toast.makeText(WebCommonActivity.this, "关注成功", Toast.LENGTH_LONG).show();
						followImage.setImageResource(R.drawable.teacherdetail_btn_star_selected);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	private void unfollowTeacher() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teacherId", teacherId);
		new ApiClient(AppContextHolder.context).unfollowTeacher(params, new ResponseCallback<String>() {

			@Override
			public void onError(String arg0, String arg1) {
			}

			@Override
			public void onSuccess(String arg0) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(arg0);
					if (jsonObject.getString("result").equals("fail")) {

						// Same failure handling as followTeacher; success clears isFollowing and
						// restores the default star.
						if (jsonObject.getString("code").equals("94")) {

							startActivity(new Intent(WebCommonActivity.this, LoginActivity.class));

						}
					} else {

						isFollowing = false;
						Toast.makeText(WebCommonActivity.this, "取消关注", Toast.LENGTH_LONG).show();
						followImage.setImageResource(R.drawable.teacherdetail_btn_star_defult);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	@Override
	public void onShareChannelSelected(int position) {

		// Positions 1 to 5 choose a channel; any other position keeps the previously selected one.
		switch (position) {
		case 1:
			shareChannel = SHARE_WEIXIN_CIRCLE;
			break;
		case 2:
			shareChannel = SHARE_WEIXIN;
			break;
		case 3:
			shareChannel = SHARE_QQ;
			break;
		case 4:
			shareChannel = SHARE_QZONE;
			break;
		case 5:
			shareChannel = SHARE_SINA;
			break;
		default:
			break;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Only SINA is checked for an installed app here; the WEIXIN channels are checked
				// inside doShare.
				if (shareChannel.equals(SHARE_SINA)) {
					if (!MainApplication.isAppInstalled(WebCommonActivity.this, "com.sina.weibo")) {
						Toast.makeText(WebCommonActivity.this, "未安装微博", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Teacher pages fetch teacher share data and invite pages fetch invite share data;
				// otherwise the stored share fields are shared at once and the share is reported.
				if (isTeacherPage) {
					loadTeacherShare(shareChannel);
				} else {
					if (isInvite) {
						loadShareInfo(shareChannel);
					} else {
						doShare(shareTitle, shareImage, shareUrl, shareContent,shareChannel);
						reportShare(shareChannel);
					}
				}
			}
		});

	}

	@Override
	public void onPayChannelSelected(int payChannel, final String payInfo) {

		// 1: 支付宝支付
		if (payChannel == 1) {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(WebCommonActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo, true);

					Message msg = new Message();
					msg.what = MSG_ALIPAY_RESULT;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};

			// 必须异步调用
			new Thread(payRunnable).start();

		// 2: 微信支付
		} else if (payChannel == 2) {

			// For channel 2, payInfo must be a JSON object with sign, timestamp, partnerid,
			// noncestr, prepayid and package. A missing key shows the parse-error toast and sends
			// nothing. Other channel numbers are ignored.
			try {
				final PayReq req = new PayReq();
				final IWXAPI msgApi = WXAPIFactory.createWXAPI(WebCommonActivity.this, AppFlags.wxAppId);
				msgApi.registerApp(AppFlags.wxAppId);
				JSONObject json = new JSONObject(payInfo);

				req.appId = AppFlags.wxAppId;
				req.sign = json.getString("sign");
				req.timeStamp = json.getString("timestamp");
				req.partnerId = json.getString("partnerid");
				req.nonceStr = json.getString("noncestr");
				req.prepayId = json.getString("prepayid");
				req.packageValue = json.getString("package");

				msgApi.sendReq(req);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(WebCommonActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(WebCommonActivity.this, "支付异常", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void onPaymentCancel() {

	}

	@Override
	public void onPopupDismissed() {
		// Lets contractPayment open a popup again.
		payPopupShowing = false;
	}

	private void dealWithUrl() {

		Logger.d("dealWithUrl", "dealWithUrl = "+url);

		// A URL containing "teacherinfo" gets the orange header, the follow star and the share
		// icon. Otherwise, outside jdpay mode, the normal header is restored; in jdpay mode the
		// header is left as it is.
		if (url.contains("teacherinfo")) {
			isTeacherPage = true;
			findViewById(R.id.view_top).setBackgroundResource(R.color.main_orange);
			findViewById(R.id.top_header_wrap).setBackgroundResource(R.color.main_orange);
			findViewById(R.id.text_title).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.image_back)).setImageResource(R.drawable.teacherdetail_btn_back);
			findViewById(R.id.id_right_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.right_follow).setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.teacherdetail_btn_share);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			rightText.setCompoundDrawables(drawable, null, null, null);

        } else {
			if(null == jdpayFlag){
				// Non-invite pages show the share button only when canShare is true and the first
				// page is showing. E.g. canShare true with no history shows it; after navigating,
				// canGoBack is true and it hides.
				if ((!canShare || webView.canGoBack()) && !isInvite) {
					rightLinear.setVisibility(View.INVISIBLE);
				} else {
					rightLinear.setVisibility(View.VISIBLE);
				}
				isTeacherPage = false;
				findViewById(R.id.view_top).setBackgroundResource(R.color.gray_e3e6e9);
				findViewById(R.id.top_header_wrap).setBackgroundResource(R.color.white);
				findViewById(R.id.text_title).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.image_back)).setImageResource(R.drawable.btn_back);
				findViewById(R.id.right_follow).setVisibility(View.GONE);
				Drawable drawable = getResources().getDrawable(R.drawable.detail_btn_share);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rightText.setCompoundDrawables(drawable, null, null, null);
			}


		}
	}

	private void reportShare(String channel) {
		// Returns only when both ids are null; if just one is set, the other is sent as null.
		if (shareSid == null && shareRefType == null) {
			return;
		}
		// The two WEIXIN keys go to the server as "WECHAT" and "FRIEND"; other keys are sent
		// unchanged. The response is ignored.
		if (channel.equals(SHARE_WEIXIN)) {
			channel = "WECHAT";
		} else if (channel.equals(SHARE_WEIXIN_CIRCLE)) {
			channel = "FRIEND";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shareChannel", channel);
		params.put("sId", shareSid);
		params.put("refType", shareRefType);
		new ApiClient(AppContextHolder.context).reportShare(params, new ResponseCallback<String>() {

			@Override
			public void onError(String arg0, String arg1) {

			}

			@Override
			public void onSuccess(String arg0) {

			}

		});
	}

	@SuppressLint("SdCardPath")
	public boolean saveBitmap(Bitmap bit) {
		boolean flag = false;
		// Images go in a "yimi" folder at the root of external storage. mkdir makes just that one
		// level, which needs the storage root to exist.
		String saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yimi";
		File dirFile = new File(saveFileName);

		if(!dirFile.exists()){
			dirFile.mkdir();
		}

		// A millisecond timestamp names the file, e.g. 1700000000000.jpg, so saves in different
		// milliseconds don't collide.
		String fileName = System.currentTimeMillis() + ".jpg";
		// 图像名称，以系统的当前毫秒数作为名称
		File file = new File(dirFile, fileName);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			// JPEG at quality 60. flag records whether compression succeeded and alone decides the
			// toast and the return value.
			flag = bit.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
			outputStream.flush();
			outputStream.close();
			// The image is also copied into the media store and the file is announced to the media
			// scanner, so gallery apps list it.
			MediaStore.Images.Media.insertImage(AppContext.context.getContentResolver(), file.getAbsolutePath(), fileName, null);
			Uri uri = Uri.fromFile(file);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			if(flag)
				Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, whether from opening, writing or the media insert, returns false
			// with no toast.
			return false;
		} finally {
			if (outputStream != null) {
				try {
					// A second close after the one in the try block has no effect on
					// FileOutputStream; this one matters when an exception skipped the first
					// close.
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
	private void loadQrcode() {
		// Loads the URL set by saveQrcode as a Bitmap; once loaded, imageTarget saves it.
		Glide.with(AppContext.context).load(qrcodeUrl).asBitmap().into(imageTarget);
	}


	/**
	 * One target instance is used for every QR save; each bitmap it receives is written by
	 * saveBitmap.
	 */
	private com.bumptech.glide.request.target.SimpleTarget imageTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
			saveBitmap(resource);
		}
	};


	@JavascriptInterface
	public void livePay(String productId, String payFor, String payFid, String money, String userName, String phone, String code) {
		Logger.i("SSSS", "livePay");
		Logger.i("SSSS", "productId==" + productId);
		Logger.i("SSSS", "payFor==" + payFor);
		Logger.i("SSSS", "payFid==" + payFid);
		Logger.i("SSSS", "money==" + money);
		Logger.i("SSSS", "userName==" + userName);
		Logger.i("SSSS", "phone==" + phone);
		Logger.i("SSSS", "code==" + code);
		// All seven values are stored before the message, because showLivePayPopup reads these
		// fields and not the arguments.
		this.productId = productId;
		this.payFor = payFor;
		this.payFid = payFid;
		this.userName = userName;
		this.phone = phone;
		this.payAmount = money;
		this.payCode = code;

		handler.sendEmptyMessage(MSG_SHOW_PAY_POPUP);
	}

	private void showLivePayPopup(View v) {
		// Uses the live-purchase constructor; the contract variant is in showPaymentPopup. Both
		// set the flag that contractPayment checks.
		paymentPopup = new PaymentPopupWindow(this, productId, payFor, payFid, userName, phone, payAmount,
				payCode);
		paymentPopup.setPaymentInfo(0, "");
		paymentPopup.setCallback(this);
		paymentPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		paymentPopup.setScreenWidth(PhoneUtils.getScreenWidth(this));
		payPopupShowing = true;
	}

	@JavascriptInterface
	public void inputFocus() {

		Logger.d("focus", "focus");
		// Sent through the handler because layout params must change on the UI thread.
		handler.sendEmptyMessage(MSG_ADJUST_MARGIN);
	}

}
