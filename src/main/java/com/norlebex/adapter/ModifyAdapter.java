/*
 * Shows a fixed five-row profile edit list, taking each row's label from modify_type and its value
 * from modify_content at the same index. Only row 2 shows an editable ClearEditTextView, and its
 * trimmed text goes to the EdChangeListener after each change. Every other row shows its value as
 * plain text. The editor of the last bound row is kept in cl_ed and returned by
 * getClearEditTextView.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.interfaces.EdChangeListener;
import com.norlebex.view.ClearEditTextView;

import java.util.ArrayList;

public class ModifyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] modify_type={"性别","出生日期","邮箱","所在地","身份"};
	/**
	 * Must hold at least five entries, because getView reads index position for each of the five
	 * rows.
	 */
	private ArrayList<String> modify_content;

	/**
	 * The editor of the row bound most recently, whichever position that was, so it is not always
	 * row 2's.
	 */
	ClearEditTextView cl_ed;
	private EdChangeListener edChangeListener;
	ViewHolder mViewHolder=null;

	public ClearEditTextView getClearEditTextView() {
		return cl_ed;
	}

	public ModifyAdapter(Context context, ArrayList<String> modify_content,EdChangeListener edChangeListener) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.modify_content = modify_content;
		this.edChangeListener=edChangeListener;

	}

	@Override
	public int getCount() {
		// The row count comes from the labels, not from modify_content.
		return modify_type.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_modigy, null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
			mViewHolder.cl_ed.setTag(position);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		

		cl_ed=mViewHolder.cl_ed;
		mViewHolder.type_tv.setText(modify_type[position]);
		// The third row (label 邮箱) is the editable one. The watcher is removed before setText so
		// filling in the stored value does not report a change, then added back to catch user
		// edits.
		if (position==2){
			mViewHolder.right_tv.setVisibility(View.GONE);
			mViewHolder.cl_tv.setVisibility(View.GONE);
			mViewHolder.cl_ed.setVisibility(View.VISIBLE);
			mViewHolder.cl_ed.setFocusableInTouchMode(true);
			mViewHolder.cl_ed.removeTextChangedListener(changeListener);
			mViewHolder.cl_ed.setText(modify_content.get(position));
			mViewHolder.cl_ed.addTextChangedListener(changeListener);
		}else{
			mViewHolder.right_tv.setVisibility(View.VISIBLE);
			// Detaching the watcher stops a reused editor that last served row 2 from reporting;
			// INVISIBLE keeps its layout space while cl_tv shows the value.
			mViewHolder.cl_ed.removeTextChangedListener(changeListener);
			mViewHolder.cl_ed.setFocusable(false);
			mViewHolder.cl_ed.setVisibility(View.INVISIBLE);
			mViewHolder.cl_tv.setVisibility(View.VISIBLE);
		}
		// cl_tv is filled for every row, including row 2, where it is hidden.
		mViewHolder.cl_tv.setText(modify_content.get(position));
		return convertView;
	}
	class ViewHolder {
		TextView right_tv;
		TextView type_tv,cl_tv;
		ClearEditTextView cl_ed;
		ViewHolder(View v) {
			right_tv = (TextView) v.findViewById(R.id.md_right);
			type_tv = (TextView) v.findViewById(R.id.md_type);
			cl_tv = (TextView) v.findViewById(R.id.md_cl_tv);
			cl_ed = (ClearEditTextView) v.findViewById(R.id.md_cl_ed);
		}
	}

	/**
	 * One watcher is shared by all rows; removing it before adding it on row 2 keeps it from being
	 * registered twice on the same editor.
	 */
	TextWatcher changeListener = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			edChangeListener.changeCallBack(s.toString().trim());
		}
	};

}
