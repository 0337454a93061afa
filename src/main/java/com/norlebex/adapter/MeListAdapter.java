package com.norlebex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the "me" tab, in the order MeFragment.start_next_activity expects: change phone,
 * change password, bind accounts, share the app. A row's icon is the drawable named in icons, when
 * the app has it.
 */
public class MeListAdapter extends BaseAdapter {

	private static final String[] titles = { "修改手机号", "修改密码", "绑定帐号", "分享给好友" };
	private static final String[] icons = { "me_phone", "me_password", "me_acount", "me_share" };

	private final Context context;

	public MeListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		float density = context.getResources().getDisplayMetrics().density;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(16);
			tv.setMinHeight((int) (48 * density));
			tv.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
			tv.setCompoundDrawablePadding((int) (12 * density));
		}
		tv.setText(titles[position]);
		int icon = context.getResources().getIdentifier(icons[position], "drawable", context.getPackageName());
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return tv;
	}
}
