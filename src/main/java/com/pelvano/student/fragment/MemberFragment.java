/*
 * Builds a member screen: a pull-to-zoom scroll view whose header shows the user's avatar and name
 * or a login button, above a menu of entries. onCreateView only inflates the root;
 * onActivityCreated stores the activity, builds the header, zoom and content views in initViews,
 * then calls updateUserInfo to match the login state. Most menu entries first call checkLogin,
 * which, when there is no user or token, shows a toast and opens the login screen. Every result
 * that comes back to onActivityResult refreshes the header, and a successful login or a settings
 * result also asks the host activity to refresh.
 */
package com.pelvano.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.app.AppContext;
import com.android.mc.comp.pulltozoomview.PullToZoomScrollViewEx;
import com.android.mc.util.PhoneUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norlebex.R;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.FeedbackActivity;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.MyOneToOneActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.activity.deviceTest.TestStartActivity;
import com.pelvano.student.activity.personal.PersonalManageActivity;
import com.pelvano.student.activity.personal.SetActivity;
import com.pelvano.student.mobile.BaseFragment;
import com.pelvano.image.CircleTransform;

/**
 * 会员界面
 */
public class MemberFragment extends BaseFragment {
    /**
     * Used by the header's login button, which starts login through the host activity rather than
     * through the fragment, unlike checkLogin's request code 1004.
     */
    public static final int REQUEST_LOGIN = 1001;
    /**
     * Passed as the request code when opening settings, and compared against the result code in
     * onActivityResult.
     */
    public static final int REQUEST_SETTINGS = 1002;

    private PullToZoomScrollViewEx scrollView;
    /**
     * Set in onAttach only when the host is a MainFragmentActivity; onActivityResult calls it
     * after login and settings results.
     */
    private MainFragmentActivity mainActivity;
    private View rootView;
    TextView nameText;
    /**
     * Set in onActivityCreated and used for inflating views and loading images.
     */
    private Activity activity;
    ImageView headImage;

    View headerView;
    View contentView;

    /**
     * The view is kept in rootView because initViews needs it later, once the activity exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_member, container, false);
        return rootView;
    }

    /**
     * activity must be assigned before initViews, whose inflations and image loads use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initViews();
        updateUserInfo();
    }

    /**
     * Header, zoom and content views are inflated separately and handed to the scroll view, with
     * tablet layouts chosen by PhoneUtils.isPad; the menu entries are then looked up through the
     * scroll view's pull root view. The version line at the end reads like "— AppName V1.2.3 —".
     */
    void initViews() {
        scrollView = (PullToZoomScrollViewEx) rootView.findViewById(com.cjj.R.id.scrollView);
        headerView  = LayoutInflater.from(activity).inflate(
                R.layout.member_head_view, null, false);

        headImage = (ImageView)headerView.findViewById(R.id.iv_user_head);
        nameText = (TextView)headerView.findViewById(R.id.tv_user_name);

        View zoomView = null;
        contentView = null;
        if(PhoneUtils.isPad(AppContext.context)){
            zoomView = LayoutInflater.from(activity).inflate(
                    R.layout.member_zoom_view_pad, null, false);
            contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.member_content_view_pad, null, false);
        }else{
            zoomView = LayoutInflater.from(activity).inflate(
                    R.layout.member_zoom_view, null, false);
            contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.member_content_view, null, false);
        }
        scrollView.setHeaderView(headerView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        //设置点击事件
        headerView.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {

            // The login button does not check login state; it is hidden whenever updateUserInfo
            // finds a logged-in user.
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityForResult(intent, REQUEST_LOGIN);
            }
        });

        //设置点击事件
        headerView.findViewById(R.id.iv_user_head).setOnClickListener(new View.OnClickListener() {

            // Only a logged-in user reaches personal management; others get the login prompt from
            // checkLogin.
            @Override
            public void onClick(View arg0) {
                if(checkLogin(true)) {
                    Intent intent = new Intent(activity, PersonalManageActivity.class);
                    startActivityForResult(intent, 2222);
                }
            }
        });

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textBalance).setOnClickListener(new View.OnClickListener() {
            // Opens the one-to-one screen with request code 2002, but only for a logged-in user.
            @Override
            public void onClick(View view) {
                if(checkLogin(true)) {
                    startActivityForResult(new Intent(getActivity(), MyOneToOneActivity.class), 2002);
                }
            }
        });

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textRecord).setOnClickListener(new View.OnClickListener() {
            // Opens the followed-teachers web page with sharing hidden, for logged-in users only.
            @Override
            public void onClick(View view) {
                if (checkLogin(true)) {
                    startActivity(new Intent(getActivity(),
                            WebCommonActivity.class).putExtra("url", "http://h5.tutor.example/follows").putExtra("title", "我的关注").putExtra("isHideShare", 1));
                }
            }
        });

        TextView textInvite = (TextView)((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textInvite);
        textInvite.setOnClickListener(new View.OnClickListener() {
            // The invite page is flagged with isInvite and passes no isHideShare extra.
            @Override
            public void onClick(View view) {
                if (checkLogin(true)) {
                    startActivity(new Intent(getActivity(),
                            WebCommonActivity.class).putExtra("url", "http://h5.tutor.example/invite").putExtra("title", "邀请有礼").putExtra("isInvite",true));
                }
            }
        });


        TextView textAttention = (TextView)((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textAttention);
        textAttention.setOnClickListener(new View.OnClickListener() {
            // Opens the live-lesson web page with sharing hidden, for logged-in users only.
            @Override
            public void onClick(View view) {
                if (checkLogin(true)) {
                    startActivity(new Intent(getActivity(),
                            WebCommonActivity.class).putExtra("url", "https://live.tutor.example/mylesson/live").putExtra("title", "我的直播课程").putExtra("isHideShare", 1));
                }
            }
        });

        // When PhoneUtils.isFeatureRestricted is true, the invite and live-lesson entries and
        // their related views are hidden.
        if(PhoneUtils.isFeatureRestricted(getActivity())){
            textAttention.setVisibility(View.GONE);
            textInvite.setVisibility(View.GONE);
            ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.viewAttention).setVisibility(View.GONE);
            ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.viewInvite).setVisibility(View.GONE);
        }

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textHelp).setOnClickListener(new View.OnClickListener() {
            // Settings open without a login check, using REQUEST_SETTINGS so the returning result
            // reaches onActivityResult.
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SetActivity.class), REQUEST_SETTINGS);
            }
        });

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textCalculator).setOnClickListener(new View.OnClickListener() {
            // The student instructions page opens without a login check.
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),
                        WebCommonActivity.class).putExtra("url", "http://h5.tutor.example/studentinstructions").putExtra("title", "学生须知").putExtra("isHideShare", 1));
            }
        });

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.txt_feed_back).setOnClickListener(new View.OnClickListener() {
            // Feedback requires login and uses request code 2001.
            @Override
            public void onClick(View view) {
                if(checkLogin(true)) {
                    startActivityForResult(new Intent(getActivity(), FeedbackActivity.class), 2001);
                }
            }
        });

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textDeviceTest).setOnClickListener(new View.OnClickListener() {
            // The device test opens without a login check.
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),
                        TestStartActivity.class));
            }
        });

        ((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textAbout).setOnClickListener(new View.OnClickListener() {
            // The about page takes its title from a string resource instead of a literal.
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(),
                        WebCommonActivity.class).putExtra("url", "http://h5.tutor.example/about").putExtra("title", getActivity().getString(R.string.about_yimi)).putExtra("isHideShare", 1));
            }
        });

        ((TextView)((ScrollView)scrollView.getPullRootView()).findViewById(R.id.textVersion)).setText("— "+getActivity().getString(com.cjj.R.string.app_name)+" V"+PhoneUtils.getVersionName(getActivity())+" —");
    }

    /**
     * updateUserInfo runs for every returning result, so the header reflects login changes made on
     * any launched screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateUserInfo();
        // A successful login hides the login button and has the host activity refresh for the new
        // user.
        if (requestCode == REQUEST_LOGIN
                && resultCode == Activity.RESULT_OK) {
            headerView.findViewById(R.id.bt_login).setVisibility(View.GONE);
            updateUserInfo();
            mainActivity.refreshForCurrentUser();
            Logger.d("Login", "onActivityResult");
        } else if (resultCode == REQUEST_SETTINGS) {
            mainActivity.refreshForCurrentUser();
            nameText.setVisibility(View.GONE);
            headerView.findViewById(R.id.bt_login).setVisibility(View.VISIBLE);
            headImage.setBackgroundResource(R.drawable.mine_myprofile_defult);
        }
    }

    /**
     * 检查用户登录
     *
     * @param showDialog 是否提示并打开登录界面
     * @return true:已登录 false:未登录
     */
    private boolean checkLogin(boolean showDialog) {
        // A user object without a token counts as logged out.
        if (UserInfo.getUser() == null || UserInfo.getUser().getToken() == null) {
            if (showDialog) {
                Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                startActivityForResult(new Intent(getActivity(),
                        LoginActivity.class), 1004);
            }
            return false;
        }
        return true;
    }

    /**
     * Both branches load the avatar through CircleTransform; the logged-in branch shows the
     * default drawable while the user's picture loads.
     */
    public void updateUserInfo() {
        if (checkLogin(false)) {
            headerView.findViewById(R.id.bt_login).setVisibility(View.GONE);

            Glide.with(activity).load(UserInfo.getUser().getHeadPicture())
                    .transform(new BitmapTransformation[]{new CircleTransform(getActivity())}).placeholder(R.drawable.mine_myprofile_defult).into(headImage);

            nameText.setVisibility(View.VISIBLE);
            nameText.setText(UserInfo.getUser().getNickName());
        } else {
            nameText.setVisibility(View.GONE);
            headerView.findViewById(R.id.bt_login).setVisibility(View.VISIBLE);

            // Logged out, the default drawable itself is circle-cropped so both states render the
            // avatar the same shape.
            Glide.with(activity).load(Integer.valueOf(R.drawable.mine_myprofile_defult))
                    .transform(new BitmapTransformation[]{new CircleTransform(getActivity())}).into(headImage);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainFragmentActivity) {
            mainActivity = (MainFragmentActivity) activity;
        }
    }
}
