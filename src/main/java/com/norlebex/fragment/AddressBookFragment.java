/*
 * Shows the user's friend list with pull-to-refresh, a search filter, swipe-to-delete,
 * invite-to-class and accept-request actions, and an auto-scrolling advertisement gallery above
 * the list. Every network request goes through myWebClient, and every reply comes back to the one
 * callback, which branches on the request type string. Depending on the type, it rebuilds
 * list_data and list_UcClientNumber, refreshes the ad gallery, or applies a friend add or remove.
 * Online state is asked of MainFragmentActivity by ucClientNumber, and updateUserState copies the
 * answers into each FriendModel before redrawing the adapter. A Timer posts to a Handler every
 * second, and the Handler advances the gallery on every other tick unless the user is touching it.
 */
package com.norlebex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.BaseFragment;
import com.norlebex.R;
import com.norlebex.activity.AddFriendActivity;
import com.norlebex.activity.AdvertisementInfoActivity;
import com.norlebex.activity.InvitedToClassroomActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.adapter.AdvertisingAdapter;
import com.norlebex.adapter.FriendAdapter;
import com.norlebex.callbcak.IDialogCallBack;
import com.norlebex.callbcak.IItemClickCallBack;
import com.norlebex.dialog.AddFriendDialog;
import com.norlebex.dialog.DeleteFriendDialog;
import com.norlebex.dialog.ErrorDialog;
import com.norlebex.myenum.InviteState;
import com.norlebex.myenum.ItemClickState;
import com.norlebex.server.ConnectionService;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.FriendModel;
import com.norlebex.userdata.InviteModel;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.view.ListViewCompat;
import com.norlebex.view.MyGallery;
import com.norlebex.view.SlideView;
import com.norlebex.view.XListView;
import com.norlebex.view.utils.CharacterParser;
import com.norlebex.view.utils.MyToast;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.library.utils.Log;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.yzx.tcp.packet.UcsStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述： 通讯录联系人Fragment
 */
@ContentView(R.layout.fragment_address_book)
public class AddressBookFragment extends BaseFragment
{
	@ViewInject(R.id.address_book_list)
	private ListViewCompat lview_friend;
	
	@ViewInject(R.id.tv_time)//下拉刷新时间
	private TextView tv_time;
	
	/** 当前是否处于resume状态 */
	private boolean isgetResume = false;
	private SharedPreferences sp;
	/**
	 * Time of the last finger lift on the gallery; the handler waits until more than 1000 ms have
	 * passed since then before scrolling automatically.
	 */
	private long time;
	
	/**
	 * Kept as a field so the reply callback can dismiss it when an add request returns, whether it
	 * succeeded or failed.
	 */
	private AddFriendDialog addFriendDialog;
	/**
	 * Row whose delete button is currently slid open; slidelistener shrinks it when a different
	 * row starts sliding.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	@ViewInject(R.id.address_book_cledit_search)
	private ClearEditTextView cledit_search;
	
	/**
	 * tv_relation_state and ll_isfriend are filled by initItemLayout from the row tapped for an
	 * accept request, and are used by updateItemState.
	 */
	public TextView tv_relation_state;
	public LinearLayout ll_isfriend;
	//===================================================================================广告
	@ViewInject(R.id.address_book_mygallery)
	private MyGallery myGallery;
	@ViewInject(R.id.address_book_ll_advertising)
	LinearLayout ll_guanggao;
	/**
	 * Stays null until the ad list reply arrives; onHiddenChanged uses null to decide whether to
	 * request the ads.
	 */
	List<JsonMap<String, Object>> data_guanggao;
	//================================================================================提示
	@ViewInject(R.id.address_book_ll_no_friend)
	LinearLayout ll_no_friend;
	//================================================================================
	//用来显示汉字转拼音和对应于英文字母的拼音显示
	private CharacterParser characterParser;
	
	/** 被邀请上课的好友 */
	private FriendModel inviteModel;
	
	/** 好友适配器 */
	private FriendAdapter friendAdapter;
	
	/** 好友关系请求类型：0为添加，1为删除 */
	private int stateFriendRelation;
	
	/** 当前点击项 */
	private int positionOperation;
	
	/** Friend chosen in the delete dialog */
	private FriendModel deleteFriendModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Used by filterData to also match a friend by the converted spelling of the account.
		characterParser = CharacterParser.getInstance();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Only pull-down refresh is enabled, so listListener's onLoadMore is never needed.
		lview_friend.setXListViewListener(listListener);//设置监听器
		lview_friend.setPullRefreshEnable(true);//可下拉刷新
		lview_friend.setPullLoadEnable(false);//不可上拉加载更多
		
		cledit_search.setIClearEditeCallBack(clearEditeCallBack);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Each time the tab is shown, the ads are fetched only once. The friend list is fetched
		// only while it is empty; otherwise only the online state is asked for again.
		if (!hidden)
		{
			MainFragmentActivity.isStartRoom = false;
			
			if (data_guanggao == null)
			{
				getHeaderList();
			}
			
			if (list_data.size() == 0)
			{
				getFriendList();
			}
			else
			{
				queryUserState();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// sendInviteRoom checks this flag so that the classroom screen is opened only while the
		// fragment is resumed.
		isgetResume = true;
	}
	public void queryUserState()
	{
		// Sends no query when there are no client numbers to ask about.
		if (list_UcClientNumber.size() > 0)
		{
			MainFragmentActivity.sendQueryUserState(list_UcClientNumber);
		}
	}
	public void updateUserState()
	{
		// mapstatus is keyed by ucClientNumber. A friend missing from it is marked offline, so
		// friends A and B with only A in the map end with A set from isOnline() and B set to
		// false.
		HashMap<String, UcsStatus> ucsStatus = ConnectionService.mapstatus;
		Log.e("MainFragmentActivity","m>updateUserState>>"+ucsStatus.toString());
		FriendModel m;
		for (BaseModel model : list_data)
		{
			m=(FriendModel)model;
			if (ucsStatus.containsKey(m.ucClientNumber)) {
				m.state = ucsStatus.get(m.ucClientNumber).isOnline();
				Log.e("MainFragmentActivity","m>>>"+m.userAccount+";ucClientNumber="+m.ucClientNumber+";state="+m.state);
			}else{
				m.state=false;
			}
		}
		// An existing adapter is only redrawn here, so any filter it shows is kept.
		if (friendAdapter == null)
		{
			setFriendAdapter();
		}
		friendAdapter.notifyDataSetChanged();
	}
	/**
	 * Single-friend update for one login or quit event. It returns early without a redraw when the
	 * stored state already matches. If no friend has that number, the loop simply ends and the
	 * adapter is still redrawn.
	 */
	public void updateUserState(String ucClientNumber,boolean isLogin)
	{
		Log.e("MainFragmentActivity","m>updateUserState>>"+ucClientNumber+";isLogin="+isLogin);
		FriendModel m;
		for (BaseModel model : list_data)
		{
			m=(FriendModel)model;
			if (ucClientNumber.equals(m.ucClientNumber)) {
				if(m.state==isLogin){
					return;
				}
				m.state=isLogin;
				Log.e("MainFragmentActivity","m>>>"+m.userAccount+";ucClientNumber="+m.ucClientNumber+";state="+m.state);
				break;
			}
		}
		if (friendAdapter == null)
		{
			setFriendAdapter();
		}
		friendAdapter.notifyDataSetChanged();
	}
	public void sendUserOuit()
	{
		// Sends a quit notice (false) for every current friend's client number; the friend-list
		// reply sends the matching login notice with true.
		MainFragmentActivity.sendUserLoginOrQuit(list_UcClientNumber, false);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		isgetResume = false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The timer is stopped and queued messages are dropped so the handler no longer moves the
		// gallery after the fragment is gone.
		if (timer != null)
		{
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Second half of the invite flow started by ItemClickState_1; it receives the online result
	 * for inviteModel. An offline friend only gets a toast. An online friend is sent the invite
	 * message with a fresh token and lesson id, and then InvitedToClassroomActivity is opened with
	 * an InviteModel in the Invite_invite state inside the "msg2" bundle.
	 */
	public void sendInviteRoom(boolean isOnLine)
	{
		// Closes the loading dialog that was shown while the state query for this friend was
		// pending.
		loadingDialog.dismiss();
		if (!isOnLine)
		{
			MyToast.showToastCenter(getActivity(), "对方不在线，请稍后再试");
		}else{
		
		String lessonId = getDataDay(inviteModel);
		
		String tokenId = getRandomTokenId();
		
		MainFragmentActivity.sendYunZhiXunMessage(inviteModel.ucClientNumber+"", getInviteMsg(tokenId, lessonId));
		Intent intent = new Intent(getActivity(), InvitedToClassroomActivity.class);
		intent.putExtra("msg1", true);
		InviteModel m=new InviteModel(inviteModel, InviteState.Invite_invite, tokenId, lessonId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", m);
		intent.putExtra("msg2", bundle);
		
		// The invite message has already been sent at this point; only opening the screen is
		// skipped when the fragment is not resumed.
		if (isgetResume)
		{
			startActivity(intent);
			}
		}
	}
	
	/**
	 * Builds a new adapter over the full list_data. Any search filter the previous adapter was
	 * showing is therefore no longer applied.
	 */
	private void setFriendAdapter()
	{
		friendAdapter = new FriendAdapter(getActivity(), list_data, slidelistener, deleteItemCallBack);
		lview_friend.setAdapter(friendAdapter);
	}
	
	/**
	 * 描述：点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@SuppressWarnings("unused")
	@Event(value = R.id.address_book_list, type = AdapterView.OnItemClickListener.class)
	private void lview_itemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list position is reduced by one to index list_data, because position 0 is taken by a
		// row ahead of the friends.
		SlideView slideView = ((FriendModel) list_data.get(position - 1)).slideView;
		if (slideView.ismIsMoveClick())
		{// 判断是不是删除事件
		}
		else if (slideView.close() && slideView.getScrollX() == 0)
		{
			if (mLastSlideViewWithStatusOn == null)
			{
			}
			else
			{
				if (mLastSlideViewWithStatusOn.getScrollX() != 0)
				{
				}
				else
				{
				}
			}
		}
	}
	
	/**
	 * 描述：item事件监听器
	 */
	private IItemClickCallBack deleteItemCallBack = new IItemClickCallBack()
	{
		
		@Override
		public void onClick(int position, BaseModel model, ItemClickState state, View view)
		{
			// Remembered for updateItemState, which reads list_data at this index.
			positionOperation = position;
			if (ItemClickState.ItemClickState_100 == state) // 删除
			{
				FriendModel fm=(FriendModel)model;
				// The friend whose userId is "100" cannot be deleted. Its row is slid shut and an
				// ErrorDialog is shown whose callback does nothing.
				if("100".equals(fm.userId)){
					fm.slideView.reset();
					new ErrorDialog(getActivity(), getString(R.string.dialog_delete_friend_txt_title), "您不能删除啊哦助手", R.drawable.iv_delete_friend, deleteAOCallBack).show();
				}else{
					// The request kind and the chosen friend are set before the dialog opens, so
					// the reply branch knows this is a removal and which model to remove.
					stateFriendRelation = 1;
					deleteFriendModel = fm;
				new DeleteFriendDialog(getActivity(), position, model, dialogCallBack).show();
				}
			} // 删除
			else if (ItemClickState.ItemClickState_1 == state) // 邀请上课
			{
				MyWebClient.isGetInRoom=2;
				inviteModel = (FriendModel) model;
				ArrayList<String> list=new ArrayList<String>();
				list.add(inviteModel.ucClientNumber);
				// Only the online state is queried here. The invite itself is sent in
				// sendInviteRoom once the answer arrives, and the loading dialog stays up until
				// then.
				MainFragmentActivity.sendQueryUserState(list);
				loadingDialog.show();
			} // 邀请上课
			else if (ItemClickState.ItemClickState_2 == state) // 接受请求
			{
				// For an accept request, the keyboard is hidden and the row's views are captured
				// before the add dialog opens.
				HideSoftKeyboard();
				initItemLayout(view);
				/** 0为添加 */
				stateFriendRelation = 0;
				addFriendDialog = new AddFriendDialog(getActivity(), position, model, dialogCallBack);
				addFriendDialog.show();
			}
		}
	};
	/**
	 * 描述：删除啊哦助手
	 */
	private IDialogCallBack deleteAOCallBack = new IDialogCallBack()
	{
		@Override
		public void onClick(Boolean isOk, int position, BaseModel model, String msg)
		{
		}
	};
	/**
	 * 描述：对话框点击监听
	 */
	private IDialogCallBack dialogCallBack = new IDialogCallBack()
	{
		@Override
		public void onClick(Boolean isOk, int position, BaseModel model, String msg)
		{
			if (isOk) // 确定
			{
				// Both the add and delete dialogs use this callback. The stateFriendRelation value
				// set before the dialog opened picks the request, and msg is the dialog's text
				// sent as appendMessage. Cancelling sends nothing.
				friendRelation(((FriendModel)model).userAccount, msg, stateFriendRelation);
			}
		}
	};
	
	/**
	 * 描述：查找好友
	 * 
	 * @param v
	 */
	@Event(R.id.activity_main_iv_add)
	private void addFriend(View v)
	{
		Intent intent = new Intent(getActivity(), AddFriendActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 描述：webClient 请求回调
	 */
	private MyWebClient.WebClientCallBack callback = new MyWebClient.WebClientCallBack()
	{
		@Override
		public void callBack(JsonMap<String, Object> params, String msg, String type)
		{
			// Every reply, of any type and with any result, closes the loading dialog and stops
			// the pull-refresh animation.
			loadingDialog.dismiss();
			stopRefreshOrLoadMore();
			
			// A state of "1" means success; any other value ends in the else branch, which toasts
			// the server's reason.
			if ("1".equals(params.getStringNoNull("state"))) // 网络访问成功
			{
				if (MyWebClient.header_list_type.equals(type))
				{
					flushGuangGao(params.getList_JsonMap("data"));
					Log.i("LLLGGG", "" + params);
				}
				else if (MyWebClient.get_friend_list_type.equals(type)) // 获取好友列表
				{
					// The list is rebuilt from scratch. data holds groups, each with a
					// group_content array of friend maps, and every key is copied into a new
					// FriendModel. Two groups with 3 and 2 friends give 5 models and 5 client
					// numbers in the same order. Each friend starts offline until the state query
					// answers.
					list_data.clear();
					list_UcClientNumber.clear();
					List<JsonMap<String, Object>> _data = params.getList_JsonMap("data"); // 好友列表data
					if ((_data != null) && (_data.size() > 0))
					{
						for (JsonMap<String, Object> map : _data)
						{
							List<JsonMap<String, Object>> list_info = map.getList_JsonMap("group_content");
							for (JsonMap<String, Object> groupItem : list_info)
							{
								FriendModel info = new FriendModel();
								for (String key : groupItem.keySet())
								{
									info.setAttrributeValue(info, key, (Object) groupItem.get(key));
								}
								info.state=false;
								list_UcClientNumber.add(info.ucClientNumber);
								list_data.add(info);
							}
						}
						// Both branches query state, announce the login to the friends, and build
						// a new adapter. They differ only in the no-friend hint: it is hidden for
						// more than one friend and shown when exactly one friend is loaded.
						if(1<list_data.size()){
							Log.i("sysO", "sysO");
							ll_no_friend.setVisibility(View.GONE);
							Log.e(TAG,"list_UcClientNumber:"+String.valueOf(list_UcClientNumber));
							queryUserState();
							MainFragmentActivity.sendUserLoginOrQuit(list_UcClientNumber, true);
							setFriendAdapter();
						}else{
							Log.i("sysO", "sysOs");
							ll_no_friend.setVisibility(View.VISIBLE);
							queryUserState();
							MainFragmentActivity.sendUserLoginOrQuit(list_UcClientNumber, true);
							setFriendAdapter();
						}
					}
					else
					{
						// With no data, the hint is shown and an adapter is built on the empty
						// list; no state query or login notice is sent.
						ll_no_friend.setVisibility(View.VISIBLE);
						setFriendAdapter();
					}
				}
				else if (MyWebClient.friend_relation_type.equals(type))
				{
					// A successful add only closes the dialog and toasts the reason; list_data is
					// left unchanged.
					if(stateFriendRelation==0){
						HideSoftKeyboard();
						addFriendDialog.dismiss();
						showToast("" + params.getStringNoNull("reason"));
					}else{
						// Removal goes by the friend chosen in the delete dialog, so it holds
						// whether or not a search filter is active.
						list_data.remove(deleteFriendModel);
						list_search_data.remove(deleteFriendModel);
						list_UcClientNumber.remove(deleteFriendModel.ucClientNumber);
						friendAdapter.notifyDataSetChanged();
					}
				}
			}
			else
			{
				// On failure, the add dialog is closed for add requests; a failed removal leaves
				// all lists as they were.
				if(MyWebClient.friend_relation_type.equals(type)){
					if(stateFriendRelation==0){
						addFriendDialog.dismiss();
					}
				}
				showToast("" + params.getStringNoNull("reason"));
			}
		}
	};
	
	/**
	 * 描述：停止刷新或加载更多动画
	 */
	private void stopRefreshOrLoadMore()
	{
		lview_friend.stopRefresh();
		lview_friend.stopLoadMore();
	}
	
	/**
	 * 描述：监听器
	 */
	XListView.IXListViewListener listListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			// Pull-down refresh reloads the whole friend list.
			getFriendList();
		}
		
		@Override
		public void onLoadMore()
		{
		}
	};
	
	/**
	 * 描述：添加或删除好友
	 * 
	 * @param friendAccount
	 *            对方账号
	 * @param appendMessage
	 *            说明
	 * @param state
	 *            0为添加，1为删除
	 */
	private void friendRelation(String friendAccount, String appendMessage, int state)
	{
		// Posts the own account, the friend's account, the message and the state (0 add, 1
		// remove). The reply is handled in callback under friend_relation_type. The + "" turns a
		// null message into the text "null".
		loadingDialog.show();
		stateFriendRelation = state;
		loadingDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", loginData.get_user_account());
		params.put("friendAccount", friendAccount);
		params.put("appendMessage", appendMessage + "");
		params.put("state", state);
		myWebClient.submitPostNoPsw(MyWebClient.friend_relation_action, params, callback, MyWebClient.friend_relation_type);
	}
	
	/**
	 * 描述：隐藏删除按钮状态回调
	 */
	private SlideView.OnSlideListener slidelistener = new SlideView.OnSlideListener()
	{
		@Override
		public void onSlide(View view, int status)
		{
			// When any row slides, a different row that was open is shrunk. A row becomes the
			// tracked open row only when it reports status 2.
			if ((mLastSlideViewWithStatusOn != null) && (mLastSlideViewWithStatusOn != view))
			{
				mLastSlideViewWithStatusOn.shrink();
			}
			// 2：已滑开
			if (status == 2)
			{
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
		
	};
	
	/**
	 * 描述：初始化item布局对象
	 * 
	 * @param view
	 */
	private void initItemLayout(View view)
	{
		tv_relation_state = (TextView) view.findViewById(R.id.friend_item_tv_relation_state);
		ll_isfriend = (LinearLayout) view.findViewById(R.id.item_friend_ll_isfriend);
	}
	
	/**
	 * Marks the friend at positionOperation with the new relation state and shows the waiting
	 * text. initItemLayout must have run first so the two views are set.
	 */
	private void updateItemState(String state)
	{
		FriendModel info = (FriendModel) list_data.get(positionOperation);
		info.relationState = state;
		tv_relation_state.setText("等待对方验证");
		ll_isfriend.setVisibility(View.GONE);
	}
	
	/**
	 * 描述：获取广告列表数据
	 */
	private void getHeaderList()
	{
		// Sends no parameters; the reply reaches callback as header_list_type and is passed to
		// flushGuangGao.
		myWebClient.submitPostNoPsw(MyWebClient.header_list_action, null, callback, MyWebClient.header_list_type);
	}
	
	/**
	 * 描述：获取好友列表
	 */
	public void getFriendList()
	{
		// Before the request, the current time, formatted as yyyy/MM/dd HH:mm, is written both to
		// the label and to the list's refresh header.
		loadingDialog.show(); // 加载动画
		loadingDialog.show(); // 加载动画
		
		// 设置刷新时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		tv_time.setText(str);
		lview_friend.setRefreshTime(str);
		
		myWebClient.submitPost(MyWebClient.get_friend_list_action, null, callback, MyWebClient.get_friend_list_type);
	}
	
	/** friend对象集合 */
	private List<BaseModel> list_data = new ArrayList<BaseModel>();
	/**
	 * Client number of each friend, in the same order as list_data. It is used for state queries
	 * and for login and quit notices.
	 */
	private ArrayList<String> list_UcClientNumber = new ArrayList<String>();
	
	/**
	 * 描述：返回获取数据集合
	 * 
	 * @return
	 */
	public List<BaseModel> getListData()
	{
		return list_data;
	}
	
	// 搜索输入好友信息============================================================================================================
	/** 存放过滤的 */
	private List<BaseModel> list_search_data = new ArrayList<BaseModel>();
	private boolean isFriends = false;
	
	/**
	 * 描述：输入事件
	 */
	private ClearEditTextView.IClearEditeCallBack clearEditeCallBack = new ClearEditTextView.IClearEditeCallBack()
	{
		public void getText(String name)
		{
			// Typing is ignored until some friends are loaded.
			if(list_data.size()!=0){
				filterData(name); 
			}
		}
	};
	
	/**
	 * 描述：过滤数据
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		// A friend matches when its account contains the text anywhere or when its converted
		// spelling starts with it, so "ab" matches the account "xaby". Empty text puts the full
		// list_data back on the adapter.
		list_search_data.clear();
		if (!TextUtils.isEmpty(filterStr))
		{
			for (BaseModel sortModel : list_data)
			{
				FriendModel info = (FriendModel) sortModel;
				String userAccount = info.userAccount;
				if ((-1 != userAccount.indexOf(filterStr.toString())) || characterParser.getSelling(userAccount).startsWith(filterStr.toString()))
				{
					list_search_data.add(sortModel);
				}
			}
			friendAdapter.updateData(list_search_data);
		}
		else
		{
			friendAdapter.updateData(list_data);
		}
	}
	
	// 广告==============================================================================================================================================
	
	
    protected void flushGuangGao(List<JsonMap<String, Object>> data)
	{
		// 设置广告集合
		data_guanggao = data;
		// 启动一个定时器,每隔一秒滑动一下广告图片
		if (timer != null)
		{
			// Any earlier timer is cancelled and its task is dropped, because a cancelled
			// java.util.Timer cannot schedule again and a TimerTask can be scheduled only once. A
			// new Timer then runs a fresh task every second, starting after one second.
			timer.cancel();
			timerTask = null;
		}
		timer = new Timer();
		if (timerTask == null)
		{
			timerTask = new FulstTimerTask();
		}
		// 延迟1秒执行,每隔一秒执行一次
		timer.schedule(timerTask, 1000, 1000);
		myGallery.setImageNum(data.size());
		
		// 设置广告图片的事件监听
		myGallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Records press and release for the handler's pause. Returning false lets the
				// gallery still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					isDown = true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					time = System.currentTimeMillis();
					isDown = false;
				}
				return false;
			}
		});
		
		if (0 != data.size())
		{
			// 多张图片时从中间位置开始，以便左右循环滑动
			int defSelect = 0;
			// With more than one ad, the start position is Integer.MAX_VALUE / 2 rounded down to a
			// multiple of the ad count, so it shows the first ad and leaves room to scroll either
			// way. For 4 ads, 1073741823 % 4 = 3 gives a start of 1073741820.
			int _size = 1;
			if (1 < data_guanggao.size())
			{
				_size = -1;
				defSelect = Integer.MAX_VALUE / 2;
				if ((defSelect % data.size()) != 0)
				{
					defSelect -= (defSelect % data.size());
				}
			}
			
			// 设置广告适配器
			BaseAdapter adapter = new AdvertisingAdapter(getActivity(), data, R.layout.advertising_item, new String[] { "adImgUrl" }, new int[] { R.id.i_i_aiv_guanggao_pic }, 0, _size);
			myGallery.setAdapter(adapter);
			
			// Selects the start item and draws the indicator dots for it.
			myGallery.setSelection(defSelect);
			// 重置指示器
			fulshGuangGaoZhiShiQi(defSelect);
			
			//滑动监听一次刷新滑动指示器
			myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					fulshGuangGaoZhiShiQi(position);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					fulshGuangGaoZhiShiQi(0);
				}
			});
			
			myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Taking the position modulo the ad count maps the large gallery position to
					// an ad. An empty imgLinkUrl opens no detail page.
					int i = position % data_guanggao.size();
					if (!data_guanggao.get(i).getStringNoNull("imgLinkUrl").equals(""))
					{
						Intent intent = new Intent(getActivity(),AdvertisementInfoActivity.class);
						intent.putExtra("msg1", data_guanggao.get(i).getStringNoNull("imgLinkUrl"));
						startActivity(intent);
					}
				}
			});
		}
	}
    private void fulshGuangGaoZhiShiQi(int selectPposition)
	{
		// Rebuilds the dots on each call: one ImageView per ad, with the one at the position
		// modulo the count highlighted. With one ad or none, the row stays empty.
		ll_guanggao.removeAllViews();
		if (null != data_guanggao)
		{
			if (1 < data_guanggao.size())
			{
				int i = selectPposition % data_guanggao.size();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(4, 0, 4, 0);
				lp.weight=1f;
				for (int index = 0; index < data_guanggao.size(); index++)
				{
					ImageView iv = new ImageView(getActivity(), null, R.style.defaultImgBG);
					if (index == i)
					{
						iv.setImageResource(R.drawable.advertisement_iv_select);
					}
					else
					{
						iv.setImageResource(R.drawable.advertisement_iv_select_no);
					}
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					ll_guanggao.addView(iv, lp);
				}
			}
		}
	}

	private boolean isDown = false;
	private FulstTimerTask timerTask;
	private Timer timer;
	/**
	 * Flipped on every tick so that the gallery moves only every other tick, that is about every
	 * two seconds.
	 */
	private boolean isFulshGuangGao = true;
	/**
	 * 定时执行任务,间隔1秒
	 */
	public class FulstTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// The timer thread only sends a message; the gallery is moved in the handler, on the
			// Handler's own thread.
			handler.sendEmptyMessage(0);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			isFulshGuangGao = !isFulshGuangGao;
			// Moves the gallery only on the ticks where the flag is true, only while it is not
			// pressed, and only when more than one second has passed since the last release.
			if (isFulshGuangGao && !isDown && System.currentTimeMillis() - time > 1000)
			{
				if ((data_guanggao != null) && (data_guanggao.size() > 1))
				{
					// 图片滚动
					int defSelect = myGallery.getSelectedItemPosition();
					// At Integer.MAX_VALUE, the position is reset to the middle, aligned to the ad
					// count, before stepping forward. With 4 ads that is 1073741820, and
					// 1073741821 is selected.
					if (myGallery.getSelectedItemPosition() == Integer.MAX_VALUE)
					{
						defSelect = Integer.MAX_VALUE / 2;
						if ((defSelect % data_guanggao.size()) != 0)
						{
							defSelect -= (defSelect % data_guanggao.size());
						}
					}
					myGallery.setSelection(defSelect + 1);
				}
			}
		}
	};
	
	
	
	
	
	
}
