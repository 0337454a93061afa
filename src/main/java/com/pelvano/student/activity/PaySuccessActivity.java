/*
 * Confirms a completed top-up, showing the amount from the launching intent and offering three
 * ways out. Back, the back area and the details link all take the same path. With no isLive extra
 * they post a contract_list_on event and open ContractDetailActivity; otherwise they just close.
 * The home link clears back to MainFragmentActivity with selectItem 0.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.student.mobile.BaseActivity;

/**
 * 充值成功界面
 * 
 * 
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	// 后退按钮
	private LinearLayout backLayout;
	// 标题
	private TextView titleText;
	// 充值金额
	private TextView payAmountText;
	// 返回首页
	private TextView comeBackHomeText;
	// 查看详情
	private TextView checkDetailsText;
	/**
	 * Intent extras read in initViews; whether liveFlag is null decides where back and details
	 * lead.
	 */
	private String payAmount;
	private String payChannel;
	private String liveFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success_activity);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();

		payAmount = intent.getStringExtra("amount");
		payChannel = intent.getStringExtra("channel");
		liveFlag = intent.getStringExtra("isLive");

		backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);
		payAmountText = (TextView) findViewById(R.id.text_pay_num);
		comeBackHomeText = (TextView) findViewById(R.id.comeback_homepage_text);
		checkDetailsText = (TextView) findViewById(R.id.check_details_text);

		titleText.setText(R.string.pingpp_title_activity_pay_sucessed);
		// A missing amount extra prints as null before the 元 suffix.
		payAmountText.setText(payAmount + "元");

		backLayout.setOnClickListener(this);
		comeBackHomeText.setOnClickListener(this);
		checkDetailsText.setOnClickListener(this);

		setStatusBarTint(PaySuccessActivity.this, getResources().getColor(R.color.orange_ff6700));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_left_linear:
				if (liveFlag == null) {
					openContractDetail();
				}else{
					finish();
				}

				break;
			case R.id.comeback_homepage_text:
				Intent intent = new Intent(PaySuccessActivity.this, MainFragmentActivity.class);
				// CLEAR_TOP returns to an existing MainFragmentActivity instead of stacking a new
				// one, and selectItem 0 picks the item it shows.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("selectItem", 0);
				startActivity(intent);
				finish();
				break;
			case R.id.check_details_text:
				if (liveFlag == null) {
					openContractDetail();
				}else{
					finish();
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Forwards contractId (0 when absent) and isTry from the intent that opened this screen, then
	 * finishes so that going back does not return here.
	 */
	private void openContractDetail(){
		ActivityHelper.post(new EventMessage("contract_list_on", null));

		// 跳转至合约详情
		Intent goDetail = new Intent(PaySuccessActivity.this, ContractDetailActivity.class);
		goDetail.putExtra("contractId", getIntent().getIntExtra("contractId", 0));
		goDetail.putExtra("isTry", getIntent().getStringExtra("isTry"));
		startActivity(goDetail);
		finish();
	}
	@Override
	public void onBackPressed() {
		// Same branch as the back area and details link, so the system back key behaves like them
		// before the default handling runs.
		if (liveFlag == null) {
			openContractDetail();
		}else{
			finish();
		}
		super.onBackPressed();

	}
}
