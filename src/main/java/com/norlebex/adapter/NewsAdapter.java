/*
 * Shows message rows, each a SlideView around R.layout.item_news_list, in one of two modes fixed
 * at construction by isFriendRequest. In friend-request mode, an unread request offers agree and
 * refuse buttons and an unread message offers dial-back and ignore. Any other read state hides the
 * buttons and shows a state text. The chosen button texts and click states are kept in fields,
 * then bound to the left and right buttons. In the other mode the icon is hidden and the send time
 * is shown, and every row's right holder reports ItemClickState_100 to the same
 * IItemClickCallBack.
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
import com.norlebex.myenum.MessageIsRead;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.NewModel;
import com.norlebex.view.FButton;
import com.norlebex.view.SlideView;
import com.norlebex.view.utils.MyOnClickListener;

import java.util.List;

public class NewsAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;

	private Context context;
	private List<BaseModel> data;
	private IItemClickCallBack callBack;
	private SlideView.OnSlideListener slidelistener;
	/**
	 * These are written by getView for the row being bound and read later in the same call; they
	 * are shared by all rows, not kept per row.
	 */
	private ItemClickState leftState, rightState;
	private String leftFbtnTxt, rightFbtnTxt;// 接收请求 和留言

	private boolean isFriendRequest;

	public NewsAdapter(Context context, List<BaseModel> data,
			SlideView.OnSlideListener slidelistener,
			IItemClickCallBack callBack, boolean isFriendRequest) {
		super(data);
		this.data = data;
		this.context = context;
		this.slidelistener = slidelistener;
		this.callBack = callBack;
		this.isFriendRequest = isFriendRequest;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// There is no null check here, so data must not be null.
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
		SlideView slideView = (SlideView) convertView;

		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.item_news_list, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);
			holder.mView = itemView;
			slideView.setOnSlideListener(slidelistener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		NewModel item = (NewModel) data.get(position);
		item.slideView = slideView;
		item.slideView.reset();

		// Cleared first so a recycled row keeps no old state text; only the read-state branch
		// below sets it again.
		holder.tv_state.setText("");
		if (isFriendRequest) {
			// 是否未读
			if (MessageIsRead.MessageIsRead_0.toString().equals(
					item.messageIsRead)) {
				holder.ll_unread.setVisibility(View.VISIBLE);
				// 接收请求
				leftState = ItemClickState.ItemClickState_3;
				rightState = ItemClickState.ItemClickState_4;
				leftFbtnTxt = context.getResources().getString(R.string.news_tv_agree);
				rightFbtnTxt = context.getResources().getString(R.string.news_tv_refuse);
			} else if (MessageIsRead.MessageIsRead_5.toString().equals(
					item.messageIsRead)) {
				// 留言
				holder.ll_unread.setVisibility(View.VISIBLE);
				// For MessageIsRead_5, a left tap reports ItemClickState_5 (dial back) and a right
				// tap reports ItemClickState_6 (ignore).
				leftState = ItemClickState.ItemClickState_5;
				rightState = ItemClickState.ItemClickState_6;
				leftFbtnTxt = context.getResources().getString(R.string.news_tv_dial_back);
				rightFbtnTxt = context.getResources().getString(R.string.news_tv_ignore);
			} else {
				holder.ll_unread.setVisibility(View.GONE);
				holder.tv_state.setText(item.getState(item.messageIsRead));
			}
			xUtils3imageBind(holder.iv_price, item.userIcon);
			// Button texts and listeners are set on every friend-request row, using whatever
			// values the fields hold at this point.
			holder.fbtn_left.setText(leftFbtnTxt);
			holder.fbtn_right.setText(rightFbtnTxt);

			holder.fbtn_left.setOnClickListener(new MyOnClickListener(callBack,
					position, item, leftState, holder.mView));
			holder.fbtn_right.setOnClickListener(new MyOnClickListener(
					callBack, position, item, rightState, holder.mView));

		} else {
			// In this mode only the icon and time are touched; the buttons and state text are
			// never bound.
			holder.iv_price.setVisibility(View.GONE);
			holder.tv_time.setText(item.messageSendTime);
		}

		holder.tv_name.setText(item.userAccount);
		// Appending an empty string turns a null message into the text "null" rather than passing
		// null to setText.
		holder.tv_content.setText(item.appendMessage + "");

		holder.rightHolder.setOnClickListener(new MyOnClickListener(callBack,
				position, item, ItemClickState.ItemClickState_100, holder.mView));
		return slideView;
	}

	private static class ViewHolder {
		public View mView;
		public ImageView iv_price;
		public TextView tv_name;
		public TextView tv_state, tv_content;
		public FButton fbtn_left, fbtn_right;
		public TextView tv_time;
		public ViewGroup rightHolder;
		public LinearLayout ll_unread;

		ViewHolder(View view) {
			iv_price = (ImageView) view.findViewById(R.id.item_news_iv_price);
			tv_name = (TextView) view.findViewById(R.id.item_news_tv_name);
			tv_state = (TextView) view.findViewById(R.id.item_news_tv_state);
			tv_content = (TextView) view
					.findViewById(R.id.item_news_tv_content);
			fbtn_left = (FButton) view.findViewById(R.id.item_news_fbt_left);
			fbtn_right = (FButton) view.findViewById(R.id.item_news_fbt_right);
			tv_time = (TextView) view.findViewById(R.id.item_news_tv_time);
			rightHolder = (ViewGroup) view.findViewById(R.id.right_holder);
			ll_unread = (LinearLayout) view
					.findViewById(R.id.item_news_ll_unread);
		}
	}

}
