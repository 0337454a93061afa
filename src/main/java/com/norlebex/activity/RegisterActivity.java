/*
 * Registers an account in two steps on one screen. The first press of the next button validates
 * user name, password and confirmation locally and asks the server whether the account can be
 * used. A successful reply sets check_next_or_login, swaps the name and password panel for the
 * phone panel and relabels the button. The second press sends the stored account and password
 * together with the phone number, verification code and any openid and type from the launching
 * intent; success records analytics, saves the login data and opens the main screen. All three
 * server requests share one callback class that dispatches on the reply type.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.view.FButton;
import com.norlebex.view.utils.DialogFactory;
import com.norlebex.view.utils.MyLog;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.utils.DataUtil;
import com.pelvano.libs.ucpaas.utils.StringUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends MyActivity {

	@ViewInject(R.id.rg_user_name)
	private ClearEditTextView rg_user_name;// 用户名
	@ViewInject(R.id.rg_user_pwd)
	private ClearEditTextView rg_user_pwd;// 密码
	@ViewInject(R.id.rg_sure_pwd)
	private ClearEditTextView rg_sure_pwd;// 确认密码
	@ViewInject(R.id.rg_phone_nub)
	private ClearEditTextView rg_phone_nub;// 手机号码
	@ViewInject(R.id.rg_verification_code)
	private ClearEditTextView rg_verification_code;// 验证码
	@ViewInject(R.id.rg_send_vc)
	private TextView rg_send_vc;// 发送验证码
	@ViewInject(R.id.rg_user_layout)
	private LinearLayout rg_user_layout;
	@ViewInject(R.id.rg_ph_layout)
	private LinearLayout rg_ph_layout;
	@ViewInject(R.id.rg_next_step)
	private FButton rg_next_step;// 下一步

	
    /**
     * Used only by CensusPerson, which points it at a preferences file named after the registered
     * account.
     */
    private SharedPreferences spp;
    private SharedPreferences.Editor peditor;
	
	private DialogFactory mDialogFactory;
	/**
	 * uset_account and password are filled by step one and reused unchanged by set_login, since
	 * their input fields are hidden in step two.
	 */
	private String uset_account;
	private String password;
	private String sure_pwd;
	private String phone_nub;
	private String verification_code;
	/**
	 * Copy of the account taken when the existence check is sent; only CensusPerson reads it.
	 */
	private String username;

	// 登錄成功之後,在登入到手機綁定界面而寫
	private boolean check_next_or_login = false;
	/**
	 * Both come from the launching intent and are null when the extra is missing; set_login passes
	 * them through StringUtils.getNullis before sending.
	 */
	private String openID = "";
	private String type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("注册帐号");
		Intent intent = getIntent();
		openID = intent.getStringExtra("openid");
		type = intent.getStringExtra("type");
		MyLog.i("LoadingActivity", "LoadingActivity：" + openID + ":" + type);
		// Hides the phone panel and send-code button so the screen opens on step one.
		initView();
		mDialogFactory = new DialogFactory(this);
		// Early hints when the password field gains focus; they only show a toast and never block
		// typing or submission.
		rg_user_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					uset_account = rg_user_name.getText().toString().trim();
					if (Strings.isNullOrEmpty(uset_account)) {
						showToast("请输入用户名");
					} else if (!DataUtil.checkAccount(uset_account)) {
						showToast("用户名必须是5-16位字符，字母开头，支持字母、数字组合");
					}
				}
			}
		});


		// Repeats step one's checks up to the password, run when the confirmation field gains
		// focus.
		rg_sure_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					uset_account = rg_user_name.getText().toString().trim();
					password = rg_user_pwd.getText().toString().trim();
					if (Strings.isNullOrEmpty(uset_account)) {
						showToast("请输入用户名");
					} else if (!DataUtil.checkAccount(uset_account)) {
						showToast("用户名必须是5-16位字符，字母开头，支持字母、数字组合");
					} else if (Strings.isNullOrEmpty(password)) {
						showToast("请输入密码");
					} else if (!DataUtil.checkPasswprd(password)) {
						showToast("密码不合法,可以包含_,.-/字母和数字,5-16位");
					}
				}
			}
		});

	}

	@Event(value = { R.id.rg_next_step })
	private void next_sstepClick(View v) {
		// check_next_or_login is set only by a successful account check, so the first press always
		// runs the account step.
		if (check_next_or_login) {
			set_login();
		} else {
			rg_user_name();
		}

	}

	/**
	 * 用户名提交
	 */
	@SuppressLint("NewApi")
	private void rg_user_name() {
		// Checks stop at the first failing rule, so only one toast shows per press; an empty name
		// is reported before any password problem.
		uset_account = rg_user_name.getText().toString().trim();
		password = rg_user_pwd.getText().toString().trim();
		sure_pwd = rg_sure_pwd.getText().toString().trim();
		if (Strings.isNullOrEmpty(uset_account)) {
			showToast("请输入用户名");
		} else if (!DataUtil.checkAccount(uset_account)) {
			showToast("用户名必须是5-16位字符，字母开头，支持字母、数字组合");
		} else if (Strings.isNullOrEmpty(password)) {
			showToast("请输入密码");
		} else if (!DataUtil.checkPasswprd(password)) {
			showToast("密码不合法,可以包含_,.-/字母和数字,5-16位");
		} else if (Strings.isNullOrEmpty(sure_pwd)) {
			showToast("请输入确认密码");
		} else if (!password.equals(sure_pwd)) {
			showToast("两次输入密码不一致，请重新输入");
		} else {
			mDialogFactory.showProgressDialog("正在检测帐号是否存在，请稍候...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userAccount", uset_account);
			params.put("userPassword", password);
			// Kept for CensusPerson, which runs after the final register reply.
			username=uset_account;
			myWebClient.submitPostNoPsw(MyWebClient.IS_USER_ACCOUNT_ACTION,
					params, new MyWebClientCallBack(),
					MyWebClient.IS_USER_ACCOUNT_TYPE);
		}

	}

	private void set_login() {
		phone_nub = rg_phone_nub.getText().toString().trim();
		verification_code = rg_verification_code.getText().toString().trim();
		// Only emptiness is checked here; the phone format is checked by send_vcClick.
		if (Strings.isNullOrEmpty(phone_nub)) {
			showToast("请输入手机号码");
		} else if (Strings.isNullOrEmpty(verification_code)) {
			showToast("请输入验证码");
		} else {
			mDialogFactory.showProgressDialog("正在注册，请稍候...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userAccount", uset_account);
			// Account and password are the values validated in step one.
			params.put("userPassword", password);
			params.put("userBindPhone", phone_nub);
			params.put("authCode", verification_code);
			params.put("openId", StringUtils.getNullis(openID));
			params.put("thirdType",StringUtils.getNullis(type));
			myWebClient.submitPostNoPsw(MyWebClient.REGISTER_ACTION, params,
					new MyWebClientCallBack(), MyWebClient.REGISTER_TYPE);
		}

	}

	@Event(value = { R.id.rg_send_vc })
	private void send_vcClick(View v) {
		// This local phone_nub hides the field of the same name, so the field keeps the value last
		// read by set_login.
		String phone_nub = rg_phone_nub.getText().toString().trim();
		if (!DataUtil.checkMobileNO(phone_nub)) {
			showToast("请输入正确的手机号码");
		} else {
			mDialogFactory.showProgressDialog("发送验证码，请稍候...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userBindPhone", phone_nub);
			myWebClient.submitPostNoPsw(MyWebClient.SEND_VERIFYCODE_ACTION,
					params, new MyWebClientCallBack(),
					MyWebClient.SEND_VERIFYCODE_TYPE);
		}
	}

	class MyWebClientCallBack implements MyWebClient.WebClientCallBack {

		@Override
		public void callBack(JsonMap<String, Object> params, String msg,
				String type) {
			Log.i("ALL", "" + params);
			// Each branch treats state "0" as a server failure and shows its reason; replies of
			// other types fall through to the dismiss at the end.
			if (type.equals(MyWebClient.REGISTER_TYPE)) {
				if ("0".equals(params.getStr("state"))) {
					my_show_error_dialog(params.getStr("reason"),
							RegisterActivity.this);
				} else {
					// Analytics and the census run first, then the login data is saved with the
					// step-one password before the main screen opens and this one finishes.
					MobclickAgent.onEvent(getApplicationContext(),"newRegister");
					MobclickAgent.onEvent(getApplicationContext(),"login_event");
					CensusPerson(username);
					loginData.savaLoginData(params.getJsonMap("data"), password);
					my_start_activity_finish(RegisterActivity.this,
							MainFragmentActivity.class);
				}
			} else if (type.equals(MyWebClient.SEND_VERIFYCODE_TYPE)) {
				if ("0".equals(params.getStr("state"))) {
					my_show_error_dialog(params.getStr("reason"),
							RegisterActivity.this);
				} else {
					my_show_toast("验证码发送成功");
				}
			}else if (type.equals(MyWebClient.IS_USER_ACCOUNT_TYPE)) {
				if ("0".equals(params.getStr("state"))) {
					my_show_error_dialog(params.getStr("reason"),
							RegisterActivity.this);
				} else {
					// From now on every press of the next button takes the register branch.
					check_next_or_login = true;
					rg_ph_layout.setVisibility(View.VISIBLE);
					rg_send_vc.setVisibility(View.VISIBLE);
					rg_user_layout.setVisibility(View.GONE);
					rg_next_step.setText("提交并登录");
				}
			}
			mDialogFactory.dismissProgressDialog();
		}

	}

	private void initView() {
		rg_ph_layout.setVisibility(View.GONE);
		rg_send_vc.setVisibility(View.GONE);
	}

	// 注册成功后统计注册用户
    private void CensusPerson(String usercount) {
		// Opens a preferences file named after the account in mode 0, private to this app, and
		// stores one entry keyed by the account.
		MobclickAgent.onEvent(getApplicationContext(),"login_peopleCount");
		spp = getSharedPreferences(usercount, 0);
		peditor = spp.edit();
		
		//人数统计获取当前时间
        Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// The value is the account followed by unpadded year, zero-based month and day; for MONTH
		// 0 and day 5 the tail after the year is 05.
		String value=new StringBuilder(String.valueOf(usercount)).append(year).append(month).append(day).toString();
        peditor.putString(usercount, value);
        // commit writes the entry to storage before returning.
        peditor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键回到登录界面
			my_start_activity(RegisterActivity.this, LoginActivity.class);
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
