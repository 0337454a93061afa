/*
 * Shows update notes from the "msg2" extra in a scrollable dialog-style activity. When "msg1" is
 * 1, the left button is hidden. A background view is hidden while the scroll view sits at the
 * bottom and shown again when it leaves. Confirm returns RESULT_OK with the launching Intent.
 * Cancel finishes without setting a result, so the caller gets RESULT_CANCELED. Back presses and
 * outside touches do not close the window.
 */
package com.pelvano.student.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.mc.comp.scrollview.ScrollBottomScrollView;
import com.norlebex.R;

public class VersionUpdateDialogActivity extends Activity {

	private TextView contentText;
	int msgType = 0;
	ScrollBottomScrollView scrollView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.version_update_dialog);
		contentText = (TextView) findViewById(R.id.version_update_txt_context);

		contentText.setText(""+getIntent().getStringExtra("msg2"));

		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

		// A missing extra reads as 0, which keeps both buttons visible.
		msgType = getIntent().getIntExtra("msg1", 0);
		if(msgType==1){
			findViewById(R.id.version_update_txt_left).setVisibility(View.GONE);
		}

		scrollView = (ScrollBottomScrollView) findViewById(com.cjj.R.id.scrollView);
		scrollView.setOnScrollBottomListener(new ScrollBottomScrollView.OnScrollBottomListener() {
			@Override
			public void onScrollToBottom() {
				findViewById(R.id.bg_view).setVisibility(View.GONE);
			}

			@Override
			public void onScrollFromBottom() {
				findViewById(R.id.bg_view).setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Both button handlers take a View, the signature that android:onClick layout attributes
	 * require.
	 */
	public void dialog_confirm(View view) {
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void dialog_cancle(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so the dialog
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the scroll view when the activity is destroyed.
		scrollView.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch skips Activity's default close-on-outside-touch check for dialog
		// windows.
		return true;
	}
}
