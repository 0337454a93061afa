/*
 * Hosts the live-course web pages in a WebView and connects them to native login, sharing, payment
 * and full-screen video. Page script calls the methods marked @JavascriptInterface, which save
 * their arguments in fields and then post a message or runnable to messageHandler. The handler
 * runs on the main looper, so all view, dialog and WebView work happens there. Results go back to
 * the page through javascript: URLs, such as user info and the payment outcome. Static AppFlags
 * values carry state across activity round trips: after login or after a payment elsewhere,
 * onResume reads them.
 */
package com.pelvano.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.mc.app.AppContext;
import com.android.mc.util.PhoneUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.PaySuccessActivity;
import com.pelvano.student.mobile.BaseFragment;
import com.pelvano.student.mobile.MainApplication;
import com.pelvano.student.mobile.utils.AlipayResult;
import com.pelvano.student.widget.PaymentPopupWindow;
import com.pelvano.student.widget.ShareDialog;
import com.pelvano.student.config.umeng.ConfigLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:直播课Fragment
 */
@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
public class TabZhiboFragment extends BaseFragment
		implements View.OnClickListener, PaymentPopupWindow.PayCallback, ShareDialog.ShareCallback {
	// Thin strip at the top of the layout; initViews hides it and nothing in this class shows it
	// again.
	private View topView;
	private LinearLayout easyTitleLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private LinearLayout mainTitleLayout;
	private TextView titleText;
	private MainFragmentActivity activity;
	private View customView;
	private WebView webView;
	private RelativeLayout webWrapLayout;
	private LinearLayout noNetLayout;
	private TextView refreshText;
	private FrameLayout customViewContainer;
	private int unused;
	// True while the main title bar is shown in place of the simple back/title bar. onResume reads
	// it to decide whether to reapply the sub-page tab-bar call.
	private boolean titleShowing;
	// Guard for the contract payment dialog only. showPayDialog sets it, and onPayDialogDismissed
	// and onResume clear it, so repeated contractPayment calls open at most one dialog.
	private boolean payDialogShowing;
	private AudioManager audioManager;
	// Saved by showCustomView and called by hideCustomView, so the page knows its full-screen
	// video view was removed.
	private WebChromeClient.CustomViewCallback customViewCallback;
	// 分享界面
	private ShareDialog shareDialog;
	// Last channel name chosen in the share dialog. It keeps its old value when an unknown channel
	// number arrives.
	private String shareChannel;

	// 分享参数
	private String shareTitle;
	// Share fields are filled by share() from page script and read later by the share dialog
	// callbacks, including for share-button taps that come after a silent share() call.
	private String shareImage;
	private String shareUrl;
	private String shareContent;
	private String shareSId;
	private String shareRefType;

	// 签约支付参数
	private String contractId;
	// Contract payment fields set by contractPayment; showPayDialog and the WeChat-result branch
	// of onResume read them.
	private String contractType;
	private String contractTitle;
	private String payAmount;
	// "0" for a purchase and "1" for anything else, derived from the contract type in
	// contractPayment.
	private String isTryFlag;

	// 直播课支付参数
	private String productId;
	// Live-course payment fields set by livePay. showLivePayDialog reads them, and so does the
	// Alipay success branch.
	private String payFor;
	private String payFid;

	// Starts as an empty string, so the live payment dialog gets "" rather than null if livePay
	// never supplied a code.
	private String code = "";
	private String userName;
	private String phone;

	// Static, so the tablet suffix added in initViews persists across fragment instances. That is
	// why initViews checks the suffix before appending it.
	private static String liveUrl = "http://live.example/";
	// Root layout used as the anchor view for the share and payment popups.
	private LinearLayout fatherLayout;
	private PaymentPopupWindow payDialog;
	// 当前页面是否为直播课页面，非直播课页面不能调用原生方法
	private volatile boolean livePageShown = true;

	// 支付宝支付后返回结果
	private final static int MSG_ALIPAY_RESULT = 1;
	// 获取用户信息MSG
	private final static int MSG_USER_INFO = 0x1111;
	// 回到首页MSG
	private final static int MSG_HOME_PAGE = 0x2222;
	// 非首页显示标题MSG
	private final static int MSG_SHOW_TITLE = 0x3333;
	// H5返回后退MSG
	private final static int MSG_GO_BACK = 0x4444;
	// 显示标题栏MSG
	private final static int MSG_PAY_SUCCESS_TITLE = 0x5555;
	// 分享
	private final static int MSG_SHARE = 0x5556;

	// 支付
	private final static int MSG_LIVE_PAY = 0x5557;

	// 输入框获取焦点
	private final static int MSG_INPUT_FOCUS = 0x5558;
	// 进度条
	private ProgressBar progressBar;
	// A single shared instance, used both for the video inside the mask layout and for the mask
	// layout inside the decor view.
	protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	// All JS-bridge callbacks and the Alipay worker thread send their messages here, so view and
	// WebView changes always run on the main thread.
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ALIPAY_RESULT:

				// msg.obj is the raw result string returned by PayTask.pay on the worker thread in
				// onPay.
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.parse();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {

					// The page is told first, then the native success screen opens. The return
					// skips the 'fail' notification sent at the end of the else branch.
					webView.loadUrl("javascript:paySuccessToLiveDetail('success')");

	                Toast.makeText(getActivity(), R.string.pingpp_title_activity_success,
	                        Toast.LENGTH_SHORT).show();

					// Passes the live-course fields: productId goes in as contractId and payFor as
					// isTry. The constant MSG_SHOW_TITLE is reused as the request code.
					Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
					intent.putExtra("amount", payAmount);
					intent.putExtra("contractId", productId);
					intent.putExtra("isTry", payFor);
					intent.putExtra("isLive", "isLive");
					startActivityForResult(intent, MSG_SHOW_TITLE);
					return;
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						if (TextUtils.equals(resultStatus, "4000")) {
							Toast.makeText(getActivity(), "订单支付失败", Toast.LENGTH_SHORT).show();

						} else if (TextUtils.equals(resultStatus, "5000")) {
							Toast.makeText(getActivity(), "重复请求", Toast.LENGTH_SHORT).show();

						} else if (TextUtils.equals(resultStatus, "6001")) {
							Toast.makeText(getActivity(), "用户取消", Toast.LENGTH_SHORT).show();

						} else if (TextUtils.equals(resultStatus, "6002")) {
							Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();

						} else if (TextUtils.equals(resultStatus, "6004")) {
							Toast.makeText(getActivity(), "正在处理", Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getActivity(), "订单支付失败", Toast.LENGTH_SHORT).show();

						}
					}
					// Every status other than the success status ends up here, including the
					// pending-confirmation status, so the page sees 'fail' for each of them.
					webView.loadUrl("javascript:paySuccessToLiveDetail('fail')");
				}
				break;
			case MSG_USER_INFO:
				// User data is pushed only when someone is logged in and the WebView's current URL
				// has the same host as liveUrl. Otherwise all six arguments are sent as empty
				// strings.
				if (UserInfo.getUser() != null && isLivePage(webView.getUrl())) {
					// This log line masks the third argument; the real call below passes the token
					// in that position.
					Logger.info("SSSS", "javascript:yimiNative.setUserInfo(" + UserInfo.getUser().getId() + ","
							+ UserInfo.getUser().getMobileNo() + "," + "'" + "***" + "'" + ","
							+ "'" + UserInfo.getUser().getNickName() + "'" + "," + "'"
							+ UserInfo.getUser().getHeadPicture() + "'" + "," + "'"
							+ UserInfo.getUser().getUseRealName() + "'" + ")");
					// Id and mobile number are concatenated without quotes, so they reach the
					// script as bare literals. The other four values are wrapped in single quotes.
					webView.loadUrl("javascript:yimiNative.setUserInfo(" + UserInfo.getUser().getId() + ","
							+ UserInfo.getUser().getMobileNo() + "," + "'" + UserInfo.getUser().getToken() + "'" + ","
							+ "'" + UserInfo.getUser().getNickName() + "'" + "," + "'"
							+ UserInfo.getUser().getHeadPicture() + "'" + "," + "'"
							+ UserInfo.getUser().getUseRealName() + "'" + ")");
				} else {

					webView.loadUrl("javascript:yimiNative.setUserInfo('','','','','','')");
				}
				break;
			case MSG_HOME_PAGE:
				// Home-page state: the main title bar is shown, the simple title bar and share
				// button are hidden, and the tab bar is set with false.
				titleShowing = true;
				mainTitleLayout.setVisibility(View.VISIBLE);
				easyTitleLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.INVISIBLE);
				activity.setTabBarVisible(false);
				noNetLayout.setVisibility(View.GONE);
				break;
			case MSG_SHOW_TITLE:
				// Appending "" turns a null title into "null", so equals cannot throw. The share
				// button is shown only for one fixed title string.
				if ((msg.getData().getString("title") + "").equals("系列课详情")) {
					rightLayout.setVisibility(View.VISIBLE);
				} else {
					rightLayout.setVisibility(View.INVISIBLE);
				}
				// Sub-page state. onResume repeats setTabBarVisible(true) whenever titleShowing is
				// false.
				titleShowing = false;
				titleText.setText(msg.getData().getString("title"));
				mainTitleLayout.setVisibility(View.GONE);
				easyTitleLayout.setVisibility(View.VISIBLE);
				activity.setTabBarVisible(true);
				noNetLayout.setVisibility(View.GONE);
				break;
			case MSG_GO_BACK:
				if (webView.canGoBack())
					webView.goBack();
				break;
			// Like MSG_SHOW_TITLE, but the share button is always shown and the no-network layout
			// is left untouched.
			case MSG_PAY_SUCCESS_TITLE:
				titleShowing = false;
				titleText.setText(msg.getData().getString("title"));
				mainTitleLayout.setVisibility(View.GONE);
				easyTitleLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				activity.setTabBarVisible(true);
				break;
			case MSG_SHARE:
				showShareDialog(fatherLayout);
				break;
			case MSG_LIVE_PAY:
				// Opens a new live payment dialog only if none exists or the previous one is no
				// longer showing. This differs from the payDialogShowing flag used for contract
				// payments.
				if (null == payDialog) {
					showLivePayDialog(fatherLayout);
				} else {
					if (!payDialog.isShowing()) {
						showLivePayDialog(fatherLayout);
					}
				}
				break;
			case MSG_INPUT_FOCUS:
				// Moves the web wrapper up by giving it a -50 top margin. The cast assumes its
				// parent is a LinearLayout.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webWrapLayout.getLayoutParams();
				linearParams.setMargins(0, -50, 0, 0);// 通过自定义坐标来放置你的控件
				webWrapLayout.setLayoutParams(linearParams);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ADJUST_RESIZE shrinks the window when the keyboard opens. STATE_HIDDEN keeps the
		// keyboard closed when the screen first appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_tab_zhibo, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		// loginIn sets this flag before opening the login screen, so returning to this fragment
		// pushes the fresh user info to the page once.
		if (AppFlags.refreshUserInfo) {
			messageHandler.sendEmptyMessage(MSG_USER_INFO);
			AppFlags.refreshUserInfo = false;
		}
		// Clears the contract-dialog guard on every resume, in case the dialog went away without
		// its dismiss callback.
		payDialogShowing = false;
		// PAY_FINISHED and PAY_RESULT_CODE are set outside this class after a WeChat payment. "0"
		// is treated as success, and the code is cleared so the result is handled only once.
		if (AppFlags.PAY_FINISHED) {
			AppFlags.PAY_FINISHED = false;
			if (AppFlags.PAY_RESULT_CODE.equals("0")) {
				// Unlike the Alipay path, this uses the contract fields: contractId and isTryFlag.
				Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
				intent.putExtra("amount", payAmount);
				intent.putExtra("contractId", contractId);
				intent.putExtra("isTry", isTryFlag);
				intent.putExtra("isLive", "isLive");
				startActivityForResult(intent, MSG_SHOW_TITLE);
				webView.loadUrl("javascript:paySuccessToLiveDetail('success')");
			} else {
				webView.loadUrl("javascript:paySuccessToLiveDetail('fail')");
			}

			AppFlags.PAY_RESULT_CODE = "";
		}
		// Reapplies the sub-page tab-bar state, which another screen may have changed while this
		// one was paused.
		if (!titleShowing) {
			activity.setTabBarVisible(true);
		}
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// activity stays null if the host is not MainFragmentActivity. Later calls on it assume
		// the host is that type.
		if (activity instanceof MainFragmentActivity)
			this.activity = (MainFragmentActivity) activity;
	}

	/**
	 * 初始化UI
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(View view) {
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		fatherLayout = (LinearLayout) view.findViewById(R.id.linear_father);
		mainTitleLayout = (LinearLayout) view.findViewById(R.id.linear_main_title);
		easyTitleLayout = (LinearLayout) view.findViewById(R.id.easy_title_linear);
		leftLayout = (LinearLayout) view.findViewById(R.id.id_left_linear);
		titleText = (TextView) view.findViewById(R.id.text_title);
		rightLayout = (LinearLayout) view.findViewById(R.id.id_right_linear);
		topView = (View) view.findViewById(R.id.view_top);
		webView = (WebView) view.findViewById(R.id.id_webview);
		webWrapLayout = (RelativeLayout) view.findViewById(R.id.webview_wrap);
		noNetLayout = (LinearLayout) view.findViewById(R.id.id_no_net_linear);
		refreshText = (TextView) view.findViewById(R.id.id_refresh_text);
		topView.setVisibility(View.GONE);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// App cache limit of 1024*1024*8 = 8,388,608 bytes, stored in the app's cache directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes this fragment's @JavascriptInterface methods to page script under the name
		// yimiNative. The same name is the target of the setUserInfo calls in the handler.
		webView.addJavascriptInterface(this, "yimiNative");
		settings.setDefaultTextEncodingName("UTF-8");

		// 平板加载带参数的地址（只追加一次）
		if (PhoneUtils.isTablet(getActivity()) && !liveUrl.endsWith("?app=ao")) {
			liveUrl += "?app=ao";
		}

		webView.loadUrl(liveUrl);
		// Mixed-content mode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21) {// enable Mix mode
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);// 5.0及以上允许http与https共存
		}
		easyTitleLayout.setVisibility(View.GONE);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("dyc", "webview 进度：" + newProgress);
				// At 100 the bar is hidden; any other value shows it with that progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);// 加载完成
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Only fills an empty title. shouldOverrideUrlLoading sets the title to "" for
				// other sites, so their page title appears here, while titles set by the page
				// through isHomePage are kept.
				if ((titleText.getText() + "").equals("")) {
					titleText.setText(title);
				}
			}

			@Override
			public View getVideoLoadingProgressView() {
				// Returns an empty full-size frame as the loading view for video.
				FrameLayout loadingView = new FrameLayout(getActivity());
				loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return loadingView;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			// UrlLoading
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.info("SSSS", "url==" + url);
				noNetLayout.setVisibility(View.GONE);
				// Any URL that contains neither substring sends MSG_SHOW_TITLE (0x3333) with an
				// empty title. This switches to the simple title bar for external pages.
				if (!(url.contains("live.example") || url.contains("tel"))) {
					Message message = new Message();
					Bundle b = new Bundle();
					b.putString("title", "");
					message.setData(b);
					message.what = 0x3333;
					messageHandler.sendMessage(message);
				}
				// Returning false lets the WebView load http and https links itself.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}

				// 非http链接（如tel:）交给系统处理
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger.info("SSSS", "no activity for url");
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// livePageShown is written here on the UI thread and read on the JS bridge thread,
				// which is why the field is volatile.
				livePageShown = isLivePage(url);
				super.onPageStarted(view, url, favicon);
			}

			// ReceivedError
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Logger.info("SSSS", "onReceivedError");
				// A failure on the start URL puts the header into the home-page state. Failures on
				// any URL show the no-network layout, whose refresh text reloads the page.
				if(failingUrl.equals(liveUrl)){
					activity.setTabBarVisible(false);
				    titleShowing=true;
				}
				noNetLayout.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		// Lets pages start media playback without a user tap.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		refreshText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_linear:// 返回按钮
			Logger.info("SSSS", "mWebView.canGoBack()==" + webView.canGoBack());
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.id_right_linear:// 分享按钮
			showShareDialog(fatherLayout);
			break;	
		case R.id.id_refresh_text:
			webView.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示webview全屏视频播放窗口
	 */
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Only one full-screen view at a time: a second request is refused at once through its own
		// callback.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		// The decor view is cast to FrameLayout so the black mask container can cover the whole
		// window, status bar area included.
		FrameLayout activityNonVideoView = (FrameLayout) getActivity().getWindow().getDecorView();
		customViewContainer = new FullScreenMaskLayout(getActivity());
		customViewContainer.addView(view, FULL_SCREEN_PARAMS);
		activityNonVideoView.addView(customViewContainer, FULL_SCREEN_PARAMS);
		customView = view;
		// Passing false sets FLAG_FULLSCREEN.
		setFullScreen(false); // hide status bar
		customViewCallback = callback;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 隐藏webview视频播放窗口，回到原始状态。
	 */
	private void hideCustomView() {
		// Does nothing unless showCustomView has stored a view, so repeated hide calls are
		// harmless.
		if (customView == null)
			return;
		setFullScreen(true); // show status bar
		FrameLayout activityNonVideoView = (FrameLayout) getActivity().getWindow().getDecorView();
		activityNonVideoView.removeView(customViewContainer);
		customViewContainer = null;
		customView = null;
		// The page's callback is told only after the container has been removed and the fields
		// cleared.
		customViewCallback.onCustomViewHidden();
		webView.setVisibility(View.VISIBLE);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private boolean isLivePage(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String liveHost = Uri.parse(liveUrl).getHost();
		return host != null && liveHost != null && host.equalsIgnoreCase(liveHost);
	}

	private void setFullScreen(boolean enable) {
		// true clears FLAG_FULLSCREEN and false sets it; the mask argument limits the change to
		// that one flag.
		int bits = enable ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getActivity().getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 全屏容器界面
	 */
	static class FullScreenMaskLayout extends FrameLayout {
		/**
		 * Black background behind the full-screen video.
		 */
		public FullScreenMaskLayout(Context context) {
			super(context);
			this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			// Consumes every touch, so taps on empty mask area never reach the views underneath.
			return true; // don't allow touch events to be propagated to the
							// background
		}
	}

	/**
	 * 返回键处理
	 */
	public void handleBack() {
		// Order of handling: close full-screen video first; then, if the WebView has history,
		// close any open popup instead of navigating; only when no popup is open does it go back.
		// With no history, the host activity handles exit.
		if (customView != null) {
			hideCustomView();
		} else {
			if (webView.canGoBack()) {
				// 有弹窗时先关闭弹窗
				if ((shareDialog == null || !shareDialog.isShowing()) && (payDialog == null || !payDialog.isShowing())) {
					webView.goBack();
				} else {
					// Dropping the references makes the next share or live-pay request build a
					// fresh dialog.
					if (shareDialog != null) {
						shareDialog.dismiss();
						shareDialog = null;
					}
					if (payDialog != null) {
						payDialog.dismiss();
						payDialog = null;
					}
				}
			} else {
				activity.pressAgainToExit();
			}
		}
	}

	/**
	 * 分享好友
	 * 
	 * @param type
	 */
	private void doShare(String title, String pic, String url, String content, String type) {
		ShareAction shareAction = new ShareAction(getActivity());
		SHARE_MEDIA platform = null;
		// Maps the channel names from onShareChannelSelected to share platforms. WeChat targets
		// stop with a toast if the WeChat package is not installed. Any other name leaves platform
		// null.
		if (type.equals("QQ")) {
			platform = SHARE_MEDIA.QQ;
		} else if (type.equals("WEIXIN")) {
			if (!MainApplication.isAppInstalled(getActivity(), "com.tencent.mm")) {
				Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			} else
				platform = SHARE_MEDIA.WEIXIN;
		} else if (type.equals("SINA")) {
			platform = SHARE_MEDIA.SINA;
		} else if (type.equals("QZONE")) {
			platform = SHARE_MEDIA.QZONE;
		} else if (type.equals("WEIXIN_CIRCLE")) {
			if (!MainApplication.isAppInstalled(getActivity(), "com.tencent.mm")) {
				Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			} else
				platform = SHARE_MEDIA.WEIXIN_CIRCLE;
		}
		shareAction.setPlatform(platform);
		shareAction.withTitle(title);
		shareAction.withText(content);
		shareAction.withTargetUrl(url);
		// pic is passed to UMImage as given, so the share image comes from whatever the page
		// supplied.
		UMImage picImage = new UMImage(AppContext.context, pic);
		shareAction.withMedia(picImage);
		shareAction.setCallback(ConfigLoader.shareListener);
		shareAction.share();
	}

	// 以下是JS调用的Android方法
	/**
	 * 获取用户信息
	 */
	@JavascriptInterface
	public void getUserInfo() {
		// Called from the JS bridge thread, so it only posts MSG_USER_INFO and lets the handler
		// build the script call.
		Logger.info("SSSS", "getUserInfo");
		messageHandler.sendEmptyMessage(MSG_USER_INFO);
	}
	
	/**
	 * 获取当前的h5url
	 */
	@JavascriptInterface
	public void getCurrentWebUrl(String currentH5Url) {
		Logger.debug("SSSS", "getCurrentWebUrl = " + currentH5Url);
	}

	/**
	 * 登陆
	 */
	@JavascriptInterface
	public void loginIn() {
		Logger.info("SSSS", "loginIn");
		// Each bridge method except getUserInfo and getCurrentWebUrl returns early when the
		// WebView is not on the live host.
		if (!livePageShown) {
			return;
		}
		AppFlags.refreshUserInfo = true;
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * 是否是首页
	 * 
	 * @param i 页面标题
	 */
	@JavascriptInterface
	public void isHomePage(String i) {
		Logger.info("SSSS", "i==" + i);
		if (!livePageShown) {
			return;
		}
		// Matches a fixed home-page title string; any other title goes to the simple title bar
		// with that text.
		if (i.equals("一米直播课")) {// 首页,,用字符串判断，不用数字
			messageHandler.sendEmptyMessage(MSG_HOME_PAGE);
		} else {// 非首页
			Message message = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("title", i);
			message.setData(b);
			message.what = MSG_SHOW_TITLE;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * H5页面签约或报名支付
	 */
	@JavascriptInterface
	public void contractPayment(String contractType, String contractId, String contractTitle, String payAmount) {
		Logger.info("SSSS", "contractPayment");
		if (!livePageShown) {
			return;
		}
		this.contractType = contractType;
		this.contractId = contractId;
		this.contractTitle = contractTitle;
		this.payAmount = payAmount;
		// Only the exact type "CONTRACT" counts as a purchase.
		if (contractType.equals("CONTRACT")) {// 购买
			isTryFlag = "0";
		} else {// 试学
			isTryFlag = "1";
		}
		// Posted to the main thread because popups can only be shown there. The guard is checked
		// when the runnable runs, not when the call arrives.
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!payDialogShowing) {
					showPayDialog(fatherLayout);
				}
			}
		});

	}

	/**
	 * 输入框获取焦点
	 */
	@JavascriptInterface
	public void inputFocus() {
		Logger.debug("focus", "focus");
		if (!livePageShown) {
			return;
		}
		messageHandler.sendEmptyMessage(MSG_INPUT_FOCUS);

	}

	/**
	 * 分享
	 * 
	 * @param shareTitle 分享标题
	 * @param imgUrl 分享小图标
	 * @param url 分享链接
	 * @param shareContent 内容
	 * @param sId 分享对象id
	 * @param refType 分享对象类型
	 * @param flag 为"1"时不弹出分享界面
	 */
	@JavascriptInterface
	public void share(String shareTitle, String imgUrl, String url, String shareContent, String sId, String refType,
			String flag) {
		Logger.info("SSSS", "share");
		if (!livePageShown) {
			return;
		}
		this.shareTitle = shareTitle;
		this.shareImage = imgUrl;
		this.shareUrl = url;
		this.shareContent = shareContent;
		this.shareSId = sId;
		this.shareRefType = refType;
		// With flag "1" the parameters are only stored, and the share button uses them later.
		if (!flag.equals("1")) {
			messageHandler.sendEmptyMessage(MSG_SHARE);
		}
	}

	/**
	 * 直播课支付
	 */
	@JavascriptInterface
	public void livePay(String productId, String payFor, String payFid, String payAmount, String userName,
			String phone, String code) {
		Logger.info("SSSS", "livePay");
		Logger.info("SSSS", "productId==" + productId);
		Logger.info("SSSS", "payFor==" + payFor);
		Logger.info("SSSS", "payFid==" + payFid);
		Logger.info("SSSS", "money==" + payAmount);
		Logger.info("SSSS", "userName==" + userName);
		Logger.info("SSSS", "phone==" + phone);
		Logger.info("SSSS", "code==" + code);
		if (!livePageShown) {
			return;
		}
		// The fields are written on the bridge thread and read by showLivePayDialog after
		// MSG_LIVE_PAY reaches the handler.
		this.productId = productId;
		this.payFor = payFor;
		this.payFid = payFid;
		this.userName = userName;
		this.phone = phone;
		this.payAmount = payAmount;
		this.code = code;
		messageHandler.sendEmptyMessage(MSG_LIVE_PAY);
	}

	/**
	 * H5返回按钮
	 */
	@JavascriptInterface
	public void h5GoBack() {
		Logger.info("SSSS", "h5GoBack");
		if (!livePageShown) {
			return;
		}
		messageHandler.sendEmptyMessage(MSG_GO_BACK);
	}

	// 分享Dialog
	private void showShareDialog(View view) {
		// One share dialog is created and reused until handleBack clears it.
		if (shareDialog == null) {
			shareDialog = new ShareDialog(getActivity());
			shareDialog.setCallback(this);
		}
		shareDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 支付Dialog
	private void showPayDialog(View view) {
		// A new contract payment window is built each time from the fields set by contractPayment.
		payDialog = new PaymentPopupWindow(getActivity(), payAmount, contractId, contractType, contractTitle);
		payDialog.setPayInfo(0, "");
		payDialog.setCallback(this);
		payDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		payDialog.setPhoneNumber(PhoneUtils.getDeviceInfo(getActivity()));
		payDialogShowing = true;
	}

	// 直播课支付Dialog
	private void showLivePayDialog(View view) {
		// Uses the live-course fields from livePay, including code, which defaults to "".
		payDialog = new PaymentPopupWindow(getActivity(), productId, payFor, payFid, userName, phone, payAmount, code);
		payDialog.setPayInfo(0, "");
		payDialog.setCallback(this);
		payDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		payDialog.setPhoneNumber(PhoneUtils.getDeviceInfo(getActivity()));
		payDialogShowing = true;
	}

	// 支付Dialog回调方法
	@Override
	public void onPay(int channel, final String params) {
		// Channel 1 runs the Alipay PayTask on a new thread, because pay blocks until it finishes;
		// the result returns as MSG_ALIPAY_RESULT. Channel 2 is WeChat; other values do nothing.
		if (channel == 1) {
			// 开启一个新线程进行支付
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造payTask 对象
					PayTask alipay = new PayTask(getActivity());
					// 调用支付接口
					String result = alipay.pay(params, true);
					// 定义消息，将支付结果传回UI
					Message msg = new Message();
					msg.what = MSG_ALIPAY_RESULT;
					msg.obj = result;
					messageHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (channel == 2) {
			try {
				// 通过WXAPIFactory工厂，获取IWXAPI的实例
				PayReq req = new PayReq();
				IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), AppFlags.WECHAT_APP_ID);
				// 将该app注册到微信
				msgApi.registerApp(AppFlags.WECHAT_APP_ID);
				// params must be a JSON object with the keys sign, timestamp, partnerid, noncestr,
				// prepayid and package. A missing key throws JSONException, and the user sees a
				// parse-error toast.
				JSONObject jsonObject = new JSONObject(params);
				req.appId = AppFlags.WECHAT_APP_ID;
				req.sign = jsonObject.getString("sign");
				req.timeStamp = jsonObject.getString("timestamp");
				req.partnerId = jsonObject.getString("partnerid");
				req.nonceStr = jsonObject.getString("noncestr");
				req.prepayId = jsonObject.getString("prepayid");
				req.packageValue = jsonObject.getString("package");

				msgApi.sendReq(req);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "数据解析错误...", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "支付异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPayDialogShown() {

	}

	@Override
	public void onPayDialogDismissed() {
		// Lets the next contractPayment call open the dialog again.
		payDialogShowing = false;
	}

	// 以下是分享Dialog回调方法
	@Override
	public void onShareChannelSelected(int channel) {
		// Maps dialog channels 1 to 5 to platform names. Any other number keeps the previous
		// shareChannel.
		switch (channel) {
		case 1:
			shareChannel = "WEIXIN_CIRCLE";
			break;
		case 2:
			shareChannel = "WEIXIN";
			break;
		case 3:
			shareChannel = "QQ";
			break;
		case 4:
			shareChannel = "QZONE";
			break;
		case 5:
			shareChannel = "SINA";
			break;
		default:
			break;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The report runs before the share itself, both on the UI thread.
				reportShare(shareChannel);
				doShare(shareTitle, shareImage, shareUrl, shareContent, shareChannel);
			}
		});
	}

	/**
	 * 上报分享给我的列表
	 */
	private void reportShare(String shareChannel) {
		// Reports only when the page gave an sId or a refType.
		if (shareSId != null || shareRefType != null) {
			// Renames only the local parameter, so the shareChannel field keeps "WEIXIN" or
			// "WEIXIN_CIRCLE" for doShare. Other names are reported unchanged.
			if (shareChannel.equals("WEIXIN")) {
				shareChannel = "WECHAT";
			} else if (shareChannel.equals("WEIXIN_CIRCLE")) {
				shareChannel = "FRIEND";
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("shareChannel", shareChannel);// 分享渠道
			map.put("sId", shareSId);// sId
			map.put("refType", shareRefType);// refType
			// Failures are ignored, and a success is only logged.
			new ApiClient(AppContextHolder.context).recordShare(map, new ResponseCallback<String>() {

				@Override
				public void onSuccess(String data) {
					Logger.info("SSSS", "data==" + data);
				}

				@Override
				public void onError(String code, String message) {

				}

			});
		}
	}
}
