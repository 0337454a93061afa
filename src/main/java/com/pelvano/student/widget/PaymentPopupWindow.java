/*
 * Shows an amount in a bottom popup, lets the user pick one of two pay channels and, on submit,
 * posts the stored order fields plus the channel to /pay/getPayInfo. Both public constructors
 * chain to a private one that inflates the layout, stores the amount and wires the buttons; each
 * then adds the fields of its own order kind to orderParams. The server's data value goes to
 * whichever of the two callback objects are set; both may be set, and both get every event. A
 * requesting flag keeps only one order request in flight at a time.
 */
package com.pelvano.student.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Bottom pay panel for a contract (contractPayment) or a live course (livePay). The user picks
 * Alipay (1) or WeChat Pay (2); the order for that channel is asked from the server
 * ("/pay/getPayInfo") and its pay data handed to the caller, which runs the pay SDK.
 */
public class PaymentPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Told of a successful order, of every dismissal and of the close button; on success the
     * dismissal notice comes first, because the popup is dismissed before the pay data is handed
     * on.
     */
    public interface Callback {
        void onPayChannelSelected(int payChannel, String payInfo);

        void onPopupDismissed();

        void onPaymentCancel();
    }

    /**
     * Second listener for the same order result, plus a notice after showAtLocation puts the popup
     * on screen and a notice on every dismissal.
     */
    public interface PayCallback {
        void onPay(int channel, String params);

        void onPayDialogShown();

        void onPayDialogDismissed();
    }

    /**
     * These values are also what is sent as payChannel; 0 stands for no choice.
     */
    public static final int CHANNEL_ALIPAY = 1;
    public static final int CHANNEL_WECHAT = 2;

    private Context context;
    /**
     * Order fields shared by every submit. Each submit works on a copy, so payChannel never lands
     * here, while a later setPhoneNumber call still affects the next submit.
     */
    private HashMap<String, String> orderParams = new HashMap<>();
    private Callback callback;
    private PayCallback payCallback;
    private RadioButton alipayButton;
    private RadioButton wechatButton;
    private TextView infoText;
    /**
     * True from a post until its success or failure callback; a submit tap in between is ignored.
     */
    private boolean requesting;

    /** A contract: amount, contract id and type, the coupons used. */
    public PaymentPopupWindow(Context context, String amount, String contractId, String contractType,
                              String couponIds) {
        this(context, amount);
        orderParams.put("payType", "CONTRACT");
        orderParams.put("contractId", contractId);
        orderParams.put("contractType", contractType);
        orderParams.put("couponIds", couponIds);
    }

    /** A live course. */
    public PaymentPopupWindow(Context context, String productId, String payFor, String payFid,
                              String userName, String phone, String amount, String code) {
        this(context, amount);
        orderParams.put("payType", "LIVE");
        orderParams.put("productId", productId);
        orderParams.put("payFor", payFor);
        orderParams.put("payFid", payFid);
        orderParams.put("userName", userName);
        orderParams.put("phone", phone);
        orderParams.put("code", code);
    }

    private PaymentPopupWindow(Context context, String amount) {
        super(LayoutInflater.from(context).inflate(R.layout.payment_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        // Amount is the one field both order kinds send; the calling constructor adds the rest
        // after this one returns.
        orderParams.put("amount", amount);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.pay_amount)).setText("￥" + amount);
        infoText = (TextView) view.findViewById(R.id.pay_info);
        alipayButton = (RadioButton) view.findViewById(R.id.pay_alipay);
        wechatButton = (RadioButton) view.findViewById(R.id.pay_wechat);
        view.findViewById(R.id.pay_submit).setOnClickListener(this);
        view.findViewById(R.id.pay_close).setOnClickListener(this);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every dismissal (close button, successful order, back key or outside touch) and
        // tells both callbacks.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onPopupDismissed();
                }
                if (payCallback != null) {
                    payCallback.onPayDialogDismissed();
                }
            }
        });
    }

    /** Preselects a channel (0 none) and shows a note under the amount. */
    public void setPaymentInfo(int channel, String info) {
        // A channel other than 1 or 2, such as 0, leaves both buttons unchecked, so submit then
        // asks the user to choose.
        alipayButton.setChecked(channel == CHANNEL_ALIPAY);
        wechatButton.setChecked(channel == CHANNEL_WECHAT);
        infoText.setText(info);
        // A null or empty note hides the text view instead of leaving a blank row.
        infoText.setVisibility(info == null || info.equals("") ? View.GONE : View.VISIBLE);
    }

    public void setPayInfo(int channel, String info) {
        setPaymentInfo(channel, info);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    /**
     * Non-positive widths are ignored. When the popup is already on screen, update applies the new
     * width at once and keeps the wrap-content height.
     */
    public void setScreenWidth(int width) {
        if (width > 0) {
            setWidth(width);
            if (isShowing()) {
                update(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /** The payer's phone/device description, sent with the order. */
    public void setPhoneNumber(String phoneNumber) {
        orderParams.put("phoneInfo", phoneNumber);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The shown notice is sent only after super has put the window on screen.
        super.showAtLocation(parent, gravity, x, y);
        if (payCallback != null) {
            payCallback.onPayDialogShown();
        }
    }

    @Override
    public void onClick(View v) {
        // Close reports the cancel first; the dismiss that follows then fires onPopupDismissed, so
        // a cancel gives two callbacks in that order.
        if (v.getId() == R.id.pay_close) {
            if (callback != null) {
                callback.onPaymentCancel();
            }
            dismiss();
            return;
        }
        // The channel 1 button is tested first; with neither button checked the result is 0.
        final int channel = alipayButton.isChecked() ? CHANNEL_ALIPAY
                : wechatButton.isChecked() ? CHANNEL_WECHAT : 0;
        // The missing-channel check comes before the in-flight check, so the hint appears even
        // while a request is pending.
        if (channel == 0) {
            Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        // Copies the fields so the channel never enters the shared map. For example, a contract
        // order sends amount, payType CONTRACT, contractId, contractType, couponIds, payChannel
        // and, if set, phoneInfo.
        HashMap<String, String> params = new HashMap<>(orderParams);
        params.put("payChannel", String.valueOf(channel));
        new ApiClient(context).post("/pay/getPayInfo", params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Cleared before parsing, so every outcome, a parse error included, allows another
                // submit.
                requesting = false;
                try {
                    JSONObject result = new JSONObject(data);
                    // Any result other than "success" keeps the popup open and shows the server's
                    // message, or a default text when message is absent.
                    if (!"success".equals(result.optString("result"))) {
                        Toast.makeText(context, result.optString("message", "下单失败"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // get throws when data is absent, which ends in the catch below; an object or
                    // array value is passed on as its JSON text.
                    String payInfo = result.get("data").toString();
                    // Dismissing first means onPopupDismissed and onPayDialogDismissed fire before
                    // the pay data is delivered.
                    dismiss();
                    if (callback != null) {
                        callback.onPayChannelSelected(channel, payInfo);
                    }
                    if (payCallback != null) {
                        payCallback.onPay(channel, payInfo);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // A transport failure also re-enables submit and leaves the popup open for another
                // try.
                requesting = false;
                Toast.makeText(context, "下单失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
