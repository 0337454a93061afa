/*
 * Shows one notification message from the launching intent's extras and reports it as read by
 * posting userId, noticeType and messageId to /notification/updateMessageReadStatus. If that
 * request fails, onAppError sets result code 0x1111 with the message's list position for the
 * caller.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.net.RequestTask;
import com.pelvano.student.mobile.BaseActivity;

import java.util.HashMap;

public class MessageContentActivity extends BaseActivity{
	private LinearLayout backButton;
	private TextView titleText;
	private TextView typeText;
	private TextView timeText;
	private TextView contentText;
	private String messageId;
	private int position;
	private String  messageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecontent_activity);
		// initViews must run first: it sets messageType and messageId, which the request below
		// sends.
		initViews();
		HashMap<String, String> params =new HashMap<String, String>();
		// UserInfo.getUser() must be non-null here, so this screen needs a logged-in user.
		params.put("userId", ""+UserInfo.getUser().getId());
		params.put("noticeType",messageType);
		params.put("messageId", messageId);
		// The tag "updateMessageStatus" is what onAppError matches to recognise this request's
		// failure.
		new RequestTask(this,"updateMessageStatus").post("/notification/updateMessageReadStatus", params);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds the views, reads the intent extras and sets the title from the
	 * message type.
	 */
	private void initViews() {
		// 左边返回按钮
		backButton = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);
		typeText = (TextView) findViewById(R.id.message_type_text);
		timeText = (TextView) findViewById(R.id.message_time_text);
		contentText = (TextView) findViewById(R.id.message_content_text);

		Intent  intent  =  getIntent();
		timeText.setText(intent.getStringExtra("time"));
		// Four leading spaces indent the body text.
		contentText.setText("    "+intent.getStringExtra("content"));
		messageId = intent.getStringExtra("messageId");
		// position defaults to 0 when the extra is absent.
		position = intent.getIntExtra("position", 0);
		messageType=intent.getStringExtra("type");
		// Types other than "ASSISTANE" and "NOTICE", null included, leave both title views
		// unchanged.
		if("ASSISTANE".equals(messageType)){
			titleText.setText(getString(R.string.yimihelper));
			typeText.setText(getString(R.string.yimihelper));
		}else if("NOTICE".equals(messageType)){
			titleText.setText(getString(R.string.notice));
			typeText.setText(getString(R.string.notice));
		}
		//------------------设置沉浸式样式----------------------------//
		setStatusBarTint(MessageContentActivity.this, getResources().getColor(R.color.orange_ff6700));
		//-----------------------------------------------------------//

	}

	@Override
	public void onAppError(String error, String taskTag) {
		super.onAppError(error,taskTag);
		// Only this request's failure sets a result; other tasks get the base handling alone.
		if(taskTag.equals("updateMessageStatus")){
			Intent intent=new Intent();
			intent.putExtra("position", position);
			setResult(0x1111, intent);
		}
	}

}
