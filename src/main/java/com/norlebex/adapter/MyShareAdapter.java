package com.norlebex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The share targets, in the order MyShareActivity.get_share_type expects: WeChat, WeChat moments,
 * Sina Weibo, QQ, QZone, SMS. Each cell shows the target's icon (the drawable named in icons, when
 * the app has it) over its name.
 */
public class MyShareAdapter extends BaseAdapter {

	private static final String[] names = { "微信", "朋友圈", "新浪微博", "QQ", "QQ空间", "短信" };
	private static final String[] icons = { "myshare_wx", "myshare_wxf", "myshare_xl", "myshare_qq",
			"myshare_qqz", "myshare_sms" };

	private final Context context;

	public MyShareAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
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
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(13);
			tv.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
			tv.setCompoundDrawablePadding((int) (6 * density));
		}
		tv.setText(names[position]);
		int icon = context.getResources().getIdentifier(icons[position], "drawable", context.getPackageName());
		tv.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		return tv;
	}
}
