/*
 * Shows an update message as a blocking dialog-style screen and returns the user's choice to its
 * caller. The text comes from the "msg2" extra. Confirming puts 2 and cancelling puts 1 under
 * "msg1" in the launching Intent, which is returned with RESULT_OK. Back presses are ignored and
 * touches are consumed, so only the two buttons close the screen.
 */
package com.norlebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlebex.BaseActivity;
import com.norlebex.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_version_update)
public class VersionUpdateActivity extends BaseActivity {
	@ViewInject(R.id.version_update_txt_context) private TextView txt_context;
	private Intent intents = null;
	private String isForce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		intents =getIntent();
		Log.i("SSM", intents.getStringExtra("msg2"));
		if (intents!=null) {
			txt_context.setText(intents.getStringExtra("msg2")+"");
		}
		isForce = getIntent().getStringExtra("msg1");
	}
	/**
	 * 更新
	 * @param v
	 */
	public void dialog_confirm(View v){
		Intent intent=getIntent();
		intent.putExtra("msg1", 2);
		setResult(RESULT_OK,intent);
		finish();

	}
	public void dialog_cancle(View v){
		Intent intent=getIntent();
		intent.putExtra("msg1", 1);
		setResult(RESULT_OK,intent);
		finish();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling the superclass keeps Back from finishing the
			// activity.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps it from reaching the default handling.
		return true;
	}


}
