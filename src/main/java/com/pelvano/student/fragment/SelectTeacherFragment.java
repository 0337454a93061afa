/*
 * Shows pages from one fixed remote site in a WebView inside the main tabbed activity, and
 * connects that site to native features. onCreateView inflates the layout and calls initWebView,
 * which configures the WebView, loads the start address and installs a back-key listener. A
 * WebViewClient then sends non-web links to other apps and shows or hides the host activity's tab
 * bar as each page finishes. Page JavaScript can call share, which moves to the UI thread, checks
 * that the current page is on the site's own host, and hands off to SetShareContent to build and
 * fire a social-share action. backTime is shared: the key listener counts with it and
 * onPageFinished resets it.
 */
package com.pelvano.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norlebex.R;
import com.android.mc.app.AppContext;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.config.umeng.ConfigLoader;
import com.pelvano.student.mobile.BaseFragment;
import com.pelvano.student.mobile.MainApplication;

public class SelectTeacherFragment extends BaseFragment {
    private WebView mWebView;
    /**
     * Set in onAttach only when the host is a MainFragmentActivity; every tab-bar, exit and
     * isFirstRun access below goes through it, so under any other host it stays null.
     */
    private MainFragmentActivity mMainFragment;
    /**
     * Counts back-key events since the last reset; onKey resets it to 0 on the second count, and
     * onPageFinished resets it whenever a page finishes loading.
     */
    private int backTime;
    /**
     * Handles message what 0x1111 the same way as one back press: go back in WebView history, or
     * ask the activity to confirm exit when there is no history.
     */
    private Handler mHandler;
    private ConfigLoader uMengShareUtil;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.web_activity, container, false);
        initWebView(inflate);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself; false lets it load
                // normally.
                boolean islocal = false;
                // A tel: link is swallowed with a toast when the activity's isFirstRun flag is
                // false; when the flag is true it falls through to the next branch and is sent out
                // like any other non-web scheme.
                if(url.startsWith(WebView.SCHEME_TEL) && !mMainFragment.isFirstRun){
                    Toast.makeText(getActivity(), R.string.unfound_simCard,
                            Toast.LENGTH_SHORT).show();
                    islocal = true;
                }else  if(!url.startsWith("http:")&& !url.startsWith("https:")){
                    // Any scheme other than http: or https: goes out as an ACTION_VIEW intent. If
                    // no app can handle it, the exception is dropped, and the link is still
                    // reported as handled so the WebView does not try to load it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    islocal =true;
                }
                return islocal;
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished navigation starts a fresh back-key count.
                backTime = 0;
                // URLs under the start address hide the tab bar. The site's /wap/index page also
                // switches the activity to tab 0 with the bar hidden. Any other page shows the
                // bar.
                if(url.startsWith("http://m.eduapp.example/wap/teacher/select")) {
                    mMainFragment.setTabBarVisible(false);
                }else if(url.startsWith("http://m.eduapp.example/wap/index")){
                    mMainFragment.selectTab(0);
                    mMainFragment.setTabBarVisible(false);
                }else{
                    mMainFragment.setTabBarVisible(true);
                }
                super.onPageFinished(view, url);
            };
        });
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x1111:
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            mMainFragment.pressAgainToExit();
                        }
                        break;
                    default:
                        break;
                }
            };
        };
        return inflate;
    }
    @Override
    public void onResume() {
        super.onResume();
    };


    @SuppressLint("JavascriptInterface")
    private void initWebView(View view) {
        mWebView = (WebView) view.findViewById(R.id.id_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//support javascript
        settings.setDomStorageEnabled(true);//support localstorage
        settings.setDefaultTextEncodingName("UTF-8");
        // The fragment itself is exposed to page scripts under three names, so each of those names
        // reaches the same @JavascriptInterface method, share.
        mWebView.addJavascriptInterface(this, "mYiMiIndex");
        mWebView.addJavascriptInterface(this, "mVersion21");
        mWebView.addJavascriptInterface(this, "mTabs");
        // Start page; initUrl reloads this same address.
        mWebView.loadUrl("http://m.eduapp.example/wap/teacher/select");
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean isBackHandle = false;
                // keyCode 4 is KeyEvent.KEYCODE_BACK. The listener receives both the down and the
                // up event of one press, so the count runs 1 then 2. Only the first acts, by going
                // back in history or asking the activity to confirm exit when there is none; the
                // second just resets, giving one action per press. Other keys return false and
                // pass through.
                if (keyCode == 4) {
                    isBackHandle = true;
                    backTime += 1;
                    switch (backTime) {
                        case 1:
                            if(mWebView.canGoBack()){
                                mWebView.goBack();
                            }else{
                                mMainFragment.pressAgainToExit();
                            }
                            break;
                        case 2:
                            backTime = 0;
                            break;
                    }
                }
                return isBackHandle;
            }
        });
    }
    /**
     * Returns the WebView to the start page; mWebView exists only after onCreateView has run
     * initWebView.
     */
    public void initUrl(){
        mWebView.loadUrl("http://m.eduapp.example/wap/teacher/select");
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof MainFragmentActivity) {
            mMainFragment = (MainFragmentActivity) activity;
        }
    }

    @JavascriptInterface
    public void share(final String title, final String msgBody, final String shareImageUrl, final String shareWebUrl, final String toPlatformStr){
        if(toPlatformStr.equals("SINA")) {
            if(!MainApplication.isAppInstalled(getActivity(), "com.sina.weibo")) {
                Toast.makeText(getActivity(),"未安装微博", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // WebView.getUrl must be read on the UI thread, so the host check and the share both run
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 只有本站的页面可以分享
                String host = mWebView.getUrl() == null ? null : Uri.parse(mWebView.getUrl()).getHost();
                // The host comparison ignores case. When no URL is loaded, the host is null and
                // nothing is shared.
                if ("m.eduapp.example".equalsIgnoreCase(host)) {
                    SetShareContent(title, shareImageUrl, shareWebUrl, msgBody, toPlatformStr);
                }
            }
        });
    }
    /**
     * Maps the platform string to a SHARE_MEDIA value by exact, case-sensitive match. Any other
     * string, such as "qq", returns without sharing and without any message.
     */
    private void SetShareContent(String title, String shareImageUrl, String shareWebUrl, String msgBody, String toPlatformStr) {
        ShareAction shareAction = new ShareAction(getActivity());
        SHARE_MEDIA toPlatform = null;
        if(toPlatformStr.equals("QQ")){
            toPlatform = SHARE_MEDIA.QQ;
        }else if(toPlatformStr.equals("WEIXIN")){
            toPlatform = SHARE_MEDIA.WEIXIN;
        }else if(toPlatformStr.equals("SINA")){
            toPlatform = SHARE_MEDIA.SINA;
        }else if(toPlatformStr.equals("QZONE")){
            toPlatform = SHARE_MEDIA.QZONE;
        }else if(toPlatformStr.equals("WEIXIN_CIRCLE")){
            toPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        if(toPlatform == null){
            return;
        }
        // QZONE's install check asks about the QQ app instead. SINA skips this check because share
        // has already tested for Weibo. For example, WEIXIN_CIRCLE with no WEIXIN app installed
        // shows a bottom CustomToast naming that app and returns before share() is reached.
        if(!UMShareAPI.get(getActivity()).isInstall(getActivity(), toPlatform.equals(SHARE_MEDIA.QZONE)? SHARE_MEDIA.QQ:toPlatform) && !toPlatform.equals(SHARE_MEDIA.SINA)){
            com.android.mc.comp.toast.CustomToast customToast = new com.android.mc.comp.toast.CustomToast(getActivity());
            String platformName = "";
            if(toPlatform.equals(SHARE_MEDIA.WEIXIN) || toPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
                platformName = "微信";
            }else if(toPlatform.equals(SHARE_MEDIA.QQ)|| toPlatform.equals(SHARE_MEDIA.QZONE)){
                platformName = "QQ";
            }else if(toPlatform.equals(SHARE_MEDIA.SINA)){
                platformName = "新浪";
            }
            customToast.show(0, "未安装" + platformName, Gravity.BOTTOM, 1, false);
            return;
        }else{
            // The image URL is wrapped twice: once as the extra with the activity context, and
            // once as the media with the application-wide AppContext.context. Results go to
            // ConfigLoader's shared listener.
            shareAction.setPlatform(toPlatform);
            shareAction.withTitle(title);
            shareAction.withText(msgBody);
            shareAction.withTargetUrl(shareWebUrl);
            shareAction.withExtra(new UMImage(getActivity(), shareImageUrl));
            shareAction.withMedia(new UMImage(AppContext.context, shareImageUrl));
            shareAction.setCallback(ConfigLoader.shareListener);
        }
        shareAction.share();
    }

}
