/*
 * Hosts four bottom tabs as fragments in R.id.content and routes launch extras, login results and
 * event-bus messages to them. selectTab hides every tagged fragment, resets the tab icons, then
 * shows or adds the chosen one; onClick, onResume and onActivityResult feed it indexes 0 to 3. The
 * "openPage", "selectItem" and "contractId" extras are handled in onResume and then cleared with
 * setIntent(new Intent()), and onNewIntent swaps in a relaunch intent so the same path handles it.
 * When UserInfo holds a user with a non-zero id, the activity sets a push alias and checks whether
 * PingService must be started. Logs are zipped on a worker thread and uploaded from uploadHandler.
 */
package com.pelvano.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.ActivityUtils;
import com.android.mc.util.PhoneUtils;
import com.android.mc.util.ZipUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.UMShareAPI;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.common.AppPaths;
import com.pelvano.common.LogUploader;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.model.enums.EventType;
import com.pelvano.libs.business.DeviceInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.network.PingService;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.student.dialog.ReLoginDialog;
import com.pelvano.student.fragment.HotTeacherFragment;
import com.pelvano.student.fragment.MemberFragment;
import com.pelvano.student.fragment.ScheduleFragment;
import com.pelvano.student.fragment.TabZhiboFragment;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.PasswordEncryptor;
import com.pelvano.student.mobile.utils.UserInfoStore;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for LoginActivity launches; onActivityResult uses each one to reopen the page
     * that needed the login: courier, red packet, tab 1 and homework.
     */
    public static final int REQUEST_COURIER = 1011;
    public static final int REQUEST_RED_PACKET = 1012;
    public static final int REQUEST_COURSE_LOGIN = 1013;
    public static final int REQUEST_HOMEWORK = 1014;
    private PushAgent pushAgent;
    /**
     * Static, so every instance shares it; true during the two-second window after a first back
     * press.
     */
    private static Boolean isExit = false;
    /**
     * Static latch set by the first "10002" event, so that event triggers checkAppUpdate at most
     * once per process.
     */
    private static Boolean isMessage = false;
    /**
     * Set only by onClick, not by selectTab; onKeyDown reads it to decide whether back goes to the
     * live tab.
     */
    private int selectedTab;
    public boolean isFirstRun;
    private String deviceToken = "";
    private LinearLayout mTabLayout;
    private LinearLayout homePageButton;
    private LinearLayout separateCoachButton;
    private LinearLayout itemTeacherButton;
    private LinearLayout mineButton;
    private ImageButton homePageImage;
    private ImageButton separateCoachImage;
    private ImageButton itemTeacherImage;
    private ImageButton mineImage;
    private TextView homePageText;
    private TextView separateCoachText;
    private TextView itemTeacherText;
    private TextView mineText;
    private HotTeacherFragment homePageFragment;
    private ScheduleFragment scheduleFragment;
    private TabZhiboFragment zhiboFragment;
    private MemberFragment memberFragment;
    FragmentManager fragmentManager = null;

    private static final int MSG_UPLOAD_LOG = 1005;
    /**
     * Last index that got through the non-login branch of selectTab; it is re-selected after a
     * login and after result code 1344.
     */
    private int currentTab = 0;
    private TextView messageTV;
    private AudioManager mAudioManager;
    /**
     * Created lazily by showLoginDialog and reused on later calls.
     */
    ReLoginDialog loginDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment);
        // Views must exist before selectTab, because resetTabIcons and the tab cases write to
        // them.
        initViews();
        initListeners();
        isFirstRun = hasSimCard(this);
        // Must be set before selectTab, which uses fragmentManager for every tag lookup.
        fragmentManager = this.getSupportFragmentManager();
        AppContextHolder.phoneInfo = PhoneUtils.getPhoneInfo(context);
        // A missing extra selects tab 0; onResume may select again while the extra is still on the
        // intent.
        selectTab(getIntent().getIntExtra("selectItem", 0));
        ActivityHelper.add(this);


        // The receiver is registered once per creation and unregistered in onPause or onDestroy,
        // whichever runs first; the null checks there keep it from being unregistered twice.
        IntentFilter intentFilter = new IntentFilter();
        //友盟推送
        registerReceiver(pushReceiver, intentFilter);
        PushAgent.getInstance(this).onAppStart();
        pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        pushAgent.setResourcePackageName(getResources().getString(R.string.package_name));
        initPushAlias();
        // Same guard as initPushAlias: no user, or a user with id 0, skips the ping check.
        if (UserInfo.getUser() != null && UserInfo.getUser().getId() != 0) {
            checkPingInterval(UserInfo.getUser().getId());
        }
        // the push's openPage is opened by onResume, which follows
        Logger.d("push", "getIntent().getStringExtra() = " + getIntent().getStringExtra("openPage"));
        // Zips and uploads the log directory on every creation.
        uploadLog();
        setStatusBarTint(this, getResources().getColor(R.color.main_orange));
        checkAppUpdate();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("push", "onNewIntent");
        // Replacing the stored intent lets onResume, which runs after this, read the new
        // "openPage" and "selectItem" extras.
        setIntent(intent);

    }

    /**
     * Its button starts LoginActivity with request 1001; a result code of 1001 carrying username
     * and password then leads to loginWithPassword.
     */
    private void showLoginDialog() {

        if (loginDialog == null) {
            loginDialog = new ReLoginDialog(this, new ReLoginDialog.OnLoginListener() {
                @Override
                public void onLogin() {
                    loginDialog.dismiss();
                    Intent intent = new Intent(MainFragmentActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1001);
                }
            });
        }
        loginDialog.show();
    }

    @Override
    protected void onResume() {
        Logger.d("push", "onResume");
        // false shows the bar; setTabBarVisible hides it only for true.
        setTabBarVisible(false);
        if (getIntent().hasExtra("openPage") || getIntent().hasExtra("selectItem")) {
            //这里一定要setIntent(new Intent());保证只被执行一次
            if (getIntent().getStringExtra("openPage") != null && !getIntent().getStringExtra("openPage").equals("")) {
                openPage(getIntent());
                // Clearing here also means the selectItem check below reads the default 100 and is
                // skipped, so when both extras are present only openPage runs.
                setIntent(new Intent());
            }
            // 100 marks an absent extra; 0 to 3 pick a tab, e.g. selectItem 3 shows the member
            // tab.
            if (getIntent().getIntExtra("selectItem", 100) != 100) {
                selectTab(getIntent().getIntExtra("selectItem", 0));
                // contractId opens the contract detail on top of the selected tab, with isTry
                // passed through as a string.
                if (getIntent().hasExtra("contractId")) {
                    Intent in = new Intent(this, ContractDetailActivity.class);
                    in.putExtra("contractId", getIntent().getIntExtra("contractId", 0));
                    in.putExtra("isTry", getIntent().getStringExtra("isTry"));
                    startActivity(in);
                }
                setIntent(new Intent());
            }

        }
        // Flag written by the "93" event before it restarts this activity; resetting it to 0 makes
        // the dialog appear once.
        if (PreferenceHelper.getInstance(this, null).getInt("isReLogin") == 1) {
            showLoginDialog();
            PreferenceHelper.getInstance(this, null).putInt("isReLogin", 0);
        }

        super.onResume();

    }

    /**
     * The field names do not match the ids one to one: itemTeacherButton is schedule_linear, which
     * onClick maps to tab 2.
     */
    private void initViews() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mTabLayout = (LinearLayout) findViewById(R.id.linear_tab_fragment);
        homePageButton = (LinearLayout) findViewById(R.id.homepage_linear);
        itemTeacherButton = (LinearLayout) findViewById(R.id.schedule_linear);
        separateCoachButton = (LinearLayout) findViewById(R.id.separate_coach_linear);
        mineButton = (LinearLayout) findViewById(R.id.mine_linear);
        homePageImage = (ImageButton) findViewById(R.id.homepage_image);
        separateCoachImage = (ImageButton) findViewById(R.id.separate_coach_image);
        itemTeacherImage = (ImageButton) findViewById(R.id.schedule_image);
        mineImage = (ImageButton) findViewById(R.id.mine_image);
        homePageText = (TextView) findViewById(R.id.homepage_text);
        separateCoachText = (TextView) findViewById(R.id.separate_coach_text);
        itemTeacherText = (TextView) findViewById(R.id.schedule_text);
        mineText = (TextView) findViewById(R.id.mine_text);
        messageTV = (TextView) findViewById(R.id.message_text);
        // On a restricted device the schedule_linear button, tab 2, is removed from the bar.
        if (PhoneUtils.isRestrictedDevice(context)) {
            itemTeacherButton.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        homePageButton.setOnClickListener(this);
        separateCoachButton.setOnClickListener(this);
        itemTeacherButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
    }

    //根据选中的标签显示对应的界面
    public void selectTab(int index) {
        // Tab 1 needs a user. Without one, login starts, and REQUEST_COURSE_LOGIN re-selects tab 1
        // when it returns with a user; currentTab stays unchanged.
        if (index == 1 && UserInfo.getUser() == null) {
            Intent in = new Intent(this, LoginActivity.class);
            in.putExtra("ACTIVITY_LOGIN_COURSE", true);
            startActivityForResult(in, REQUEST_COURSE_LOGIN);
            Toast.makeText(this, "请先登录", 1).show();
        } else {
            // Any index is stored, even one outside 0 to 3; such an index hides every fragment,
            // resets every icon and shows nothing.
            currentTab = index;
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // Hiding all four before showing one keeps only the chosen fragment visible; the icons
            // are reset for the same reason.
            hideFragments(fragmentTransaction);
            resetTabIcons();
            switch (index) {
                case 0:
                    // Lookup is by tag rather than by field, so instances the FragmentManager
                    // restores after recreation are reused instead of being added a second time.
                    homePageFragment = (HotTeacherFragment) fragmentManager
                            .findFragmentByTag("mHomePageFragment");
                    if (homePageFragment == null) {
                        homePageFragment = new HotTeacherFragment();
                        fragmentTransaction.add(R.id.content, homePageFragment,
                                "mHomePageFragment");
                    } else {
                        // A fragment already added is hidden, never removed, so its onResume is
                        // called here by hand to refresh it when it is shown again.
                        homePageFragment.onResume();
                        fragmentTransaction
                                .show(homePageFragment);
                    }
                    homePageImage
                            .setImageResource(R.drawable.tabbar_btn_home_clicked);
                    homePageText
                            .setTextColor(getResources().getColor(R.color.tab_select_color));

                    break;
                case 1:
                    // Static flag on ScheduleFragment, set before it is shown as a tab.
                    ScheduleFragment.isTab = true;
                    scheduleFragment = (ScheduleFragment) fragmentManager
                            .findFragmentByTag("mTabTeacherFragment");
                    if (scheduleFragment == null) {
                        scheduleFragment = new ScheduleFragment();
                        fragmentTransaction.add(R.id.content, scheduleFragment,
                                "mTabTeacherFragment");
                    } else {
                        scheduleFragment.onResume();
                        fragmentTransaction
                                .show(scheduleFragment);
                    }

                    // Index 1 highlights the separate_coach views, matching onClick's
                    // separate_coach_linear → 1.
                    separateCoachImage
                            .setImageResource(R.drawable.tabbar_btn_1v1_selected);
                    separateCoachText
                            .setTextColor(getResources().getColor(R.color.tab_select_color));


                    break;
                case 2:
                    zhiboFragment = (TabZhiboFragment) fragmentManager
                            .findFragmentByTag("mTabZhiboFragment");
                    if (zhiboFragment == null) {
                        zhiboFragment = new TabZhiboFragment();
                        fragmentTransaction.add(R.id.content, zhiboFragment,
                                "mTabZhiboFragment");
                    } else {
                        zhiboFragment.onResume();
                        fragmentTransaction
                                .show(zhiboFragment);
                    }

                    // Index 2 highlights the schedule views, the ones hidden on restricted
                    // devices.
                    itemTeacherImage
                            .setImageResource(R.drawable.tabbar_btn_play_clickec);
                    itemTeacherText
                            .setTextColor(getResources().getColor(R.color.tab_select_color));

                    break;
                case 3:
                    memberFragment = (MemberFragment) fragmentManager
                            .findFragmentByTag("mMemberFragment");
                    if (memberFragment == null) {
                        memberFragment = new MemberFragment();
                        fragmentTransaction.add(R.id.content, memberFragment,
                                "mMemberFragment");
                    } else {
                        memberFragment.onResume();
                        // The member tab also reloads its user info each time it is shown again.
                        memberFragment.updateUserInfo();
                        fragmentTransaction
                                .show(memberFragment);
                    }
                    mineImage
                            .setImageResource(R.drawable.tabbar_btn_mine_selected);
                    mineText
                            .setTextColor(getResources().getColor(R.color.tab_select_color));

                    break;
                default:
                    break;
            }

            // commitAllowingStateLoss lets the switch go through after state has been saved; if it
            // still throws, the activity finishes.
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                finish();
            }
        }
    }

    /**
     * For each of the four tags, refreshes the matching field and adds a hide when that fragment
     * exists; tabs not yet added are skipped.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {

        homePageFragment = (HotTeacherFragment) fragmentManager
                .findFragmentByTag("mHomePageFragment");
        if (homePageFragment != null) {
            fragmentTransaction.hide(homePageFragment);
        }

        scheduleFragment = (ScheduleFragment) fragmentManager
                .findFragmentByTag("mTabTeacherFragment");
        if (scheduleFragment != null) {
            fragmentTransaction.hide(scheduleFragment);
        }
        zhiboFragment = (TabZhiboFragment) fragmentManager
                .findFragmentByTag("mTabZhiboFragment");
        if (zhiboFragment != null) {
            fragmentTransaction.hide(zhiboFragment);
        }

        memberFragment = (MemberFragment) fragmentManager
                .findFragmentByTag("mMemberFragment");
        if (memberFragment != null) {
            fragmentTransaction.hide(memberFragment);
        }
    }


    @Override
    public void onClick(View v) {
        // Maps each tab button to an index: homepage 0, separate_coach 1, schedule 2, mine 3.
        switch (v.getId()) {
            case R.id.homepage_linear:
                selectedTab = 0;
                if (homePageFragment != null) {

                }
                break;
            case R.id.separate_coach_linear:
                selectedTab = 1;
                break;
            case R.id.schedule_linear:
                selectedTab = 2;
                break;
            case R.id.mine_linear:
                selectedTab = 3;
                if (memberFragment != null) {

                }
                break;
            default:
                break;
        }
        // An unknown view id leaves selectedTab at its last value, so that tab is selected again.
        this.selectTab(selectedTab);

    }

    /**
     * 重置所有文本的选中状态
     */
    private void resetTabIcons() {
        // Also restores every unselected image; selectTab then highlights exactly one tab.
        homePageImage
                .setImageResource(R.drawable.tabbar_btn_home);
        separateCoachImage
                .setImageResource(R.drawable.tabbar_btn_1v1);
        itemTeacherImage
                .setImageResource(R.drawable.tabbar_btn_play);

        mineImage
                .setImageResource(R.drawable.tabbar_btn_mine);

        homePageText.setTextColor(getResources().getColor(R.color.tab_nor_color));
        separateCoachText.setTextColor(getResources().getColor(R.color.tab_nor_color));
        itemTeacherText.setTextColor(getResources().getColor(R.color.tab_nor_color));
        mineText.setTextColor(getResources().getColor(R.color.tab_nor_color));

    }

    public void initUmeng() {
        getMainApp().initUmeng();
    }

    @Override
    protected void onPause() {
        // Unregistering and nulling here means the receiver is gone after the first pause;
        // onDestroy's check then skips it.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
        // Stops the PingService that startPingService may have started.
        stopService(new Intent(this, PingService.class));

        super.onDestroy();
    }

    /**
     * Logs each broadcast and reads its action; it takes no further step.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("push", "onReceive");
            String action = intent.getAction();
        }
    };
    /**
     * Gate shared by the "95" and "93" branches: once one fires, another such event within 500 ms
     * is ignored.
     */
    boolean eventEnabled = true;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(final EventMessage eventMessage) {

        // Code "95" saves the current mobile number, opens LoginActivity with isAutoLogin false
        // and then clears the user.
        if (eventMessage.getCode().equals("95")
                && eventEnabled) {

            eventEnabled = false;
            // Read before UserInfo.setUser(null) below, after which the number is gone; an empty
            // string is stored when there is no user.
            PreferenceHelper.getInstance(AppContextHolder.context, null).putString("mobileNo", UserInfo.getUser() != null ? UserInfo.getUser().getMobileNo() : "");
            Intent in = new Intent(this, LoginActivity.class);

            in.putExtra("isAutoLogin", false);

            // Request code 13323 has no branch in onActivityResult, so its result goes to
            // UMShareAPI unless the result code is 1344 or 1001.
            startActivityForResult(in, 13323);
            UserInfo.setUser(null);
            // The Handler is created on the main thread here, so the gate is reopened there 500 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    eventEnabled = true;
                }
            }, 500);
        }
        // Code "93" ends the session without a login screen; the isReLogin flag plus a CLEAR_TOP
        // restart of this activity make onResume show the re-login dialog.
        if (eventMessage.getCode().equals("93")) {
            if (eventEnabled) {
                eventEnabled = false;
                PreferenceHelper.getInstance(AppContextHolder.context, null).putString("mobileNo", UserInfo.getUser() != null ? UserInfo.getUser().getMobileNo() : "");

                UserInfo.setUser(null);
                // The member tab is told at once so it stops showing the cleared user.
                if (memberFragment != null)
                    memberFragment.updateUserInfo();

                PreferenceHelper.getInstance(this, null).putInt("isReLogin", 1);
                Intent in = new Intent(this, MainFragmentActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventEnabled = true;
                    }
                }, 500);
            }
        } else if (eventMessage.getCode().equals("10000")) {
            try {

                // The data must be a JSON object with userName and passWord keys; a missing key
                // throws, and the toast shows the exception message.
                JSONObject obj = new JSONObject(eventMessage.getData().toString());
                String userName = obj.getString("userName");
                String password = obj.getString("passWord");
                ActivityUtils.refresh(mineText, context);
                // Re-selecting tab 3 only when it is current makes the member tab reload its user
                // info.
                if (currentTab == 3) {
                    selectTab(3);
                }
            } catch (Exception e) {
                Toast.makeText(context, "登录失败" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else if (eventMessage.getCode().equals(EventType.UPLOAD_LOG)) {
            // EventType.UPLOAD_LOG repeats the zip-and-upload that onCreate also starts.
            uploadLog();
        } else if (eventMessage.getCode().equals("10002")) {

            // isMessage is static, so only the first "10002" in the process triggers
            // checkAppUpdate.
            if (!isMessage) {
                checkAppUpdate();
                isMessage=true;
            }
        }


    }


    /**
     * Logs in with the credentials LoginActivity returned under result code 1001, stores the
     * session through UserInfoStore, then refreshes the current tab and the member tab.
     */
    private void loginWithPassword(final String userName, final String password) {
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobileNo", userName.toString().trim());
        map.put(
                "password",
                PasswordEncryptor.encrypt(password.toString().trim()));
        map.put("sysInfo", "ANDROID");
        map.put("deviceInfo", DeviceInfo.model
                + ":" + DeviceInfo.version);
        map.put("umengAppKey", "");
        map.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));
        map.put("type", "STU");
        map.put("from", "2");
        map.put("isForce", "1");

        ApiClient client = new ApiClient(this);
        client.login(map, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject result = new JSONObject(responseData);
                    String status = result.getString("result");
                    String message = result.getString("message");
                    // Only "fail" counts as a failure; any other result value goes on to read
                    // data.
                    if (status.equals("fail")) {
                        Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();

                    } else {
                        // Without a data key nothing is stored and no toast is shown.
                        if (result.has("data")) {
                            // data holds a JSON string that is parsed again; each getString throws
                            // JSONException for a missing key, which the catch below turns into a
                            // toast.
                            JSONObject obj = new JSONObject(result.getString("data"));
                            int id = obj.getInt("userId");

                            UserInfoStore.save(id,
                                    obj.getString("userName"),
                                    password.toString()
                                            .trim(), "", "1",
                                    result.getString("token"),
                                    obj.getString("headPicture"),
                                    obj.getString("nickName"),
                                    obj.getString("mobileNo"),
                                    obj.getString("realName"));

                            // Re-selecting the current tab after saving lets the shown fragment
                            // reload with the new user.
                            selectTab(currentTab);
                            refreshLoginState();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Asks the server for the user's ping interval and starts PingService unless the interval is
     * below 2*24*60 = 2880 and a non-empty "pingInfo" is stored; e.g. 100 with a stored value does
     * nothing, while 3000, or 100 with nothing stored, starts it.
     */
    private void checkPingInterval(int id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", id + "");
        ApiClient client = new ApiClient(context);
        client.getLastPingTime(map, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String responseData) {
                try {
                    Logger.log("SSSS", "getLastPingTime==" + responseData);
                    JSONObject result = new JSONObject(responseData);
                    String status = result.getString("result");
                    // Any other result value, and the failure callback, leave the service alone.
                    if (status.equals("success")) {
                        int pingInterval = result.getJSONObject("data").getInt("pingInterval");
                        SharedPreferences preferences = context.getSharedPreferences("PingNetInfo", context.MODE_PRIVATE);
                        String pingUrl = preferences.getString("pingInfo", "");

                        if (pingInterval < 2 * 24 * 60 && !pingUrl.equals("")) {

                        } else {
                            startPingService();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
            }
        });
    }


    /**
     * Fetches the server list, stores data.serverList as a JSON string under "pingUrl" in
     * PingNetInfo, and starts PingService with the whole raw response as the "data" extra.
     */
    private void startPingService() {
        ApiClient client = new ApiClient(context);
        client.getServerList(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String responseData) {
                Logger.log("SSSS", "getServerList==" + responseData);
                try {
                    JSONObject result = new JSONObject(responseData);
                    JSONArray serverUrls = result.getJSONObject("data").getJSONArray("serverList");
                    SharedPreferences pref = getSharedPreferences("PingNetInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("pingUrl", serverUrls.toString());
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The service starts even when the parse above failed, because this step sits
                // outside the try.
                Logger.log("SSSS", "pingService");
                Intent in = new Intent(MainFragmentActivity.this, PingService.class);
                Bundle data = new Bundle();
                data.putString("data", responseData);
                in.putExtras(data);
                startService(in);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1344 from any request only re-selects the current tab and skips everything
        // below.
        if (resultCode == 1344) {
            selectTab(currentTab);
        } else {
            // Result code 1001 with data carries login credentials; that login runs in addition to
            // the request-code branch below.
            if (resultCode == 1001 && data != null) {
                String userName = data.getStringExtra("username");
                String password = data.getStringExtra("password");

                loginWithPassword(userName, password);

            }
            // Request 1001 is the re-login dialog's launch; its result is forwarded to the member
            // fragment when it exists.
            if (requestCode == 1001) {
                if (memberFragment != null) {
                    memberFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == REQUEST_RED_PACKET) {
                // Reached after the login that openPage case "8" launched.
                startActivity(new Intent(this, MyRedPacketActivity.class));
            } else if (requestCode == REQUEST_COURIER) {
                //申请快递
                Intent in = new Intent(this, CourierActivity.class);
                // Reached after the login from openPage case "2"; request 0x1111 has no branch
                // here, so its result goes to UMShareAPI.
                startActivityForResult(in, 0x1111);
            } else if (requestCode == REQUEST_COURSE_LOGIN) {
                // Only a login that leaves a user in UserInfo selects tab 1; otherwise the tab
                // stays as it was.
                if (isLoggedIn()) {
                    selectTab(1);
                }
            } else if (requestCode == REQUEST_HOMEWORK) {
                if (isLoggedIn()) {
                    startActivityForResult(new Intent(this, HomeWorkListActivity.class), 0x1111);
                }
            } else {
                // Every other request code is passed to UMShareAPI.
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            }
        }


    }

    /**
     * After a login the "me" tab shows the user again.
     */
    private void refreshLoginState() {
        // Does nothing until the member tab has been created once.
        if (memberFragment != null) {
            memberFragment.updateUserInfo();
        }
    }

    /**
     * 设置未读消息
     */
    public void setUnreadCount(int num) {
        // Counts above 99 show "99+", 1 to 99 show the number, and 0 or less hides the badge; e.g.
        // 150 → "99+", 7 → "7".
        if (num > 0) {
            messageTV.setVisibility(View.VISIBLE);
            if (num > 99) {

                messageTV.setText("99+");
            } else {
                messageTV.setText(num + "");
            }

        } else {
            messageTV.setVisibility(View.GONE);
        }


    }

    /**
     * true hides the tab bar and false shows it.
     */
    public void setTabBarVisible(boolean enabled) {
        if (enabled) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back on tab 2 goes to the live fragment's handleBack; tab 2 here means the last onClick
        // choice, not currentTab, so a tab chosen through an intent is not seen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedTab == 2) {//直播界面
                if (zhiboFragment != null) {
                    zhiboFragment.handleBack();
                }
            } else {
                pressAgainToExit();
            }


        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys always move the music stream one step and show the system volume UI.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            } else {
                //音量加
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

            }
        }

        // false is returned for every key after the handling above; super.onKeyDown is not called.
        return false;

    }

    //再按一次返回键退出程序
    public void pressAgainToExit() {
        // The first press arms isExit and shows a hint; a second press before the Timer clears it
        // 2000 ms later finishes the activity.
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 两秒后重置退出状态
            Timer timer = new Timer();
            // The TimerTask runs on the Timer's own thread, not the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * This only refreshes home data, the push alias and the ping check for the
     * current user.
     */
    public void refreshForCurrentUser() {
        // Reloads home data only if the home fragment has been created.
        if (homePageFragment != null) {
            homePageFragment.loadData();
        }
        initPushAlias();

        if (UserInfo.getUser() != null && UserInfo.getUser().getId() != 0) {
            checkPingInterval(UserInfo.getUser().getId());
        }
    }

    private void initPushAlias() {
        if (UserInfo.getUser() != null && UserInfo.getUser().getId() != 0) {
            Logger.d("device_token", "userId==" + UserInfo.getUser().getId() + "device_token:" + deviceToken);
            // Polls for the registration id up to 10 times in a row with no pause, stopping at the
            // first non-empty value.
            new Thread() {
                public void run() {
                    for (int i = 0; i < 10 && deviceToken.equals(""); i++) {
                        deviceToken = UmengRegistrar.getRegistrationId(MainFragmentActivity.this);
                        Logger.d("device_token", "device_token==" + deviceToken);
                    }
                }

                ;
            }.start();


            // The alias is set at once on the calling thread, without waiting for the polling
            // thread; its value is the user id, with type "Account".
            pushAgent.setAlias("" + UserInfo.getUser().getId(), "Account");
        }
    }

    /**
     * Pages behind a login start LoginActivity with a request code whose onActivityResult branch
     * reopens them. Unlisted codes do nothing, and a null extra would make the String switch throw
     * NullPointerException, which onResume avoids by checking first.
     */
    public void openPage(Intent intent) {
        //根据openPage跳转到对应的界面
        switch (intent.getStringExtra("openPage")) {
            case "2"://快递
                if (isLoggedIn()) {
                    Intent in = new Intent(this, CourierActivity.class);
                    startActivityForResult(in, 0x1111);
                } else {
                    Intent in = new Intent(this, LoginActivity.class);
                    startActivityForResult(in, REQUEST_COURIER);
                }
                break;
            // Feedback and the web page open without a login check.
            case "7"://反馈
                Intent in = new Intent(this, FeedbackActivity.class);
                startActivity(in);
                break;
            case "8"://红包
                if (isLoggedIn()) {
                    startActivity(new Intent(this, MyRedPacketActivity.class));
                } else {
                    Intent in1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(in1, REQUEST_RED_PACKET);
                }
                break;
            case "15"://H5
                // The web page gets the "url" extra forwarded and an empty title.
                Intent in2 = new Intent(this, WebCommonActivity.class);
                in2.putExtra("url", intent.getStringExtra("url"));
                in2.putExtra("title", "");
                startActivity(in2);
                break;
            case "9"://作业
                if (isLoggedIn()) {
                    Logger.d("HOMEWORK_LIST", "HOMEWORK_LIST");
                    Intent inn = new Intent(this, HomeWorkListActivity.class);
                    startActivityForResult(inn, 0x1111);
                } else {
                    Intent in1 = new Intent(this, LoginActivity.class);
                    startActivityForResult(in1, REQUEST_HOMEWORK);
                }
                break;
        }

    }

    //判断是否登陆的函数
    private boolean isLoggedIn() {
        // A user with id 0 still counts as logged in here, unlike the id checks in onCreate and
        // initPushAlias.
        return UserInfo.getUser() != null;
    }

    /**
     * Zips AppPaths.logDir into log.zip under rootDir on a worker thread, then hands off to
     * uploadHandler; an exception while zipping is swallowed, and then nothing is uploaded.
     */
    private void uploadLog() {
        Logger.d("uploadLog", "uploadLog");
        new Thread(new Runnable() {
            public void run() {
                String logPath = AppPaths.rootDir + "/log.zip";
                File mFile = new File(logPath);
                File dirFile = new File(AppPaths.logDir);
                try {
                    Logger.d("Upload", "ZipUtils 成功");
                    // 压缩文件
                    ZipUtils.zip(dirFile, mFile);
                    // Sent only after ZipUtils.zip returns without throwing.
                    uploadHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Built as a field initializer, so it is bound to the looper of the thread that constructs the
     * activity, the main thread, and the upload call runs there.
     */
    private Handler uploadHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_LOG:
                    String logPath = AppPaths.rootDir + "/log.zip";
                    // The path is rebuilt the same way as in uploadLog; null is passed as the
                    // first argument.
                    LogUploader
                            .upload(
                                    null,
                                    new File(logPath));
                    break;
            }
        }

        ;
    };
}
