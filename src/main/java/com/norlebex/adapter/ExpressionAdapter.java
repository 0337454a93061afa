/*
 * Shows drawable ids as square image cells built in code, and tints the cell whose position equals
 * the stored selection. The selection lives only here, so a caller sets it and then refreshes the
 * grid.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of the class expressions (drawable ids); the selected one is framed.
 */
public class ExpressionAdapter extends BaseAdapter {

	private final Context context;
	private final int[] expressions;
	/**
	 * -1 matches no position, so no cell is tinted until a selection is made.
	 */
	private int selection = -1;

	public ExpressionAdapter(Context context, int[] expressions) {
		this.context = context;
		this.expressions = expressions;
	}

	/** marks position as the chosen expression (call notifyDataSetChanged after) */
	public void setSeclection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return expressions.length;
	}

	@Override
	public Object getItem(int position) {
		return expressions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			// Cells are 64 dp squares with a tenth of that as padding: at density 2 that is 128 px
			// and 12 px.
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int pad = size / 10;
			iv.setPadding(pad, pad, pad, pad);
		}
		iv.setImageResource(expressions[position]);
		// Every bind sets the background, so a recycled cell that was selected loses its tint.
		iv.setBackgroundColor(position == selection ? Color.parseColor("#8019b4ed") : Color.TRANSPARENT);
		return iv;
	}
}
