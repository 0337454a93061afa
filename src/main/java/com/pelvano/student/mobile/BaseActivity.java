/*
 * Base class for the app's activities. Its onCreate sets up a no-title window, the screen size,
 * analytics, push start-up, preferences, a bitmap loader and the SIM and tablet flags, then
 * registers the activity with MainApplication so exitApp can finish it. The update flow starts in
 * checkAppUpdate, which opens a dialog activity for result 10002. On an OK result,
 * onActivityResult calls downloadApk with the apkUrl kept from the check, and the finished file
 * must pass a signature check before the installer opens. Static fields such as appContext,
 * downloadDir and apkFile are shared by all instances and hold whatever was written last.
 */
package com.pelvano.student.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.android.mc.util.PhoneUtils;
import com.github.ybq.android.spinkit.Style;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mcxiaoke.packer.helper.PackerNg;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.g;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ResponseCode;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.comp.dialog.LoadingDialog;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.AppInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.libs.ucpaas.common.UploadHelper;
import com.pelvano.student.activity.VersionUpdateDialogActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;
import com.pelvano.student.mobile.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {

    /**
     * Both static flags are rewritten by each activity's onCreate: isSpecialDevice from
     * PhoneUtils.isTablet, hasSim from hasSimCard.
     */
    public static boolean isSpecialDevice;//检测是否为特殊设备
    public static boolean hasSim;//检测是否有sim卡:true--有，false--没有

    /**
     * Non-null only while a download shows progress: showProgress creates it on first use, and
     * dismissProgress sets it back to null.
     */
    LoadingDialog progressDialog;
    protected Context context;
    protected BitmapUtils bitmapUtils;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Static, and set to the activity created most recently, not to the Application object.
     */
    public static Context appContext;  //全局Context


    /**
     * Both are set by downloadApk and read by showDownloadNotification and installApk, so those
     * need downloadApk to have run first.
     */
    public static File downloadDir = null;//下载文件目录
    public static File apkFile = null;//下载apk文件

    private long lastProgressTime = 0;//进度提供上一次显示时间
    /**
     * Always 0, so each progress notification replaces the one before it instead of stacking.
     */
    private int notificationId = 0;//定义Notification id
    private NotificationManager notificationManager;//定义通知栏管理类
    private Notification notification;// 定义通知栏展示的内容信息
    private Intent downloadIntent;//downloadIntent intent隐士意图
    private PendingIntent downloadPendingIntent;//downloadPendingIntent

    protected SharedPreferences userPrefs;//userPrefs记录用户名密码，课程
    protected UploadHelper commonInstance;
    protected SharedPreferences.Editor prefsEditor;
    protected InputMethodManager inputMethodManager;

    protected HttpHandler downloadHandler;
    /**
     * Written by checkAppUpdate's success callback and read by onActivityResult when the update
     * dialog returns OK.
     */
    String apkUrl = "";


    @SuppressWarnings("ResourceAsColor")
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppFlags.init(this);

        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        initUmeng();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userPrefs = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
        prefsEditor = userPrefs.edit();
        context = this;
        appContext = this;
        // A fresh instance has no loader, so one is built here; the settings below use RGB_565 (2
        // bytes per pixel) and cap decoded bitmaps at the screen size scaled down by 3.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
        }
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));

        commonInstance = UploadHelper.getInstance();

        PushAgent.getInstance(context).onAppStart();//启动推送

        hasSim = hasSimCard(this);

        // Paired with unregisterActivity in onDestroy; the list this fills is the one
        // MainApplication.exitApp finishes.
        MainApplication.getInstance().registerActivity(this);

        isSpecialDevice = PhoneUtils.isTablet(this); //判断设备是否为特殊设备
    }

    private void initUmeng() {
        MobclickAgent.e(true);
        g.b = true;
        // The channel is the market written by PackerNg, or else the UMENG_CHANNEL meta-data, or
        // else AppDefault; only a null meta-data value falls back to AppDefault.
        String umengChannel = PackerNg.getMarket(this);
        if (TextUtils.isEmpty(umengChannel)) {
            umengChannel = PhoneUtils.getMetaData(this, "UMENG_CHANNEL");
            if (umengChannel == null) umengChannel = "AppDefault";
        }

        Logger.info("appLog", "友盟key：" + PhoneUtils.getUmengAppKey() + "渠道:" + umengChannel);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, PhoneUtils.getUmengAppKey(), umengChannel, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are paired so Umeng can measure how long each activity stays in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.unregister(this);
        MainApplication.getInstance().unregisterActivity(this);
    }


    /**
     * Static, so it uses AppContextHolder.context for the request, and it sends nothing when no
     * user is stored. mobileNo comes from current_user, while the password is read from the stored
     * user, trimmed and encrypted.
     */
    public static void reLogin(String current_user, String current_password) {
        HashMap<String, Object> param = new HashMap<>();
        if (UserInfo.getUser()!=null){

            param.put("mobileNo", current_user);
            param.put("password", PasswordEncryptor.encrypt(UserInfo.getUser().getPassword().toString().trim()));
            param.put("sysInfo", "ANDROID");
            param.put("deviceInfo", AppInfo.systemVersion + ":" + AppInfo.deviceModel);
            param.put("umengAppKey", "");
            param.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));
            param.put("type", "STU");
            param.put("from", "2");

            new ApiClient(AppContextHolder.context).postLogin(param, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String result = jsonObject.getString("result");
                        String message = jsonObject.getString("message");
                        String code = jsonObject.getString("code");
                        // A FAILURE code broadcasts a reloginfailed event, and any other code
                        // counts as success.
                        if (code.equals(ResponseCode.FAILURE)) {
                            ActivityHelper.post(new EventMessage("reloginfailed", "重新登录失败"));

                        } else {
                            // The token is read from the response's top-level token field; if that
                            // field is missing, a JSONException is caught and printed, and the
                            // stored token stays as it was.
                            if (jsonObject.has("data")) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                {
                                    //把token保存
                                    UserInfo.getUser().setToken(jsonObject.getString("token"));
                                }


                            }
                        }
                    } catch (JSONException e) {
                        //解析失败
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                }


            });
        }

    }

    /**
     * Casts the application context, which throws ClassCastException unless the manifest's
     * application class is MainApplication or a subclass of it.
     */
    protected final MainApplication getMainApp() {
        return (MainApplication) getApplicationContext();
    }

    /**
     * True for null or a zero-length string; a string of spaces such as " " gives false.
     */
    protected boolean isEmpty(String str) {
        try {
            if (str == null || TextUtils.isEmpty(str)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Prepares the directory and <app_name>.apk, then downloads with autoResume and autoRename
     * both false, so the file is fetched from the start under that fixed name. An IOException
     * during preparation is printed, and the download still starts.
     */
    protected void downloadApk(String apkUrl) {
        downloadDir = new File(AppFlags.downloadPath);
        apkFile = new File(downloadDir + "/" + getString(R.string.app_name) + ".apk");
        try {
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        downloadHandler = http.download(apkUrl, apkFile.toString(), false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The percentage is current divided by total, times 100, truncated: 512 of 2048
                // bytes shows 25/100.
                showProgress("正在下载新版本" + ((int) (((current * 1.0) / (total * 1.0)) * 100) + "/100"));
                showDownloadNotification(current, total);

            }

            @Override
            public void onSuccess(ResponseInfo<File> response) {
                // The dialog is closed before installApk runs, because installApk may end the
                // process.
                dismissProgress();
                installApk();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.show(context, R.string.download_failed);
                dismissProgress();
            }
        });
    }

    /**
     * Errors while dismissing are ignored, and the field is reset so the next showProgress builds
     * a new dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    /**
     * Creates and shows the dialog when none is held; later calls only change its text until
     * dismissProgress dismisses it.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context, msg);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setImage(getResources().getDrawable(R.drawable.customizable_translucent_share_white));
            progressDialog.setTextColor(Color.BLACK);
            progressDialog.setTextSize(16);
            progressDialog.setStyle(Style.WAVE);
            progressDialog.show();
        } else {
            progressDialog.setMessage(msg);
        }
    }

    //展示显示通知栏
    public void showDownloadNotification(long current, long total) {
        // Builds and posts a new Notification on each progress callback, with text showing the
        // download label followed by current/total bytes, for example 512/2048.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = getString(R.string.download_start);
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;//点击后自动清除通知


        downloadIntent = new Intent(Intent.ACTION_VIEW);  // 点击进度条Notification 跳转到安装应用首页
        // Tapping the notification opens apkFile with the package-archive MIME type, the same
        // intent installApk sends.
        downloadIntent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        downloadPendingIntent = PendingIntent.getActivity(this, 0, downloadIntent, 0);
        notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.download) + current + "/" + total, downloadPendingIntent);
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Does nothing when the file is missing, and shows the download-failed toast when the
     * signature check fails. Otherwise it opens the system installer in a new task and then kills
     * this app's own process.
     */
    private void installApk() {
        if (apkFile.exists()) {
            if (!hasSameSignatureAsApp(apkFile)) {
                ToastUtil.show(context, R.string.download_failed);
                return;
            }

            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            intentInstall.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentInstall);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * True only when the archive parses, carries at least one signature, has this app's package
     * name, and has a signature array equal to the installed one in length, order and content. If
     * the installed package can't be found, it returns false.
     */
    private boolean hasSameSignatureAsApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public void onTipShown(String msg) {

    }

    public void onAppError(String errorCode, String errorMsg) {
    }


    /**
     * 检测是否有sim卡
     */
    public static boolean hasSimCard(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean result = true;

        int simState = telephonyManager.getSimState();

        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN give false; any other state, such as ready
        // or PIN-locked, counts as having a SIM.
        switch (simState) {

            case TelephonyManager.SIM_STATE_ABSENT:
                //没有SIM卡

                result = false;
                break;

            case TelephonyManager.SIM_STATE_UNKNOWN:

                result = false;

                break;

        }

        return result;

    }


    /**
     * Makes the status bar area show the bg_common_gradient drawable. From Lollipop on, the
     * translucent flag is replaced by a transparent bar drawn behind a full-screen layout. A
     * Boolean true tag on the decor view marks a window that is already tinted, so a repeat call
     * only resets the background of the decor's first child and returns.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarTint(Activity activity, int color) {
        //通知栏沉浸，更改通知栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
                View decorView = window.getDecorView();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            ViewGroup parent = (ViewGroup) window.getDecorView();
            if (parent.getTag() != null && parent.getTag() instanceof Boolean) {
                if ((Boolean) parent.getTag()) {
                    View parentView = parent.getChildAt(0);
                    if (parentView != null) {
                        parentView.setBackgroundResource(R.drawable.bg_common_gradient);
                    }
                    return;
                }
            }
            // On the first call, the content's first child has its top margin raised by the status
            // bar height, and a view of that height is added at the top, at index 0 of the decor.
            // The cast needs that child to have FrameLayout.LayoutParams; if there is no child,
            // only the tint view is added.
            int statusBarHeight = CommonUtil.getStatusBarHeight(activity);


            View parentView = contentView.getChildAt(0);
            if (parentView != null) {
                ViewCompat.setFitsSystemWindows(parentView, false);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parentView.getLayoutParams();
                lp.topMargin += statusBarHeight;
                parentView.setLayoutParams(lp);
            }

            View statusBarTintView = new View(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            lp.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(lp);

            //设置背景颜色，渐变色：垂直/水平
            statusBarTintView.setBackgroundResource(R.drawable.bg_common_gradient);
            parent.addView(statusBarTintView, 0);
            parent.setTag(true);
        }
    }

    /**
     * On a result other than fail, where the server's versionCode is higher (installed 41, server
     * 42), it stores downloadUrl in apkUrl. It then opens VersionUpdateDialogActivity for request
     * 10002, passing isForce as msg1, the URL and the description. An equal or lower code does
     * nothing.
     */
    public void checkAppUpdate() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("appName", getResources().getString(R.string.index_update_app_tag));
        param.put("versionName", PhoneUtils.getVersionName(BaseActivity.this));
        param.put("versionCode", PhoneUtils.getVersionCode(BaseActivity.this));

        new ApiClient(getApplicationContext()).postVersionCheck(param, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("data", "data = " + data);
                try {
                    JSONObject jo = new JSONObject(data);
                    String resuetString = jo.getString("result");
                    // Only the exact string fail stops here; a missing field throws a
                    // JSONException, which is caught below.
                    if (!resuetString.equals("fail")) {
                        JSONObject json = jo.getJSONObject("data");
                        int latestCode = json.getInt("versionCode");
                        if (PhoneUtils.getVersionCode(BaseActivity.this) < latestCode) {
                            int isForce = json.getInt("isForce");
                            apkUrl = json.getString("downloadUrl");

                            String message1 = json.getString("version");
                            String message2 = json.getString("description");


                            Intent loginIntent = new Intent(BaseActivity.this, VersionUpdateDialogActivity.class);
                            loginIntent.putExtra("msg1", isForce);
                            loginIntent.putExtra("AppFile", apkUrl);
                            loginIntent.putExtra("msg2", message2);
                            startActivityForResult(loginIntent, 10002);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.i("SSSS", "onFailure==" + errorMsg);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10002 is the update dialog from checkAppUpdate; an OK result starts downloading
        // the URL saved there.
        switch (requestCode) {
            case 10002:
                if (resultCode == RESULT_OK) {
                    downloadApk(apkUrl);
                }
                break;


        }
    }

    public void uploadDeviceInfo() {
        // The format is release:brand-model, for example 9:brand-model.
        String deviceInfo = Build.VERSION.RELEASE + ":" + Build.BRAND + "-" + Build.MODEL;
        HashMap<String, Object> param = new HashMap<>();

        // Any exception here, such as having no stored user, is swallowed, and the upload goes
        // ahead without a userId.
        try {
            param.put("userId", "" + UserInfo.getUser().getId());
        } catch (Exception e) {

        }

        param.put("sysInfo", "ANDROID");
        param.put("deviceInfo", deviceInfo);
        param.put("umengAppKey", PhoneUtils.getUmengAppKey());
        param.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));

        new ApiClient(context).postDeviceInfo(param, this, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Logger.info("appLog", "设备信息上传成功");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Logger.info("appLog", "设备信息上传失败" + errorMsg);
            }
        });
    }

}
