/*
 * Binds a list of friend candidates into rows of R.layout.item_add_friend_list. Each row shows an
 * icon, a nickname, a profession and a type, plus an add button. Rows are reused through a
 * ViewHolder stored as the row's tag, so the child lookups run only when a row is first inflated.
 * A tap on the add button goes to the IItemClickCallBack through a MyOnClickListener that carries
 * the row's position, its item and the row view.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.MyBaseAdapter;
import com.norlebex.R;
import com.norlebex.callbcak.IItemClickCallBack;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.FriendModel;
import com.norlebex.view.FButton;
import com.norlebex.view.utils.MyOnClickListener;

import java.util.List;

public class AddFriendAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * This is the same list passed to the superclass, and every element must be a FriendModel
	 * because getView casts each one. getCount has no null check, so the list must not be null.
	 */
	private List<BaseModel> data;
	private IItemClickCallBack callBack;

	public AddFriendAdapter(Context context, List<BaseModel> data,
			IItemClickCallBack callBack) {
		super(data);
		this.data = data;
		this.callBack = callBack;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its holder is
		// cached in the tag; otherwise the cached holder is read back.
		if (view == null) {
			view = mInflater.inflate(R.layout.item_add_friend_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		FriendModel item = (FriendModel) data.get(position);

		xUtils3imageBind(holder.iv_price, item.userIcon);
		holder.tv_name.setText(item.userNickname);
		holder.tv_state.setText(item.userProfession);
		holder.tv_type.setText(item.type);
		// A new listener is made on every bind so a recycled row reports its current position and
		// item; the click state passed here is null.
		holder.fbt_add.setOnClickListener(new MyOnClickListener(callBack,
				position, item, null, view));
		return view;
	}

	/**
	 * Caches the row's child views so rebinding a reused row skips the lookups.
	 */
	private static class ViewHolder {
		public ImageView iv_price;
		public TextView tv_name;
		public TextView tv_state, tv_type;
		public FButton fbt_add;

		ViewHolder(View view) {
			iv_price = (ImageView) view
					.findViewById(R.id.item_add_friend_iv_price);
			tv_name = (TextView) view.findViewById(R.id.item_add_friend_tv_name);
			tv_state = (TextView) view
					.findViewById(R.id.item_add_friend_tv_state);
			tv_type = (TextView) view.findViewById(R.id.item_add_friend_tv_type);
			fbt_add = (FButton) view.findViewById(R.id.add_friend_fbt_add);
		}
	}

}
