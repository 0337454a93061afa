/*
 * Shows a fixed string array as centred text rows built in code. A row's position is its item id
 * and indexes the array.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The choices of a pop-up menu (sex, profession, photo source), one centred text per row.
 */
public class PopAdapter extends BaseAdapter {

	private final Context context;
	private final String[] contents;

	public PopAdapter(Context context, String[] contents) {
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount() {
		return contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		// Gravity, size and height are set only when a row is first made. Recycled rows keep them
		// and only get new text.
		if (tv == null) {
			float density = context.getResources().getDisplayMetrics().density;
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			// A minimum row height of 48 dp is 144 px at density 3.
			tv.setMinHeight((int) (48 * density));
		}
		tv.setText(contents[position]);
		return tv;
	}
}
