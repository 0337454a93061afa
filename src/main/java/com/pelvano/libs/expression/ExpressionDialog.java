/*
 * Shows two lists of ExpressionInfo as tabs above a five-column grid in a dialog. The constructor
 * builds the views and then selects tab 1, which points the shared adapter at the first list.
 * Tapping a tab swaps the adapter's list and recolours both tabs. Tapping a cell sends the
 * expression's bare url through ImControl as a magicface command, gives the listener the url with
 * the phone GIF suffix and preload false, and dismisses the dialog. Glide appends the same suffix
 * when it loads each cell, so the grid shows the same picture the listener receives.
 */
package com.pelvano.libs.expression;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.libs.business.models.ExpressionInfo;
import com.pelvano.libs.im.command.ImControl;
import com.pelvano.libs.im.model.enums.ControlCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情选择: the two expression groups as tabs of a grid. A tap sends the expression to the room
 * (ControlCommand.magicface, content = its url), shows it through the listener and closes.
 */
public class ExpressionDialog extends Dialog {
	/**
	 * Appended to an expression's url both for the picture drawn in a cell and for the url handed
	 * to the listener; the room command gets the url without it.
	 */
	private static final String PHONE_GIF_SUFFIX = "_phone.gif";

	public interface OnExpressionSelectedListener {
		void onSelected(String url, Boolean preload);
	}

	private final OnExpressionSelectedListener listener;
	private final List<ExpressionInfo> group1;
	private final List<ExpressionInfo> group2;
	private final ExpressionAdapter adapter = new ExpressionAdapter();
	private TextView tab1;
	private TextView tab2;

	public ExpressionDialog(Context context, OnExpressionSelectedListener listener, List<ExpressionInfo> group1,
			List<ExpressionInfo> group2) {
		super(context);
		this.listener = listener;
		// A null group becomes an empty list, so the adapter's size and get never see null; that
		// tab then shows an empty grid.
		this.group1 = group1 == null ? new ArrayList<ExpressionInfo>() : group1;
		this.group2 = group2 == null ? new ArrayList<ExpressionInfo>() : group2;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildView(context));
		setCanceledOnTouchOutside(true);
		// Must come after setContentView, because selectTab colours tab1 and tab2, which only
		// exist once buildView has run.
		selectTab(1);
	}

	private View buildView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		tab1 = newTab(context, "表情1", 1);
		tab2 = newTab(context, "表情2", 2);
		tabs.addView(tab1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(tab2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(tabs);
		MyESGridView grid = new MyESGridView(context);
		grid.setNumColumns(5);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes whichever group the adapter holds at tap time, so the tab
				// selected last decides which item is sent.
				ExpressionInfo info = adapter.getItem(position);
				ImControl.sendCommand(ControlCommand.magicface.name(), info.getUrl());
				if (listener != null) {
					listener.onSelected(info.getUrl() + PHONE_GIF_SUFFIX, Boolean.FALSE);
				}
				dismiss();
			}
		});
		root.addView(grid);
		return root;
	}

	private TextView newTab(Context context, String text, final int group) {
		TextView tab = new TextView(context);
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(0, 20, 0, 20);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(group);
			}
		});
		return tab;
	}

	private void selectTab(int group) {
		// The adapter holds the caller's list itself rather than a copy, so later changes to that
		// list show up on the next redraw.
		adapter.items = group == 1 ? group1 : group2;
		tab1.setTextColor(group == 1 ? Color.parseColor("#eb6f3c") : Color.GRAY);
		tab2.setTextColor(group == 2 ? Color.parseColor("#eb6f3c") : Color.GRAY);
		adapter.notifyDataSetChanged();
	}

	private class ExpressionAdapter extends BaseAdapter {
		List<ExpressionInfo> items = new ArrayList<ExpressionInfo>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ExpressionInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused only when it is an ImageView; Glide then replaces its
			// picture with the one for this position.
			ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			iv.setPadding(10, 10, 10, 10);
			iv.setAdjustViewBounds(true);
			Glide.with(getContext()).load(getItem(position).getUrl() + PHONE_GIF_SUFFIX).into(iv);
			return iv;
		}
	}
}
