/*
 * Runs the waiting screen for a study invitation, either as the inviter waiting for an answer or
 * as the invitee deciding whether to accept. onCreate reads the role and the InviteModel from the
 * intent, starts a looping ringtone, registers a receiver for "invite_message" broadcasts and
 * starts a one-second ticker. Replies from the other side arrive through the receiver, local
 * choices through the buttons and back key, and these paths stop the ringtone and either open
 * ClassRoomActivity or close the screen. Outgoing states go out as UCS messages carrying the
 * shared tokenId, and MainFragmentActivity.isStartRoom is set true on entry and false on refusal,
 * cancel, busy and timeout paths.
 */
package com.norlebex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlebex.BaseActivity;
import com.norlebex.R;
import com.norlebex.callbcak.IDialogCallBack;
import com.norlebex.dialog.ErrorDialog;
import com.norlebex.myenum.InviteState;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.InviteModel;
import com.norlebex.view.FButton;
import com.norlebex.view.FilterImageView;
import com.norlebex.view.utils.MD5;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.library.utils.Log;
import com.pelvano.libs.roomUitl.ClassService;
import com.pelvano.libs.ucpaas.common.Constants;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonMapOrListJsonMap2JsonUtil;
import com.yzx.api.UCSMessage;

import java.util.Calendar;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 被邀请者或请求邀请者等待界面<br/>
 * invite_message 后台推送过来的消息<br/>
 * msg1 ： boolean isInviting;请求邀请或被邀请的标记<br/>
 * msg2 ： InviteModel inviteModel;邀请对象
 */

@ContentView(R.layout.activity_invited_to_classroom)
public class InvitedToClassroomActivity extends BaseActivity {

	private boolean isInviting;// true：请求邀请 false：被邀请
	private InviteModel inviteModel;
	@ViewInject(R.id.invited_room_tv_name)
	private TextView tv_name;
	@ViewInject(R.id.invited_room_tv_content)
	private TextView tv_content;
	@ViewInject(R.id.invited_room_fbt_cancel)
	private FButton fbt_cancel;
	@ViewInject(R.id.invited_room_fbt_accept)
	private FButton fbt_accept;
	@ViewInject(R.id.invited_room_fbt_refuse)
	private FButton fbt_refuse;
	@ViewInject(R.id.invited_room_ll_orther)
	private LinearLayout ll_orther;
	@ViewInject(R.id.invited_room_ll_anim)
	private LinearLayout ll_anim;
	@ViewInject(R.id.invited_room_iv_price)
	private FilterImageView iv_price;
	@ViewInject(R.id.invited_room_tv_toast)
	private TextView tv_toast;
	private MediaPlayer mPlayer;
    private String OtherUserAccount;
    private String ServerIp;
    private String Port;
    private String Token;
	private SharedPreferences spp;
	private SharedPreferences.Editor peditor;

	/**
	 * Tick period in milliseconds; elapsed counts ticks, so it roughly tracks seconds waited.
	 */
	private int TIME = 1 * 1000;
	private int elapsed = 0;
	Handler handler = new Handler();

	/**
	 * 处理后台推送过来的邀请消息
	 */
	BroadcastReceiver messageBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with action invite_message and a serializable model extra are
			// handled, and Invite_invite messages are skipped here.
			if ("invite_message".equals(intent.getAction()) && intent.hasExtra("model")) {
				InviteModel model = (InviteModel) intent.getSerializableExtra("model");
				if (InviteState.Invite_invite != model.keynote) {
					// Messages are matched to this invitation by tokenId; one for another
					// invitation is only logged.
					if (!inviteModel.tokenId.equals(model.tokenId)) {
						Log.e("messageBr", model.otherUserAccount + "{不是对方发送的消息："
								+ inviteModel.otherUserAccount);
					} else if (InviteState.Invite_agreeInvite == model.keynote) {
						stopMediaPlayer();
						Log.e("messageBr", inviteModel.otherUserAccount + "同意您的邀请");
						// On agreement the inviter takes the same route as the invitee's accept
						// button: start ClassService, then open the room and finish.
						startClassService();
						startRoomActivity();
					} else if (InviteState.Invite_refuseInvite == model.keynote) {
						stopMediaPlayer();
						Log.e("messageBr", inviteModel.otherUserAccount + "拒绝您的邀请");
						// Refusal keeps the screen open behind a dialog whose button finishes it,
						// while cancel, busy and not-friend close it at once with a toast.
						MainFragmentActivity.isStartRoom = false;
						showDialog(inviteModel.otherUserAccount + "拒绝了您的学习邀请");
					} else if (InviteState.Invite_cancleInvite == model.keynote) {
						Log.i("YAO", "取消邀请");
						MainFragmentActivity.isStartRoom = false;
						stopMediaPlayer();
						Log.e("messageBr", inviteModel.otherUserAccount + "取消对您的邀请");
						showToast(inviteModel.otherUserAccount + "取消了对您的邀请");
						finish();
					} else if (InviteState.Invite_busy == model.keynote) {
						Log.e("messageBr", inviteModel.otherUserAccount + "对方忙碌中)");
						MainFragmentActivity.isStartRoom = false;
						stopMediaPlayer();
						showToast("对方忙碌中,建议您稍后再次尝试");
						finish();
					} else if (InviteState.Invite_isNotFriend == model.keynote) {
						Log.e("messageBr", inviteModel.otherUserAccount + "你还不是对方好友)");
						MainFragmentActivity.isStartRoom = false;
						stopMediaPlayer();
						showToast("您与" + inviteModel.otherUserAccount
								+ "未建立好友，请先添加好友，再进行邀请。");
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusStyle();
		x.view().inject(this);
		// A missing msg1 defaults to the inviter role.
		isInviting = getIntent().getBooleanExtra("msg1", true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("invite_message");
		// On API 33 and up the receiver is registered as not exported, so other apps cannot
		// deliver to it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(messageBr, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(messageBr, filter);
		}
		mPlayer = MediaPlayer.create(this, R.raw.yisell);
		// Restarting on completion makes the ringtone loop until stopMediaPlayer or onDestroy.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (mPlayer != null) {
			mPlayer.start();
		}
		MainFragmentActivity.isStartRoom = true;
		// msg2 must hold a Bundle with the InviteModel under "model"; the lines below dereference
		// inviteModel without a check.
		if (getIntent().hasExtra("msg2")) {
			inviteModel = (InviteModel) getIntent().getBundleExtra("msg2")
					.getSerializable("model");
		}
        OtherUserAccount = inviteModel.otherUserAccount +"";
		tv_name.setText(inviteModel.otherUserAccount + "");
		// The first tick fires one second after creation; runnable keeps rescheduling itself until
		// a timeout branch ends the chain.
		handler.postDelayed(runnable, TIME);
		// The inviter sees only the cancel button; the invitee sees the accept and refuse group
		// without the cancel button.
		if (isInviting) {
			tv_content.setText(getString(R.string.invited_room_txt_state3));
			ll_orther.setVisibility(View.GONE);
		} else {
			tv_content.setText(getString(R.string.invited_room_txt_state1));
			fbt_cancel.setVisibility(View.GONE);
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) ll_anim
				.getBackground();
		animationDrawable.start();
		if (!isTextEmpty(inviteModel.otherUserHeaderIcon)) {
			x.image().bind(iv_price, inviteModel.otherUserHeaderIcon,
					imageOptions);
		}

	}

	/**
	 * 停止播放铃声
	 */
	private void stopMediaPlayer() {
		// Stopping does not free the player; release is left to onDestroy.
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

    /**
     * 通知服务器，成功后关闭界面
     */
    private void sendUcpaasToService() {
        // Tells the server the wait was given up for friendAccount; the screen closes only when
        // callback sees state "1" for this request type.
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", loginData.get_user_account());
        params.put("friendAccount", inviteModel.otherUserAccouts);
        myWebClient.submitPostNoPsw(MyWebClient.sendUcpaas_action, params, callback, MyWebClient.sendUcpaas_type);
    }

    private MyWebClient.WebClientCallBack callback = new MyWebClient.WebClientCallBack() {

        @Override
        public void callBack(JsonMap<String, Object> params, String msg, String type) {
            // Any other state, or an exception here, leaves the loading dialog dismissed but the
            // screen open.
            try {
                loadingDialog.dismiss();
                String state = params.getStringNoNull("state");
                if ("1".equals(state)) {
                    if (MyWebClient.sendUcpaas_type.equals(type)) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
	 * 接受邀请 开启后台服务
	 */
	Intent class_service;
    ErrorDialog exit;

	private void startClassService() {
		// Starts ClassService before the room screen opens, on both the accept button and the
		// agreed-invite broadcast paths.
		class_service = new Intent(this, ClassService.class);
		startService(class_service);
	}

    private void showDialog(String content) {
         // The dialog's button closes the screen and then dismisses the dialog itself.
         exit = new ErrorDialog(this, "邀请提示", content, new IDialogCallBack() {
            @Override
            public void onClick(Boolean isOk, int position, BaseModel model, String msg) {
                finish();
                exit.dismiss();
            }
        });
    exit.show();
    }

	@Override
	protected void onDestroy() {
		try {
			// Removing the runnable stops the ticker when the screen closes before a timeout;
			// exceptions during cleanup are logged, not thrown, so super.onDestroy still runs.
			handler.removeCallbacks(runnable);
			unregisterReceiver(messageBr);
			if (mPlayer != null) {
				mPlayer.release();
			}
		} catch (Exception e) {
			Log.e(TAG, "e" + e);
		}
		super.onDestroy();
	}


	/**
	 * UCSMessage invite
	 * 
	 * @param state
	 *            发送给对方的邀请状态
	 */
	public void sendUCSMessage(InviteState state) {
		// Goes to the other side's UCS client number; the receiving screen matches it by the
		// tokenId that getMsg adds.
		UCSMessage.sendUcsMessage(inviteModel.otherUCSClientNumber + "",
				getMsg(state), null, 10);
	}
	/**
	 * 生成后台推送消息内容
	 */
	private String getMsg(InviteState state) {
		// The JSON carries keynote as state.toString(), the shared tokenId and a fixed module tag.
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		map.put("keynote", state.toString());
		map.put("tokenId", inviteModel.tokenId);
		map.put("module", "inviteModule");
		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		return util.map2Json(map);
	}

	/**
	 * 请求邀请的等待60秒后自动取消发送取消消息 被邀请的等待70秒自动关闭
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// elapsed is read before it is incremented: run k sees k-1, so the inviter's
				// cancel branch fires on run 62 (about 62 s) and the invitee's close branch on run
				// 72 (about 72 s). Neither timeout branch reschedules, so the ticker stops there.
				if (60 < elapsed && isInviting) {
					Log.i("YAO", "被邀请人时发送取消邀请");
					MainFragmentActivity.isStartRoom = false;
					stopMediaPlayer();
	                // The timeout cancel goes to the peer and, through sendUcpaasToService, to the
	                // server, whose success reply closes the screen.
	                sendUCSMessage(InviteState.Invite_cancleInvite);
                    sendUcpaasToService();

				} else if (70 < elapsed && !isInviting) {
					MainFragmentActivity.isStartRoom = false;
					stopMediaPlayer();
	                finish();
				} else {
					// The next tick is queued before the increment and the toast update, so an
					// exception below does not stop the ticker.
					handler.postDelayed(this, TIME);
					elapsed++;
					if (isInviting) {
						// Checked after the increment: the busy hint shows for elapsed 20 to 40,
						// the timeout text for 59 and 60, and the toast is hidden otherwise;
						// invitees never see it.
						if (19 < elapsed && 41 > elapsed) {
							tv_toast.setVisibility(View.VISIBLE);
							tv_toast.setText("对方可能正在忙碌，建议您稍后再次尝试");
						} else if (58 < elapsed && 61 > elapsed) {
							tv_toast.setVisibility(View.VISIBLE);
							tv_toast.setText("连接超时");
						} else {
							tv_toast.setVisibility(View.INVISIBLE);
						}
					}
				}
			} catch (Exception e) {
                e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	@Event(R.id.invited_room_fbt_cancel)
	private void fbt_cancelClick(View view) {
		// A manual cancel takes the same steps as the inviter timeout.
		MainFragmentActivity.isStartRoom = false;
		stopMediaPlayer();
		sendUCSMessage(InviteState.Invite_cancleInvite);
        sendUcpaasToService();
	}

	@Event(R.id.invited_room_fbt_accept)
	private void fbt_acceptClick(View view) {
		stopMediaPlayer();
		tv_content.setText("连接中");
		// Accept starts the service and tells the inviter before opening the room; the inviter's
		// receiver then takes its own agree path.
		startClassService();
		sendUCSMessage(InviteState.Invite_agreeInvite);
		startRoomActivity();
	}

	@Event(R.id.invited_room_fbt_refuse)
	private void fbt_refuseClick(View view) {
		stopMediaPlayer();
		MainFragmentActivity.isStartRoom = false;
		tv_content.setText("已拒绝");
		sendUCSMessage(InviteState.Invite_refuseInvite);
		finish();
	}

	private MyWebClient newmyWebClient;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends cancel as inviter or refuse as invitee but makes no server call;
		// super.onKeyDown then does the default back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MainFragmentActivity.isStartRoom = false;
			stopMediaPlayer();
			if (isInviting) {
				tv_content.setText("取消中");
				sendUCSMessage(InviteState.Invite_cancleInvite);
			} else {
				tv_content.setText("已拒绝");
				sendUCSMessage(InviteState.Invite_refuseInvite);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 开启上课界面
	 */
	private void startRoomActivity() {
		Intent intentRoom = new Intent(InvitedToClassroomActivity.this,
				ClassRoomActivity.class);
		// The room screen gets "0" for the inviter and "1" for the invitee, plus the same
		// InviteModel.
		intentRoom.putExtra("msg1", isInviting ? "0" : "1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", inviteModel);
		intentRoom.putExtra("msg2", bundle);
		CensusPerson(loginData.get_user_account());
		Log.i("UserP", cliend_id);
		Log.i("UserP", loginData.get_user_account());
		startActivity(intentRoom);
        // getPort is sent just before finish; its callback later writes the room address into
        // Constants.
        getPort();
		finish();
	}
	private void CensusPerson(String usercount) {
		
		// Uses a preference file named after the account; key "active" plus the account holds the
		// last day key counted.
		spp=getSharedPreferences(usercount, MODE_PRIVATE);
		peditor=spp.edit();
		
		//获取当前日期
		Calendar c=Calendar.getInstance();
		int Year=c.get(Calendar.YEAR);
		int Month=c.get(Calendar.MONTH);
		int Day=c.get(Calendar.DAY_OF_MONTH);
		// The day key joins account, year, zero-based month and day with no separator, so it
		// changes once per calendar day.
		String currentString=usercount + Year + Month + Day;
		
		String userM=spp.getString("active"+usercount, "");
		// activeUser is logged with MobclickAgent only for a new day key: skipped when the stored
		// key matches, otherwise logged and the stored key replaced.
		if(!userM.equals("")){
			if(userM.equals(currentString))return ;
			else{
				MobclickAgent.onEvent(getApplicationContext(), "activeUser");
				peditor.remove(usercount).commit();
				peditor.putString("active"+usercount, currentString);
				peditor.commit();
			}
		}else{
			MobclickAgent.onEvent(getApplicationContext(), "activeUser");
			peditor.putString("active"+usercount, currentString);
			peditor.commit();
		}

		
	}

    private MyWebClient.WebClientCallBack callbackss = new MyWebClient.WebClientCallBack() {
        @Override
        public void callBack(JsonMap<String, Object> params, String msg, String type) {
            if (type.equals(MyWebClient.PORT_PARAMETER)) {
                Log.i("SSD", params.getStr("state")+"state");
                Log.i("SSD", params.getStr("reason")+"reason");
                // State "0" shows reason; otherwise data must hold serverIp, port and token, and
                // port must be a decimal integer string or parseInt throws.
                if ("0".equals(params.getStr("state"))) {
                    my_show_error_dialog(params.getStr("reason"), InvitedToClassroomActivity.this);
                } else {
                    JsonMap<String, Object> data = params.getJsonMap("data");
                    ServerIp = data.getStringNoNull("serverIp");
                    Port = data.getStringNoNull("port");
                    Token = data.getStringNoNull("token");
                    // Written into static Constants fields, so the values outlive this activity,
                    // which has already finished by the time the reply comes.
                    Constants.DSTADDRESS = ServerIp;
                    Constants.DSTPORT = Integer.parseInt(Port);
                    Constants.TOKEN = Token;
                    Log.i("SSD", ServerIp +" @ @ "+ Port);
                }
            }
        }
    };

    public void getPort(){
        // roomTag, the lower-case MD5 of lessonId, configures the new MyWebClient, while the
        // request body sends lessonId itself under the key roomTag.
        String getMd5 = MD5.getMD5(inviteModel.lessonId);
        String roomTag = getMd5.toLowerCase();
        newmyWebClient = new MyWebClient(this, roomTag);
        Log.i("SSD",MyWebClient.GET_INTO_PORT);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roomTag", inviteModel.lessonId);
        newmyWebClient.submitPostNoPsw(MyWebClient.GET_INTO_PORT, params, callbackss, MyWebClient.PORT_PARAMETER);
    }
}
