/*
 * Lists courseware names, one row per CoursewareData, each with add and delete buttons whose taps
 * go to a CoursewareManagerInterface. The button listeners are attached only once, when a row's
 * ViewHolder is built. They read the holder's position field at tap time rather than a captured
 * value, so getView rewrites that field on every bind. An add tap passes the position and its
 * CoursewareData; a delete tap passes only the position.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.interfaces.CoursewareManagerInterface;
import com.norlebex.view.FButton;
import com.pelvano.libs.business.models.CoursewareData;

import java.util.ArrayList;

public class CoursewareManamgerAdapter extends BaseAdapter {
	private LayoutInflater inFlater;
	private ArrayList<CoursewareData> arrayList;
	private Context context;
	private CoursewareManagerInterface mInterface;

	public CoursewareManamgerAdapter(Context context,
			ArrayList<CoursewareData> arrayList,
			CoursewareManagerInterface mInterface) {
		super();
		this.inFlater = LayoutInflater.from(context);
		this.arrayList = arrayList;
		this.context = context;
		this.mInterface = mInterface;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never called with a position into it.
		return (arrayList == null) ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inFlater.inflate(R.layout.item_manager, null);
			viewHolder = new ViewHolder(convertView, position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// a recycled row now shows another item
		viewHolder.position = position;
		viewHolder.courseware_tv.setText(arrayList.get(position)
				.getCoursewareName());
		return convertView;
	}

	class ViewHolder {
		TextView courseware_tv;
		FButton delete_bt;
		FButton add_bt;
		/**
		 * The position currently bound to this row; both click listeners read it when tapped, not
		 * when created.
		 */
		int position;

		ViewHolder(View v, final int position) {
			this.position = position;
			courseware_tv = (TextView) v.findViewById(R.id.courseware_tv);
			add_bt = (FButton) v.findViewById(R.id.add_courseware_bt);
			delete_bt = (FButton) v.findViewById(R.id.delete_courseware_bt);
			add_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is read at tap time; a row built for position 0 and later reused
					// for position 5 passes 5 and arrayList.get(5).
					mInterface.addCallBack(ViewHolder.this.position,
							arrayList.get(ViewHolder.this.position));
				}
			});
			delete_bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mInterface.deleteCallBack(ViewHolder.this.position);
				}
			});
		}
	}
}
