/*
 * Walks a user through a password reset in two steps on one screen. First the server checks the
 * typed account. On success the reply's bound phone and account name are kept, the password fields
 * appear, and check_nub_or_pwd flips so the same button submits the new password. The code button
 * asks the server to text a code to that phone and starts a 60-second countdown, driven by a Timer
 * thread and the main-thread Handler. Every server reply comes back through MyWebClientCallBack,
 * which branches on the request type and then closes the progress dialog.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.utils.Log;
import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.view.FButton;
import com.norlebex.view.utils.DialogFactory;
import com.norlebex.view.utils.MyLog;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_retrieve_pwd)
public class RetrievePwdActivity extends MyActivity {
	@ViewInject(R.id.rp_user_pwd) private ClearEditTextView rp_user_pwd; //重置密碼
	@ViewInject(R.id.rp_sure_pwd) private ClearEditTextView rp_sure_pwd; //確定重置密碼
	@ViewInject(R.id.rp_user_name) private ClearEditTextView rp_user_name; //用戶名
	@ViewInject(R.id.rp_verification_code) private ClearEditTextView rp_verification_code; //验证码
	@ViewInject(R.id.rp_next_step) private FButton rp_next_step; //下一步
	@ViewInject(R.id.rp_pwd_layout) private LinearLayout rp_pwd_layout; //密码布局
	@ViewInject(R.id.rp_user_name_layout) private LinearLayout rp_user_name_layout; //用戶名布局
	@ViewInject(R.id.rp_con_ds) private TextView rp_con_ds;
	@ViewInject(R.id.rp_tim_ds) private TextView rp_tim_ds;
	
	private DialogFactory mDialogFactory;
	/**
	 * account holds the typed text; bind_phone and account_name come from the server's account
	 * check and are the values later sent for the code and the reset.
	 */
	private String account ,bind_phone ,account_name;
	private Timer timer_60s ;//计时器
	/**
	 * Seconds left before the code can be requested again; reset to 60 on each start_timer.
	 */
	private int time_count = 60 ;
	/**
	 * False during the account step and true once the account check succeeds; it decides what
	 * rp_next_step does.
	 */
	private boolean check_nub_or_pwd; //是否输入号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("找回密码");
		initView();
		mDialogFactory=new DialogFactory(RetrievePwdActivity.this);
	}
	/**
	 * Built with the no-argument constructor as a field, so it handles messages on the thread that
	 * creates the activity, letting handleMessage touch views that the Timer thread must not.
	 */
	@SuppressLint("HandlerLeak")
	Handler timer_haHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Each tick subtracts one: the first shows 59, and the sixtieth brings the count to 0,
			// which re-enables the button and stops the timer.
			time_count--;
			if (1 > time_count) {
				rp_tim_ds.setEnabled(true);
				rp_tim_ds.setTextColor(getResources().getColor(R.color.blue_color));
				rp_tim_ds.setText("发送验证码");
				stop_timer();
				return;
			}else{
				rp_tim_ds.setText(time_count+"秒后重新发送");
			}
		}
	};
	private void start_timer() {
		// stop_timer drops the reference after cancelling, and a cancelled Timer cannot schedule
		// again, so a fresh one is made here.
		if (null == timer_60s) {
			timer_60s = new Timer();
		}
		time_count = 60;
		rp_tim_ds.setEnabled(false);
		rp_tim_ds.setTextColor(getResources().getColor(R.color.hint_color));
		// First tick after 500 ms, then one per second; the task only posts a message and leaves
		// the counting to the Handler.
		timer_60s.schedule(new TimerTask() {
			@Override
			public void run(){
				timer_haHandler.sendEmptyMessage(0);
			}
		},500,1000);
	}
	private void stop_timer() {
		if (null != timer_60s) {
			timer_60s.cancel();
			timer_60s = null;
		}
	}
	@Event(R.id.rp_next_step)
	private void rp_next_stepClick(View v){
		if (check_nub_or_pwd) { //输入密码
			set_new_psd();
		}else{
			// Kept in account so the first step can be retried with new text.
			account = rp_user_name.getText().toString().trim();
			if (Strings.isNullOrEmpty(account)) {
				showToast("请输入帐号或手机号");
			}else{//判断用户有没有绑定手机号
				mDialogFactory.showProgressDialog("正在检测用户是否存在，请稍候...");
				HashMap<String, Object> params=new HashMap<String, Object>();
				params.put("userAccount", account);
				// The reply is handled in the IS_USER_AND_PHONE_TYPE branch of the callback.
				myWebClient.submitPostNoPsw(MyWebClient.is_User_And_Phone_ACTION, params,new MyWebClientCallBack(), MyWebClient.IS_USER_AND_PHONE_TYPE);
			}
		}
		
	}
	@Event(R.id.rp_tim_ds)
	private void rp_tim_dsClick(View v){ //发送验证码
		mDialogFactory.showProgressDialog("发送验证码，请稍候...");
		HashMap<String, Object> params=new HashMap<String, Object>();
		// bind_phone is only assigned when the account check succeeds.
		params.put("userAccount", bind_phone);
		myWebClient.submitPostNoPsw(MyWebClient.FORGET_PASSWORD_ACTION, params,new MyWebClientCallBack(), MyWebClient.FORGET_PASSWORD_TYPE);
	}
	private void initView() {
		rp_pwd_layout.setVisibility(View.GONE);
	}
	//设置新密码
	private void set_new_psd() {
		String verification_code = rp_verification_code.getText().toString().trim();
		String user_pwd = rp_user_pwd.getText().toString().trim();
		String sure_pwd = rp_sure_pwd.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, showing one toast; the two passwords
		// must match exactly after trimming.
		if (Strings.isNullOrEmpty(verification_code)) {
			showToast("请输入验证码");
		}else if (Strings.isNullOrEmpty(user_pwd)) {
			showToast("请输入新密码");
		}else if (Strings.isNullOrEmpty(sure_pwd)) {
			showToast("请输入确认新密码");
		}else if (!user_pwd.equals(sure_pwd)) {
			showToast("两次密码不一样");
		}else{
			mDialogFactory.showProgressDialog("修改密码，请稍候...");
			HashMap<String, Object> params=new HashMap<String, Object>();
			// Sends the account name returned by the server rather than the typed text, which may
			// have been a phone number.
			params.put("userAccount", account_name);
			params.put("newUserPassword", sure_pwd);
			params.put("authCode", verification_code);
			MyLog.i("", "account_name:"+account_name+",rp_sure_pwd:"+rp_sure_pwd);
			myWebClient.submitPostNoPsw(MyWebClient.NEW_USER_PASSWORD_ACTION, params,new MyWebClientCallBack(), MyWebClient.NEW_USER_PASSWORD_TYPE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Back returns to the login screen and closes this one, then still passes the key to
			// the superclass.
			my_start_activity(this, LoginActivity.class);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class MyWebClientCallBack implements MyWebClient.WebClientCallBack{
	        @Override
	        public void callBack(JsonMap<String, Object> params, String msg,String type) {
	        	if (type.equals(MyWebClient.FORGET_PASSWORD_TYPE)) {
	        		Log.i("SSD", ""+params);
	        		// A state of "0" marks a failed request, and its reason is shown in an error
	        		// dialog; any other state counts as success.
	        		if ("0".equals(params.getStr("state"))) {
	        			Log.i("SSD", params.getStr("state")+"");
	        			my_show_error_dialog(params.getStr("reason"),RetrievePwdActivity.this);
	        		}else{
	        			my_show_toast("验证码发送成功");
	        			start_timer();
	        		}
	        	}else if (type.equals(MyWebClient.NEW_USER_PASSWORD_TYPE)){
	        		if ("0".equals(params.getStr("state"))) {
	        			my_show_error_dialog(params.getStr("reason"),RetrievePwdActivity.this);
	        		}else{
	        			my_show_toast("密码重置成功");
	        			my_start_activity(RetrievePwdActivity.this, LoginActivity.class);
	        			finish();
	        		}
	        	}else if (type.equals(MyWebClient.IS_USER_AND_PHONE_TYPE)){//判断用户名存不存在
	        		if ("0".equals(params.getStr("state"))) {
	        			my_show_error_dialog(params.getStr("reason"),RetrievePwdActivity.this);
	        		}else{
	        			// On success the screen switches to the password step and the next button
	        			// becomes the confirm button.
	        			initActivity("设置密码");
	        			bind_phone = params.getStr("userBindPhone");
	        			account_name = params.getStr("userAccount");
	        			rp_pwd_layout.setVisibility(View.VISIBLE);
	        			rp_next_step.setText("确定");
	        			rp_con_ds.setText("短信验证码将发送至："+bind_phone);
	        			check_nub_or_pwd = true;
	        		}
	        	}
	        	// Reached for every reply type, including ones not matched above.
	        	mDialogFactory.dismissProgressDialog();
	        }

	        
	    }
}
