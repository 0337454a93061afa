/*
 * Main screen after login: three fragments (address book, news, me) sit in one container, and the
 * bottom tabs switch between them by hiding all three and showing one. A receiver registered in
 * onCreate handles invite and YunZhiXun status broadcasts and updates the static YunZhiXunState.
 * The static helpers sendUserLoginOrQuit, sendYunZhiXunMessage and sendQueryUserState read that
 * state: -1 defers or retries, 0 sends, and any other value shows the shared login dialog. An
 * incoming invite goes through gotoInviteRoom, a friend-list request and its callback, which
 * either replies that the inviter is not a friend or opens the classroom screen. Two back presses
 * within two seconds send quit messages to known contacts and finish, and onDestroy then stops
 * ConnectionService.
 */
package com.norlebex.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlebex.R;
import com.norlebex.callbcak.IDialogCallBack;
import com.norlebex.callbcak.IMessageNumCallBack;
import com.norlebex.dialog.ErrorDialog;
import com.norlebex.dialog.LotteryDialog;
import com.norlebex.fragment.AddressBookFragment;
import com.norlebex.fragment.NewsFragment;
import com.norlebex.myenum.InviteState;
import com.norlebex.server.ConnectionService;
import com.norlebex.server.UIDfineAction;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.FriendModel;
import com.norlebex.userdata.InviteModel;
import com.norlebex.userdata.LoginData;
import com.norlebex.view.BadgeView;
import com.norlebex.view.MainTabLayout;
import com.norlebex.view.utils.MyToast;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.library.utils.Log;
import com.pelvano.library.utils.SystemBarTintManager;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonMapOrListJsonMap2JsonUtil;
import com.yzx.api.ClientType;
import com.yzx.api.UCSMessage;
import com.yzx.api.UCSService;
import com.yzx.tcp.packet.UcsStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主Activity，用户登录成功之后就会进入到主Activity <br>
 * 主要功能： <br>
 * 1、通过改变底部的TAB页便可以调整到不同的Fragment中进行操作 <br>
 * 2、顶部有为添加好友的按钮，可以进行直接的申请加好友 <br>
 * 
 */
@ContentView(R.layout.activity_fragment)
public class MainFragmentActivity extends FragmentActivity {

	/**
	 * Made visible by setTranslucentStatus, so the layout keeps room under a translucent status
	 * bar.
	 */
	@ViewInject(R.id.fragment_ac_top_view)
	private View top_view;
	private LoadingActivity load;

	/** 通讯录TAB */
	@ViewInject(R.id.main_tab_address_book)
	private MainTabLayout tab_address_book;
	/** 消息TAB */
	@ViewInject(R.id.main_tab_news)
	private MainTabLayout tab_news;
	/** 我的TAB */
	@ViewInject(R.id.main_tab_me)
	private MainTabLayout tab_me;
	/** 右上角按钮：添加好友或清空消息 */
	@ViewInject(R.id.main_fragment_ac_tv_right)
	private TextView tv_right;
	@ViewInject(R.id.main_fragment_ac_tv_title)
	private TextView tv_title;
	/**
	 * Index 0 is the address book, 1 is news and 2 is me; showFragments, updateSelect and
	 * tv_rightClick depend on this order. It is static so the static sendQueryUserState retry can
	 * reach fragment 0, and that retry returns early once onDestroy sets it to null.
	 */
	private static Fragment[] mFragments;
	private FragmentManager fragmentManager;
	/**
	 * showFragments builds and commits a fresh transaction on every tab change, replacing whatever
	 * this field held.
	 */
	private FragmentTransaction fragmentTransaction;
	/** 当前选中的fragments */
	private int selectFragmentPosition = -1;
	@ViewInject(R.id.iv_lottery)
	private ImageView iv_lottery;
	/**
	 * Kept in a field so the button listeners in show_lottery_dialog can cancel the same dialog.
	 */
	private LotteryDialog lottery_dialog;
	public BadgeView bv;

	/**
	 * Set true once InvitedToClassroomActivity is started; while it is true, gotoInviteRoom
	 * answers new invites with a busy message. onCreate, onResume and the address book and news
	 * tab clicks reset it.
	 */
	public static boolean isStartRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before the content view is created, so this comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		setStatusStyle();
		load = new LoadingActivity();
		myWebClient = new MyWebClient(this);

		// The statics outlive any one instance, so they are reset here: -1 makes the static
		// senders wait for a login response, and loginData is read by the static getUserStateMsg.
		isStartRoom = false;
		YunZhiXunState = -1;
		loginData = LoginData.getInstance(this);

		// 注册邀请及云之讯状态的消息广播
		IntentFilter filter = new IntentFilter();
		// Each action added here matches one branch of messageBr.
		filter.addAction("invite_message");
		filter.addAction("user_tcp_login_client_response");
		filter.addAction("user_status");
		filter.addAction("user_logout");
		filter.addAction("user_ucsLogin_or_ucsQuit");
		filter.addAction("user_status_invite");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageBr, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageBr, filter);
		}

		// The array holds exactly three entries, in the order fixed by the tab positions.
		mFragments = new Fragment[3];
		fragmentManager = getSupportFragmentManager();
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragment_address_book);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragment_news);
		mFragments[2] = fragmentManager.findFragmentById(R.id.fragment_me);

		// showFragments(0) below commits its own hide-all-then-show transaction, and that commit
		// decides which fragment is visible first.
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
		NewsFragment newsFragment = (NewsFragment) mFragments[1];
		// NewsFragment reports its unread count through this callback, and the count is mirrored
		// on the news tab badge.
		newsFragment.setIMessageNumCallBack(new IMessageNumCallBack() {
			@Override
			public void onClick(int num) {
				tab_news.showMessageNum(num);
			}
		});
		// Seeds the badge from the stored count before NewsFragment reports anything.
		tab_news.showMessageNum(loginData.get_msgNum());
		// selectFragmentPosition starts at -1, so this call passes the equality check and selects
		// the address book.
		showFragments(0);

		// 登录云之讯
		initYunZhiXun();
		// The same dialog goes to the static field and the instance field. onDestroy compares the
		// two to learn whether the static one still belongs to this instance. Confirming clears
		// the stored login data, opens LoginActivity with cancel_login set and finishes this
		// screen.
		YunZhiXunDialog = ownDialog = new ErrorDialog(this, msg_dialog_title, msg_dialog_content, new IDialogCallBack() {

			@Override
			public void onClick(Boolean isOk, int position, BaseModel model, String msg) {
				loginData.clear_sp();

				Intent intent = new Intent();
				intent.setClass(MainFragmentActivity.this, LoginActivity.class);
				intent.putExtra("cancel_login", true);
				startActivity(intent);
				MainFragmentActivity.this.finish();

			}
		});
	}

	/**
	 * Every delayed retry of sendUserLoginOrQuit is posted on this one shared Handler.
	 */
	private static Handler handlerSendUserLoginOrQuit = new Handler();

	/**
	 * 用户进入或者退出给好友发消息 <br>
	 * ucClientNumbers：好友的云之讯账号 <br>
	 * isLogin：如果为true则为用户登录进入到网站状态 <br>
	 * 
	 * @param ucClientNumbers
	 * @param isLogin
	 *            如果为true则为用户登录进入到网站状态
	 */
	public static void sendUserLoginOrQuit(final List<String> ucClientNumbers, final boolean isLogin) {
		// While the login result is still unknown, the call is re-posted every 1000 ms with the
		// same arguments and no retry limit. For example, if the result arrives 2.5 s later, the
		// third attempt is the one that sends.
		if (-1 == YunZhiXunState) {
			handlerSendUserLoginOrQuit.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendUserLoginOrQuit(ucClientNumbers, isLogin);
				}
			}, 1000);
			return;
		}

		// State 0 sends one message to each listed number. Any other value (1, 2 or another result
		// code) logs and shows the login dialog, if one exists.
		if (YunZhiXunState == 0) {// >>成功
			String msg = getUserStateMsg(isLogin ? InviteState.Invite_ucsLogin : InviteState.Invite_ucsQuit);
			for (String string : ucClientNumbers) {
				sendYunZhiXunMessage(string, msg);
			}
		} else {
			Log.e("MainFragmentActivity", "sendUserLoginOrQuit云之讯账号被踢掉。。。。。");
			if (YunZhiXunDialog != null) {
				YunZhiXunDialog.show();
			}
		}
	}

	/**
	 * 发送退出教室的广播
	 */
	public void mSendBroadcast() {
		// The message extra is set to an empty string.
		Intent intent = new Intent("s_exit_class");
		intent.putExtra("message", "");
		sendBroadcast(intent);
	}

	/**
	 * Unlike the other senders, this one does not defer: state -1 is not 0, so it also takes the
	 * dialog branch.
	 */
	public static void sendYunZhiXunMessage(String ucClientNumber, String msg) {
		if (YunZhiXunState == 0) {
			UCSMessage.sendUcsMessage(ucClientNumber, msg, null, 10);
		} else {
			Log.e("MainFragmentActivity", "sendYunZhiXunMessage云之讯账号被踢掉。。。。。");
			if (YunZhiXunDialog != null) {
				YunZhiXunDialog.show();
			}
		}
	}

	/**
	 * 发送查询好友在线状态的请求，云之讯尚未登录完成时延时0.5秒重新查询
	 * 
	 * @param userAccounts
	 */
	public static synchronized void sendQueryUserState(final ArrayList<?> userAccounts) {
		// The -1 retry does not reuse userAccounts. After 500 ms it asks fragment 0 to run
		// queryUserState again, and it skips that when mFragments has been cleared.
		Log.e("MainFragmentActivity", "m>sendQueryUszerState>>" + YunZhiXunState + ">>>arg1size:" + userAccounts.size());
		if (-1 == YunZhiXunState) {// 如果还没进行验证
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mFragments == null) {
						return;
					}
					AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
					fragment.queryUserState();
				}
			}, 500);
			return;
		}

		if (YunZhiXunState == 0) {// >>成功
			// One account goes through the single-string overload via toString. Any other size,
			// including zero, is passed as the list.
			if (userAccounts.size() == 1) {
				UCSMessage.queryUserState(ClientType.CLIENT, userAccounts.get(0).toString());
			} else {
				UCSMessage.queryUserState(ClientType.CLIENT, userAccounts);
			}
		} else {
			Log.e("MainFragmentActivity", "sendQueryUserState云之讯账号被踢掉。。。。。");
			if (YunZhiXunDialog != null) {
				YunZhiXunDialog.show();
			}
		}

	}

	/**
	 * 发送查询好友在线状态的请求，云之讯尚未登录完成时延时0.5秒重新查询
	 * 
	 * @param userAccounts
	 * @param isClient
	 */
	public static synchronized void sendQueryUserState(final ArrayList<?> userAccounts, boolean isClient) {
		Log.e("MainFragmentActivity", "m>sendQueryUserState>>" + YunZhiXunState + ">>>arg1size:" + userAccounts.size());
		if (-1 == YunZhiXunState) {// 如果还没进行验证
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mFragments == null) {
						return;
					}
					AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
					fragment.queryUserState();
				}
			}, 500);
			return;
		}

		if (YunZhiXunState == 0) {// >>成功
			if (userAccounts.size() == 1) {
				UCSMessage.queryUserState(ClientType.CLIENT, userAccounts.get(0).toString());
			} else {
				UCSMessage.queryUserState(ClientType.CLIENT, userAccounts);
			}
		} else {
			Log.e("MainFragmentActivity", "sendQueryUserState云之讯账号被踢掉。。。。。");
			if (YunZhiXunDialog != null) {
				YunZhiXunDialog.show();
			}
		}

	}

	/**
	 * 登录云之讯服务器
	 */
	public void initYunZhiXun() {
		Log.e("MainFragmentActivity", "m>initYunZhiXun>>" + YunZhiXunState);
		// An empty or null token shows the account-error toast and returns without broadcasting,
		// so YunZhiXunState stays as it was.
		token_yunzhixun = loginData.get_set_yzx_slc();// 获取token
		if (Strings.isNullOrEmpty(token_yunzhixun)) {
			MyToast.showToastCenter(MainFragmentActivity.this, msg_yunzhixun_account_error);
			return;
		}

		// The login request goes out as a broadcast limited to this package, with the token as
		// sid_pwd. The outcome comes back as user_tcp_login_client_response.
		MainFragmentActivity.this.sendBroadcast(new Intent("user_login").putExtra("sid_pwd", token_yunzhixun).setPackage(getPackageName()));
	}

	/**
	 * 构造邀请学生的JSON数据
	 * 
	 * @return
	 */
	private String getMsg(InviteState state, String tokenId) {
		// 1、邀请进入教室模块
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		// Builds an inviteModule JSON object. The keynote is the enum's toString, and tokenId ties
		// the reply to the invitation it answers.
		map.put("keynote", state.toString());
		map.put("tokenId", tokenId);
		map.put("module", "inviteModule");
		return new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(map);
	}

	/**
	 * 拼接用户登录、退出后云之讯所发送的消息
	 * 
	 * @return
	 */
	public static String getUserStateMsg(InviteState keynote) {
		// 2、登录模块消息
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		// Builds a loginModule JSON object carrying this user's own client number, so the receiver
		// knows who logged in or out. The user_ucsLogin_or_ucsQuit branch of messageBr reads such
		// a keynote.
		map.put("otherUCSClientNumber", loginData.get_set_yzx_ucClientNumber());
		map.put("keynote", keynote.toString());
		map.put("module", "loginModule");
		return new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(map);
	}

	/**
	 * 跳转到教室
	 */
	private synchronized void gotoInviteRoom(InviteModel model) {
		// The invite is stored in a field because the friend-list callback reads it later, after
		// the asynchronous response.
		models = model;
		if (!isStartRoom) {
			((AddressBookFragment) mFragments[0]).getFriendList();
			List<BaseModel> listData = ((AddressBookFragment) mFragments[0]).getListData();
			for (BaseModel model1 : listData) {
				FriendModel m = (FriendModel) model1;
				if (m.userAccount.equals(model.otherUserAccount)) {

				}
			}

			// Name and isFriend are reset before every request, so a previous invite's result
			// cannot carry over.
			Name = model.otherUserAccount;
			isFriend = false;
			// Friendship is checked against a fresh server list. The decision is made in callback.
			myWebClient.submitPost(MyWebClient.get_friend_list_action, null, callback, MyWebClient.get_friend_list_type);
		} else {
			Log.i("222", "发给邀请人，我在忙碌中");
			// Replies busy to the inviter, reusing the invite's tokenId.
			UCSMessage.sendUcsMessage(model.otherUCSClientNumber + "", getMsg(InviteState.Invite_busy, model.tokenId), null, 10);
		}
	}

	/** 用户登录成功与否的消息状态 */
	private static int YunZhiXunState = -1;
	/**
	 * Static so the static senders can show it. Only onCreate assigns it, and onDestroy clears it.
	 */
	private static ErrorDialog YunZhiXunDialog;
	private ErrorDialog ownDialog;
	private static LoginData loginData;
	/** 登录云之讯的Token */
	private String token_yunzhixun;
	/** 对于登录异常的提示语言 */
	private String msg_login_error = "网络不稳定，正在重新建立连接……";
	/**
	 * Shown when no stored token is available for logging in.
	 */
	private String msg_yunzhixun_account_error = "账号异常，请退出重新登录";

	private String msg_dialog_content = "您的帐号正在其它移动设备上登录可能涉及到帐号安全问题";
	private String msg_dialog_title = "登录提示";

	/**
	 * 当程序的状态发生改变的消息
	 */
	BroadcastReceiver messageBr = new BroadcastReceiver() {
		// The broadcasts come from registerReceiver without a handler, so this runs on the main
		// thread; each action has its own branch.
		public void onReceive(Context context, Intent intent) {
			int type;
			if ("invite_message".equals(intent.getAction())) {
				// Getting any invite message sets the state to 0, so deferred static senders go
				// ahead.
				YunZhiXunState = 0;
				if (intent.hasExtra("model")) {
					InviteModel model = (InviteModel) intent.getSerializableExtra("model");
					// Only invites whose tokenId is a key in ConnectionService.map_InviteModel are
					// handled. Of those, only Invite_invite leads to an action; the other keynotes
					// are just logged.
					if (ConnectionService.map_InviteModel.containsKey(model.tokenId)) {
						if (InviteState.Invite_invite == model.keynote) {// 1、邀请进入教室
							gotoInviteRoom(model);
						} else if (InviteState.Invite_agreeInvite == model.keynote) {
							Log.e("messageBr", model.otherUserAccount + "Main同意您的邀请");
						} else if (InviteState.Invite_refuseInvite == model.keynote) {
							Log.e("messageBr", model.otherUserAccount + "Main拒绝您的邀请");
						} else if (InviteState.Invite_isNotFriend == model.keynote) {
							Log.e("messageBr", model.otherUserAccount + "不是你的好友");
						} else if (InviteState.Invite_cancleInvite == model.keynote) {
							Log.e("messageBr", model.otherUserAccount + "Main取消您的邀请");
						}
					}
				}
			} else if ("user_tcp_login_client_response".equals(intent.getAction())) {
				if (intent.hasExtra(UIDfineAction.RESULT_KEY)) {
					// The stored value decides what the static senders do. A result of 1 also
					// shows a reconnect toast and calls initYunZhiXun again, which repeats for as
					// long as the service keeps returning 1.
					type = intent.getIntExtra(UIDfineAction.RESULT_KEY, 1);
					if (intent.hasExtra(UIDfineAction.RESULT_KEY)) {
						int reason = intent.getIntExtra(UIDfineAction.REASON_KEY, 1);
					}
					YunZhiXunState = type;
					if (1 == type) {
						MyToast.showToastCenter(MainFragmentActivity.this, msg_login_error);
						initYunZhiXun();
					}
				}
			} else if ("user_logout".equals(intent.getAction())) {
				// State 2 makes every later static send show the dialog instead of sending.
				YunZhiXunState = 2;
				Log.e(TAG, "ACTION_USER_LOGOUT云之讯账号被踢掉。。。。。");
				YunZhiXunDialog.show();
			} else if ("user_status".equals(intent.getAction())) {
				// 收到好友在线状态，刷新通讯录
				Log.e(TAG, "获取用户状态。。。。。");
				// A status reply shows the connection works, so the state becomes 0 and the
				// address book redraws the online marks.
				YunZhiXunState = 0;
				AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
				fragment.updateUserState();

			} else if ("user_ucsLogin_or_ucsQuit".equals(intent.getAction())) {

				// The keynote is compared with the toString of Invite_ucsLogin and Invite_ucsQuit;
				// any other keynote is ignored.
				if (intent.hasExtra("keynote")) {
					String keynote = intent.getStringExtra("keynote");
					String uUCSClientNumber = intent.getStringExtra("uUCSClientNumber");
					AddressBookFragment fragment = (AddressBookFragment) mFragments[0];

					if (InviteState.Invite_ucsLogin.toString().equals(keynote)) {// 用户登录
						fragment.updateUserState(uUCSClientNumber, true);
					} else if (InviteState.Invite_ucsQuit.toString().equals(keynote)) {// 用户退出
						fragment.updateUserState(uUCSClientNumber, false);
					}
				}
			} else if ("user_status_invite".equals(intent.getAction())) {
				String uUCSClientNumber = intent.getStringExtra("uUCSClientNumber");
				// userState defaults to false when the extra is missing, so the contact is then
				// shown as offline.
				boolean userState = intent.getBooleanExtra("userState", false);
				Log.e(TAG, "邀请进入教室判断用户状态。。。。。" + uUCSClientNumber + ";userState>>" + userState);
				AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
				fragment.updateUserState(uUCSClientNumber, userState);
				// The invite result goes to the visible tab only. The address book gets it only
				// while resumed, news gets it either way, and the me tab gets nothing.
				if (selectFragmentPosition == 0) {// 通讯页面
					if (isResume) {
						fragment.sendInviteRoom(userState);
					}
				} else if (1 == selectFragmentPosition) {// 消息页面
					NewsFragment newFragment = (NewsFragment) mFragments[1];
					newFragment.sendInviteRoom(userState);
				}
			}
		}
	};

	/** 应用是否处于前台 */
	private boolean isActive = true;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@Override
	protected void onRestart() {

		super.onRestart();
		// isActive is cleared in onStop only when the whole app left the foreground, so returning
		// reloads the news fragment and logs the event once per return.
		if (!isActive) {
			Log.i("SSD", "进入前台了");
			MobclickAgent.onEvent(this, "login_event");
			NewsFragment fragments = (NewsFragment) mFragments[1];
			fragments.getFriendMessage();
			fragments.getSystemMessage();
			isActive = true;
		}
	}

	/**
	 * Returns true only when a running process named after this package has IMPORTANCE_FOREGROUND.
	 * A null process list gives false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private boolean isFriend = false;
	/**
	 * Collects the userAccount of every friend seen in friend-list responses.
	 */
	private ArrayList<String> listdata = new ArrayList<String>();
	private String Name = null;
	private InviteModel models = null;

	private MyWebClient myWebClient;
	private MyWebClient.WebClientCallBack callback = new MyWebClient.WebClientCallBack() {

		@Override
		public void callBack(JsonMap<String, Object> params_jsonMap, String tag, String type) {
			// Only responses with state "1" and the friend-list type are handled; other responses
			// are ignored.
			if ("1".equals(params_jsonMap.getStringNoNull("state"))) {// state
				if (MyWebClient.get_friend_list_type.equals(type)) {
					List<JsonMap<String, Object>> _data = params_jsonMap.getList_JsonMap("data");
					// With no groups in the response, the method returns without replying to the
					// inviter.
					if (_data == null || _data.size() <= 0) {
						return;
					}

					// data is a list of groups, each with a group_content list. Each friend's keys
					// are copied into a FriendModel one by one through setAttrributeValue.
					for (JsonMap<String, Object> map : _data) {
						List<JsonMap<String, Object>> list_info = map.getList_JsonMap("group_content");
						for (JsonMap<String, Object> jsonMap2 : list_info) {
							FriendModel info = new FriendModel();
							Iterator<String> iterator = jsonMap2.keySet().iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								info.setAttrributeValue(info, key, jsonMap2.get(key));
							}

							// A match on the inviter's account marks the invite as coming from a
							// friend. The loop still runs over all groups.
							if (models.otherUserAccount.equals(info.userAccount)) {
								isFriend = true;
							}
							Log.i("ALL", models.otherUserAccount + "");
							listdata.add(info.userAccount);
							Log.i("ALL", info.userAccount);
						}
					}
					// decided once all the groups (one a letter) are looked through
					if (!isFriend) {
						// A non-friend gets an Invite_isNotFriend reply carrying the same tokenId.
						UCSMessage.sendUcsMessage(models.otherUCSClientNumber + "", getMsg(InviteState.Invite_isNotFriend, models.tokenId), null, 10);
					} else {
						Log.e("messageBr", models.otherUserAccount + "邀请您进入教室");
						// The classroom screen gets msg1 set to false and the invite model in a
						// bundle under msg2. isStartRoom then makes further invites get a busy
						// reply until onResume.
						Intent intentInvite = new Intent(MainFragmentActivity.this, InvitedToClassroomActivity.class);
						intentInvite.putExtra("msg1", false);
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", models);
						intentInvite.putExtra("msg2", bundle);
						MainFragmentActivity.this.startActivity(intentInvite);
						isStartRoom = true;
					}
				}
			}
		}
	};

	/**
	 * 再次获取用户状态
	 */
	private synchronized void getUserState() {
		// Waits 5000 ms, then marks the state as 0 and asks the address book to query online
		// states again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "好友告知已登录或已退出，自己则重新获取好友在线状态。。。。。");
				YunZhiXunState = 0;
				AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
				fragment.queryUserState();
			}
		}, 5000);
	}

	public void userQuit() {
		Intent intent = new Intent("user_ucsQuit");
		intent.putExtra("ucClientNumber", loginData.get_set_yzx_ucClientNumber());
		sendBroadcast(intent);
	}

	private long exitTime = 0;
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Cleared in onPause, so an invite result reaches the address book only while this screen is
	 * in front.
	 */
	private boolean isResume = true;

	@Override
	protected void onResume() {
		// Coming back to this screen, for example from the classroom, lets new invites through
		// again.
		isStartRoom = false;
		isResume = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		isResume = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("SSD", "Apps");
		Log.i("SSD", isAppOnForeground() + "");
		// isAppOnForeground runs a second time here; only this result decides whether isActive is
		// cleared.
		if (!isAppOnForeground()) {
			Log.i("SSD", "App");
			isActive = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the instance whose dialog is still the static one clears the shared statics. An
		// older instance destroyed after a newer one's onCreate leaves the newer one's dialog and
		// fragments in place.
		if (ownDialog != null && YunZhiXunDialog == ownDialog) {
			ownDialog.dismiss();
			YunZhiXunDialog = null;
			mFragments = null;
		}
		// An exception in any of these steps is logged and swallowed so super.onDestroy still
		// runs. The steps after the failing one are skipped.
		try {
			unregisterReceiver(messageBr);
			UCSService.uninit();
			// The service is stopped only when the screen closed through the double back press.
			if (isExitApp) {
				stopService(new Intent(this, ConnectionService.class));
			}
		} catch (Exception e) {
			Log.e(TAG, "onDestroy>>>>>>>>>>>error");
			e.printStackTrace();
		}

		super.onDestroy();
	}

	protected void showToast(String msg) {
		MyToast.showToastCenter(MainFragmentActivity.this, msg);
	}

	@Event(R.id.main_fragment_ac_tv_right)
	private void tv_rightClick(View v) {
		// On the news tab the button clears messages. On the address book it opens
		// AddFriendActivity; on the me tab the button is hidden.
		if (1 == selectFragmentPosition) {// 如果选中了消息页面的时候执行的方法
			NewsFragment fragment = (NewsFragment) mFragments[selectFragmentPosition];
			fragment.clearMessage();
		} else {
			// 其它页面时打开添加好友
			Intent intent = new Intent(MainFragmentActivity.this, AddFriendActivity.class);
			startActivity(intent);
		}

	}

	@Event(R.id.main_tab_address_book)
	private void click_bookClick(View v) {
		// Each tab click reloads data in the fragments that are not shown, so they are current
		// when selected.
		isStartRoom = false;
		AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
		fragment.getFriendList();
		showFragments(0);
		NewsFragment fragments = (NewsFragment) mFragments[1];
		fragments.getFriendMessage();
		fragments.getSystemMessage();
	}

	@Event(R.id.main_tab_news)
	private void click_newsClick(View v) {
		isStartRoom = false;
		showFragments(1);
		AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
		fragment.queryUserState();
	}

	@Event(R.id.main_tab_me)
	private void click_meClick(View v) {
		showFragments(2);
		AddressBookFragment fragment = (AddressBookFragment) mFragments[0];
		fragment.getFriendList();
		NewsFragment fragments = (NewsFragment) mFragments[1];
		fragments.getFriendMessage();
		fragments.getSystemMessage();
	}

	@Event(R.id.iv_lottery)
	private void click_lottery(View v) {
	}

	/**
	 * show() comes before the button lookups so the dialog's layout exists when they run.
	 */
	private void show_lottery_dialog(String msg) {
		lottery_dialog = new LotteryDialog(this, msg);
		lottery_dialog.show();
		Button get_friend = (Button) lottery_dialog.findViewById(R.id.btn_getfriend);
		Button get_lottery = (Button) lottery_dialog.findViewById(R.id.btn_getlottery);
		Button get_exit = (Button) lottery_dialog.findViewById(R.id.btn_exit);
		get_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lottery_dialog.cancel();
			}
		});
		get_lottery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentadv = new Intent(MainFragmentActivity.this, AdvertisementInfoActivity.class);
				startActivity(intentadv);
				lottery_dialog.cancel();
			}
		});
		get_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lottery_dialog.cancel();
			}
		});
	}

	private void showFragments(int position) {
		// Tapping the tab that is already selected does nothing. Otherwise all three fragments are
		// hidden and the chosen one is shown in a single commit.
		if (!(selectFragmentPosition == position)) {
			updateSelect(position);
			selectFragmentPosition = position;

			// 切换fragment

			fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);

			fragmentTransaction.show(mFragments[position]).commit();
		}
	}

	/**
	 * 根据选中的position切换主页的状态的显示和隐藏
	 * 
	 * @param position
	 */
	private void updateSelect(int position) {
		tab_address_book.updateSelect(false, R.drawable.tab_address_book_no);
		tab_news.updateSelect(false, R.drawable.tab_news_no);
		tab_me.updateSelect(false, R.drawable.tab_me_no);
		tv_right.setVisibility(View.VISIBLE);
		// Position 0 selects the address book and 1 selects news. Any other value selects me and
		// hides tv_right.
		if (1 > position) {
			tv_right.setText(R.string.add_friend_txt_title);
			tv_title.setText(getString(R.string.address_book_title));
			tab_address_book.updateSelect(true, R.drawable.tab_address_book);
		} else if (1 == position) {
			tv_right.setText(R.string.news_tv_clear);
			tv_title.setText(getString(R.string.news_title));
			tab_news.updateSelect(true, R.drawable.tab_news);

		} else {
			tv_right.setVisibility(View.GONE);
			tv_title.setText(getString(R.string.me_title));
			tab_me.updateSelect(true, R.drawable.tab_me);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {

		top_view.setVisibility(View.VISIBLE);

		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears just the translucent-status bit. For example, flags with that bit set and
		// on being false end up with only that bit cleared.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void setStatusStyle() {
		// The flag is set only on API 19 and up, while the tint manager is set up on every
		// version.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.transparent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is always consumed. Only the first down event with no repeat counts as a press, so
		// holding the key does not make a second press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				exitApp();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private boolean isExitApp;

	private void exitApp() {
		// Exits when the previous press was at most 2000 ms ago. With exitTime at 10000, a press
		// at 11500 (1500 ms) exits and one at 12500 (2500 ms) toasts again and resets the timer.
		// Since exitTime starts at 0, the first press always toasts.
		if (System.currentTimeMillis() - exitTime <= 2000) {
			isExitApp = true;
			// Sends a quit message to every client number that is a key in
			// ConnectionService.mapstatus, then finishes.
			HashMap<String, UcsStatus> mapstatus = ConnectionService.mapstatus;
			Iterator<String> iter = mapstatus.keySet().iterator();
			while (iter.hasNext()) {
				String other_ucClientNumber = iter.next();
				userQuit(loginData.get_set_yzx_ucClientNumber(), other_ucClientNumber);
			}
			finish();
		} else {
			MyToast.showToast(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
			isExitApp = false;
		}
	}

	private void userQuit(String ucClientNumber, String otherUcClientNumber) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		map.put("otherUCSClientNumber", ucClientNumber);
		// Here keynote holds the enum value itself, while getUserStateMsg stores its toString.
		map.put("keynote", InviteState.Invite_ucsQuit);
		map.put("module", "loginModule");
		String msg = new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(map);
		UCSMessage.sendUcsMessage(otherUcClientNumber, msg, null, 10);
	}
}
