/*
 * An Activity shown as a dialog lets the user pick one contract from the "orderList" intent extra
 * and then either share it to a phone number or withdraw its share, depending on the "type" extra.
 * onCreate binds the views, sizes the panel and, for any type other than "share", switches to the
 * withdraw layout. Picking a subject in the popup sets orderId, and the confirm button needs
 * orderId before it calls shareContract or cancelShare. When the server answers with a "success"
 * result, both requests return RESULT_OK carrying orderId and close the dialog; any other result
 * only toasts the server message.
 */
package com.pelvano.student.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.ContractOrderInfo;
import com.pelvano.student.widget.SubjectPopupWindow;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *分享合同的弹窗
 *
 */
public class ShareContractDialog extends BaseActivity implements View.OnClickListener,SubjectPopupWindow.OnSubjectSelectListener {

    private LinearLayout bossLayout;
    private LinearLayout fatherLayout;
    private ImageView titleImage;
    private LinearLayout subjectLayout;
    private TextView subjectText;
    private ImageView subjectArrow;
    private EditText phoneEdit;
    private View phoneLine;
    private TextView cancelText;
    private TextView sureText;
    /**
     * Filled from the "orderList" extra; its index order is the position order the subject popup
     * reports back.
     */
    private List<ContractOrderInfo> contractList;
    private SubjectPopupWindow subjectPopup;
    /**
     * Contract id as text, null until a contract is chosen; it is sent as the "orderId" request
     * parameter and returned in the result intent.
     */
    private String orderId;
    /**
     * Only "share" and "unshare" make the confirm button send a request; any other value still
     * gets the withdraw layout.
     */
    private String shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.share_subject_dialog);

        bossLayout = (LinearLayout) findViewById(R.id.linear_boss);
        fatherLayout = (LinearLayout) findViewById(R.id.linear_father);
        titleImage = (ImageView) findViewById(R.id.title_image);
        subjectLayout = (LinearLayout) findViewById(R.id.subject_linear);
        subjectText = (TextView) findViewById(R.id.subject_text);
        subjectArrow = (ImageView) findViewById(R.id.subject_image);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        phoneLine = findViewById(R.id.phone_line);
        cancelText = (TextView) findViewById(R.id.cancel_text);
        sureText = (TextView) findViewById(R.id.sure_text);

        // A click on bossLayout finishes the activity just as cancelText does.
        bossLayout.setOnClickListener(this);
        fatherLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        sureText.setOnClickListener(this);

        subjectPopup = new SubjectPopupWindow(this);
        subjectPopup.setOnSubjectSelectListener(this);
        // 弹窗宽度按屏幕宽度的比例设置
        if(AppContextHolder.isLargeScreen) {
            // The panel width is a fraction of the screen width, truncated by the int cast: a 1080
            // px screen gives 540 on large screens and 766 (1080 × 0.71 = 766.8) otherwise.
            ViewUtils.getInstance().setViewSize(fatherLayout,(int) (AppContextHolder.getScreenWidth(this)*0.5),0);
        }else {
            ViewUtils.getInstance().setViewSize(fatherLayout,(int) (AppContextHolder.getScreenWidth(this)*0.71),0);
        }

        //初始化数据
        contractList = (List<ContractOrderInfo>) getIntent().getSerializableExtra("orderList");
        shareType = getIntent().getStringExtra("type");
        // Withdrawing needs no phone number, so the phone field and its divider are hidden and the
        // title image and hint change.
        if(!shareType.equals("share")) {
            titleImage.setImageResource(R.drawable.contract_cancelshare_bg);
            phoneEdit.setVisibility(View.GONE);
            phoneLine.setVisibility(View.GONE);
            subjectText.setHint("请选择撤销科目");
        }
        // With several contracts the subject row opens the popup. With exactly one, subject and
        // orderId are filled at once, so confirm works without a pick. With none, orderId stays
        // null and confirm only shows the pick-a-subject toast.
        if(contractList.size() > 1) {
            subjectArrow.setVisibility(View.VISIBLE);
            subjectLayout.setEnabled(true);
        }else {
            subjectArrow.setVisibility(View.INVISIBLE);
            subjectLayout.setEnabled(false);
            if(contractList.size() == 1) {
                subjectText.setText(contractList.get(0).getSubjectName());
                orderId = "" + contractList.get(0).getContractId();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_boss:
                finish();
                break;
            case R.id.subject_linear:
                // Names are added in contractList order, so the position the popup reports indexes
                // the same contract.
                List<String> subjectList = new ArrayList<>();
                for(int i=0;i< contractList.size();i++) {
                    subjectList.add(contractList.get(i).getSubjectName());
                }
                subjectPopup.setSubjects(subjectList);
                subjectPopup.showAtLocation(fatherLayout, Gravity.BOTTOM,0,0);
                break;
            case R.id.cancel_text:
                finish();
                break;
            case R.id.sure_text:
                // Concatenating with "" turns the Editable into a String; an empty field gives "".
                String phoneNumber = ""+phoneEdit.getText();
                Logger.d("SSSS","orderId=="+orderId);
                // Checked first so that neither request is sent without a chosen contract.
                if(orderId == null) {
                    Toast.makeText(this,"请先选择科目",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(shareType.equals("share")) {
                    // Only emptiness is checked; any other text is sent to the server unchanged.
                    if(phoneNumber.equals("")) {
                        Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                    }else {
                        shareContract(phoneNumber);
                    }
                }else if(shareType.equals("unshare")) {
                    cancelShare();
                }
                break;
        }
    }

    /**
     * Maps the picked subject back to a contract by its position in contractList, so contracts
     * with the same subject name are told apart.
     */
    @Override
    public void onSubjectSelected(String subject, int position) {
        subjectText.setText(subject);
        // A position outside the list matches no index and keeps the previous orderId.
        for(int i=0;i< contractList.size();i++) {
            if(i == position) {
                orderId = ""+contractList.get(i).getContractId();
            }
        }
    }
    //分享合同
    private void shareContract(String phoneNumber) {
        HashMap<String,String> params = new HashMap<>();
        // The share request carries the chosen contract id and the target phone number.
        params.put("orderId",orderId);
        params.put("mobilePhone",phoneNumber);
        new ApiClient(this).shareContract(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Logger.d("SSSS", "data==" + json);
                try {
                    JSONObject object = new JSONObject(json);
                    // getString throws JSONException when "result" or "message" is missing, so
                    // such a reply falls to the catch below.
                    String result = object.getString("result");
                    String message = object.getString("message");
                    if(result.equals("success")) {
                        Toast.makeText(ShareContractDialog.this,message,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("orderId",orderId);
                        // The caller receives the changed contract's id with RESULT_OK and can
                        // refresh that entry.
                        setResult(RESULT_OK,intent);
                        ShareContractDialog.this.finish();
                    }else {
                        // On a non-success result the dialog stays open, so the user can correct
                        // the number and confirm again.
                        Toast.makeText(ShareContractDialog.this,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed; the dialog stays open and
                    // sets no result.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorEvent, String message) {
                // Network or server errors are only logged; the user sees no message and the
                // dialog stays open.
                Logger.d("SSSS", "errorEvent==" + errorEvent);
                Logger.d("SSSS", "message==" + message);
            }
        });
    }
    //撤销分享
    private void cancelShare() {
        HashMap<String,String> params = new HashMap<>();
        // Withdrawing needs only the contract id. The reply is handled the same way as in
        // shareContract.
        params.put("orderId",orderId);
        new ApiClient(this).unshareContract(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Logger.d("SSSS", "data==" + json);
                try {
                    JSONObject object = new JSONObject(json);
                    String result = object.getString("result");
                    String message = object.getString("message");
                    if(result.equals("success")) {
                        Toast.makeText(ShareContractDialog.this,message,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("orderId",orderId);
                        setResult(RESULT_OK,intent);
                        ShareContractDialog.this.finish();
                    }else {
                        Toast.makeText(ShareContractDialog.this,message,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorEvent, String message) {

            }
        });
    }

}
