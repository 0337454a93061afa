/*
 * Shows each path in the given list as a TextView row built in code, with the file name and its
 * parent folder on a second line. The list is held rather than copied, so a caller that changes it
 * must notify the adapter.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * The local PDF files offered for upload: each row shows the file name and, below it, its folder.
 */
public class BrowseAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> paths;

	public BrowseAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are only ever TextViews made below, so a recycled row can be cast directly, keeps
		// its padding and text size, and only gets new text.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad / 2, pad, pad / 2);
			tv.setTextSize(15);
		}
		File file = new File(paths.get(position));
		tv.setText(file.getName() + "\n" + file.getParent());
		return tv;
	}
}
