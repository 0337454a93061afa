/*
 * Keeps the app connected to the UCS messaging service, turning its connection and message events
 * into broadcasts and sending logout notices to peers. onCreate registers the connection and
 * message listeners, starts the SDK and registers a receiver; a user_login broadcast then starts a
 * client or token connect on a new thread, whose result comes back through connectionListener.
 * Incoming messages pass through onReceiveUcsMessage, which caches invite state per tokenId, while
 * onUserState fills mapstatus, the set of peers that user_ucsQuit notifies. A per-second call
 * timer broadcasts elapsed time until it is stopped or a connection fails.
 */
package com.norlebex.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;

import com.reason.UcsReason;
import com.norlebex.myenum.InviteState;
import com.norlebex.userdata.InviteModel;
import com.norlebex.userdata.LoginData;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.library.utils.Log;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonMapOrListJsonMap2JsonUtil;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;
import com.yzx.api.UCSMessage;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.listenerInterface.MessageListener;
import com.yzx.tcp.packet.UcsMessage;
import com.yzx.tcp.packet.UcsStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionService extends Service implements MessageListener {

	private final String TAG = getClass().getSimpleName();
	public static final String TAG_TCP = "TCP";
	public static boolean istest = true;
	/**
	 * Latest online status per user id, replaced wholesale by onUserState for multi-user results;
	 * it is static, so onCreate clears it.
	 */
	public static HashMap<String, UcsStatus> mapstatus = new HashMap<String, UcsStatus>();
	/**
	 * Invite state per tokenId; the first message for a tokenId creates the entry and later ones
	 * only update its keynote.
	 */
	public static HashMap<String, InviteModel> map_InviteModel = new HashMap<String, InviteModel>();
	
	/**
	 * Sub-account credentials from the last client login broadcast; a token login sets all four to
	 * null.
	 */
	private String cliend_id;
	private String cliend_pwd;
	private String sid;
	private String sid_pwd;
	
	private LoginData loginData;

	/**
	 * Returns null, so clients cannot bind; the service is driven by broadcasts instead.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("user_login")) {
				Log.i(TAG_TCP, "开始进行子账号登入");
				// A client login needs both cliend_id and cliend_pwd extras; without them, a
				// sid_pwd extra alone is treated as a token.
				if (intent.hasExtra("cliend_id") && intent.hasExtra("cliend_pwd")) {
					cliend_id = intent.getStringExtra("cliend_id");
					cliend_pwd = intent.getStringExtra("cliend_pwd");
					sid = intent.getStringExtra("sid");
					sid_pwd = intent.getStringExtra("sid_pwd");
					Log.i(TAG_TCP, "CLIENT_ID:" + cliend_id);
					// An empty id or password skips the connect, so no login response broadcast
					// follows.
					if (cliend_id != null && cliend_id.length() > 0 && cliend_pwd != null && cliend_pwd.length() > 0) {
						ConnectionService.istest = false;
						if (istest) {
							connectionService("http://203.0.113.1", "8887", sid, sid_pwd, cliend_id, cliend_pwd);
						} else {
							connectionService(null, null, sid, sid_pwd, cliend_id, cliend_pwd);
						}
					}
				} else if (intent.hasExtra("sid_pwd")) {
					// Clearing the stored client credentials marks this as a token login.
					cliend_id = null;
					cliend_pwd = null;
					sid = null;
					sid_pwd = null;
					String token = intent.getStringExtra("sid_pwd");
					Log.i(TAG_TCP, "TOKEN login");
					String url = "https://im.ucpaas.com";
					String port = "8887";
					connectionService(url, port, token);
				}
			} else if (intent.getAction().equals(UIDfineAction.ACTION_DIAL)) {
			} else if (intent.getAction().equals("user_logout")) {
			} else if (intent.getAction().equals(UCSService.ACTION_INIT_SUCCESS)) {
				Log.i(TAG_TCP, "启动成功  ... ");
				// SDK logging is switched on only after init has reported success.
				UCSService.openSdkLog(true);
			} else if (intent.getAction().equals(UIDfineAction.ACTION_INVITE)) {
				Log.i(TAG_TCP, "邀请进入教室 ... ");
				Bundle bund = intent.getBundleExtra("bund");
				InviteModel model = (InviteModel) bund.getSerializable("model");
			} else if (intent.getAction().equals("user_ucsQuit")) {
				Log.i(TAG_TCP, "告知好友自己退出账号 ... ");
				// Tells every user currently in mapstatus that this account logged out, sending
				// each the loginModule message that onReceiveUcsMessage recognises.
				if(intent.hasExtra("ucClientNumber")){
					String ucClientNumber = intent.getStringExtra("ucClientNumber");
					for (String key : mapstatus.keySet()) {
						userQuit(ucClientNumber, key);
					}
				}
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();

		// Statuses left in the static map by an earlier instance in this process are dropped here.
		ConnectionService.mapstatus.clear();
		loginData = LoginData.getInstance(this);
		
		Log.i(TAG, "ConnectionService onCreate ... ");
		// The policy only logs disk and network use on the main thread, which is one reason
		// connects run on their own thread.
		if (Build.VERSION.SDK_INT >= 14) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		}
		//连接监听器
		UCSService.addConnectionListener(connectionListener);
		//消息监听器
		UCSMessage.addMessageListener(this);
		UCSService.initAction(this);
		/**调用初始化函数，启动SDK
		 * */
		UCSService.init(this, true);

		UCSMessage.addMessageType(10);
		UCSMessage.addMessageType(20);
		UIDfineAction.initAction(getPackageName());
		
		IntentFilter ift = new IntentFilter();
		ift.addAction("user_login");
		ift.addAction(UIDfineAction.ACTION_DIAL);
		ift.addAction(UCSService.ACTION_INIT_SUCCESS);
		
		ift.addAction(UIDfineAction.ACTION_SEARCH_USER_STATE);
		ift.addAction(UIDfineAction.ACTION_INVITE);
		ift.addAction("user_ucsQuit");
		// RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out;
		// older versions register without the flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(br, ift, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, ift);
		}
	}

	/**
	 * Builds a JSON message with module loginModule, keynote ucsQuit and this account's client
	 * number, and sends it to one other client as message type 10.
	 */
	private void userQuit(String ucClientNumber,String otherUcClientNumber) {
		if (loginData == null) {
			loginData = LoginData.getInstance(this);
		}
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		map.put("otherUCSClientNumber", ucClientNumber);
		map.put("keynote", InviteState.Invite_ucsQuit);
		map.put("module", "loginModule");
		String msg = new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(map);
		UCSMessage.sendUcsMessage(otherUcClientNumber, msg, null, 10);
	}

	/**
	 * Connects with a client id and password on a new thread so the caller, here the broadcast
	 * receiver on the main thread, is not blocked; a null or empty host makes it call the SDK
	 * connect that takes no host or port.
	 */
	public void connectionService(final String host, final String port, final String sid, final String sid_pwd, final String cliend_id,
			final String cliend_pwd) {
		new Thread(new Runnable() {
			public void run() {
				if(host!=null && host.length()>0){
					UCSService.connect(host, port, sid, sid_pwd, cliend_id, cliend_pwd);
					}
					else{
						UCSService.connect(sid, sid_pwd, cliend_id, cliend_pwd);
					}
			}
		}).start();
	}

	/**
	 * Token variant with the same host rule; success or failure arrives later through
	 * connectionListener.
	 */
	public void connectionService(final String host, final String port, final String token) {
		new Thread(new Runnable() {
			public void run() {
				if(host!=null && host.length()>0){
				UCSService.connect(host, port, token);
				}
				else{
					UCSService.connect(token);
				}
			}
		}).start();
	}

	ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void onConnectionFailed(UcsReason reason) {
			// A dropped connection ends any running call timer first.
			stopCallTimer();
			Log.i(TAG_TCP, "CONNECTION_FAILED:" + reason.getReason());
			if(reason.getMsg().length()>0){
				Log.i(TAG_TCP, "CONNECTION_FAILED:" + reason.getMsg());	
			}
			// These two reason codes are handled as a forced logout, sending user_logout plus
			// s_exit_class; any other code is reported as a failed login with RESULT_KEY 1.
			if(reason.getReason()==300505||reason.getReason()==300207){
				sendBroadcast(new Intent("user_logout").putExtra(UIDfineAction.REASON_KEY, reason.getReason()));
				mSendBroadcast("s_exit_class", "");
			}else{
				sendBroadcast(new Intent("user_tcp_login_client_response").putExtra(UIDfineAction.RESULT_KEY, 1).putExtra(UIDfineAction.REASON_KEY, reason.getReason()));
			}
		}

		@Override
		public void onConnectionSuccessful() {
			// RESULT_KEY 0 marks success on the same action that carries failures.
			sendBroadcast(new Intent("user_tcp_login_client_response").putExtra(UIDfineAction.RESULT_KEY, 0));
			Log.i(TAG_TCP, "CONNECTION_SUCCESS 连接成功回调... ");
		};
	};
	
	/**
	 * Broadcasts the action with the given text under the message extra.
	 */
	private void mSendBroadcast(String action,String message) {
		Intent intent=new Intent(action);
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}
	/**
	 * Elapsed call time, advanced on the Timer thread by the task from startCallTimer.
	 */
	private int second = 0;
	private int minute = 0;
	private int hour = 0;

	private Timer timer = null;

	/**
	 * Restarts the count from zero and broadcasts it every second, starting at once; a cancelled
	 * Timer cannot be scheduled again, so stopCallTimer nulls it and a fresh one is created here.
	 */
	public void startCallTimer() {
		stopCallTimer();
		if (timer == null) {
			timer = new Timer();
		}
		second = 0;
		minute = 0;
		hour = 0;
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				StringBuffer timer = new StringBuffer();

				// The count rises before formatting, so the first broadcast, sent at once, reads
				// 00:01.
				second++;
				if (second >= 60) {
					minute++;
					second = 0;
				}
				if (minute >= 60) {
					hour++;
					minute = 0;
				}
				// Hours appear only once nonzero: after 3661 ticks the text is 01:01:01 and
				// callduration is 3661, while under an hour it is mm:ss such as 05:09.
				if (hour != 0) {
					if (hour < 10) {
						timer.append(0);
					}
					timer.append(hour);
					timer.append(":");
				}
				if (minute < 10) {
					timer.append(0);
				}
				timer.append(minute);
				timer.append(":");
				if (second < 10) {
					timer.append(0);
				}
				timer.append(second);
				sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_TIME).putExtra("callduration", hour * 60 * 60 + minute * 60 + second).putExtra("timer", timer.toString()));
			}
		}, 0, 1 * 1000);

	}

	/**
	 * Does nothing when no timer exists; otherwise cancels it and nulls the field so
	 * startCallTimer builds a new one.
	 */
	public void stopCallTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onReceiveUcsMessage(UcsReason reason, UcsMessage message) {
		// Any nonzero reason drops the message after it is logged.
		if (reason.getReason() == 0) {
			Log.v(TAG, "收消息:" + message.toJSON());
		} else {
			Log.v(TAG_TCP, "下载文件失败:" + reason.getReason());
			return;
		}
		// The payload is the msg object inside the message JSON, and every later branch reads from
		// it.
		JsonMap<String, Object> map = JsonParseHelper.getJsonMap(message.toJSON()).getJsonMap("msg");
		Log.i("222",map+"");
		// Login and logout notices are forwarded as user_ucsLogin_or_ucsQuit, limited to this
		// package, and return before the duplicate check, so repeats of them are never filtered.
		if(map.containsKey("module") && "loginModule".equals(map.getStringNoNull("module"))){
			Intent ins = new Intent("user_ucsLogin_or_ucsQuit");
			ins.setPackage(getPackageName());
			ins.putExtra("keynote", map.getStringNoNull("keynote"));
			ins.putExtra("uUCSClientNumber", map.getStringNoNull("otherUCSClientNumber"));
			sendBroadcast(ins);
			return;
		}
		// Only a message identical to the one just before it is dropped; a sequence A, B, A passes
		// all three.
		if(LastMessage.equals(message.toJSON())){
			Log.v(TAG, "收消息:过滤掉相同的消息"+LastMessage);
			return;
		}
		LastMessage = message.toJSON();
		InviteModel model;
		Log.i("222",message.toJSON()+"");
		// The first message for a tokenId copies every msg key onto a new InviteModel; later ones
		// reuse the cached model and only replace its keynote, which becomes null for unmapped
		// codes such as ucsQuit.
		if (!map_InviteModel.containsKey(map.getStringNoNull("tokenId"))) {
			Log.i("222","没有tokenId");
			model = new InviteModel();
			for(String key :map.keySet()){
				model.setAttrributeValue(model, key, map.get(key));
				Log.i("222",key+"key");
				Log.i("222",map.get(key)+"");
			}
			map_InviteModel.put(map.getStringNoNull("tokenId"), model);
		} else {
			model = map_InviteModel.get(map.getStringNoNull("tokenId"));
			Log.i("222",model+"@model");
			model.keynote = InviteState.getInviteState((map.getStringNoNull("keynote")));
			Log.i("222",map.getStringNoNull("keynote")+"@map.getStringNoNull");
			Log.i("222",model.keynote+"@model.keynote");
		}
		Log.v(TAG, "收消息:操作邀请界面的消息");
		// The model goes out together with the raw JSON, limited to this package.
		Intent intent = new Intent("invite_message");
		intent.setPackage(getPackageName());
		intent.putExtra("content", message.toJSON());
		intent.putExtra("model", model);
		sendBroadcast(intent);
	}

	/**
	 * JSON of the last non-login message, kept for the consecutive-duplicate check.
	 */
	private String LastMessage = "";

	@Override
	public void onSendUcsMessage(UcsReason ucsReason, UcsMessage ucsMessage) {
		if (ucsMessage != null) {
			Log.v(TAG_TCP, "onSendUcsMessage发消息:" + ucsMessage.toJSON());
		}
	}

	@Override
	public void onSendFileProgress(int progress) {
		Log.d(TAG_TCP, "发送文件进度:" + progress);
		// Forwards send progress to the app under RESULT_KEY.
		sendBroadcast(new Intent(UIDfineAction.ACTION_SEND_FILE_PROGRESS).putExtra(UIDfineAction.RESULT_KEY, progress));
	}

	@Override
	public void onDownloadAttachedProgress(String msgId, String filePath, int sizeProgress, int currentProgress) {
	}

	@Override
	public void onUserState(ArrayList list) {
		Log.d(TAG_TCP, "获得用户状态回调:" + list);
		// A one-entry result while mapstatus already holds data is treated as a single-user check
		// and leaves mapstatus untouched; anything else, including an empty list or a one-entry
		// list when mapstatus is empty, replaces mapstatus and broadcasts user_status.
		if(1 == list.size()&&mapstatus.keySet().size()!=0){
			UcsStatus status = (UcsStatus) list.get(0);
			boolean userState = status.isOnline();
			// The single-user result is broadcast only when MyWebClient.isGetInRoom is 2, which is
			// then set to 1, so further single results are ignored until it is set to 2 again.
			if (MyWebClient.isGetInRoom == 2) {
					Intent intent = new Intent("user_status_invite");
					intent.putExtra("uUCSClientNumber", status.getUid());
					intent.putExtra("userState", status.isOnline());
					sendBroadcast(intent);
				MyWebClient.isGetInRoom = 1;
			}
		}else{
			mapstatus.clear();
			for (int i = 0; i < list.size(); i++) {
				UcsStatus status = (UcsStatus) list.get(i);
				mapstatus.put(status.getUid(), status);
			}
			sendBroadcast(new Intent("user_status"));	
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG_TCP, "onDestroy ... ");
		// Clears cached invites, unregisters the receiver and stops the SDK, then kills this app's
		// own process, which discards all static state with it.
		map_InviteModel.clear();
		unregisterReceiver(br);
		UCSService.uninit();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

}
