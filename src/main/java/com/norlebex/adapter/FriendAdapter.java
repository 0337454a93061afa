/*
 * Shows a friend list in which each row is a SlideView wrapping R.layout.friend_list_item, set up
 * from the FriendModel's relation state and online flag. On each bind the row's SlideView is
 * stored in the item and reset. The add-friend, go-to-room and right-holder controls are wired to
 * one IItemClickCallBack through MyOnClickListener, each with its own ItemClickState. updateData
 * swaps the list and asks the list view to redraw. Because rows are recycled, the friend section's
 * visibility, the relation text and the room button are put back to defaults before the state
 * branches run.
 */
package com.norlebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.MyBaseAdapter;
import com.norlebex.R;
import com.norlebex.callbcak.IItemClickCallBack;
import com.norlebex.myenum.ItemClickState;
import com.norlebex.myenum.RelationState;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.FriendModel;
import com.norlebex.view.FButton;
import com.norlebex.view.SlideView;
import com.norlebex.view.utils.MyOnClickListener;

import java.util.List;

public class FriendAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<BaseModel> data = null;
	private IItemClickCallBack callBack;
	private SlideView.OnSlideListener slidelistener;

	public FriendAdapter(Context context, List<BaseModel> data,
			SlideView.OnSlideListener slidelistener, IItemClickCallBack callBack) {
		super(data);
		// Fields are set only when a context is given; with a null context, data stays null and
		// getCount reports zero.
		if (context != null) {
			this.data = data;
			this.context = context;
			this.slidelistener = slidelistener;
			this.callBack = callBack;
			mInflater = LayoutInflater.from(context);
		}
	}

	/**
	 * notifyDataSetChanged makes the attached list view call getCount and getView again against
	 * the new list.
	 */
	public void updateData(List<BaseModel> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
		// The cast holds for reused rows because getView only ever returns SlideViews built here.
		SlideView slideView = (SlideView) convertView;

		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.friend_list_item, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			// The holder is built from the SlideView, but mView keeps the inner item view, and
			// that inner view is what each MyOnClickListener receives.
			holder.mView = itemView;

			slideView.setOnSlideListener(slidelistener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		FriendModel item = (FriendModel) data.get(position);
		// The item keeps a reference to the row now showing it, and reset runs on every bind,
		// whether the row is new or reused.
		item.slideView = slideView;
		item.slideView.reset();

		// Restored first so a recycled row does not keep the pending-verification state.
		holder.ll_isfriend.setVisibility(View.VISIBLE);
		holder.tv_relation_state.setText("");
		// Each relation state is matched by comparing an enum constant's toString with
		// item.relationState, and a state matching none of the three keeps the defaults set above.
		// For RelationState_1 the add icon shows, and its tap reports ItemClickState_2.
		if (RelationState.RelationState_1.toString().equals(item.relationState)) {
			// 未加好友
			holder.fbt_go_room.setVisibility(View.GONE);
			holder.fbt_add_friend.setVisibility(View.VISIBLE);
			holder.tv_add_friend_hint.setVisibility(View.GONE);
			holder.fbt_add_friend.setOnClickListener(new MyOnClickListener(
					callBack, position, item,
					ItemClickState.ItemClickState_2, holder.mView));
		} else if (RelationState.RelationState_3.toString().equals(
				item.relationState)) {
			// For RelationState_3 the whole friend section hides and the relation text shows a
			// waiting-for-verification notice.
			holder.ll_isfriend.setVisibility(View.GONE);
			holder.tv_relation_state.setText("等待对方验证");
		} else if (RelationState.RelationState_0.toString().equals(
				item.relationState)) {
			// 已加好友
			holder.fbt_add_friend.setVisibility(View.GONE);
			holder.tv_add_friend_hint.setVisibility(View.GONE);
		}

		// The room button is hidden by default and shows only when the item is online and its
		// relation is RelationState_0; an online RelationState_1 row shows the add icon but no
		// room button.
		holder.fbt_go_room.setVisibility(View.GONE);
		if (item.state) {
			// 是否在线
			if (RelationState.RelationState_0.toString().equals(
					item.relationState)) {
				holder.fbt_go_room.setVisibility(View.VISIBLE);
				// 去上课
				holder.fbt_go_room.setOnClickListener(new MyOnClickListener(
						callBack, position, item,
						ItemClickState.ItemClickState_1, holder.mView));
			}
		}
		xUtils3imageBind(holder.iv_price, item.userIcon);
		holder.tv_name.setText(item.userNickname);
		// tv_state shows whatever text getState returns for the online flag.
		holder.tv_state.setText(item.getState(item.state));
		holder.tv_type.setText(item.userProfession);
		// A right-holder tap reports ItemClickState_100 for every row, whatever its relation
		// state.
		holder.rightHolder.setOnClickListener(new MyOnClickListener(callBack,
				position, item, ItemClickState.ItemClickState_100, holder.mView));

		return slideView;
	}

	private static class ViewHolder {
		public View mView;
		public ImageView iv_price;
		public TextView tv_name;
		public TextView tv_state, tv_type;
		public TextView tv_relation_state;// 关系状态
		public TextView tv_add_friend_hint;
		public LinearLayout ll_isfriend;
		public ViewGroup rightHolder;
		public FButton fbt_go_room;// 上课
		public ImageView fbt_add_friend;// 加好友

		ViewHolder(View view) {
			iv_price = (ImageView) view.findViewById(R.id.friend_item_iv_price);
			tv_name = (TextView) view.findViewById(R.id.friend_item_tv_name);
			tv_state = (TextView) view.findViewById(R.id.friend_item_tv_state);
			tv_type = (TextView) view.findViewById(R.id.friend_item_tv_type);

			tv_relation_state = (TextView) view
					.findViewById(R.id.friend_item_tv_relation_state);
			tv_add_friend_hint = (TextView) view
					.findViewById(R.id.item_friend_tv_add_friend_hint);
			ll_isfriend = (LinearLayout) view
					.findViewById(R.id.item_friend_ll_isfriend);
			rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
			fbt_go_room = (FButton) view
					.findViewById(R.id.item_friend_fbt_go_room);
			fbt_add_friend = (ImageView) view
					.findViewById(R.id.item_friend_fbt_add_friend);
		}
	}

}
