/*
 * Collects feedback text of up to 300 characters and shows a live count. It posts the text under
 * the "message" key through `ApiClient.postFeedback`. The send button is disabled while the
 * request runs and re-enabled by either callback. Success shows a toast, hides the keyboard and
 * closes the screen; failure keeps the text so the user can retry.
 */
package com.pelvano.student.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mc.app.AppContext;
import com.android.mc.util.ActivityUtils;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.ToastUtil;

import java.util.HashMap;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements TextWatcher,
		android.view.View.OnClickListener {
	/**
	 * Cap on the text length, counted in Java chars. It is enforced in `afterTextChanged` and
	 * shown in the counter.
	 */
	private final int MAX_LENGTH = 300;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private TextView titleText;
	private TextView rightText;
	private TextView countText;
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initViews();
	}

	private void initViews() {
		leftLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		rightLayout = (LinearLayout) findViewById(R.id.id_right_linear);
		titleText = (TextView) findViewById(R.id.text_title);
		rightText = (TextView) findViewById(R.id.right_text);
		countText = (TextView) findViewById(R.id.txt_count);
		inputEdit = (EditText) findViewById(R.id.feedback_edit);
		// Registering this activity as the watcher is what drives the counter and the length cap.
		inputEdit.addTextChangedListener(this);

		leftLayout.setOnClickListener(this);
		rightText.setOnClickListener(this);

		rightLayout.setVisibility(View.VISIBLE);
		titleText.setText("意见反馈");
		rightText.setText("发送");
		rightText.setCompoundDrawables(null, null, null, null);
		rightText.setTextColor(getResources().getColor(R.color.text_register));
		setStatusBarTint(FeedbackActivity.this,getResources().getColor(R.color.orange_ff6700));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_linear:
			// Hides the keyboard before leaving so it does not stay open over the previous screen.
			ActivityUtils.hideSoftInput(inputEdit, AppContext.instance);
			finish();
			break;
		case R.id.right_text:
			// Input of only whitespace is rejected with a prompt, but the untrimmed text is what
			// gets sent.
			if (inputEdit.getText().toString().trim().equals("")) {
				ToastUtil.show(FeedbackActivity.this, "请输入您的宝贵意见");
				return;
			}
			sendFeedback();
			break;
		default:
			break;
		}
	}

	private void sendFeedback() {
		// Disabled so a second tap cannot post again while the request is pending; both callbacks
		// turn it back on.
		rightText.setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("message", inputEdit.getText().toString());
		ApiClient apiClient = new ApiClient(AppContextHolder.context);
		apiClient.postFeedback(params, new ResponseCallback<String>() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.show(FeedbackActivity.this, "反馈成功！");
				Logger.debug("Login", "data = " + result);
				rightText.setEnabled(true);
				ActivityUtils.hideSoftInput(inputEdit, AppContext.instance);
				finish();
			}

			@Override
			public void onError(String result, String msg) {
				ToastUtil.show(FeedbackActivity.this, "提交失败，请重新反馈");
				rightText.setEnabled(true);
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, so typing the 12th character shows "12/300".
		countText.setText(inputEdit.getText().length() + "/" + MAX_LENGTH);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A paste that pushes the text past the cap, say to 350 chars, is cut back to the first
		// 300. `setText` fires the watcher again, but at 300 the check fails, so it does not loop.
		// The cursor is then moved to the end and the user is told the limit was exceeded.
		String str = inputEdit.getText() + "";
		if (str.length() > MAX_LENGTH) {
			str = str.substring(0, MAX_LENGTH);
			inputEdit.setText(str);
			inputEdit.setSelection(MAX_LENGTH);
			countText.setText(inputEdit.getText().length() + "/" + MAX_LENGTH);
			ToastUtil.show(FeedbackActivity.this, "超出字数范围");
		}
	}


	
}
