/*
 * Loads a contract from the server, renders it, and drives red-packet choice and payment.
 * loadDetail parses the response and calls showDetail; for an unpaid contract it then calls
 * loadRedPackets, and both of these end in showCoupons. The chosen red packets live in static
 * state on RedPacketPlanFragmentActivity, which is reset in onCreate and read when the label is
 * drawn and when the popup is built. Alipay reports back through the worker thread and the
 * handler. WeChat reports through AppFlags, which onResume checks, and both paths end in
 * paySucceeded.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.student.bean.ContractDetailInfo;
import com.pelvano.student.bean.ContractGiftInfo;
import com.pelvano.student.bean.ContractOrderInfo;
import com.pelvano.student.bean.RedPacketInfo;
import com.pelvano.student.dialog.ShareContractDialog;
import com.pelvano.student.fragment.redPacketTag.RedPacketPlanFragmentActivity;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.AlipayResult;
import com.pelvano.student.widget.PaymentPopupWindow;
import com.pelvano.util.JsonParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One contract (extras contractId int, isTry String): its numbers, prices, orders and gift from
 * "/contract/getContractDetail". An unpaid contract can take red packets (chosen on
 * RedPacketPlanFragmentActivity from the two static lists below) and be paid through
 * PaymentPopupWindow; a paid one can be shared to or withdrawn from another student
 * (ShareContractDialog).
 */
public class ContractDetailActivity extends BaseActivity implements View.OnClickListener,
        PaymentPopupWindow.Callback {

    /**
     * Request codes that let onActivityResult tell the red-packet plan screen apart from the share
     * dialog.
     */
    private static final int REQUEST_PLAN = 0x3001;
    private static final int REQUEST_SHARE = 0x3002;
    /**
     * The message code the Alipay worker thread uses to post its raw result string to the handler.
     */
    private static final int MSG_ALIPAY_RESULT = 1;
    /** Unused red packets that cannot be combined (couponGroup other than 2). */
    public static List<RedPacketInfo> unStackableCoupons = new ArrayList<RedPacketInfo>();
    /** Unused red packets that can be combined (couponGroup 2). */
    public static List<RedPacketInfo> stackableCoupons = new ArrayList<RedPacketInfo>();

    /**
     * Stays 0 when the starting intent has no contractId extra; it is sent to the server as a
     * string.
     */
    private int contractId;
    private String isTry;
    /**
     * Null until the first detail response parses; showPayment and onResume check for this before
     * using it.
     */
    private ContractDetailInfo detail;
    /**
     * Replaced in place on each load, so a reload after sharing never keeps orders from the
     * previous response.
     */
    private List<ContractOrderInfo> orders = new ArrayList<ContractOrderInfo>();
    /**
     * Kept so that showPayment can refuse to open a second popup while one is still showing.
     */
    private PaymentPopupWindow paymentPopup;
    private View rootView;
    private TextView couponText;

    /**
     * Created on the main thread, so the Alipay result posted from the worker thread is handled
     * where Toasts and activity starts are allowed. Status "9000" leads to paySucceeded, "8000"
     * shows a pending-confirmation toast, and any other status shows the not-completed toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALIPAY_RESULT) {
                AlipayResult result = new AlipayResult((String) msg.obj);
                result.parseResult();
                if (TextUtils.equals(result.getResultStatus(), "9000")) {
                    paySucceeded("alipay");
                } else if (TextUtils.equals(result.getResultStatus(), "8000")) {
                    Toast.makeText(ContractDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContractDetailActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_detail_activity);
        // Both extras are passed on unchanged to PaySuccessActivity when payment succeeds.
        contractId = getIntent().getIntExtra("contractId", 0);
        isTry = getIntent().getStringExtra("isTry");
        rootView = findViewById(R.id.contract_root);
        couponText = (TextView) findViewById(R.id.contract_coupons);
        ((TextView) findViewById(R.id.text_title)).setText("合同详情");
        findViewById(R.id.id_left_linear).setOnClickListener(this);
        findViewById(R.id.contract_pay).setOnClickListener(this);
        findViewById(R.id.contract_share).setOnClickListener(this);
        findViewById(R.id.contract_unshare).setOnClickListener(this);
        findViewById(R.id.contract_agreement).setOnClickListener(this);
        couponText.setOnClickListener(this);
        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
        // a new contract starts with no red packet chosen
        RedPacketPlanFragmentActivity.selectedIds.clear();
        RedPacketPlanFragmentActivity.currentStatus = "0";
        RedPacketPlanFragmentActivity.isChanged = false;
        // Runs after the static selection is reset, so the first showCoupons call sees no
        // selection.
        loadDetail();
    }

    private void loadDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contractId", "" + contractId);
        // A missing isTry extra is sent as "0".
        params.put("isTry", isTry == null ? "0" : isTry);
        new ApiClient(AppContextHolder.context).post("/contract/getContractDetail", params,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject object = new JSONObject(data);
                            // A reply whose result is anything but "success" shows the server's
                            // message and leaves the screen as it was.
                            if (!"success".equals(object.optString("result"))) {
                                Toast.makeText(ContractDetailActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // data.contract is required; if it is missing, getJSONObject throws
                            // and the catch below shows the data-error toast. The orders and gift
                            // keys are optional.
                            JSONObject content = object.getJSONObject("data");
                            detail = (ContractDetailInfo) JsonParser.fromJson(
                                    content.getJSONObject("contract").toString(), ContractDetailInfo.class);
                            orders.clear();
                            if (content.has("orders")) {
                                List<ContractOrderInfo> list = (List<ContractOrderInfo>) JsonParser.fromJson(
                                        content.getJSONArray("orders").toString(),
                                        new TypeToken<List<ContractOrderInfo>>() {
                                        }.getType());
                                orders.addAll(list);
                            }
                            // The gift stays null when the key is absent or holds JSON null, and
                            // showDetail then blanks the gift line.
                            ContractGiftInfo gift = null;
                            if (content.has("gift") && !content.isNull("gift")) {
                                gift = (ContractGiftInfo) JsonParser.fromJson(
                                        content.getJSONObject("gift").toString(), ContractGiftInfo.class);
                            }
                            showDetail(gift);
                            // Red packets are fetched only for unpaid contracts, because only they
                            // show the pay button and the coupon label.
                            if (detail.getIsPaid() == 0) {
                                loadRedPackets();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ContractDetailActivity.this, "合同数据错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Toast.makeText(ContractDetailActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fills every text view from detail and orders, then sets which buttons are visible. It needs
     * detail to be non-null, so it is only called after a successful parse.
     */
    private void showDetail(ContractGiftInfo gift) {
        setText(R.id.contract_no, "合同编号：" + detail.getContractNo());
        setText(R.id.contract_status, detail.getIsPaid() == 1 ? "已支付" : "待支付");
        setText(R.id.contract_subject, detail.getSubjectName() + "  " + detail.getGradeName());
        setText(R.id.contract_lessons, "课时：" + detail.getLessonCount() + "（赠送" + detail.getFreeLessonCount()
                + "），共" + detail.getTotalLessonCount() + "，剩余" + detail.getRemainHours());
        setText(R.id.contract_valid, "有效期：" + detail.getValidDate() + "    签订：" + detail.getCreatedOn());
        setText(R.id.contract_prices, "总价：" + detail.getTotalPrice() + "  单价：" + detail.getUnitPrice()
                + "\n优惠：" + detail.getDiscountPrice() + "  红包：" + detail.getCouponPrice()
                + "\n应付：" + detail.getActualPrice() + "  已付：" + detail.getPaidPrice());
        StringBuilder orderText = new StringBuilder();
        // Each order becomes one line, "subject  teacher  real/total", with a shared marker when
        // shareStuId is set. For example, 8 of 20 lessons reads "8/20".
        for (ContractOrderInfo order : orders) {
            orderText.append(order.getSubjectName()).append("  ").append(order.getTeacherName())
                    .append("  ").append(order.getRealLessonCount()).append("/").append(order.getLessonCount())
                    .append(TextUtils.isEmpty(order.getShareStuId()) ? "" : "  已分享").append("\n");
        }
        // trim drops the newline after the last order line; no orders gives an empty text.
        setText(R.id.contract_orders, orderText.toString().trim());
        // The gift line needs both a gift object and hasGift == 1. The logistics line is added
        // only when a tracking number is present.
        if (gift != null && detail.getHasGift() == 1) {
            setText(R.id.contract_gift, "赠品：" + gift.getGiftInfo() + "  " + gift.getGiftStatusDesc()
                    + (TextUtils.isEmpty(gift.getLogisticsNo()) ? "" : "\n" + gift.getLogisticsCo() + " " + gift.getLogisticsNo()));
        } else {
            setText(R.id.contract_gift, "");
        }
        boolean unpaid = detail.getIsPaid() == 0;
        findViewById(R.id.contract_pay).setVisibility(unpaid ? View.VISIBLE : View.GONE);
        couponText.setVisibility(unpaid ? View.VISIBLE : View.GONE);
        // Sharing and withdrawing are offered only on a paid contract that has at least one order
        // to pick from.
        boolean canShare = !unpaid && !orders.isEmpty();
        findViewById(R.id.contract_share).setVisibility(canShare ? View.VISIBLE : View.GONE);
        findViewById(R.id.contract_unshare).setVisibility(canShare ? View.VISIBLE : View.GONE);
        findViewById(R.id.contract_agreement).setVisibility(
                TextUtils.isEmpty(detail.getAgreementUrl()) ? View.GONE : View.VISIBLE);
        // Draws the coupon label from whatever is in the static lists at this moment.
        // loadRedPackets calls showCoupons again once the fresh lists arrive.
        showCoupons();
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** The unused red packets, split into the two plans. */
    private void loadRedPackets() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks for status "1" and only page 1, so red packets beyond the first page are never
        // offered here.
        params.put("status", "1");
        params.put("pageIndex", "1");
        new ApiClient(AppContextHolder.context).getRedPackets(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    List<RedPacketInfo> items = (List<RedPacketInfo>) JsonParser.fromJson(
                            jsonObject.getJSONArray("items").toString(),
                            new TypeToken<List<RedPacketInfo>>() {
                            }.getType());
                    // Both lists are cleared before they are refilled, so the lists shared with
                    // the plan screen hold only this contract's usable red packets.
                    unStackableCoupons.clear();
                    stackableCoupons.clear();
                    // Red packets whose minimum spend is above the amount due are left out. For
                    // example, with actualPrice "300", minMoney 500 is skipped and minMoney 200 is
                    // kept.
                    double price = Double.parseDouble(detail.getActualPrice());
                    for (RedPacketInfo item : items) {
                        if (item.getMinMoney() > price) {
                            continue;
                        }
                        if (item.getCouponGroup() == 2) {
                            stackableCoupons.add(item);
                        } else {
                            unStackableCoupons.add(item);
                        }
                    }
                    showCoupons();
                } catch (Exception e) {
                    // On a parse failure only the stack trace is printed, and the label keeps
                    // whatever showCoupons last drew.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    private void showCoupons() {
        int count = unStackableCoupons.size() + stackableCoupons.size();
        List<Integer> selected = RedPacketPlanFragmentActivity.selectedIds;
        // A selection, when present, takes priority over the available count. For example, two
        // chosen packets worth 20 and 30 give "已选2个红包，共减50元 >".
        if (!selected.isEmpty()) {
            couponText.setText("已选" + selected.size() + "个红包，共减" + selectedAmount() + "元 >");
        } else {
            couponText.setText(count == 0 ? "暂无可用红包" : count + "个红包可用 >");
        }
    }

    /** What the chosen red packets take off the price. */
    private int selectedAmount() {
        // Adds the amount of each listed red packet whose couponId is in the selection; ids that
        // are not in either list add nothing.
        int sum = 0;
        for (RedPacketInfo info : allCoupons()) {
            if (RedPacketPlanFragmentActivity.selectedIds.contains(info.getCouponId())) {
                sum += info.getAmount();
            }
        }
        return sum;
    }

    private List<RedPacketInfo> allCoupons() {
        // A fresh copy with the non-stackable packets first, so callers can use it without
        // touching the shared static lists.
        List<RedPacketInfo> all = new ArrayList<RedPacketInfo>(unStackableCoupons);
        all.addAll(stackableCoupons);
        return all;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_left_linear) {
            finish();
        } else if (id == R.id.contract_coupons) {
            // Tapping the coupon label does nothing when neither list has a usable red packet.
            if (!allCoupons().isEmpty()) {
                startActivityForResult(new Intent(this, RedPacketPlanFragmentActivity.class), REQUEST_PLAN);
            }
        } else if (id == R.id.contract_pay) {
            showPayment();
        } else if (id == R.id.contract_share || id == R.id.contract_unshare) {
            Intent intent = new Intent(this, ShareContractDialog.class);
            // Passes a copy of the orders as an ArrayList so that it can travel as a Serializable
            // extra. The same dialog serves both buttons, told apart by "type".
            intent.putExtra("orderList", new ArrayList<ContractOrderInfo>(orders));
            intent.putExtra("type", id == R.id.contract_share ? "share" : "unshare");
            startActivityForResult(intent, REQUEST_SHARE);
        } else if (id == R.id.contract_agreement) {
            startActivity(new Intent(this, WebCommonActivity.class)
                    .putExtra("url", detail.getAgreementUrl()).putExtra("title", "合同协议"));
        }
    }

    private void showPayment() {
        // Returns early when the detail has not loaded yet, or when a popup is already on screen,
        // so taps never stack popups.
        if (detail == null || (paymentPopup != null && paymentPopup.isShowing())) {
            return;
        }
        // The selected ids are joined by commas, e.g. [12, 15] becomes "12,15"; no selection gives
        // "".
        String couponIds = TextUtils.join(",", RedPacketPlanFragmentActivity.selectedIds);
        // The amount due is actualPrice minus the selected amount, floored at zero and formatted
        // with a dot. For example, "300" minus 50 gives "250.00", and "30" minus 50 gives "0.00".
        String amount = String.format(Locale.US, "%.2f",
                Math.max(0, Double.parseDouble(detail.getActualPrice()) - selectedAmount()));
        paymentPopup = new PaymentPopupWindow(this, amount, "" + contractId,
                "" + detail.getContractType(), couponIds);
        paymentPopup.setPaymentInfo(0, "");
        paymentPopup.setCallback(this);
        paymentPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The screen width is set only after the popup has been shown.
        paymentPopup.setScreenWidth(AppContextHolder.getScreenWidth(this));
    }

    @Override
    public void onPayChannelSelected(int payChannel, final String payInfo) {
        // PayTask.pay blocks until Alipay returns, so it runs on a new thread and hands its result
        // string to the handler.
        if (payChannel == PaymentPopupWindow.CHANNEL_ALIPAY) {
            new Thread() {
                @Override
                public void run() {
                    String result = new PayTask(ContractDetailActivity.this).pay(payInfo, true);
                    Message msg = new Message();
                    msg.what = MSG_ALIPAY_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }.start();
        } else if (payChannel == PaymentPopupWindow.CHANNEL_WECHAT) {
            try {
                // payInfo must be JSON holding sign, timestamp, partnerid, noncestr, prepayid and
                // package; if any key is missing, getString throws and the payment-error toast is
                // shown.
                JSONObject json = new JSONObject(payInfo);
                IWXAPI api = WXAPIFactory.createWXAPI(this, AppFlags.wxAppId);
                api.registerApp(AppFlags.wxAppId);
                PayReq req = new PayReq();
                req.appId = AppFlags.wxAppId;
                req.sign = json.getString("sign");
                req.timeStamp = json.getString("timestamp");
                req.partnerId = json.getString("partnerid");
                req.nonceStr = json.getString("noncestr");
                req.prepayId = json.getString("prepayid");
                req.packageValue = json.getString("package");
                // Only sends the request. The outcome comes back later through AppFlags and is
                // read in onResume.
                api.sendReq(req);
            } catch (Exception e) {
                Toast.makeText(this, "支付异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the success screen with the contract's actualPrice and the channel name, then closes
     * this screen so it is not returned to.
     */
    private void paySucceeded(String channel) {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        intent.putExtra("amount", detail.getActualPrice());
        intent.putExtra("channel", channel);
        intent.putExtra("contractId", contractId);
        intent.putExtra("isTry", isTry);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPopupDismissed() {
    }

    @Override
    public void onPaymentCancel() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WeChat Pay reports through WXPayEntryActivity
        if (AppFlags.PAY_FINISHED && detail != null) {
            AppFlags.PAY_FINISHED = false;
            // Only result code "0" counts as success; any other code just clears the flag and
            // leaves the screen as it is.
            if ("0".equals(AppFlags.PAY_RESULT_CODE)) {
                paySucceeded("wechat");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The plan screen's resultCode is ignored; the label is redrawn only when the plan screen
        // set isChanged, and the flag is reset so a later return does not redraw again.
        if (requestCode == REQUEST_PLAN && RedPacketPlanFragmentActivity.isChanged) {
            RedPacketPlanFragmentActivity.isChanged = false;
            showCoupons();
        } else if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
            loadDetail();
        }
    }
}
