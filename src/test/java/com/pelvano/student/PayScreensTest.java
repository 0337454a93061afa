package com.pelvano.student;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.activity.BDPayActivity;
import com.pelvano.student.activity.ContractDetailActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.PayInfoActivity;
import com.pelvano.student.activity.PaySuccessActivity;
import com.pelvano.student.mobile.WBShareActivity;
import com.pelvano.student.mobile.wxapi.WXEntryActivity;
import com.pelvano.student.mobile.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens around a payment, opened with the extras their callers give, and the SDK callback screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayScreensTest {

    private final List<String> events = new ArrayList<String>();

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.getTag());
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** A contract paid from its detail: the amount shows; "details" tells the contract lists and opens the contract. */
    @Test
    public void paySuccess() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        ActivityHelper.init(this);
        Intent intent = new Intent(main, PaySuccessActivity.class).putExtra("amount", "1750.00")
                .putExtra("channel", "alipay").putExtra("contractId", 8002).putExtra("isTry", "0");
        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        String shown = StandIns.screenshot(success, "student-pay-success");
        assertTrue(shown, shown.contains("1750.00元"));
        success.findViewById(R.id.check_details_text).performClick();
        assertTrue(events.contains("contract_list_on"));
        Intent detail = StudentSteps.nextIntent(success, ContractDetailActivity.class);
        assertEquals(8002, detail.getIntExtra("contractId", 0));
        assertEquals("0", detail.getStringExtra("isTry"));
        assertTrue(success.isFinishing());

        // from a live course (isLive): "back to the home page" goes to the home tab
        intent = new Intent(main, PaySuccessActivity.class).putExtra("amount", "49.00").putExtra("isLive", "isLive");
        success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        success.findViewById(R.id.comeback_homepage_text).performClick();
        Intent home = StudentSteps.nextIntent(success, MainFragmentActivity.class);
        assertEquals(0, home.getIntExtra("selectItem", -1));
        assertTrue(success.isFinishing());
        // and "details" only closes it
        success = Robolectric.buildActivity(PaySuccessActivity.class, intent).setup().get();
        success.findViewById(R.id.check_details_text).performClick();
        assertTrue(success.isFinishing());
    }

    /** The pay page opens its URL; closing it goes back to the contract; the pay info screen opens. */
    @Test
    public void payPages() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        Intent intent = new Intent(main, BDPayActivity.class).putExtra("url", "http://h5.tutoring.example/pay?contractId=8002")
                .putExtra("contractId", 8002).putExtra("isTry", "0");
        // the system destroys the page to recreate it (the screen turned): nothing opens
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        Robolectric.buildActivity(BDPayActivity.class, intent).setup().pause().stop().destroy();
        assertNull(shadowOf(main).getNextStartedActivity());
        ActivityController<BDPayActivity> controller = Robolectric.buildActivity(BDPayActivity.class, intent).setup();
        WebView webView = (WebView) controller.get().findViewById(R.id.id_webview);
        assertEquals("http://h5.tutoring.example/pay?contractId=8002", shadowOf(webView).getLastLoadedUrl());
        controller.get().findViewById(R.id.id_left_linear).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        Intent detail = StudentSteps.nextIntent(controller.get(), ContractDetailActivity.class);
        assertEquals(8002, detail.getIntExtra("contractId", 0));
        assertEquals("0", detail.getStringExtra("isTry"));

        PayInfoActivity info = Robolectric.buildActivity(PayInfoActivity.class, new Intent(main, PayInfoActivity.class)).setup().get();
        System.out.println(StandIns.screenshot(info, "student-pay-info"));
    }

    /** WeChat starts its callback screens, Weibo its share callback; each hands the answer on and closes. */
    @Test
    public void sdkCallbacks() throws Exception {
        StandIns.start(null);
        MainFragmentActivity main = StudentSteps.startLoggedIn();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();

        // a WeChat Pay answer that this screen does not handle (errCode -5) is recorded, and the screen stays
        Intent pay = new Intent().setComponent(new ComponentName(pkg, WXPayEntryActivity.class.getName()))
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", -5);
        WXPayEntryActivity wxPay = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        assertTrue(AppFlags.PAY_FINISHED);
        assertEquals("-5", AppFlags.PAY_RESULT_CODE);
        assertTrue(!wxPay.isFinishing());
        // the failed payment
        pay.putExtra("_wxapi_baseresp_errcode", -1);
        wxPay = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", AppFlags.PAY_RESULT_CODE);
        assertTrue(wxPay.isFinishing());

        // WeChat's sign-in/share answer: no WeChat here, the Umeng handler reports it cancelled and the screen closes
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().setComponent(new ComponentName(pkg, WXEntryActivity.class.getName()))).setup().get();
        assertTrue(wx.isFinishing());
        WBShareActivity wb = Robolectric.buildActivity(WBShareActivity.class,
                new Intent().setComponent(new ComponentName(pkg, WBShareActivity.class.getName()))).setup().get();
        assertTrue(wb.isFinishing());
    }
}
