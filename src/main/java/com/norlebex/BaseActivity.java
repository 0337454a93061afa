package com.norlebex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlebex.dialog.ErrorDialog;
import com.norlebex.dialog.MyLoadingDialog;
import com.norlebex.interfaces.OpenIdInterface;
import com.norlebex.userdata.LoginData;
import com.norlebex.view.utils.DialogFactory;
import com.norlebex.view.utils.MyLog;
import com.norlebex.view.utils.MyToast;
import com.norlebex.view.utils.PathUtils;
import com.norlebex.webclient.MyWebClient;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * Base of the classroom app's activities: the web client and stored login, screen size, toasts and
 * dialogs, starting screens, QQ/WeChat openid (Umeng), the app version and the apk update.
 */
public class BaseActivity extends Activity {

	protected final String TAG = this.getClass().getSimpleName();

	protected MyWebClient myWebClient;
	protected LoginData loginData;
	/** the user's UCPaaS (IM) client number */
	protected String cliend_id;
	protected int screenWidth, screenHeight;
	protected int mScreenWidth, mScreenHeight;
	/** round avatar with the default head while loading / on failure */
	protected ImageOptions imageOptions;
	/** Umeng share controller */
	protected UMSocialService mController;
	/** progress dialog with a message */
	protected DialogFactory mdDialogFactory;
	/** the app's loading animation dialog */
	protected MyLoadingDialog loadingDialog;
	/** the running apk download (updateVersion), null when none */
	protected Callback.Cancelable cancelable;

	private ProgressDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myWebClient = MyWebClient.getInstance(this);
		loginData = LoginData.getInstance(this);
		cliend_id = loginData.get_set_yzx_ucClientNumber();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		imageOptions = new ImageOptions.Builder().setCircular(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.iv_default_head16)
				.setFailureDrawableId(R.drawable.iv_default_head16).build();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mdDialogFactory = new DialogFactory(this);
		loadingDialog = new MyLoadingDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (cancelable != null) {
			cancelable.cancel();
			cancelable = null;
		}
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		mdDialogFactory.dismissProgressDialog();
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/** a translucent status bar: the layout draws under it */
	protected void setStatusStyle() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** a translucent status bar, and top_view (the title's top strip) as tall as the status bar */
	protected void setStatusStyle(View top_view) {
		setStatusStyle();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && top_view != null) {
			ViewGroup.LayoutParams lp = top_view.getLayoutParams();
			lp.height = getStatusBarHeight();
			top_view.setLayoutParams(lp);
		}
	}

	private int getStatusBarHeight() {
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void my_show_toast(String msg) {
		MyToast.showToast(this, msg);
	}

	/** the app's error dialog with msg and one "sure" button */
	public void my_show_error_dialog(String msg, Context context) {
		new ErrorDialog(context, msg).show();
	}

	public void my_start_activity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/** starts cls and closes this screen */
	public void my_start_activity_finish(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
		finish();
	}

	/** true for null, "" or blanks */
	public boolean isTextEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public void HideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Signs in with QQ or WeChat (Umeng) and hands the openid to qqCallBack / wxCallBack; a
	 * cancelled or failed sign-in only shows a toast.
	 */
	public void get_openid(final SHARE_MEDIA media, final OpenIdInterface callBack) {
		UMShareAPI.get(this).doOauthVerify(this, media, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				String openid = data == null ? null : data.get("openid");
				if (openid == null && data != null) {
					openid = data.get("uid");
				}
				if (isTextEmpty(openid)) {
					showToast("授权失败");
				} else if (platform == SHARE_MEDIA.WEIXIN) {
					callBack.wxCallBack(openid);
				} else {
					callBack.qqCallBack(openid);
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				showToast("授权失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				showToast("授权取消");
			}
		});
	}

	/** versionCode of this app, 0 when unknown */
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Downloads the apk at url (xUtils, resumable) into the app folder with a progress dialog, then
	 * opens the package installer on it. cancelable holds the download while it runs.
	 */
	public void updateVersion(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0 || !name.endsWith(".apk")) {
			name = "update.apk";
		}
		File dir = new File(PathUtils.uucproductPath);
		dir.mkdirs();
		final File apk = new File(dir, name);
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(apk.getPath());
		params.setAutoResume(true);
		params.setAutoRename(false);

		downloadDialog = new ProgressDialog(this);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(100);
		downloadDialog.show();

		cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				if (total > 0) {
					downloadDialog.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(File result) {
				MyLog.i(TAG, "apk downloaded: " + result);
				installApk(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyLog.e(TAG, "apk download failed: " + ex);
				showToast("下载失败，请稍后重试");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				showToast("已取消下载");
			}

			@Override
			public void onFinished() {
				cancelable = null;
				if (downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
			}
		});
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
