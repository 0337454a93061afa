/*
 * Shows the one-to-one hub screen: a set of entries that each open another activity, plus a badge
 * with the number of unpaid contracts. onCreate binds the views and routes every click to onClick,
 * then starts a contract query through ApiClient whose success callback sets the badge. The
 * contract entries differ only in the type number they pass to ContractListActivity.
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.student.mobile.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 *
 * 我的1对1
 */

public class MyOneToOneActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout backLayout;
	TextView titleView;
	TextView contractText;
	TextView redPacketText;
	TextView scheduleText;
	TextView planText;
    TextView homeWorkText;
    TextView unpaidCountText;
    LinearLayout allContractLayout;
    LinearLayout ingLayout;
    LinearLayout doneLayout;
    RelativeLayout toBuyLayout;

	/**
	 * Set to this activity in initViews and used as the Context for some of the started intents.
	 */
	Context context7;
    /**
     * Last unpaid count read from the query. It stays 0 until a reply parses.
     */
    int noPayCount = 0; // 未支付合同数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_onetoone);
		// initViews binds the views and sets context7. It runs before the contract query because
		// the callback writes to unpaidCountText and the click handlers use context7.
		initViews();
        loadUnpaidCount();
	}

    private void initViews() {
        context7 = this;
        backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
        titleView = (TextView) findViewById(R.id.text_title);
        findViewById(R.id.view_top).setVisibility(View.GONE);

        contractText = (TextView) findViewById(R.id.textContract);
        redPacketText = (TextView) findViewById(R.id.textRedbag);
        scheduleText = (TextView) findViewById(R.id.textSchedule);
        planText = (TextView) findViewById(R.id.textPlan);
        homeWorkText = (TextView) findViewById(R.id.textHomeWork);
        unpaidCountText = (TextView) findViewById(R.id.tv_nopay_count);
        allContractLayout = (LinearLayout) findViewById(R.id.wrap_all_contract);
        toBuyLayout = (RelativeLayout) findViewById(R.id.wrap_to_buy);
        ingLayout = (LinearLayout) findViewById(R.id.wrap_ing);
        doneLayout = (LinearLayout) findViewById(R.id.wrap_done);

        contractText.setOnClickListener(this);
        redPacketText.setOnClickListener(this);
        scheduleText.setOnClickListener(this);
        planText.setOnClickListener(this);
        homeWorkText.setOnClickListener(this);
        allContractLayout.setOnClickListener(this);
        toBuyLayout.setOnClickListener(this);
        ingLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);

        titleView.setText("我的1对1");
        backLayout.setOnClickListener(this);

        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));

    }

    @Override
	public void onClick(View v) {
		
		// Each view registered in initViews has one case. textContract and wrap_all_contract both
		// open the contract list with type 0.
		switch (v.getId()) {
		
		case R.id.id_left_linear:
			finish();
			break;
		case R.id.textContract:
            openContractList(0);
			break;

        case R.id.wrap_all_contract:
            openContractList(0);
            break;

        // The type numbers follow the layouts: 1 for wrap_to_buy, 2 for wrap_ing and 3 for
        // wrap_done.
        case R.id.wrap_to_buy:
            openContractList(1);
            break;

        case R.id.wrap_ing:
            openContractList(2);
            break;

        case R.id.wrap_done:
            openContractList(3);
            break;
			
		case R.id.textRedbag:
			startActivity(new Intent(context7 , MyRedPacketActivity.class));
			break;

		case R.id.textSchedule:
			startActivity(new Intent(this , CourseListActivity.class));
			break;
			
		case R.id.textPlan:
			// Opens a fixed web page, with isHideShare set to 1 as an int extra.
			startActivity(new Intent(this , WebCommonActivity.class)
					.putExtra("url", "http://h5.school.example/curriculumplan")
					.putExtra("isHideShare", 1));
			break;
			
		case R.id.textHomeWork:
            startActivity(new Intent(this , HomeWorkListActivity.class));
            break;
		}
	}
	
	private void loadUnpaidCount() {

        HashMap<String, String> params = new HashMap<>();
        // Asks only for contracts with status UNPAY. The noPayCount field of the reply drives the
        // badge.
        params.put("contractStatus", "UNPAY");
        new ApiClient(AppContextHolder.appContext).queryContracts(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.d("contract", "data = " + data);

                try {
                    JSONObject item = new JSONObject(data);

                    // A count above 0 is shown on the badge; for example, 3 shows "3". Zero or
                    // less hides the badge. A missing field or bad JSON is swallowed and leaves
                    // the badge as it was, and onFailure also changes nothing.
                    noPayCount = item.getInt("noPayCount");
                    if (noPayCount > 0) {
                        unpaidCountText.setText(noPayCount + "");
                        unpaidCountText.setVisibility(View.VISIBLE);
                    } else {
                        unpaidCountText.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {

                }

            }

            @Override
            public void onFailure(String errorMessage, String errorCode) {}
        });
	}

    /**
     * The type number reaches ContractListActivity as an int extra named "type".
     */
    private void openContractList(int type){
        startActivity(new Intent(context7, ContractListActivity.class).putExtra("type", type));
    }

}
