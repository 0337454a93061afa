/*
 * Supplies wheel rows from a string array. getItemsCount and getItemText check every lookup
 * against the array length. getItem inflates a row view or reuses one through a ViewHolder tag,
 * then writes the text into it. The array can be swapped at any time with updateData.
 */
package com.norlebex.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlebex.R;

/**
 * 列表文字适配器
 * @see AbstractWheelTextAdapter
 * @see WheelAdapter
 * @see WheelViewAdapter
 */

public class StringWheelAdapter extends AbstractWheelTextAdapter {

	/**
	 * May be null; getItemsCount then reports 0, so no index is in range.
	 */
	String[] data;
	private LayoutInflater inflatr;

	private String label = "";

	public StringWheelAdapter(Context context, String[] arrs) {
		super(context);
		data = arrs;
		inflatr = LayoutInflater.from(context);
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index gives null; for example, index 3 on a three-item array.
		return index >= 0
				&& index < getItemsCount() ? (data[index]) : null;
	}

	public void updateData(String[] newData) {
		data = newData;
	}

	@Override
	public int getItemsCount() {
		return data == null ? 0 : data.length;
	}


	private static class ViewHolder {
		public TextView tv_name;

		ViewHolder(View view){
			tv_name =  view.findViewById(R.id.item_wheel_tv);
		}
	}
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index >= 0 && index < getItemsCount()) {
			ViewHolder holder;
			// A fresh row is tagged with its holder, so a reused row skips the findViewById
			// lookup.
			if(convertView==null){

				convertView = inflatr.inflate(R.layout.item_wheel, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else{
				holder= (ViewHolder) convertView.getTag();
			}

			CharSequence text = getItemText(index);
			if (text == null) {
				text = "";
			}

			holder.tv_name.setText(text);

			return convertView;
		}
		// An out-of-range index yields no view at all.
		return null;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
