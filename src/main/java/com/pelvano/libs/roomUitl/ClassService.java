/*
 * Runs the classroom board for the life of the service: a CloudRoom made by initRoom, driven by
 * the broadcast actions registered in onCreate and answered with broadcasts limited to this
 * package. Socket threads signal only through ServiceDataUitl flags, which a main-thread poller
 * reads every 500 ms and turns into broadcasts. Room events are relayed the same way, and the page
 * position is written to LessonData before every page-change broadcast. Actions other than init
 * and exit are ignored until a room exists. exitRoom drops the room at once and ends the lesson on
 * a background thread.
 */
package com.pelvano.libs.roomUitl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.IEventListener;
import com.pelvano.libs.business.models.ClassUserInfo;
import com.pelvano.libs.business.models.CoursewareData;
import com.pelvano.libs.business.models.LessonData;
import com.pelvano.libs.business.models.Reconnect;
import com.pelvano.libs.business.models.UploadCourseWare;
import com.pelvano.libs.draws.ICanvas;
import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.im.BaseIMFactory;
import com.pelvano.libs.im.ImManager;
import com.pelvano.libs.myenum.AuthType;
import com.pelvano.libs.myenum.UserType;
import com.pelvano.libs.rooms.CloudRoom;
import com.pelvano.libs.ucpaas.common.Constants;

/**
 * 教室服务: holds the CloudRoom of the running class. The classroom screen talks to it by
 * broadcasts: it sends the ServiceDataUitl.A_* actions (extras "message", and "bund" with
 * "info" ClassUserInfo/UploadCourseWare or "lists" CoursewareData) and receives the S_* actions.
 * Started with startService (ClassRoomActivity) or bound (the student classroom).
 */
public class ClassService extends Service {
	private static final String TAG = "ClassService";

	/**
	 * Main-looper handler that runs stateWatcher and onConnectFail on the same thread as the
	 * receiver, so room and the counters are changed from one thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final IBinder binder = new ClassBinder();
	private CloudRoom room;
	private LessonData lessonData;
	/**
	 * Remembers that ALL_START was already broadcast while the flag stays at 1, so it goes out
	 * once per start.
	 */
	private boolean started;
	/**
	 * Counts reconnect attempts in a row; initRoom and every successful login callback reset it to
	 * 0.
	 */
	private int reconnectNum;
	private boolean captureScreen;
	/**
	 * Once the other side has left, a closed socket is no longer reported as STOP_SOCKET.
	 */
	private boolean peerExited;

	public class ClassBinder extends Binder {
		public ClassService getService() {
			return ClassService.this;
		}
	}

	public CloudRoom getRoom() {
		return room;
	}

	/**
	 * The student classroom binds the service: its room (UserInfo.getRoomUserInfo()) is entered
	 * through the IM client, whose messages the screen gets on the event bus, and the board's room
	 * (CloudRoom.current, its own connection under the user's id) draws what the others draw.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		RoomUserInfo lesson = UserInfo.getRoomUserInfo();
		if (lesson != null) {
			// The IM client is started first; a second start while it runs returns at once.
			ImManager.getInstance().getClient().start();
			String id = String.valueOf(UserInfo.getUser().getId());
			initRoom(new ClassUserInfo(id, UserInfo.getUser().getHeadPicture(), UserType.UserType_1, id,
					String.valueOf(lesson.getLessonId())));
			// the student only looks until the teacher grants the pen (AuthCommand.control)
			room.getCanvas().setToucher(room.viewToucher);
			// A bound student's lesson starts straight away, while the broadcast path waits for
			// A_START_LESSON.
			room.startAOLesson(Constants.stuimgCache);
		}
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lessonData = new LessonData(this);
		// The flags are static and outlive a service instance, so they are cleared before the
		// poller starts reading them.
		ServiceDataUitl.stop_socket = 0;
		ServiceDataUitl.all_start = 0;
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS) {
			filter.addAction(action);
		}
		// On these versions the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The poller reschedules itself and runs until onDestroy removes every callback from the
		// handler.
		handler.post(stateWatcher);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service is not recreated if the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the poller before the room goes, so no flag turns into a broadcast after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		// Passes false as isFinish, while A_EXIT_CLASS passes true.
		exitRoom(false);
		super.onDestroy();
	}

	private static final String[] ACTIONS = { ServiceDataUitl.A_INIT_ROOM, ServiceDataUitl.A_START_LESSON,
			ServiceDataUitl.A_START_MUTE_LESSON, ServiceDataUitl.A_EXIT_CLASS, ServiceDataUitl.A_CANVAS_LESSON,
			ServiceDataUitl.A_UP_PAGE, ServiceDataUitl.A_NEXT_PAGE, ServiceDataUitl.A_ADD_PAGE,
			ServiceDataUitl.A_DELETE_PAGE, ServiceDataUitl.A_GO_HOW_PAGE, ServiceDataUitl.A_TYPE_PENCIL,
			ServiceDataUitl.A_TYPE_CAPTURE_SCREEN, ServiceDataUitl.A_PENCEL_COLOR_BLACK,
			ServiceDataUitl.A_PENCEL_COLOR_YELLOW, ServiceDataUitl.A_PENCEL_COLOR_BLUE,
			ServiceDataUitl.A_PENCEL_COLOR_RED, ServiceDataUitl.A_PENCEL_COLOR_WRITE,
			ServiceDataUitl.A_CANCEL_LOCAL_LAST_DRAW, ServiceDataUitl.A_REDO_LOCAL_LAST_DRAW,
			ServiceDataUitl.A_CLEAR_LOCAL_BOARDS, ServiceDataUitl.A_AUTHORIZE, ServiceDataUitl.A_AUTHORIZE_YES,
			ServiceDataUitl.A_AUTHORIZE_NO, ServiceDataUitl.A_PHONETOGRAPH, ServiceDataUitl.A_PHONETOALBUM,
			ServiceDataUitl.A_LESSON_DOC_ITEM, ServiceDataUitl.A_SEND_MAGICFACE };

	/**
	 * The socket threads only set ServiceDataUitl flags; they are turned into broadcasts here.
	 */
	private final Runnable stateWatcher = new Runnable() {
		@Override
		public void run() {
			// all_start can stay at 1 across many polls; started lets ALL_START go out once until
			// the flag drops back to 0.
			if (ServiceDataUitl.all_start == 1 && !started) {
				started = true;
				send(ServiceDataUitl.ALL_START, "");
			} else if (ServiceDataUitl.all_start == 0) {
				started = false;
			}
			if (ServiceDataUitl.stop_socket == 1) {
				// The flag is consumed on each poll, so each raised flag gives at most one
				// STOP_SOCKET broadcast.
				ServiceDataUitl.stop_socket = 0;
				// a socket closed after the class was left is no news
				if (room != null && !peerExited) {
					send(ServiceDataUitl.STOP_SOCKET, "");
				}
			}
			handler.postDelayed(this, 500);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String message = intent.getStringExtra("message");
			Log.i(TAG, "<<< " + action + " " + message);
			// Init and exit are handled before the room check because they create and remove the
			// room.
			if (ServiceDataUitl.A_INIT_ROOM.equals(action)) {
				initRoom((ClassUserInfo) getSerializable(intent, "info"));
				return;
			}
			if (ServiceDataUitl.A_EXIT_CLASS.equals(action)) {
				exitRoom(true);
				send(ServiceDataUitl.S_EXIT_CLASS, "");
				return;
			}
			if (room == null) {
				Log.i(TAG, "教室未初始化，忽略 " + action);
				return;
			}
			ICanvas canvas = room.getCanvas();
			if (ServiceDataUitl.A_START_LESSON.equals(action)) {
				room.startAOLesson(Constants.stuimgCache);
				savePages();
			} else if (ServiceDataUitl.A_START_MUTE_LESSON.equals(action)) {
				room.startMuteLesson();
			} else if (ServiceDataUitl.A_CANVAS_LESSON.equals(action)) {
				savePages();
			} else if (ServiceDataUitl.A_UP_PAGE.equals(action)) {
				room.setPreBoardPage();
				savePages();
			} else if (ServiceDataUitl.A_NEXT_PAGE.equals(action)) {
				room.setNextBoardPage();
				savePages();
			} else if (ServiceDataUitl.A_ADD_PAGE.equals(action)) {
				room.addLocalBoardPage();
				savePages();
			} else if (ServiceDataUitl.A_DELETE_PAGE.equals(action)) {
				room.removeLocalBoardPage();
				savePages();
			} else if (ServiceDataUitl.A_GO_HOW_PAGE.equals(action)) {
				goToPage(message);
			} else if (ServiceDataUitl.A_TYPE_PENCIL.equals(action)) {
				captureScreen = false;
				setToucher(canvas, room.PATH_SHAPE_BUILDER);
			} else if (ServiceDataUitl.A_TYPE_CAPTURE_SCREEN.equals(action)) {
				// A toggle: the first press switches to the screen cutter and answers YES, the
				// next press restores the pen and answers NO.
				captureScreen = !captureScreen;
				if (captureScreen) {
					setToucher(canvas, room.SCREEN_CUTTER);
					send(ServiceDataUitl.S_TYPE_CAPTURE_SCREEN_YES, "");
				} else {
					setToucher(canvas, room.PATH_SHAPE_BUILDER);
					send(ServiceDataUitl.S_TYPE_CAPTURE_SCREEN_NO, "");
				}
			} else if (ServiceDataUitl.A_PENCEL_COLOR_BLACK.equals(action)) {
				setPen("000000", ServiceDataUitl.S_PENCEL_COLOR_BLACK);
			} else if (ServiceDataUitl.A_PENCEL_COLOR_YELLOW.equals(action)) {
				setPen("FFFF00", ServiceDataUitl.S_PENCEL_COLOR_YELLOW);
			} else if (ServiceDataUitl.A_PENCEL_COLOR_BLUE.equals(action)) {
				setPen("0000FF", ServiceDataUitl.S_PENCEL_COLOR_BLUE);
			} else if (ServiceDataUitl.A_PENCEL_COLOR_RED.equals(action)) {
				setPen("FF0000", ServiceDataUitl.S_PENCEL_COLOR_RED);
			} else if (ServiceDataUitl.A_PENCEL_COLOR_WRITE.equals(action)) {
				captureScreen = false;
				// The "write" colour action picks the eraser toucher instead of setting a colour.
				setToucher(canvas, room.ERASE_SHAPE_BUILDER);
				send(ServiceDataUitl.S_PENCEL_COLOR_WRITE, "");
			} else if (ServiceDataUitl.A_CANCEL_LOCAL_LAST_DRAW.equals(action)) {
				room.getCurrentBoard().cancelLocalLastDraw();
				// After undo or redo, the canvas is given the current board's layers again.
				redraw(canvas);
			} else if (ServiceDataUitl.A_REDO_LOCAL_LAST_DRAW.equals(action)) {
				room.getCurrentBoard().redoLocalLastDraw();
				redraw(canvas);
			} else if (ServiceDataUitl.A_CLEAR_LOCAL_BOARDS.equals(action)) {
				room.clearLocalBoards();
				savePages();
			} else if (ServiceDataUitl.A_AUTHORIZE.equals(action)) {
				authorize((ClassUserInfo) getSerializable(intent, "info"));
			} else if (ServiceDataUitl.A_AUTHORIZE_YES.equals(action)) {
				room.setLocalEnable(true);
				setToucher(canvas, room.PATH_SHAPE_BUILDER);
				send(ServiceDataUitl.S_AUTHORIZE_YES, "");
			} else if (ServiceDataUitl.A_AUTHORIZE_NO.equals(action)) {
				room.setLocalEnable(false);
				setToucher(canvas, room.EMPTY);
				send(ServiceDataUitl.S_AUTHORIZE_NO, "");
			} else if (ServiceDataUitl.A_PHONETOGRAPH.equals(action) || ServiceDataUitl.A_PHONETOALBUM.equals(action)) {
				UploadCourseWare ware = (UploadCourseWare) getSerializable(intent, "info");
				if (ware != null) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					room.getImageUploader().uploadImage(dm.widthPixels, dm.heightPixels, ware, new ImageView(ClassService.this));
				}
			} else if (ServiceDataUitl.A_LESSON_DOC_ITEM.equals(action)) {
				room.setLessonDoc((CoursewareData) getSerializable(intent, "lists"));
				savePages();
				send(ServiceDataUitl.S_LESSON_DOC_ITEM, "");
			} else if (ServiceDataUitl.A_SEND_MAGICFACE.equals(action)) {
				room.sendMagicface(message);
			}
		}
	};

	private static Object getSerializable(Intent intent, String key) {
		Bundle bundle = intent.getBundleExtra("bund");
		// Serializable values travel inside the "bund" bundle. Without that bundle the result is
		// null, and initRoom, authorize and the upload then return without acting.
		return bundle == null ? null : bundle.getSerializable(key);
	}

	/**
	 * Creates the room (which connects to the class socket), hands it to the screen through
	 * ContorlState, and relays its events as broadcasts.
	 */
	private void initRoom(final ClassUserInfo info) {
		if (info == null)
			return;
		// A new room starts with fresh counters and flags, so state from an earlier room cannot
		// trigger broadcasts.
		reconnectNum = 0;
		peerExited = false;
		ServiceDataUitl.stop_socket = 0;
		ServiceDataUitl.all_start = 0;
		started = false;
		// Sent before the room is created, so the screen shows loading while the room connects.
		send(ServiceDataUitl.S_LOGIN_LOADING, "");
		room = CloudRoom.createCloudRoom(this, new ICallback<String>() {
			@Override
			public void callback(String context) {
				Log.i(TAG, context);
				reconnectNum = 0;
				send(ServiceDataUitl.S_LOGIN_CLASS_SUCCESS, context);
			}
		}, new ICallback<String>() {
			@Override
			public void callback(final String context) {
				Log.i(TAG, "连接失败：" + context);
				// Posted to the main handler so that onConnectFail runs on the same thread as
				// stateWatcher and the receiver.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onConnectFail(context);
					}
				});
			}
		}, info);
		// The screen reaches the room through ContorlState; exitRoom clears it there.
		ContorlState.getInstances().room = room;
		room.eventAppPrint.setListener(new IEventListener<String>() {
			@Override
			public void onEventOccur(Object sender, String context) {
				send(ServiceDataUitl.S_TOAST_EVENT_APP_PRINT, context);
			}
		});
		room.eventMagicface.setListener(new IEventListener<String>() {
			@Override
			public void onEventOccur(Object sender, String context) {
				send(ServiceDataUitl.S_MAGICFACE, context);
			}
		});
		room.eventPartnerSetEnable.setListener(new IEventListener<ClassUserInfo>() {
			@Override
			public void onEventOccur(Object sender, ClassUserInfo context) {
				// the granted drawing right switches the board between pen and no toucher
				if (AuthType.AuthType_2 == context.authType) {
					room.setLocalEnable(true);
					setToucher(room.getCanvas(), room.PATH_SHAPE_BUILDER);
				} else if (AuthType.AuthType_3 == context.authType) {
					room.setLocalEnable(false);
					setToucher(room.getCanvas(), room.EMPTY);
				}
				// The screen is told about every grant event, including types other than 2 and 3.
				sendInfo(ServiceDataUitl.S_IS_AUTHORIZE, context);
			}
		});
		room.eventPartnerExt.setListener(new IEventListener<ClassUserInfo>() {
			@Override
			public void onEventOccur(Object sender, ClassUserInfo context) {
				peerExited = true;
				send(ServiceDataUitl.S_PEER_EXIT_CLASS, Reconnect.USER_INFO_EXIT_MSG);
			}
		});
		room.eventCutBackgroundImageDone.setListener(new IEventListener<Object>() {
			@Override
			public void onEventOccur(Object sender, Object context) {
				captureScreen = false;
				send(ServiceDataUitl.S_UPLOAD_IAMGE_SUCCESS, "");
			}
		});
		// Fired after all listeners are set, so the screen never receives a room whose events are
		// still unhandled.
		ContorlState.getInstances().enevetCloudRoomInfo.fire(this, room);
		if (room.getCanvas() != null) {
			// The pen is the default; onBind replaces it with viewToucher for a student.
			room.getCanvas().setToucher(room.PATH_SHAPE_BUILDER);
		}
		savePages();
		send(ServiceDataUitl.S_CANVAS_INIT, "");
	}

	/**
	 * The peer leaving ends the class; a dropped connection is retried up to
	 * Reconnect.RECONNECT_NUM times, then reported as failed.
	 */
	private void onConnectFail(String message) {
		if (room == null)
			return;
		// Matches the exact texts from the connection. Once reconnectNum reaches
		// Reconnect.RECONNECT_NUM, the next drop, like any other text, ends in
		// LOGIN_CLASS_FAILURE.
		if ("对方退出教室".equals(message)) {
			// the messager has already sent the exit and stopped
			peerExited = true;
			send(ServiceDataUitl.S_PEER_EXIT_CLASS, message);
		} else if ("网络不稳定，正在重连".equals(message) && reconnectNum < Reconnect.RECONNECT_NUM) {
			reconnectNum++;
			send(ServiceDataUitl.S_RECONNECTION, message);
			// Both the room's messager and the factory's messager are restarted for the retry.
			room.ReconnectYiMiMessage();
			BaseIMFactory.getInstance().getMessager().start();
		} else {
			send(ServiceDataUitl.S_LOGIN_CLASS_FAILURE, message);
		}
	}

	private void exitRoom(final boolean isFinish) {
		// The room is cleared before the lesson ends, so later actions are ignored and savePages
		// does nothing.
		final CloudRoom r = room;
		room = null;
		ContorlState.getInstances().room = null;
		if (r == null)
			return;
		// endLesson writes the exit message to the socket, so not on the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					r.endLesson(ClassService.this, isFinish);
				} catch (Exception e) {
					Log.e(TAG, "退出教室异常：" + e);
				}
			}
		}).start();
	}

	private void authorize(ClassUserInfo info) {
		if (info == null || info.authType == null)
			return;
		// Types 2 and 3 switch a user's remote pen by mobileNo, 4 requests the speaker role, and
		// the rest, such as 0 and 1, answer a speaker request.
		switch (info.authType) {
		case AuthType_2:
			room.setRemoteEnable(true, info.mobileNo);
			break;
		case AuthType_3:
			room.setRemoteEnable(false, info.mobileNo);
			break;
		case AuthType_4:
			room.sendAuthSpeaker(info.username);
			break;
		default:
			room.sendAcceptSpeaker(info.authType, info.username);
			break;
		}
	}

	private void goToPage(String message) {
		int page;
		try {
			// A null or non-numeric message throws and gives page 0, which the range check below
			// rejects.
			page = Integer.parseInt(message.trim());
		} catch (Exception e) {
			page = 0;
		}
		// Pages are numbered from 1. With 5 boards, "5" is accepted, while "6" shows the toast
		// 请输入1到5之间的页码 and GO_HOW_PAGE_ERROR.
		if (page < 1 || page > room.getTotalBoardSize()) {
			send(ServiceDataUitl.S_TOAST_EVENT_APP_PRINT, "请输入1到" + room.getTotalBoardSize() + "之间的页码");
			// The page is still broadcast, so the screen shows the unchanged page again.
			savePages();
			send(ServiceDataUitl.S_GO_HOW_PAGE_ERROR, "");
			return;
		}
		room.setLocalBoardIndex(page);
		savePages();
	}

	private void setPen(String color, String answer) {
		captureScreen = false;
		room.setLocalColor(color);
		setToucher(room.getCanvas(), room.PATH_SHAPE_BUILDER);
		send(answer, "");
	}

	private void setToucher(ICanvas canvas, com.pelvano.libs.draws.touchers.BaseToucher toucher) {
		if (canvas != null) {
			canvas.setToucher(toucher);
			// Redrawn at once so that the new tool's state shows without waiting for a touch.
			canvas.redraw(true);
		}
	}

	private void redraw(ICanvas canvas) {
		if (canvas != null) {
			canvas.setLayersData(room.getCurrentBoard().getLayersData());
		}
	}

	/**
	 * Page number and count go to LessonData, where the screen reads them on S_CHANGE_PAGE_EVENT.
	 */
	private void savePages() {
		if (room == null)
			return;
		// Stored as strings; the broadcast below tells the screen to read them.
		lessonData.setCurrentBoardIndex(String.valueOf(room.getCurrentBoardIndex()));
		lessonData.setTotalBoardSize(String.valueOf(room.getTotalBoardSize()));
		send(ServiceDataUitl.S_CHANGE_PAGE_EVENT, "");
	}

	private void send(String action, String message) {
		Intent intent = new Intent(action);
		// The package limits delivery to this app.
		intent.setPackage(getPackageName());
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}

	private void sendInfo(String action, ClassUserInfo info) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtra("bund", bundle);
		sendBroadcast(intent);
	}
}
