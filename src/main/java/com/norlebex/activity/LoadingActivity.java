/*
 * Splash screen that checks for updates, then routes to the guide pages or to login. onCreate
 * loops a dot animation, and the first time it ends the screen either skips the check when offline
 * or posts a latest-version request. A newer server version opens VersionUpdateActivity with
 * request code 100, and its result either installs, continues or closes. Every other path ends in
 * check_first_login, which reads the "firstLogin" preferences: on first install it shows a
 * five-page ViewPager, otherwise it opens LoginActivity and finishes.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.BaseActivity;
import com.norlebex.R;
import com.norlebex.adapter.GuidePagerAdapter;
import com.norlebex.view.FButton;
import com.norlebex.view.utils.MyLog;
import com.norlebex.view.utils.PathUtils;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.utils.AndroidUtil;
import com.pelvano.libs.ucpaas.utils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 启动页面
 */
@SuppressLint("CommitPrefEdits")
@ContentView(R.layout.activity_loading)
public class LoadingActivity extends BaseActivity {
    @ViewInject(R.id.ld_animotion_ry)
    private LinearLayout relativeLayout;
    @ViewInject(R.id.ld_point_iv)
    private ImageView ld_point_iv;
    @ViewInject(R.id.load_index)
    private TextView load_index;
    @ViewInject(R.id.load_logos)
    private ImageView load_logos;
    @ViewInject(R.id.load_tt)
    private ImageView load_tt;
    @ViewInject(R.id.load_come_in)
    private FButton load_come_in;
    @ViewInject(R.id.other_market)
    private ImageView other_market;
    /**
     * Pages for the guide pager, built only when check_first_login takes the first-install branch.
     */
    private List<View> listViews;
    /**
     * Becomes true after the first animation end, so the network and version check runs once even
     * though the animation restarts itself forever.
     */
    private boolean is_running;
    private SharedPreferences sp;
    private Editor editor;
    /**
     * Preference key; a missing value reads as true, meaning the guide has not been shown yet.
     */
    private final String FIRST_INSTAL = "first_login";

    /**
     * isForce value from the version response, kept so onActivityResult can decide between
     * continuing and finishing.
     */
    private String isForce;
    /**
     * Download address derived from the version response, handed to updateVersion when the update
     * screen returns code 2.
     */
    private String AppFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure both working directories exist before anything else runs.
        create_file_path(PathUtils.uucproductPath);
        create_file_path(PathUtils.uucimgCache);
        setStatusStyle();
        x.view().inject(this);
        setLogos();
        startAnimation();
        // sp is set here, before the animation end, button click or activity result that later
        // lead to check_first_login can fire.
        init_first_install();
        set_bg();
    }

    /**
     * Shown only on the last guide page; by then FIRST_INSTAL is already false, so this call goes
     * straight to LoginActivity.
     */
    @Event(R.id.load_come_in)
    private void come_inClick(View v) {
        check_first_login();
    }

    private void setLogos() {
        if (AndroidUtil.isTablet(this)) {
            load_logos.setBackgroundResource(R.drawable.load_logo);
        } else {
            load_logos.setBackgroundResource(R.drawable.load_logos);
        }
    }

    private void init_first_install() {
        sp = getSharedPreferences("firstLogin", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Both branches clear FIRST_INSTAL, so the guide appears at most once per install and the next
     * call always goes to login.
     */
    private void check_first_login() {
        if (sp.getBoolean(FIRST_INSTAL, true)) {
            relativeLayout.setVisibility(View.GONE);
            load_index.setVisibility(View.GONE);
            other_market.setVisibility(View.GONE);
            setViewPage();
        } else {
            my_start_activity_finish(LoadingActivity.this, LoginActivity.class);
        }
        editor.putBoolean(FIRST_INSTAL, false);
        editor.commit();
    }

    private void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        ld_point_iv.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Restarting here turns the one-shot animation into a loop for as long as the activity
            // lives.
            @Override
            public void onAnimationEnd(Animation animation) {
                ld_point_iv.startAnimation(animation);
                if (!is_running) {
                    if (!HttpUtils.isNetworkAvailable(LoadingActivity.this)) {
                        // Offline users skip the version check entirely and continue as if no
                        // update exists.
                        showToast("请检查是否连接网络");
                        check_first_login();
                    } else {
                        checkUpdataVersion();
                    }
                    is_running = true;
                }
            }
        });
    }

    private void setViewPage() {
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        View guide_1 = mInflater.inflate(R.layout.item_guide_page0, null);
        View guide_2 = mInflater.inflate(R.layout.item_guide_page1, null);
        View guide_3 = mInflater.inflate(R.layout.item_guide_page2, null);
        View guide_4 = mInflater.inflate(R.layout.item_guide_page3, null);
        View guide_5 = mInflater.inflate(R.layout.item_guide_page4, null);

        ImageView guide_1_iw = (ImageView) guide_1.findViewById(R.id.guide_1);
        ImageView guide_2_iw = (ImageView) guide_2.findViewById(R.id.guide_2);
        ImageView guide_3_iw = (ImageView) guide_3.findViewById(R.id.guide_3);
        ImageView guide_4_iw = (ImageView) guide_4.findViewById(R.id.guide_4);
        ImageView guide_5_iw = (ImageView) guide_5.findViewById(R.id.guide_5);

        if (AndroidUtil.isTablet(this)) {
            guide_1_iw.setBackgroundResource(R.drawable.guide_1);
            guide_2_iw.setBackgroundResource(R.drawable.guide_2);
            guide_3_iw.setBackgroundResource(R.drawable.guide_3);
            guide_4_iw.setBackgroundResource(R.drawable.guide_4);
            guide_5_iw.setBackgroundResource(R.drawable.guide_5);
        } else {
            guide_1_iw.setBackgroundResource(R.drawable.guide_111);
            guide_2_iw.setBackgroundResource(R.drawable.guide_222);
            guide_3_iw.setBackgroundResource(R.drawable.guide_333);
            guide_4_iw.setBackgroundResource(R.drawable.guide_444);
            guide_5_iw.setBackgroundResource(R.drawable.guide_55);
        }

        listViews.add(guide_1);
        listViews.add(guide_2);
        listViews.add(guide_3);
        listViews.add(guide_4);
        listViews.add(guide_5);

        ViewPager viewpager = (ViewPager) this.findViewById(R.id.viewpager);
        viewpager.setAdapter(new GuidePagerAdapter(listViews));
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Index 4 is the fifth and last page added to listViews; any other page hides the
                // enter button again.
                if (position == 4) {
                    load_come_in.setVisibility(View.VISIBLE);
                } else {
                    load_come_in.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (100 == requestCode) {
                // A missing "msg1" extra reads as 1, the continue-or-close case.
                int _code = data.getIntExtra("msg1", 1);
                if (2 == _code) {
                    updateVersion(AppFile);
                } else if (1 == _code) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                    Log.i("SSD", isForce+"isForce");
                    // Appending "" turns a null isForce into "null", which is not "0", so the
                    // activity finishes; only "0" continues to the guide or login.
                    if("0".equals(isForce+"")){
                        check_first_login();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Receives the latest-version response and decides whether to ask the user to update.
     */
    class MyWebClientCallBack implements MyWebClient.WebClientCallBack {
        @Override
        public void callBack(JsonMap<String, Object> date, String msg, String type) {
            if (type.equals(MyWebClient.FIND_LATEST_VERSION_TYPE)) {
                Log.i("VER", date + "");
                // A state of "0" is treated as no update available and continues straight on.
                if ("0".equals(date.getStr("state"))) {
                    check_first_login();
                } else {
                    Log.i("SSM", date+"");
                    MyLog.i("LoadingActivity", "getVersionCode():" + getVersionCode() + ":" + date.getString("versionCode") + ":" + date.getString("versionCode"));
                    Log.i("SSM", date.getString("versionCode"));
                    // Example: if the installed code is 5 and the server sends "6", then 5 < 6 and
                    // the update screen opens; a server "5" continues instead.
                    if (getVersionCode() < Strings.parseInt(date.getString("versionCode"), 0)) {
                        isForce = date.getString("isForce");
                        String downloadUrl = date.getStringNoNull("downloadUrl");
                        // Rewrites a fixed part of the server path to point at a different package
                        // file before storing it in AppFile.
                        AppFile = downloadUrl.replace("aojiaoshi", "aojiaoshi_wandoujia_");
                        Log.i("SSM", AppFile);
                        Intent intent = new Intent(LoadingActivity.this, VersionUpdateActivity.class);
                        // The update screen receives the isForce value as "msg1" and a description
                        // line as "msg2".
                        intent.putExtra("msg1", isForce);

                        intent.putExtra("msg2","发现新版本："+date.getStringNoNull("description"));
                        LoadingActivity.this.startActivityForResult(intent, 100);
                    } else {
                        check_first_login();
                    }
                }
            }
        }
    }

    /**
     * Posts the platform name to the latest-version action; the reply arrives in
     * MyWebClientCallBack tagged with FIND_LATEST_VERSION_TYPE.
     */
    public void checkUpdataVersion() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platform", "ANDROID");
        myWebClient.submitPostNoPsw(MyWebClient.FIND_LATEST_VERSION_ACTION, params, new MyWebClientCallBack(), MyWebClient.FIND_LATEST_VERSION_TYPE);
    }

    /**
     * mkdir creates only the final path element and reports failure through its return value,
     * which is not checked here.
     */
    private void create_file_path(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    private void set_bg() {
        MyLog.i("screenHeight","screenHeight:"+screenHeight+":"+screenWidth);
        // Picks the backdrop by screen height: 1920 uses load_1, while 1280 or less uses load_2.
        if (screenHeight > 1280) {
            load_tt.setBackgroundResource(R.drawable.load_1);
        } else {
            load_tt.setBackgroundResource(R.drawable.load_2);
        }
    }

}
