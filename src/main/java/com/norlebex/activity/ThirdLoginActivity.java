/*
 * Links a third-party sign-in, identified by the openid and type passed in the starting Intent, to
 * an app account. Logging in sends the typed credentials together with those two values. A
 * successful reply saves the login data with the typed password, records analytics events and
 * opens the main screen. The register button instead forwards the same two extras to
 * RegisterActivity and closes this screen.
 */
package com.norlebex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.view.FilterImageView;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.util.Calendar;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_third_login)
public class ThirdLoginActivity extends MyActivity {
	@ViewInject(R.id.thrid_my_photo) private FilterImageView thrid_my_photo;
	@ViewInject(R.id.third_nickname) private TextView thiird_nickname;
	@ViewInject(R.id.third_user_name) private ClearEditTextView third_user_name;
	@ViewInject(R.id.third_user_pwd) private ClearEditTextView third_user_pwd;
	
	private String username;
	private String openID = "";
	private String type = "";
	private SharedPreferences spp;
	private SharedPreferences.Editor peditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("绑定帐号");
		Intent intent = getIntent();
		// Both may be null if the Intent lacks the extras; they are passed on unchanged.
		openID		=	intent.getStringExtra("openid");
		type		=	intent.getStringExtra("type");
	}
	@Event(R.id.third_login_band)
	private void third_login_bandClick(View v){ //登录
		login_and_bind();
	}
	@Event(R.id.third_register_band)
	private void third_register_bandClick(View v){ //注冊綁定
		Intent intent = new Intent();
		intent.putExtra("openid", openID);
		intent.putExtra("type", type);
		intent.setClass(ThirdLoginActivity.this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}
	private void login_and_bind() {
		mdDialogFactory.showProgressDialog("正在登录，请稍后...");
		HashMap<String, Object> params=new HashMap<String, Object>();
		// Saved for the callback, which counts daily logins under this name.
		username = third_user_name.getText().toString().trim();
		params.put("userAccount", third_user_name.getText().toString().trim());
		params.put("userPassword", third_user_pwd.getText().toString().trim());
		params.put("openId", openID);
		params.put("thirdType", type);
		myWebClient.submitPostNoPsw(MyWebClient.LOGIN_ACTION, params, webClientCallBack, MyWebClient.LOGIN_TYPE);
	}
	 MyWebClient.WebClientCallBack webClientCallBack=new MyWebClient.WebClientCallBack() {
	        @Override
	        public void callBack(JsonMap<String, Object> params, String msg, String type) {
	        	if (type.equals(MyWebClient.LOGIN_TYPE)) {
	        		if ("0".equals(params.getStr("state"))) {
	        			my_show_error_dialog(params.getStr("reason"),ThirdLoginActivity.this);
	        		}else{
	        			// The password is read again from the field when the reply arrives, not
	        			// taken from the value that was sent.
	        			loginData.savaLoginData(params.getJsonMap("data"),third_user_pwd.getText().toString().trim());
	        			Census();
	        			CensusPerson(username);
						// The progress dialog is closed after this branch for every reply.
						my_start_activity_finish(ThirdLoginActivity.this, MainFragmentActivity.class);
	        		}
				}
				mdDialogFactory.dismissProgressDialog();
	        }
	    };
	    /**
	     * Counts each successful login as an analytics event.
	     */
	    private void Census(){
			MobclickAgent.onEvent(getApplicationContext(),"login_event"); 
		}
		/**  统计每天登陆的人数*/
		private void CensusPerson(String usercount){
			// Uses a preferences file named after the account, keyed by the same name, holding the
			// account joined with the year, month and day. Calendar.MONTH is zero-based, so
			// January adds 0. The daily-people event fires when nothing is stored yet or the
			// stored value differs from today's, so it fires at most once per account per day on
			// this device. commit writes the new value synchronously.
			spp=getSharedPreferences(usercount, 0);
			peditor=spp.edit();
			Calendar c = Calendar.getInstance(); 
			int year = c.get(Calendar.YEAR); 
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE); 
			String value=usercount+year+month+day;
			String userM=spp.getString(usercount, "");
			if (userM.equals("")) {
				MobclickAgent.onEvent(getApplicationContext(),"login_peopleCount");
				peditor.putString(usercount, value);
				peditor.commit();
			}else{
				if (!userM.equals(value)) {
					MobclickAgent.onEvent(getApplicationContext(),"login_peopleCount");	
					peditor.putString(usercount, value);
					peditor.commit();
				}
			}
		 }
}
