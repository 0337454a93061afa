/*
 * Robolectric tests that drive the student app from the "Me" tab into the one-to-one screen, then
 * through the four paged contract lists, a contract's detail, the red packet plan, both payment
 * paths and contract sharing. Each test starts StandIns and logs in through StudentSteps, then
 * clicks views and catches the next started intent with StudentSteps. Activities started for a
 * result are built by hand with Robolectric, and their result is passed back to the caller through
 * its shadow. Server-side effects are checked against records read from StandIns.studentApi, and
 * the screenshot strings from StandIns.screenshot are searched for expected text.
 */
package com.pelvano.student;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.activity.ContractDetailActivity;
import com.pelvano.student.activity.ContractListActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.MyOneToOneActivity;
import com.pelvano.student.activity.MyRedPacketActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.dialog.ShareContractDialog;
import com.pelvano.student.fragment.redPacketTag.RedPacketPlanFragmentActivity;
import com.pelvano.student.mobile.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My one-to-one, the contract lists, a contract's detail with its red packets and payment, sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContractTest {

    /** Frames pass while the pager scrolls to its page. */
    private static void settle(android.support.v4.view.ViewPager pager) {
        // Runs a fixed forty calls to StandIns.frame without checking the pager's state.
        // contractLists calls this before its screenshot so the done page has time to come onto
        // the screen.
        for (int i = 0; i < 40; i++) {
            StandIns.frame();
        }
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** "Me" tab -> my one-to-one (logged in). */
    private MyOneToOneActivity openMyOneToOne() throws Exception {
        // The start must come before logging in. noContracts skips this overload because it has to
        // register a second number between the start and the login.
        StandIns.start(null);
        // The overload below does the navigation, so tests that need a different login can reuse
        // it.
        return openMyOneToOne(StudentSteps.startLoggedIn());
    }

    private MyOneToOneActivity openMyOneToOne(MainFragmentActivity main) throws Exception {
        // Lets a frame pass before the fragment lookup, because the next two lines use the
        // fragment's view, and getView would be null before that view exists.
        StandIns.frame();
        Fragment member = main.getSupportFragmentManager().findFragmentByTag("mMemberFragment");
        // Clicking the balance text on the member fragment is the way into the one-to-one screen;
        // StudentSteps.next then returns the activity that click started.
        member.getView().findViewById(R.id.textBalance).performClick();
        return StudentSteps.next(main, MyOneToOneActivity.class);
    }

    /** The list of a contract list page, once loaded. */
    private static ListView loadedList(ContractListActivity list, int page) throws Exception {
        // Page indexes follow the tab order used in contractLists: 0 all, 1 to buy, 2 in progress,
        // 3 done.
        final Fragment fragment = ((android.support.v4.app.FragmentStatePagerAdapter) list.viewPager.getAdapter()).getItem(page);
        // Two waits run in sequence: first for the fragment's view, then for its list. A page with
        // no contracts may never get an adapter, so the empty panel becoming visible also ends the
        // second wait, which noContracts relies on.
        StandIns.waitFor(() -> fragment.getView() != null);
        final View pageView = fragment.getView();
        final PullToRefreshListView pull = (PullToRefreshListView) pageView.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> pull.getRefreshableView().getAdapter() != null
                || pageView.findViewById(R.id.wrap_empty).getVisibility() == View.VISIBLE);
        // One more frame so the list lays out its rows; callers pick the first contract with
        // getChildAt(1) and would get nothing before layout.
        StandIns.frame();
        return pull.getRefreshableView();
    }

    /** The unpaid count comes from the server; each entry opens its screen. */
    @Test
    public void myOneToOne() throws Exception {
        MyOneToOneActivity mine = openMyOneToOne();
        final TextView badge = (TextView) mine.findViewById(R.id.tv_nopay_count);
        // The badge starts empty and is filled only from the server's answer, so an empty text
        // means the count has not arrived yet.
        StandIns.waitFor(() -> badge.getText().length() > 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        System.out.println(StandIns.screenshot(mine, "student-my-one-to-one"));
        // Each tab's index in this array must equal the "type" extra it sends: all 0, to buy 1, in
        // progress 2, done 3.
        int[] tabs = {R.id.wrap_all_contract, R.id.wrap_to_buy, R.id.wrap_ing, R.id.wrap_done};
        for (int i = 0; i < tabs.length; i++) {
            mine.findViewById(tabs[i]).performClick();
            // nextIntent only takes the intent and builds no activity, so the loop can go on
            // clicking tabs on the same screen.
            Intent list = StudentSteps.nextIntent(mine, ContractListActivity.class);
            assertEquals(i, list.getIntExtra("type", -1));
        }
        mine.findViewById(R.id.textRedbag).performClick();
        StudentSteps.nextIntent(mine, MyRedPacketActivity.class);
        mine.findViewById(R.id.textPlan).performClick();
        Intent plan = StudentSteps.nextIntent(mine, WebCommonActivity.class);
        assertEquals("http://h5.school.example/curriculumplan", plan.getStringExtra("url"));
    }

    /** The four lists hold the contracts of their state; a tap opens the contract's detail from the server. */
    @Test
    public void contractLists() throws Exception {
        MyOneToOneActivity mine = openMyOneToOne();
        mine.findViewById(R.id.wrap_all_contract).performClick();
        ContractListActivity list = StudentSteps.next(mine, ContractListActivity.class);
        // The adapter count includes the pull list's header and footer, so a count of 5 means 3
        // contracts.
        assertEquals(3, loadedList(list, 0).getAdapter().getCount() - 2); // the pull list's header and footer
        // the "?" in the title explains what a contract is
        list.findViewById(R.id.right_text).performClick();
        // The note opens as a Dialog rather than an activity, so it is taken from the latest
        // dialog Robolectric recorded.
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertTrue(((TextView) note.findViewById(R.id.dialog_content)).getText().toString().startsWith("合同说明："));
        note.findViewById(R.id.dialog_ok).performClick();
        assertFalse(note.isShowing());
        // Index 0 of counts is never read in the loop; page 0 was already checked above with the
        // same 3.
        int[] counts = {3, 1, 1, 1};
        int[] tabs = {R.id.wrap_tab_all, R.id.wrap_tab_tobuy, R.id.wrap_tab_doing, R.id.wrap_tab_done};
        for (int i = 1; i < 4; i++) {
            list.findViewById(tabs[i]).performClick();
            StandIns.frame();
            // A tab click must move the pager to the tab's own index before that page's list is
            // read.
            assertEquals(i, list.viewPager.getCurrentItem());
            assertEquals(counts[i], loadedList(list, i).getAdapter().getCount() - 2);
        }
        settle(list.viewPager);
        String shown = StandIns.screenshot(list, "student-contracts-done");
        assertTrue(shown, shown.contains("HT20151101003"));
        // the finished trial contract
        ListView done = loadedList(list, 3);
        // Position 1 is the first contract row, because row 0 is the pull list's header.
        done.performItemClick(done.getChildAt(1), 1, 1);
        final ContractDetailActivity detail = StudentSteps.next(list, ContractDetailActivity.class);
        StandIns.waitFor(() -> ((TextView) detail.findViewById(R.id.contract_no)).getText().length() > 0);
        shown = StandIns.screenshot(detail, "student-contract-detail");
        assertTrue(shown, shown.contains("合同编号：HT20151101003"));
        assertTrue(shown, shown.contains("已支付"));
        // A paid contract hides its pay button; payContractUnpaid shows the opposite case.
        assertEquals(View.GONE, detail.findViewById(R.id.contract_pay).getVisibility());
    }

    /** The unpaid contract: a red packet it can take chosen on the plan screen, the discounted price to pay, then Alipay and WeChat Pay both come back unpaid. */
    @Test
    public void payContractUnpaid() throws Exception {
        MyOneToOneActivity mine = openMyOneToOne();
        mine.findViewById(R.id.wrap_to_buy).performClick();
        ContractListActivity list = StudentSteps.next(mine, ContractListActivity.class);
        ListView tobuy = loadedList(list, 1);
        tobuy.performItemClick(tobuy.getChildAt(1), 1, 1);
        final ContractDetailActivity detail = StudentSteps.next(list, ContractDetailActivity.class);
        final TextView coupons = (TextView) detail.findViewById(R.id.contract_coupons);
        // The coupon line is rewritten once the red packets arrive, and only the finished text
        // carries this ending, so the wait ends on the final text and not on a placeholder.
        StandIns.waitFor(() -> coupons.getText().toString().endsWith("红包可用 >"));
        // of the two unused red packets, the one for 2000 and more isn't offered for this 1800.00 contract
        assertEquals("1个红包可用 >", coupons.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.contract_pay).getVisibility());

        // The non-stackable plan lists the one unused red packet; the stackable plan is empty
        coupons.performClick();
        // nextForResult keeps the request along with the intent, so the plan activity is built
        // from that intent and its result is later delivered back to detail.
        ShadowActivity.IntentForResult toPlan = StudentSteps.nextForResult(detail, RedPacketPlanFragmentActivity.class);
        RedPacketPlanFragmentActivity plan = Robolectric.buildActivity(RedPacketPlanFragmentActivity.class, toPlan.intent).setup().get();
        StandIns.frame();
        ListView one = ((PullToRefreshListView) plan.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(1, one.getAdapter().getCount() - 2);
        one.performItemClick(one.getChildAt(1), 1, 1);
        // The choice is kept in a static list on the plan activity, and its first id is the one
        // later sent in the pay order.
        assertEquals(6001, (int) RedPacketPlanFragmentActivity.selectedIds.get(0));
        String shown = StandIns.screenshot(plan, "student-red-packet-plan");
        assertTrue(shown, shown.contains("已选"));
        plan.findViewById(R.id.id_left_linear).performClick();
        // The result intent passed here is null, so the "50 off" line that follows can't come from
        // result data; detail learns the choice some other way.
        shadowOf(detail).receiveResult(toPlan.intent, shadowOf(plan).getResultCode(), null);
        // The price to pay follows from this: 1800.00 minus the 50 off gives the 1750.00 shown in
        // the pay panel below.
        assertEquals("已选1个红包，共减50元 >", coupons.getText().toString());

        // Alipay: an order is made on the server, the pay SDK answers cancelled, nothing is paid
        detail.findViewById(R.id.contract_pay).performClick();
        // The pay panel is a PopupWindow, so it is read from the application shadow's latest popup
        // and not from the activity.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = popup.getContentView();
        assertEquals("￥1750.00", ((TextView) panel.findViewById(R.id.pay_amount)).getText().toString());
        ((RadioButton) panel.findViewById(R.id.pay_alipay)).setChecked(true);
        panel.findViewById(R.id.pay_submit).performClick();
        StandIns.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // A single order record shows one order per submit. Its fields trace the whole flow: the
        // contract, the chosen packet 6001, the discounted 1750.00 and the unpaid status.
        List<JsonObject> orders = StandIns.studentApi.getRecords("pay");
        assertEquals(1, orders.size());
        assertEquals("8002", orders.get(0).get("contractId").getAsString());
        assertEquals("6001", orders.get(0).get("couponIds").getAsString());
        assertEquals("1750.00", orders.get(0).get("amount").getAsString());
        assertEquals("UNPAID", orders.get(0).get("status").getAsString());
        // An unpaid outcome must leave the detail screen open so the user can try again, which the
        // WeChat step below depends on.
        assertFalse(detail.isFinishing());

        // WeChat Pay: the WeChat app answers through WXPayEntryActivity, the user cancelled
        detail.findViewById(R.id.contract_pay).performClick();
        // Each pay click shows a new popup, so the panel is fetched again rather than reusing the
        // first one.
        panel = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) panel.findViewById(R.id.pay_wechat)).setChecked(true);
        panel.findViewById(R.id.pay_submit).performClick();
        // The WeChat answer comes through its own activity started from detail, which shows the
        // toast and finishes itself.
        WXPayEntryActivity wx = StudentSteps.next(detail, WXPayEntryActivity.class);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        // The static flag keeps the last pay result code as a string, and the detail screen stays
        // open after it.
        assertEquals("-2", AppFlags.PAY_RESULT_CODE);
        assertFalse(detail.isFinishing());
        // Two pay records now: the first attempt and this one.
        assertEquals(2, StandIns.studentApi.getRecords("pay").size());
        // Record 1 of the contract list is the unpaid contract; after both attempts its status is
        // still the unpaid value.
        assertEquals("UNPAY", StandIns.studentApi.getRecords("contract").get(1).get("status").getAsString());
    }

    /** A new student has no contracts: no unpaid badge, the lists show the free trial offer, which opens the trial page. */
    @Test
    public void noContracts() throws Exception {
        StandIns.start(null);
        // The second account must exist on the server before it logs in.
        StudentSteps.registerOnServer("13900139000");
        MyOneToOneActivity mine = openMyOneToOne(StudentSteps.startLoggedIn("13900139000"));
        // The badge is taken here but checked only at the end, after the list and trial page have
        // been opened.
        final TextView badge = (TextView) mine.findViewById(R.id.tv_nopay_count);
        mine.findViewById(R.id.wrap_all_contract).performClick();
        ContractListActivity list = StudentSteps.next(mine, ContractListActivity.class);
        // Returns through its empty-panel condition, since no adapter is set for a student without
        // contracts.
        loadedList(list, 0);
        View page = ((Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) list.viewPager.getAdapter()).getItem(0)).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.wrap_empty).getVisibility());
        // The empty panel replaces the list; the two are never both visible here.
        assertEquals(View.GONE, page.findViewById(R.id.pull_refresh_list).getVisibility());
        System.out.println(StandIns.screenshot(list, "student-contracts-empty"));
        page.findViewById(R.id.btn_try).performClick();
        Intent trial = StudentSteps.nextIntent(list, WebCommonActivity.class);
        assertEquals("http://h5.eduapp.example/audition?idfrom=46003", trial.getStringExtra("url"));
        assertEquals("免费预约试听", trial.getStringExtra("title"));
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** A contract in progress is shared to another registered student, then the sharing is withdrawn. */
    @Test
    public void shareContract() throws Exception {
        MyOneToOneActivity mine = openMyOneToOne();
        // Registering a second number after login gives the share dialog a registered target.
        StudentSteps.registerOnServer("13900139000");
        mine.findViewById(R.id.wrap_ing).performClick();
        ContractListActivity list = StudentSteps.next(mine, ContractListActivity.class);
        ListView doing = loadedList(list, 2);
        doing.performItemClick(doing.getChildAt(1), 1, 1);
        final ContractDetailActivity detail = StudentSteps.next(list, ContractDetailActivity.class);
        // The share button appears only once the in-progress contract's detail has loaded.
        StandIns.waitFor(() -> detail.findViewById(R.id.contract_share).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.contract_share).performClick();
        ShadowActivity.IntentForResult toShare = StudentSteps.nextForResult(detail, ShareContractDialog.class);
        final ShareContractDialog share = Robolectric.buildActivity(ShareContractDialog.class, toShare.intent).setup().get();
        System.out.println(StandIns.screenshot(share, "student-share-contract"));
        share.findViewById(R.id.sure_text).performClick();
        // An empty phone field is rejected locally, with a toast and no server round trip, so no
        // wait is needed before checking.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) share.findViewById(R.id.phone_edit)).setText("13700137000");
        share.findViewById(R.id.sure_text).performClick();
        // A well-formed but unregistered number is rejected by the server, so the toast is waited
        // for.
        StandIns.waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) share.findViewById(R.id.phone_edit)).setText("13900139000");
        share.findViewById(R.id.sure_text).performClick();
        StandIns.waitFor(() -> share.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Contract record 0 is the in-progress one shared here; its sharedTo field holds the
        // target number.
        assertEquals("13900139000", StandIns.studentApi.getRecords("contract").get(0).get("sharedTo").getAsString());
        // Unlike the plan screen, the share dialog returns a result intent, and it is passed on to
        // detail.
        shadowOf(detail).receiveResult(toShare.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        // Detail marks the contract as shared in its orders text once it has handled the result.
        StandIns.waitFor(() -> ((TextView) detail.findViewById(R.id.contract_orders)).getText().toString().contains("已分享"));

        detail.findViewById(R.id.contract_unshare).performClick();
        toShare = StudentSteps.nextForResult(detail, ShareContractDialog.class);
        // Withdrawing uses the same dialog class; with the phone field hidden, sure_text confirms
        // the withdrawal straight away.
        final ShareContractDialog unshare = Robolectric.buildActivity(ShareContractDialog.class, toShare.intent).setup().get();
        assertEquals(View.GONE, unshare.findViewById(R.id.phone_edit).getVisibility());
        unshare.findViewById(R.id.sure_text).performClick();
        StandIns.waitFor(() -> unshare.isFinishing());
        assertEquals("已撤销分享", ShadowToast.getTextOfLatestToast());
        // Withdrawing clears sharedTo on the server record.
        assertEquals("", StandIns.studentApi.getRecords("contract").get(0).get("sharedTo").getAsString());
    }
}
