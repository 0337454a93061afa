/*
 * Receives WeChat Pay results. The WeChat API object is bound to the app id, and both the
 * launching intent and any later intent are passed to it with this activity as handler, so the
 * outcome arrives in onResp. onResp publishes the result through static AppFlags fields for other
 * code to read, then shows a toast.
 */
package com.pelvano.student.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.ucpaas.common.AppFlags;

/**
 * 类功能： 微信支付回调类
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set in onCreate; onNewIntent relies on it already existing.
	 */
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wxApi = WXAPIFactory.createWXAPI(this, AppFlags.WX_APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent for later reads.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.log("SSSS", "onPayFinish, errCode = " + resp.errCode);
		// Stored as text, so a code of 0 becomes "0" in PAY_RESULT_CODE and the checks below
		// compare strings.
		String errCode = resp.errCode + "";
		// Set before branching, so the flags are recorded for every code; codes other than 0, -1
		// and -2 update them but leave the activity open.
		AppFlags.PAY_FINISHED = true;
		AppFlags.PAY_RESULT_CODE = errCode;
		if(errCode.equals("0")){
			Toast.makeText(this,"支付成功", Toast.LENGTH_SHORT).show();
			finish();
		}else if(errCode.equals("-1")){
			Toast.makeText(this,"支付失败", Toast.LENGTH_SHORT).show();
			finish();
		}else if(errCode.equals("-2")){
			Toast.makeText(this,"用户取消", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
