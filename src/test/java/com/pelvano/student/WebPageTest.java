package com.pelvano.student;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.fragment.TabZhiboFragment;
import com.pelvano.student.mobile.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live tab and the general web page, driven through the yimiNative object the pages call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /**
     * This is the most recently shown popup. After a second share or pay call, it no longer holds
     * the earlier popup's views.
     */
    private static View popupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * The native side answers the page by loading javascript: URLs into the WebView, so the tests
     * read those answers here.
     */
    private static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Logged in; the home tab's first teacher opens his page in WebCommonActivity. */
    private ActivityController<WebCommonActivity> openTeacherPage(MainFragmentActivity main) throws Exception {
        // The home tab is selected first. Its teacher list fills from the server, hence the wait
        // for a non-empty count before clicking row 0.
        main.findViewById(R.id.homepage_linear).performClick();
        StandIns.frame();
        final ListView teachers = (ListView) main.findViewById(R.id.listview);
        StandIns.waitFor(() -> teachers.getCount() > 0);
        teachers.performItemClick(teachers.getChildAt(0), 0, 0);
        // nextIntent passes over the update prompt started after login and asserts that the next
        // screen is WebCommonActivity.
        Intent intent = StudentSteps.nextIntent(main, WebCommonActivity.class);
        // setup() runs create, start and resume. The controller itself is returned so that
        // webPayments can pause and resume the page later.
        return Robolectric.buildActivity(WebCommonActivity.class, intent).setup();
    }

    /** A teacher's page: the user's data, follow and unfollow on the server, another page, share, back. */
    @Test
    public void teacherPage() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        final WebCommonActivity page = openTeacherPage(main).get();
        WebView webView = (WebView) page.findViewById(R.id.id_webview);
        // Row 0 is teacher 501, so the page loads that teacher's info URL.
        assertEquals("http://h5.tutor.example/teacherinfo/501", lastUrl(webView));
        // The activity is registered under that name, and calling its methods here stands for the
        // page's script calling them.
        WebCommonActivity yimiNative = (WebCommonActivity) shadowOf(webView).getJavascriptInterface("yimiNative");
        assertNotNull(yimiNative);
        View follow = page.findViewById(R.id.right_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());

        yimiNative.getUserInfo();
        // The answer comes later, so the test waits for the setUserInfo URL. It then checks each
        // argument against the logged-in user: id and mobile unquoted, then token, nickname, head
        // picture and the real-name flag, each quoted.
        StandIns.waitFor(() -> lastUrl(webView).startsWith("javascript:yimiNative.setUserInfo("));
        UserInfo user = UserInfo.getUser();
        assertEquals("javascript:yimiNative.setUserInfo(" + user.getId() + ",13800138000,'" + user.getToken() + "','"
                + user.getNickName() + "','" + user.getHeadPicture() + "','" + user.getUseRealName() + "')", lastUrl(webView));

        // the page says the teacher is not followed yet; the star follows him, and a second tap unfollows
        yimiNative.setIsFollowTeacher("0", "501");
        // With the follow state set to 0 for teacher 501, the first tap follows him and the server
        // keeps one follow record with teacherId 501. The second tap removes it and leaves the
        // list empty.
        follow.performClick();
        StandIns.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> follows = StandIns.studentApi.getRecords("follow");
        assertEquals(1, follows.size());
        assertEquals(501, follows.get(0).get("teacherId").getAsInt());
        System.out.println(StandIns.screenshot(page, "student-web-teacher"));
        follow.performClick();
        StandIns.waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIns.studentApi.getRecords("follow").isEmpty());

        // share: the teacher's share text from the server goes to the share SDK (QQ); nothing is recorded without a page's sId
        page.findViewById(R.id.id_right_linear).performClick();
        // Choosing QQ closes the share popup; that the popup is no longer showing is all this step
        // checks.
        popupView().findViewById(R.id.share_qq).performClick();
        StandIns.waitFor(() -> !((android.widget.PopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).isShowing());

        // the page moved on to another page: no follow star there
        yimiNative.getCurrentWebUrl("http://h5.tutor.example/follows");
        // Reporting a URL other than the teacher page hides the follow star.
        StandIns.waitFor(() -> follow.getVisibility() == View.GONE);

        // a page shares itself with its sId: the share is recorded on the server
        yimiNative.share("好老师", "http://h5.tutor.example/a.png", "http://h5.tutor.example/teacherinfo/501", "推荐", "501", "TEACHER", "0");
        // The popup from share() is looked up only after a frame has run. The QQ choice then posts
        // a share record carrying channel QQ and the sId and refType that were passed in.
        StandIns.frame();
        popupView().findViewById(R.id.share_qq).performClick();
        StandIns.waitFor(() -> !StandIns.studentApi.getRecords("share").isEmpty());
        JsonObject share = StandIns.studentApi.getRecords("share").get(0);
        assertEquals("QQ", share.get("shareChannel").getAsString());
        assertEquals("501", share.get("sId").getAsString());
        assertEquals("TEACHER", share.get("refType").getAsString());
        // WeChat is not installed here
        yimiNative.share("好老师", "", "http://h5.tutor.example/teacherinfo/501", "推荐", "501", "TEACHER", "0");
        StandIns.frame();
        popupView().findViewById(R.id.share_weixin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // the page's QR code is saved to the pictures
        yimiNative.saveQrcode("http://api.tutoring.example:8090/static/qrcode.png");
        StandIns.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "yimi").listFiles(
                (dir, name) -> name.endsWith(".jpg"));
        assertTrue(saved.length > 0 && saved[0].length() > 0);

        // the page's own back button: no page history left, the screen closes
        yimiNative.h5GoBack();
        // With no history left in the WebView, h5GoBack finishes the activity.
        StandIns.frame();
        assertTrue(page.isFinishing());
    }

    /** The page asks to pay a contract (Alipay) and a live course (WeChat Pay): both come back unpaid. */
    @Test
    public void webPayments() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        ActivityController<WebCommonActivity> controller = openTeacherPage(main);
        final WebCommonActivity page = controller.get();
        final WebView webView = (WebView) page.findViewById(R.id.id_webview);
        WebCommonActivity yimiNative = (WebCommonActivity) shadowOf(webView).getJavascriptInterface("yimiNative");

        // This opens the pay popup for contract 8002 at 1800.00. Submitting with no method checked
        // is refused with a toast.
        yimiNative.contractPayment("CONTRACT", "8002", "", "1800.00");
        RadioButton alipay = (RadioButton) popupView().findViewById(R.id.pay_alipay);
        popupView().findViewById(R.id.pay_submit).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        alipay.setChecked(true);
        popupView().findViewById(R.id.pay_submit).performClick();
        // The payment comes back cancelled: the toast shows and the page is told 'fail'. The first
        // pay record stays UNPAID, and the contract record at index 1 is UNPAY.
        StandIns.waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:paySuccessToLiveDetail('fail')", lastUrl(webView));
        assertEquals("UNPAID", StandIns.studentApi.getRecords("pay").get(0).get("status").getAsString());
        assertEquals("UNPAY", StandIns.studentApi.getRecords("contract").get(1).get("status").getAsString());

        yimiNative.livePay("L100", "1", "0", "99.00", "王小明", "13800138000", "");
        StandIns.frame();
        ((RadioButton) popupView().findViewById(R.id.pay_wechat)).setChecked(true);
        popupView().findViewById(R.id.pay_submit).performClick();
        // With the WeChat option, submitting hands off to WXPayEntryActivity, which finishes at
        // once with a cancel toast. The second pay record carries productId L100 and payChannel 2.
        WXPayEntryActivity wx = StudentSteps.next(page, WXPayEntryActivity.class);
        assertTrue(wx.isFinishing());
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        JsonObject order = StandIns.studentApi.getRecords("pay").get(1);
        assertEquals("L100", order.get("productId").getAsString());
        assertEquals("2", order.get("payChannel").getAsString());
        // back on the page: it tells the page the payment failed
        controller.pause().resume();
        assertEquals("javascript:paySuccessToLiveDetail('fail')", lastUrl(webView));
        assertFalse(AppFlags.PAY_FINISHED);

        // log in from the page: the login screen opens, and on return the page gets the user again
        yimiNative.loginIn();
        // loginIn sets AppFlags.loginRequired and opens LoginActivity. The resume after it clears
        // the flag and sends setUserInfo to the page again, without logging in anew.
        LoginActivity login = StudentSteps.next(page, LoginActivity.class);
        assertTrue(AppFlags.loginRequired);
        controller.pause().resume();
        StandIns.waitFor(() -> lastUrl(webView).startsWith("javascript:yimiNative.setUserInfo(" + UserInfo.getUser().getId()));
        assertFalse(AppFlags.loginRequired);
    }

    /** The JD pay page (extra jdpay): when the page has loaded it is handed the order to pay; the title offers "my contracts". */
    @Test
    public void jdPayPage() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        // The jdpay extra marks the JD pay page, which sets the title's right text and keeps the
        // contract, coupon and amount extras for later.
        Intent intent = new Intent(main, WebCommonActivity.class).putExtra("url", "http://h5.tutoring.example/jdpay")
                .putExtra("jdpay", "jdpay").putExtra("contractType", "0").putExtra("contractId", "8002")
                .putExtra("couponIds", "6001").putExtra("amountMoney", "1750.00");
        WebCommonActivity page = Robolectric.buildActivity(WebCommonActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.id_webview);
        assertEquals("http://h5.tutoring.example/jdpay", lastUrl(webView));
        assertEquals("我的合同", ((android.widget.TextView) page.findViewById(R.id.right_text)).getText().toString());
        // Robolectric's WebView runs no client callbacks by itself, so the test fires
        // onPageFinished. The first call loads redayJDPay with the user id, Android, CONTRACT
        // (from contractType 0), 8002, 6001 and 1750.00.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://h5.tutoring.example/jdpay");
        assertEquals("javascript:redayJDPay('" + UserInfo.getUser().getId() + "','Android','CONTRACT','8002','6001','1750.00')",
                lastUrl(webView));
        // only once
        webView.loadUrl("http://h5.tutoring.example/jdpay/result");
        // A second finished page loads nothing more, so the last URL is still the one the test
        // loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://h5.tutoring.example/jdpay/result");
        assertEquals("http://h5.tutoring.example/jdpay/result", lastUrl(webView));
    }

    /** The live tab opens the live page; its native calls: user, pay (cancelled both ways), share recorded, login. */
    @Test
    public void liveTab() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        // This tab shows the live fragment, which loads the live home URL and is itself the
        // yimiNative interface.
        main.findViewById(R.id.schedule_linear).performClick();
        StandIns.frame();
        TabZhiboFragment live = (TabZhiboFragment) main.getSupportFragmentManager().findFragmentByTag("mTabZhiboFragment");
        assertTrue(live.isVisible());
        final WebView webView = (WebView) live.getView().findViewById(R.id.id_webview);
        assertEquals("http://live.example/", shadowOf(webView).getLastLoadedUrl());
        TabZhiboFragment yimiNative = (TabZhiboFragment) shadowOf(webView).getJavascriptInterface("yimiNative");
        assertTrue(yimiNative == live);

        yimiNative.getUserInfo();
        // Only the id, mobile and token prefix of the setUserInfo call is checked here.
        StandIns.waitFor(() -> lastUrl(webView).startsWith("javascript:yimiNative.setUserInfo(" + UserInfo.getUser().getId()
                + ",13800138000,'" + UserInfo.getUser().getToken() + "'"));
        yimiNative.getCurrentWebUrl("http://live.example/detail/1");
        yimiNative.isHomePage("系列课详情");
        StandIns.frame();
        // After a detail URL and a title are reported, the fragment shows its own title bar.
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.easy_title_linear).getVisibility());
        System.out.println(StandIns.screenshot(main, "student-live"));

        // a live course with Alipay: cancelled
        yimiNative.livePay("L200", "1", "0", "49.00", "王小明", "13800138000", "");
        StandIns.frame();
        ((RadioButton) popupView().findViewById(R.id.pay_alipay)).setChecked(true);
        popupView().findViewById(R.id.pay_submit).performClick();
        // The pay_alipay choice on the tab ends as it does on the web page: a cancel toast and a
        // 'fail' call into the page.
        StandIns.waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:paySuccessToLiveDetail('fail')", lastUrl(webView));
        // a contract with WeChat Pay: cancelled in WeChat, the tab hears it on resume
        yimiNative.contractPayment("CONTRACT", "8002", "", "1800.00");
        StandIns.frame();
        ((RadioButton) popupView().findViewById(R.id.pay_wechat)).setChecked(true);
        popupView().findViewById(R.id.pay_submit).performClick();
        StudentSteps.next(main, WXPayEntryActivity.class);
        // Another URL is loaded first, so the 'fail' seen after onResume is a new load made by the
        // tab and not the earlier one.
        webView.loadUrl("http://live.example/detail/1");
        live.onResume();
        assertEquals("javascript:paySuccessToLiveDetail('fail')", lastUrl(webView));
        // Both cancelled orders are on the server, each of them UNPAID.
        assertEquals(2, StandIns.studentApi.getRecords("pay").size());
        for (JsonObject order : StandIns.studentApi.getRecords("pay")) {
            assertEquals("UNPAID", order.get("status").getAsString());
        }

        // share: the share SDK gets it and the server records it
        yimiNative.share("直播课", "http://live.example/a.png", "http://live.example/detail/1", "好课", "L200", "LIVE", "0");
        StandIns.frame();
        // A QZONE share posts a record with that channel and sId L200.
        popupView().findViewById(R.id.share_qzone).performClick();
        StandIns.waitFor(() -> !StandIns.studentApi.getRecords("share").isEmpty());
        JsonObject share = StandIns.studentApi.getRecords("share").get(0);
        assertEquals("QZONE", share.get("shareChannel").getAsString());
        assertEquals("L200", share.get("sId").getAsString());

        yimiNative.loginIn();
        // From the tab, loginIn starts LoginActivity from the main activity and sets
        // AppFlags.refreshUserInfo.
        StudentSteps.nextIntent(main, LoginActivity.class);
        assertTrue(AppFlags.refreshUserInfo);
        // No assertion follows. The test passes as long as h5GoBack and the next frame run without
        // an exception.
        yimiNative.h5GoBack();
        StandIns.frame();
    }
}
