/*
 * Shows the signed-in user's profile page. The nickname is set once when the view is created. The
 * avatar is rebound on every resume and each time the fragment is shown again, both using
 * loginData from BaseFragment. Tapping a row of the fixed list opens one of four screens chosen by
 * row position, and xUtils-bound click handlers open the data editor or log out.
 */
package com.norlebex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.BaseFragment;
import com.norlebex.R;
import com.norlebex.activity.BandActivity;
import com.norlebex.activity.ChangePasswordActivity;
import com.norlebex.activity.ChangePhoneActivity;
import com.norlebex.activity.LoginActivity;
import com.norlebex.activity.ModifyDataActivity;
import com.norlebex.activity.MyShareActivity;
import com.norlebex.adapter.MeListAdapter;
import com.pelvano.student.mobile.view.ListViewNoScroll;
import com.pelvano.library.utils.Log;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment {

	@ViewInject(R.id.me_date_lv)
	private ListViewNoScroll data_lv;
	private MeListAdapter mAdapter;
	@ViewInject(R.id.me_nickname)
	private TextView me_nicknames;

	@ViewInject(R.id.fg_icom_iv)
	private ImageView fg_icom_iv;

	ImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once in onCreate so onResume and onHiddenChanged can reuse it; the same default
		// head image is shown while loading and after a failed load, both scaled FIT_XY.
		imageOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
				.setImageScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.drawable.iv_default_head16) // 加载中默认显示图片
				.setFailureDrawableId(R.drawable.iv_default_head16) // 加载失败后默认显示图片
				.build();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read only here, so a nickname changed elsewhere shows only after the view is recreated.
		me_nicknames.setText(loginData.get_nickname());
		mAdapter = new MeListAdapter(getActivity());
		data_lv.setAdapter(mAdapter);

		data_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The raw row position becomes the case in start_next_activity, so row order in
				// MeListAdapter must match that switch.
				MeFragment.this.start_next_activity(arg2);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, " loginData.onResume()" + loginData.get_icon());
		// Rebinding on every resume picks up a new icon URL after returning from another screen.
		x.image().bind(fg_icom_iv, loginData.get_icon(), imageOptions);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.e(TAG, " loginData.get_icon()" + loginData.get_icon());
			// Runs only when the fragment becomes visible; hiding it does not touch the image.
			x.image().bind(fg_icom_iv, loginData.get_icon(), imageOptions);
		}
	}

	private void evaluation() {
		Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 修改资料
	@Event(R.id.me_modifying_data)
	private void modifying_dataClick(View v) {
		startActivity(new Intent(getActivity(), ModifyDataActivity.class));
	}

	@Event(R.id.exit_account)
	private void exit_accountClick(View v) {
		// Broadcasts action user_ucsQuit with the client number as extra before the login screen
		// starts, so any receiver sees the logout first.
		Intent uccIntent = new Intent("user_ucsQuit");
		uccIntent.putExtra("ucClientNumber", loginData.get_set_yzx_ucClientNumber());
		getActivity().sendBroadcast(uccIntent);

		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		// The cancel_login extra is set true, and the host activity is finished after starting
		// login.
		intent.putExtra("cancel_login", true);
		startActivity(intent);
		getActivity().finish();
	}

	// 跳转到下一个界面
	private void start_next_activity(int type) {
		Intent intent = null;
		// Positions 0 to 3 open the phone, password, band and share screens in that order; any
		// other position starts nothing.
		switch (type) {
		case 0:
			intent = new Intent(getActivity(), ChangePhoneActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(getActivity(), ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getActivity(), BandActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getActivity(), MyShareActivity.class);
			startActivity(intent);
			break;

		}
	}
}
