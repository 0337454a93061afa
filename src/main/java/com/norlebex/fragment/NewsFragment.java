/*
 * Message screen with two tabs, friend requests and system messages, each a pull-to-refresh list
 * over its own list of NewModel rows. Every server request goes through myWebClient with one
 * shared callback that branches on the request type string. Before a request, the row position,
 * click state and row views of the acted-on item are stored in fields, and the response handler
 * reads them back, so only one pending row operation is tracked at a time. Accepting an invite
 * takes two steps: a user-state query, then sendInviteRoom with the online answer, which posts
 * state 4 and, on success, opens the classroom. Unread counts are pushed out through
 * IMessageNumCallBack.
 */
package com.norlebex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.BaseFragment;
import com.norlebex.R;
import com.norlebex.activity.InvitedToClassroomActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.adapter.NewsAdapter;
import com.norlebex.callbcak.IDialogCallBack;
import com.norlebex.callbcak.IItemClickCallBack;
import com.norlebex.callbcak.IMessageNumCallBack;
import com.norlebex.dialog.ClearMessageDialog;
import com.norlebex.dialog.DeleteFriendDialog;
import com.norlebex.myenum.InviteState;
import com.norlebex.myenum.ItemClickState;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.InviteModel;
import com.norlebex.userdata.NewModel;
import com.norlebex.view.ListViewCompat;
import com.norlebex.view.SlideView;
import com.norlebex.view.XListView;
import com.norlebex.view.utils.MyLog;
import com.norlebex.view.utils.MyToast;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息界面
 */
@ContentView(R.layout.fragment_news)
public class NewsFragment extends BaseFragment {

	/**
	 * Header and list of each tab are shown or hidden together by updateSelect.
	 */
	@ViewInject(R.id.news_view_friend_request)
	private View view_friend_request;
	@ViewInject(R.id.news_list_friend_request)
	private ListViewCompat list_friend_request;
	private NewsAdapter adapter_friend_request;

	@ViewInject(R.id.news_view_system_message)
	private View view_system_message;
	@ViewInject(R.id.news_list_system_message)
	private ListViewCompat list_system_message;
	private NewsAdapter adapter_system_message;

	/**
	 * Kept across fetches; each successful fetch clears and refills the list, then builds a new
	 * adapter over it.
	 */
	private List<BaseModel> data_friend_request = new ArrayList<BaseModel>();
	private List<BaseModel> data_system_message = new ArrayList<BaseModel>();

	private ClearMessageDialog clear_dialog;

	@ViewInject(R.id.tvs_time)
	private TextView tvs_time;

	/**
	 * Tab currently selected; it decides which list a delete or clear-all response changes and
	 * which state value clear-all sends.
	 */
	private boolean isFriendRequest;

	/**
	 * Index of the row last acted on, read back when the delete or state-change response arrives.
	 */
	private int positionOperation;
	/**
	 * Set from the server's msgNum, decreased by one when an invite is answered, and reset to 0 by
	 * clearing friend messages.
	 */
	private int unreadMessagesNum;
	/**
	 * Views of the row last clicked, captured by initItemLayout and written by updateItemState.
	 */
	public LinearLayout ll_unread;
	public TextView tv_state;

	IMessageNumCallBack messageNumCallBack;

	/*** 对方邀请我的 ***/
	private boolean isBackToDial;
	/**
	 * Taken from the invite row when the user-state query starts and used later by sendInviteRoom
	 * and the success branch.
	 */
	private String messageId, ucClientNumber;
	private NewModel inviteNewModel;
	/**
	 * Button state of the last row click; the response handler uses it to tell which action a
	 * response belongs to.
	 */
	private ItemClickState clickState;

	/**
	 * Built in sendInviteRoom and passed to the classroom screen after the server accepts state 4.
	 */
	private InviteModel inviteModel;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both lists allow pull-to-refresh only; load-more is off.
		list_friend_request.setXListViewListener(listenerFriendRequest);
		list_friend_request.setPullRefreshEnable(true);
		list_friend_request.setPullLoadEnable(false);
		list_system_message.setXListViewListener(listenerSystemMessage);
		list_system_message.setPullRefreshEnable(true);
		list_system_message.setPullLoadEnable(false);

		// The friend tab is selected here, but nothing is fetched until the fragment is shown or a
		// tab with an empty list is tapped.
		updateSelect(true);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Always refetches friend messages, whichever tab is selected.
			getFriendMessage();
		}
	}

	/************************************** 好友消息 **************************************/
	/**
	 * 好友消息
	 */
	private void setFriendRequestAdapter() {
		// The last argument is true for the friend list and false for the system list.
		adapter_friend_request = new NewsAdapter(getActivity(), data_friend_request, slidelistener, deleteItemCallBack,
				true);
		list_friend_request.setAdapter(adapter_friend_request);
	}

	/**
	 * 系统消息
	 */
	private void setSystemMessageAdapter() {
		adapter_system_message = new NewsAdapter(getActivity(), data_system_message, slidelistener, deleteItemCallBack,
				false);
		list_system_message.setAdapter(adapter_system_message);
	}

	/************************************** 网络处理请求 **************************************/
	/**
	 * 好友消息
	 */
	public void getFriendMessage() {
		loadingDialog.show();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateText = formatter.format(curDate);
		// The time label shows the local time the request was sent, in the pattern year/month/day
		// hour:minute.
		tvs_time.setText(dateText);
		// Sends no parameters; the shared callback handles the response under friend_message_type.
		myWebClient.submitPost(MyWebClient.friend_message_action, null, callback, MyWebClient.friend_message_type);
	}

	/**
	 * 系统消息
	 */
	public void getSystemMessage() {
		loadingDialog.show();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateText = formatter.format(curDate);
		tvs_time.setText(dateText);
		myWebClient.submitPost(MyWebClient.system_message_action, null, callback, MyWebClient.system_message_type);
	}

	/**
	 * 删除一条消息
	 */
	private void deleteMessage(String messageId) {
		loadingDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("messageId", messageId + "");
		myWebClient.submitPostNoPsw(MyWebClient.delete_message_action, params, callback,
				MyWebClient.delete_message_type);
	}

	/**
	 * 清空消息
	 */
	public void clearMessage() {
		// Only asks for confirmation; the clear-all request is posted from the dialog's confirm
		// button.
		if (isFriendRequest) {
			show_clear_dialog("是否删除所有好友消息记录？");
		} else {
			show_clear_dialog("是否删除所有系统消息记录？");
		}

	}

	/**
	 * 添加，拒接好友
	 */
	private void messageChange(String friendAccount, int state, String messageId) {
		loadingDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", loginData.get_user_account() + "");
		params.put("friendAccount", friendAccount + "");
		// Sent as an int: 2 for ItemClickState_3 rows, 3 for ItemClickState_4 rows.
		params.put("state", state);
		params.put("appendMessage", "");
		params.put("messageId", messageId);
		myWebClient.submitPostNoPsw(MyWebClient.message_change_action, params, callback,
				MyWebClient.message_change_type);
	}

	/**
	 * 向服务器发送拒绝请求，接受请求
	 */
	private void sendUcpaasToService(String messageId, String state) {
		loadingDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("messageId", messageId);
		// State "3" comes from ItemClickState_6 rows and "4" from sendInviteRoom.
		params.put("state", state);
		myWebClient.submitPostNoPsw(MyWebClient.updateUcpaas_action, params, callback, MyWebClient.updateUcpaas_type);
	}

	/****************************** 请求的网络返回 ******************************/
	private MyWebClient.WebClientCallBack callback = new MyWebClient.WebClientCallBack() {

		@Override
		public void callBack(JsonMap<String, Object> params, String msg, String type) {
			// Every response, success or failure, dismisses the loading dialog and stops the
			// refresh indicators of both lists.
			loadingDialog.dismiss();
			stopFriendRequestRefreshOrLoadMore();
			// Success needs a state value of exactly "1"; otherwise the else branch shows the
			// server's reason.
			if ("1".equals(params.getStringNoNull("state"))) {
				if (MyWebClient.friend_message_type.equals(type)) {
					stopFriendRequestRefreshOrLoadMore();
					data_friend_request.clear();
					// Each JSON object is copied key by key into a new NewModel; null or empty
					// data leaves the list empty.
					List<JsonMap<String, Object>> _data = params.getList_JsonMap("data");
					if (_data != null && _data.size() > 0) {
						for (JsonMap<String, Object> map : _data) {
							NewModel info = new NewModel();
							for (String key : map.keySet()) {
								info.setAttrributeValue(info, key, map.get(key));
							}
							data_friend_request.add(info);
						}
					}
					// Falls back to 0 when msgNum is absent, and the count is pushed out before
					// the adapter is rebuilt.
					unreadMessagesNum = params.getInt("msgNum", 0);
					updateMessageNum(unreadMessagesNum);
					setFriendRequestAdapter();
				}
				else if (MyWebClient.system_message_type.equals(type)) {
					data_system_message.clear();
					List<JsonMap<String, Object>> _data = params.getList_JsonMap("data");
					if (_data != null && _data.size() > 0) {
						for (JsonMap<String, Object> map : _data) {
							NewModel info = new NewModel();
							for (String key : map.keySet()) {
								info.setAttrributeValue(info, key, map.get(key));
							}
							data_system_message.add(info);
						}
					}
					setSystemMessageAdapter();
				}
				else if (MyWebClient.message_change_type.equals(type)) {
					// The clicked row's text changes at once to state "1" or "2", then the whole
					// friend list is refetched.
					if (ItemClickState.ItemClickState_3 == clickState) {
						updateItemState("1");
						getFriendMessage();
					} else if (ItemClickState.ItemClickState_4 == clickState) {
						updateItemState("2");
						getFriendMessage();
					}
				}
				else if (MyWebClient.delete_message_type.equals(type)) {
					// The list is chosen by the tab selected when the response arrives, and the
					// row index is the one stored when the delete button was clicked.
					if (isFriendRequest) {
						data_friend_request.remove(positionOperation);
						adapter_friend_request.notifyDataSetChanged();
					} else {
						data_system_message.remove(positionOperation);
						adapter_system_message.notifyDataSetChanged();
					}
				}
				else if (MyWebClient.delete_all_message_type.equals(type)) {
					// Clearing the friend tab also resets the unread count to 0; clearing system
					// messages leaves it unchanged.
					if (isFriendRequest) {
						unreadMessagesNum = 0;
						updateMessageNum(unreadMessagesNum);
						data_friend_request.clear();
						adapter_friend_request.notifyDataSetChanged();
					} else {
						data_system_message.clear();
						adapter_system_message.notifyDataSetChanged();
					}
				}
				else if (MyWebClient.updateUcpaas_type.equals(type)) {
					// The count drops by one and the invite message built in sendInviteRoom is
					// sent to the stored client. The classroom screen then opens with msg1 true
					// and the InviteModel bundled under msg2, and the row is marked "4".
					if (ItemClickState.ItemClickState_5 == clickState) {
						unreadMessagesNum--;
						updateMessageNum(unreadMessagesNum);
						MainFragmentActivity.sendYunZhiXunMessage(ucClientNumber, sendInviteMsg);
						Intent intent = new Intent(getActivity(), InvitedToClassroomActivity.class);
						intent.putExtra("msg1", true);
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", inviteModel);
						intent.putExtra("msg2", bundle);
						startActivity(intent);
						isBackToDial = false;
						updateItemState("4");
					} else if (ItemClickState.ItemClickState_6 == clickState) {
						unreadMessagesNum--;
						updateMessageNum(unreadMessagesNum);
						// The other invite answer also lowers the count but only marks the row
						// "3".
						updateItemState("3");
					}
				}
			} else {
				showToast("" + params.getStringNoNull("reason"));

				// If the server refuses, the row is left as it was and the list is refetched.
				if (MyWebClient.message_change_type.equals(type)
						&& (ItemClickState.ItemClickState_3 == clickState || ItemClickState.ItemClickState_4 == clickState)) {
					getFriendMessage();
				}
			}
		}
	};

	private IItemClickCallBack deleteItemCallBack = new IItemClickCallBack() {

		@Override
		public void onClick(int position, BaseModel model, ItemClickState state, View view) {
			// Position, state and row views are stored before branching, so the response handler
			// can update the same row.
			if (model != null) {
				positionOperation = position;
				NewModel info = (NewModel) model;
				clickState = state;
				initItemLayout(view);
				if (ItemClickState.ItemClickState_3 == state) {
					// The friend account is the userAccount of the clicked message.
					messageChange(info.userAccount, 2, info.messageId);
				} else if (ItemClickState.ItemClickState_4 == state) {
					messageChange(info.userAccount, 3, info.messageId);
				} else if (ItemClickState.ItemClickState_5 == state) {
					inviteNewModel = info;
					messageId = info.messageId;
					ucClientNumber = info.ucClientNumber;

					isBackToDial = true;
					// the state answer goes to sendInviteRoom only while an invite waits for it (as in the address book)
					MyWebClient.isGetInRoom = 2;
					// Asks the host activity for the state of the one inviting client; the loading
					// dialog stays up until sendInviteRoom dismisses it.
					ArrayList<String> list = new ArrayList<>();
					list.add(inviteNewModel.ucClientNumber);
					MainFragmentActivity.sendQueryUserState(list);
					loadingDialog.show();
				} else if (ItemClickState.ItemClickState_6 == state) {
					sendUcpaasToService(info.messageId, "3");
				} else if (ItemClickState.ItemClickState_100 == state) {
					// Deletion needs confirmation; dialogCallBack posts it only on OK.
					new DeleteFriendDialog(getActivity(), position, model, dialogCallBack, "删除消息",
							"删除后，这条消息将从您的消息列表中消失").show();
				}
			}
		}
	};

	private IDialogCallBack dialogCallBack = new IDialogCallBack() {

		@Override
		public void onClick(Boolean isOk, int position, BaseModel model, String msg) {
			if (isOk) {
				NewModel info = (NewModel) model;
				// The position the dialog passes back is not used; the response removes the row at
				// positionOperation stored by the click.
				deleteMessage(info.messageId);
			}
		}
	};
	/************************************** 侧滑删除相关 **************************************/
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Keeps at most one row slid open: any slide shrinks the previously open row if it is a
	 * different view, and status 2 records the new open row.
	 */
	private SlideView.OnSlideListener slidelistener = new SlideView.OnSlideListener() {
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 2: 条目已展开
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
	};

	/****************************************
	 * 刷新
	 **************************************/
	XListView.IXListViewListener listenerFriendRequest = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getFriendMessage();
		}

		@Override
		public void onLoadMore() {

		}
	};

	XListView.IXListViewListener listenerSystemMessage = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getSystemMessage();
		}

		@Override
		public void onLoadMore() {

		}
	};

	/********************* ************* 网络点击处理 *******************************************/

	// 清空数据的dialog
	private void show_clear_dialog(String msg) {
		clear_dialog = new ClearMessageDialog(getActivity(), msg);
		clear_dialog.show();

		TextView tv_clear_message_true = (TextView) clear_dialog.findViewById(R.id.clear_message_sure);
		TextView tv_clear_message_false = (TextView) clear_dialog.findViewById(R.id.clear_message_cancel);

		tv_clear_message_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				HashMap<String, Object> params = new HashMap<String, Object>();
				// State "1" clears friend messages and "0" clears system messages, matching the
				// tab selected when confirm is pressed.
				params.put("state", isFriendRequest ? "1" : "0");
				params.put("userAccount", loginData.get_user_account());
				myWebClient.submitPostNoPsw(MyWebClient.delete_all_message_action, params, callback,
						MyWebClient.delete_all_message_type);
				// The dialog closes as soon as the request is posted, not when the response
				// arrives.
				clear_dialog.cancel();
			}
		});
		tv_clear_message_false.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear_dialog.cancel();
			}
		});
	}

	private void updateMessageNum(int num) {
		// Without a registered callback the count is only kept locally.
		if (messageNumCallBack != null) {
			messageNumCallBack.onClick(num);
		}
	}

	public void setIMessageNumCallBack(IMessageNumCallBack callBack) {
		this.messageNumCallBack = callBack;
	}

	/************************************** 消息点击类型 **************************************/
	@Event(value = R.id.news_list_system_message, type = AdapterView.OnItemClickListener.class)
	private void system_message_itemClick(AdapterView<?> parent, View view, int position, long id) {
		MyLog.e(TAG, "onItemClick position=" + position);
		// List positions start one above data indexes, so position 1 maps to the first data row.
		SlideView slideView = ((NewModel) data_system_message.get(position - 1)).slideView;
		// A tap that ended a slide gesture is ignored, and the rest runs only when close() returns
		// true.
		if (!slideView.ismIsMoveClick()) {
			if (slideView.close()) {
				if (slideView.getScrollX() == 0) { // 点击展开时 点击条目无效
					if (null != mLastSlideViewWithStatusOn) {
						mLastSlideViewWithStatusOn.getScrollX();
					}
				}
			}
		}
	}

	@Event(value = R.id.news_list_friend_request, type = AdapterView.OnItemClickListener.class)
	private void lview_itemClick(AdapterView<?> parent, View view, int position, long id) {
		MyLog.e(TAG, "onItemClick position=" + position);
		SlideView slideView = ((NewModel) data_friend_request.get(position - 1)).slideView;
		if (!slideView.ismIsMoveClick()) {
			if (slideView.close()) {
				if (slideView.getScrollX() == 0) { // 点击展开时 点击条目无效
					if (null != mLastSlideViewWithStatusOn) {
						mLastSlideViewWithStatusOn.getScrollX();
					}
				}
			}
		}
	}

	private void initItemLayout(View view) {
		tv_state = (TextView) view.findViewById(R.id.item_news_tv_state);
		ll_unread = (LinearLayout) view.findViewById(R.id.item_news_ll_unread);
	}

	private void updateItemState(String state) {
		// Always reads the friend list at positionOperation and writes into the row views captured
		// by the last initItemLayout; getState turns the state string into the label text.
		NewModel info = (NewModel) data_friend_request.get(positionOperation);
		info.messageIsRead = state;
		tv_state.setText(info.getState(state));
		ll_unread.setVisibility(View.GONE);
	}

	@Event(R.id.news_layout_friend_request)
	private void friend_request(View v) {
		updateSelect(true);
		// Fetches only when the tab has no rows; otherwise cached rows are shown as they are.
		if (data_friend_request.size() == 0)
			getFriendMessage();
	}

	@Event(R.id.news_layout_system_message)
	private void system_message(View v) {
		updateSelect(false);
		if (data_system_message.size() == 0)
			getSystemMessage();
	}

	private void updateSelect(boolean isFriendRequest) {
		this.isFriendRequest = isFriendRequest;
		view_friend_request.setVisibility(isFriendRequest ? View.VISIBLE : View.GONE);
		list_friend_request.setVisibility(isFriendRequest ? View.VISIBLE : View.GONE);
		view_system_message.setVisibility(isFriendRequest ? View.GONE : View.VISIBLE);
		list_system_message.setVisibility(isFriendRequest ? View.GONE : View.VISIBLE);
	}

	private void stopFriendRequestRefreshOrLoadMore() {
		// Stops both lists whatever request finished, because the callback cannot tell which list
		// was refreshing.
		list_friend_request.stopRefresh();
		list_friend_request.stopLoadMore();
		list_system_message.stopRefresh();
		list_system_message.stopLoadMore();
	}

	/***** 对方邀请我的 ******/
	private String sendInviteMsg;

	/**
	 * Receives the online answer for the invite queried from deleteItemCallBack. Offline only
	 * shows a toast. Online builds a token id and a lesson id from the stored invite row, keeps
	 * the outgoing message and a new InviteModel, then posts state 4. The ItemClickState_5 branch
	 * of the callback finishes the flow.
	 */
	public void sendInviteRoom(boolean isOnLine) {
		loadingDialogDismiss();
		if (!isOnLine) {
			MyToast.showToastCenter(getActivity(), "对方不在线，请稍后再试");
		} else {
			// 生成房间
			String tokenId = getRandomTokenId();
			String lessonId = getDataDay(inviteNewModel);

			// 生成消息
			sendInviteMsg = getInviteMsg(tokenId, lessonId);
			// Stored in inviteModel so the success branch can bundle it for the classroom screen.
			InviteModel newInviteModel = new InviteModel(inviteNewModel, InviteState.Invite_invite, tokenId, lessonId);
			inviteModel = newInviteModel;
			// 更新数据给服务器
			sendUcpaasToService(messageId, "4");
		}
	}
}
