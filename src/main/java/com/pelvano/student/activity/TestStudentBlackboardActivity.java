/*
 * Runs the student side of a live class: a shared whiteboard turned page by page, annotation
 * tools, emoji animations, and a voice/video channel from one of two suppliers. Supplier "1" goes
 * through AgoraManager's RtcEngine; supplier "2" goes through TencentVideoManager and
 * ScreenVideoManager. onCreate builds the video layouts, views, board, lesson data and emoji
 * lists, then shows the entry dialog. Most later changes arrive as EventBus messages in
 * onMessageEvent, which sets inRoom, teacherInRoom, teacherLeft, hasDrawAuth and pageAuthorized,
 * and these flags gate what onClick allows. State shared with other screens sits in
 * CloudRoom.current and AppContextHolder, and local device settings are published through
 * saveAndSendSettings. Leaving always ends in finishRoom, which roomClosing limits to one run.
 */
package com.pelvano.student.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mc.app.ActivityStack;
import com.android.mc.app.AppContext;
import com.android.mc.common.StringUtils;
import com.android.mc.comp.popwindow.CommonPopupWindow;
import com.android.mc.comp.textview.TimeTextView;
import com.android.mc.comp.toast.ToastView;
import com.android.mc.comp.util.DensityUtil;
import com.android.mc.utils.CollectionUtils;
import com.android.mc.utils.DateUtil;
import com.android.mc.utils.PenColorUtil;
import com.android.mc.util.PhoneUtils;
import com.android.mc.util.ResourceText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.norlebex.R;
import com.pelvano.agoravoice.AgoraEventHandler;
import com.pelvano.agoravoice.AgoraManager;
import com.pelvano.agoravoice.AgoraVideoLayout;
import com.pelvano.api.ApiCallback;
import com.pelvano.api.ApiConfig;
import com.pelvano.api.ApiService;
import com.pelvano.api.ApiServiceImpl;
import com.pelvano.avplayer.simple.AvPlayerView;
import com.pelvano.avplayer.utils.ScreenListener;
import com.pelvano.avplayer.utils.ZoomListener;
import com.pelvano.camera.CameraHelper;
import com.pelvano.comp.dialog.LeaveDialog;
import com.pelvano.comp.dialog.RoomDialog;
import com.pelvano.comp.dialog.tools.DeviceCheckDialog;
import com.pelvano.comp.dialog.tools.GraphDialog;
import com.pelvano.comp.dialog.tools.PenStyleDialog;
import com.pelvano.comp.dialog.tools.ToolPopup;
import com.pelvano.event.EventBusHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.json.JsonUtil;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.model.domain.MediaList;
import com.pelvano.library.model.domain.NetSpeedInfo;
import com.pelvano.library.model.enums.ClientTypeEnum;
import com.pelvano.library.model.enums.ConnectionState;
import com.pelvano.library.model.enums.DialogStateEnum;
import com.pelvano.library.model.enums.EventType;
import com.pelvano.libs.android.EventListener;
import com.pelvano.libs.android.Exceptions;
import com.pelvano.libs.business.models.ClassUserInfo;
import com.pelvano.libs.business.models.ExpressionInfo;
import com.pelvano.libs.business.models.LessonData;
import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.draws.graph.DrawType;
import com.pelvano.libs.draws.graph.RotateRectF;
import com.pelvano.libs.draws.graph.TJview;
import com.pelvano.libs.draws.shapes.PolygonShape;
import com.pelvano.libs.draws.shapes.RectShape;
import com.pelvano.libs.draws.shapes.ShapePoint;
import com.pelvano.libs.expression.ExpressionDialog;
import com.pelvano.libs.im.ImManager;
import com.pelvano.libs.im.command.CountdownTimer;
import com.pelvano.libs.im.command.ImControl;
import com.pelvano.libs.im.command.ImSender;
import com.pelvano.libs.im.command.UserNameHelper;
import com.pelvano.libs.im.mode.ClassMode;
import com.pelvano.libs.im.model.domain.AuthEntity;
import com.pelvano.libs.im.model.domain.AvPlayer;
import com.pelvano.libs.im.model.domain.ChangeAudio;
import com.pelvano.libs.im.model.domain.DeviceInfo;
import com.pelvano.libs.im.model.domain.EraserEntity;
import com.pelvano.libs.im.model.domain.SettingInfo;
import com.pelvano.libs.im.model.domain.UserMessageInfo;
import com.pelvano.libs.im.model.enums.AuthCommand;
import com.pelvano.libs.im.model.enums.ControlCommand;
import com.pelvano.libs.im.model.enums.DomainCommand;
import com.pelvano.libs.im.model.enums.PageCommand;
import com.pelvano.libs.im.model.enums.ServerCommand;
import com.pelvano.libs.im.model.enums.SystemCommand;
import com.pelvano.libs.roomUitl.BoardHelper;
import com.pelvano.libs.roomUitl.ClassService;
import com.pelvano.libs.roomUitl.ContorlState;
import com.pelvano.libs.roomUitl.DrawMode;
import com.pelvano.libs.roomUitl.RoomHelper;
import com.pelvano.libs.rooms.CloudBoardView;
import com.pelvano.libs.rooms.CloudRoom;
import com.pelvano.libs.rooms.FloatWindowHelper;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.monitor.HomeKeyListener;
import com.pelvano.monitor.NetworkMonitor;
import com.pelvano.student.dialog.AudioSettingsDialog;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.RoomUserAdapter;
import com.pelvano.student.mobile.utils.HeadsetPlugReceiver;
import com.pelvano.student.mobile.utils.ImageLoadUtil;
import com.pelvano.student.mobile.utils.ToastUtil;
import com.pelvano.student.video.ScreenVideoManager;
import com.pelvano.student.video.TencentLoginHelper;
import com.pelvano.student.video.TencentVideoManager;
import com.pelvano.student.video.VideoCallback;
import com.pelvano.student.video.VideoUserStore;
import com.pelvano.student.view.DeviceTestDialog;
import com.pelvano.student.view.ImagePopupWindow;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 教室 */
public class TestStudentBlackboardActivity extends BaseActivity implements
		View.OnClickListener, AgoraEventHandler.Callback, ScreenListener.OnHomeListener,
		ToolPopup.ToolListener, NetworkMonitor.OnNetworkListener,
		ImagePopupWindow.ToolListener, VideoCallback {
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell three results
	 * apart: a gallery pick, which is sent straight away; a camera capture, which is passed on to
	 * cropping; and a crop, whose output file is sent.
	 */
	private static final int REQUEST_PICK_IMAGE = 1021;
	private static final int REQUEST_CAPTURE_IMAGE = 1022;
	private static final int REQUEST_CROP_IMAGE = 1023;// 剪切图片
	/**
	 * The what code on which uiHandler launches the system camera. openCamera posts it 2000 ms
	 * late when video first has to be switched off.
	 */
	private static final int MSG_TAKE_PHOTO = 12;
	/**
	 * Values held by voiceSupplier and pendingSupplier. "1" selects the RtcEngine path and
	 * AgoraVideoLayout. SUPPLIER_QQ ("2") selects TencentVideoManager with ScreenVideoManager as
	 * its view.
	 */
	private static final String SUPPLIER_AGORA = "1";
	private static final String SUPPLIER_QQ = "2";
	public static final int MODE_VIEW = 1;      // 查看模式
	/**
	 * Appended to every expression URL and magicface payload before showGif loads it, so the phone
	 * variant of each animation is fetched.
	 */
	private static final String PHONE_GIF_SUFFIX = "_phone.gif";
	private static final String DEFAULT_STATE = "1";
	public static final int MODE_EDIT = 2;      // 批注模式
	public static final String RESET_LIST_FILE_ACTION = "com.yzxproject.resetList_file";
	/**
	 * Full-size photo path the camera intents write to. After a capture, onActivityResult builds
	 * the crop source Uri from it. The crop output goes to a separate temp1.jpg.
	 */
	private static final String TEMP_PHOTO_PATH = Environment
			.getExternalStorageDirectory() + "/temp.jpg";

	private ImageView teacherAvatar;//老师头像
	private TextView teacherName;//老师名字
	private ImageView microphoneIcon;
	private TextView microphoneText;
	private TextView unusedLabel;
	private ImageView pictureButton;//图片按钮
	private ImageView eraserButton;//橡皮按钮
	private ImageView penButton;//画笔按钮
	private ImageView graphButton;//图形按钮
	private TextView classTitle;
	/**
	 * Started once per class by handleStartClass with the server's totalTime, and stopped with
	 * setRun(false) when the teacher exits.
	 */
	private TimeTextView classTimer;//计时器
	private EditText pageIndexEdit;//页码
	private TextView pageSizeText;//总页数
	private LinearLayout unusedLayout;
	private ImageView prePageButton;//上一页
	private ImageView nextPageButton;//下一页
	private ImageView exitButton;//退出教室按钮
	private TextView exitText;//退出教室按钮
	private ImageView visibilityButton;//是否显示白板键
	ToastView toast;
	private AgoraVideoLayout agoraVideoManager;
	private LinearLayout bottomBar;
	private RelativeLayout topBar;
	private HeadsetPlugReceiver headsetReceiver;
	/**
	 * Receives what-4369 messages carrying a "volume" int. onAudioVolume and onVolume forward
	 * these only while voiceConnected is true.
	 */
	private MessageHandler volumeHandler;
	/**
	 * True while the local microphone is live. It is set from the join result in startAgora, from
	 * onEnterRoomResult and from setMicrophoneEnabled. It drives updateMicIcon and volume
	 * forwarding, and it is copied into savedAgoraState when the teacher exits.
	 */
	private boolean voiceConnected;
	private ImageView deviceTestIcon;
	private TextView deviceTestText;
	private ImageView expressionButton;//表情按钮
	private ImageView classGifView;//表情gif动画
	private ImagePopupWindow imagePopup;
	private ToolPopup toolPopup;
	/**
	 * The RtcEngine uid reported by onJoinChannelSuccess.
	 */
	private int agoraStreamId;
	/**
	 * Read from the launching intent. Only subject is shown, as the class name in the user-list
	 * popup.
	 */
	private String subject;
	private String mediaState;
	private List<MediaList> mediaList;
	private RelativeLayout teacherInfoWrap;
	private ImageView roomUserArrow;
	private ScreenVideoManager screenVideoManager;
	private ServiceConnection serviceConnection;
	private HomeKeyListener homeKeyListener;
	private TJview graphView;
	private TencentVideoManager videoManager;
	private View videoLayerUi;
	private AvPlayerView avPlayerView;
	private ZoomListener zoomListener;
	private ScreenListener screenListener;
	private CloudBoardView cloudBoardView;
	private String lessonId;
	private LessonData lessonData;
	private Intent serviceIntent;
	private ClassUserInfo currentClassUser;
	private Uri cameraImageUri;
	/** 第一组表情数据 */
	private List<ExpressionInfo> emojiGroup1;
	/** 第二组表情数据 */
	private List<ExpressionInfo> emojiGroup2;
	/**
	 * Countdown started when reconnection finally fails. Confirming the reconnect_failure dialog
	 * cancels it before finishRoom, so the timer's own onFinish does not fire afterwards.
	 */
	private CountdownTimer reconnectTimer;
	TextView onlineStatusText;//在线状态
	DeviceTestDialog deviceTestDialog;
	ProgressDialog progressDialog;
	ExpressionDialog expressionDialog;
	PenStyleDialog penDialog;
	GraphDialog graphDialog;
	RoomDialog tipDialog;
	private boolean initialFlag = false;
	private String roomState = "1";
	private final String TAG = getClass().getSimpleName();
	/**
	 * Supplier in use. It defaults to "1" and is overwritten by startClass content, changeAudio
	 * messages, and the supplier stored in this user's CloudRoom state.
	 */
	private String voiceSupplier = SUPPLIER_AGORA;
	/**
	 * Target supplier of a live changeAudio switch that has not finished; empty means no switch is
	 * pending. startAgora and onEnterRoomResult read it to decide whether to send a
	 * changeAudioResponse. sendAudioChangeResponse and changeSupplier clear it.
	 */
	private String pendingSupplier = "";
	/**
	 * The user's own camera choice, separate from videoEnabled. It is restored from settingInfos
	 * on onlineState, where "0" means off, and changed through the settings dialog.
	 */
	private boolean cameraOn = true;
	/**
	 * Whether the class runs with video, taken from videoType (1 or non-zero). setVideoStatus
	 * shows or hides the active supplier's video layout from it.
	 */
	private boolean videoEnabled = false;
	/**
	 * Set when openCamera had to switch video off before capturing. The REQUEST_CAPTURE_IMAGE
	 * result turns video back on and clears the flag, whether or not a photo was taken.
	 */
	private boolean pendingCapture = false;
	/**
	 * Student list shown in the user popup. initTeacherInfo appends to it, and updateOnlineState
	 * flips each entry's online flag by id.
	 */
	private List<RoomUserInfo> roomUsers = new ArrayList<RoomUserInfo>();
	/**
	 * True after the teacher exits, or when a student_A user is alone in half-to-half mode. In
	 * that state page arrows and the page box call gotoPage locally without any IM command, and
	 * isTeacherExited blocks the drawing tools.
	 */
	boolean teacherLeft = false;
	/**
	 * Snapshot of page, draw authorisation, page authorisation and microphone state, taken when
	 * the teacher exits. handleStartClass restores it if teacherLeft is still true when the class
	 * restarts.
	 */
	private int savedPage = 0;
	private boolean savedHasAuth = false;
	private boolean savedCanGotoPage = false;
	private boolean savedAgoraState = true;
	private SettingInfo settingInfo = new SettingInfo();
	/**
	 * Network grade from onPacketLoss: "0", "1" or "2". It is only stored here and goes out with
	 * the next saveAndSendSettings call.
	 */
	private String networkType = "1";
	/**
	 * Chooses how onDestroy unwinds the activity stack: true calls ActivityStack.exitApp, false
	 * calls finishTop. finishRoom sets it true, and so does the confirmed exit result for request
	 * code 0.
	 */
	private boolean exitOnDestroy = true;
	boolean lastTouch = false;
	/**
	 * Users seen online, keyed by id string. Teacher entries are removed on disconnect or
	 * exitRoom; student entries are only added.
	 */
	private HashMap<String, Object> onlineUsers = new HashMap<String, Object>();
	private boolean serviceBound = false;
	/**
	 * Page box text from before the current edit. beforeTextChanged captures it only while it is
	 * empty, so the first keystroke wins. Invalid input restores it, and completed edits clear it
	 * so the next edit captures again.
	 */
	private String previousPageText = "";
	private TextWatcher pageTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Later keystrokes in the same edit leave the saved text alone. For example, typing
			// "12" over "3" keeps "3" as the restore value.
			if (previousPageText.equals("")) {
				previousPageText = s.toString();
			}
			// Pan mode moves the window rather than resizing it, so the keyboard does not push the
			// board and bars around while the page box is edited.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}
	};

	CommonPopupWindow userListPopup = null;
	/**
	 * Teacher-granted annotation right. It gates the picture, emoji, eraser, pen and shape tools,
	 * and authorised page turning. It is set by control commands, free mode, and the auth restore
	 * in handleStartClass.
	 */
	private boolean hasDrawAuth = false;
	/**
	 * Tracks whether the top and bottom bars are shown. toggleBoardVisibility flips it on every
	 * call.
	 */
	private boolean barsVisible = true;
	/**
	 * Teacher approval for page turning. While false, arrows and the page box send a
	 * gotoPageRequest instead of a gotoPage command. AuthCommand.gotoPage responses set and clear
	 * it.
	 */
	boolean pageAuthorized = false;
	/**
	 * Set by startAgora for either supplier and cleared by stopAgora. The device-test dialog opens
	 * only while it is false.
	 */
	boolean agoraStarted = false;
	private final int initialScale = 2;
	ApiService expressionLoader = null;
	private SharedPreferences preferences;
	/**
	 * Cache that loadLocalEmoji reads and loadEmojiFromServer writes. It keeps the two expression
	 * groups under the keys "emojilist1" and "emojilist2".
	 */
	final PreferenceHelper emojiCache = PreferenceHelper.getInstance(AppContextHolder.context,
			preferences);

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					classGifView.setVisibility(View.GONE);
					break;
				case MSG_TAKE_PHOTO: {
					Intent intent1 = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 照片保存到SD卡上的临时文件temp.jpg
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent1, REQUEST_CAPTURE_IMAGE);
					break;
				}
				default:
					break;
			}
		}
	};

	private int scaleLevel = 2;
	/**
	 * Count given to reconnectTimer on reconnect failure. Each tick rewrites the dialog text with
	 * the remaining value, and the timer's finish closes the room.
	 */
	int reconnectRetries = 5;
	/**
	 * Set on finishClass. After that, every IM message is ignored and teacher-exit handling
	 * returns early.
	 */
	boolean classFinished = false;
	/**
	 * The one RoomDialog in use. dismissDialog nulls it, and showDialogState reuses it while it is
	 * showing, so callers must call show methods on it only after showDialogState or
	 * showRoomDialog.
	 */
	RoomDialog dialog = null;
	/**
	 * Whether this user is in the IM room. It decides whether leaveClassroom sends exitRoom or
	 * closes directly, and handleExit skips all dialogs while it is false.
	 */
	boolean inRoom = false;
	boolean teacherInRoom = false;
	LeaveDialog leaveDialog = null;
	/**
	 * Guard that makes finishRoom run its teardown and finish() only once, although many paths
	 * call it, including onDestroy.
	 */
	boolean roomClosing = false;
	private AudioSettingsDialog audioSettingsDialog = null;
	/**
	 * Agora version the teacher reported in deviceInfos. An empty value or "0" makes startAgora
	 * pass APP_KEY to joinChannel; any other value makes it pass CHANNEL_KEY.
	 */
	String agoraVersion = "";

	/**
	 * Asks the teacher for page-turn rights. The answer comes back as an AuthCommand.gotoPage
	 * message, which sets or clears pageAuthorized.
	 */
	private void requestPageTurn() {
		// In free mode outside half-to-half there is no teacher to ask, so nothing is sent.
		if (CloudRoom.freeMode
				&& !ClassMode.isHalfToHalf()) {
			Logger.d("", "自己在教室，不发送远程命令！");
		} else {
			ImSender.sendAuth(AuthCommand.gotoPageRequest.name(),
					new String[] { "" + UserInfo.getUser().getId() });
			// showDialogState creates the translucent dialog only when none is showing, so the tip
			// may land on an existing dialog.
			showDialogState(DialogStateEnum.test_translucent_view.name());
			dialog.showTip(R.drawable.test_room_page_request,
					ResourceText.getString(R.string.test_room_request_page), false);
		}
	}

	/**
	 * Copies page count and current page from CloudRoom.current into the page widgets, then
	 * refreshes the arrows. It does nothing while offline or before a room exists.
	 */
	private void updatePageInfo() {
		if (CloudRoom.isOffline == false
				&& CloudRoom.current != null) {
			pageSizeText.setText(String.valueOf(CloudRoom.current
					.getPageCount()));
			pageIndexEdit
					.setText(String
							.valueOf(CloudRoom.current
									.getCurrentPage()));
			updatePageButtons();
		}
	}

	/**
	 * Picks arrow images only while annotation is authorised. For example, 5 pages on page 1 gives
	 * rightnor on prePageButton and left on nextPageButton; 5 of 5 gives right1 and leftnor. A
	 * single page gives the two "nor" images.
	 */
	private void updatePageButtons() {
		if (hasDrawAuth
				&& CloudRoom.current != null) {
			if (CloudRoom.current
					.getPageCount() == 1) {
				prePageButton.setImageResource(R.drawable.rightnor);
				nextPageButton.setImageResource(R.drawable.leftnor);
			} else if (CloudRoom.current
					.getCurrentPage() == 1) {
				prePageButton.setImageResource(R.drawable.rightnor);
				nextPageButton.setImageResource(R.drawable.left);
			} else if (CloudRoom.current
					.getCurrentPage() == CloudRoom.current
					.getPageCount()) {
				prePageButton.setImageResource(R.drawable.right1);
				nextPageButton.setImageResource(R.drawable.leftnor);
			} else {
				prePageButton.setImageResource(R.drawable.right1);
				nextPageButton.setImageResource(R.drawable.left);
			}
		}
	}

	/**
	 * Handles Done, Go, Send or Enter in the page box. Non-numeric text and "0" restore the old
	 * text; a number above the page count restores it and shows a toast. A valid number goes
	 * through gotoPage after the teacher left, through requestPageTurn when unauthorised, and
	 * otherwise as a gotoPage IM command.
	 */
	private void setupPageEditListener() {
		pageIndexEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_GO
								|| actionId == EditorInfo.IME_ACTION_SEND
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// This parse only validates. Text such as "abc" or "" throws, and the
							// box reverts to previousPageText.
							try {
								Integer.parseInt(pageIndexEdit.getText()
										.toString());
							} catch (Exception e) {
								pageIndexEdit.setText(previousPageText);
								toast.show(0,
										"", 80, 0, false);
								return false;
							}
							// "0" is caught here. A value like "00" gets past this check, parses
							// to 0, and reverts in the next branch.
							if (!pageIndexEdit.getText().toString().equals("")
									&& !pageIndexEdit.getText().toString()
									.equals("0")) {
								if (Integer.parseInt(pageIndexEdit
										.getText().toString()) == 0) {
									pageIndexEdit.setText(previousPageText);
									previousPageText = "";
									hideKeyboard();
								} else {
									String indexText = (pageIndexEdit.getText()
											.toString()).trim();
									// Example: with 5 pages, entering "7" reverts and shows a
									// toast, while "3" goes on to the send logic.
									if (CloudRoom.current
											.getPageCount() < Integer
											.parseInt(indexText)) {
										pageIndexEdit.setText(previousPageText);
										previousPageText = "";
										hideKeyboard();
										toast.show(0,
												"", 80, 0, false);
									} else {
										// After the teacher has left, paging is purely local and
										// needs neither authorisation nor IM.
										if (teacherLeft) {
											gotoPage(Integer
													.parseInt(indexText));
										} else if (pageAuthorized == false) {
											requestPageTurn();
										} else {
											// Only the sent path clears previousPageText. The
											// local gotoPage and request paths keep the captured
											// value.
											previousPageText = "";
											ImSender.sendPage(
													PageCommand.gotoPage
															.name(),
													Integer.parseInt(indexText));
											ImSender.commit();
											BoardHelper.refresh(cloudBoardView);
										}

										hideKeyboard();
									}
								}
							} else {
								pageIndexEdit.setText(previousPageText);
								previousPageText = "";
								hideKeyboard();
							}
						}
						return false;
					}
				});
	}

	/**
	 * Hides the soft keyboard through whichever view has focus. With no focused view or no window
	 * token, nothing happens.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View v = getCurrentFocus();
			if (v != null && v.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
		}
	}

	/**
	 * Back starts the exit flow. A volume key re-publishes settings only when the three-level
	 * grade from getVolumeLevel differs from the one last stored. Every key still reaches the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleExit();
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& !getVolumeLevel().equals(settingInfo.getVolume())) {
			settingInfo.setVolume(getVolumeLevel());
			saveAndSendSettings();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Chooses how to leave. If not in the room, it closes at once. A student_A user in
	 * half-to-half mode with the teacher present gets LeaveDialog type 0; otherwise it exits.
	 * Other users in half-to-half mode get a hint dialog whose result is student_exit_b, and
	 * everyone else exits the room directly.
	 */
	private void handleExit() {
		if (!inRoom) {
			finishRoom();
		} else if (UserInfo.getUser().getUserType()
				.equals(ClientTypeEnum.student_A.name())) {
			if (ClassMode.isHalfToHalf()) {
				if (!teacherInRoom) {
					RoomHelper.exitRoom();
				} else {
					showLeaveDialog(0);
				}
			} else {
				RoomHelper.exitRoom();
			}
		} else if (ClassMode.isHalfToHalf()) {
			// The dialog's right button with result student_exit_b calls leaveClassroom.
			showDialogState(DialogStateEnum.test_room_people_state_hint
					.name());
			dialog.setContent((CharSequence) "", (CharSequence) "");
			dialog.setResultState(DialogStateEnum.student_exit_b.name());
		} else {
			RoomHelper.exitRoom();
		}
	}

	/**
	 * Handles results from the camera, gallery, crop and exit screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code, so a cancelled capture still turns video back on after
		// openCamera switched it off.
		if (REQUEST_CAPTURE_IMAGE == requestCode && pendingCapture) {
			videoEnabled = true;
			setVideoStatus();
			pendingCapture = false;
		}

		// -1 is Activity.RESULT_OK. Everything below needs a successful result.
		if (-1 == resultCode) {
			if (requestCode == 0) {
				// Because 500 is never 200, this reduces to msg1 == 500. A msg1 of 500 cancels the
				// exit; 200 or a missing extra (read as 0) goes on to exit.
				if (200 != data.getIntExtra("msg1", 0) && 500 == data.getIntExtra("msg1", 0)) {
					lastTouch = false;
					return;
				}

				// The exit is announced through the "a_exit_class" broadcast with an empty
				// message. exitOnDestroy makes onDestroy end the whole app.
				showProgress("正在退出，请稍候...");
				Logger.d("", "exit Room 2");
				exitOnDestroy = true;
				broadcastMessage("a_exit_class", "");
			} else if (2 != requestCode && REQUEST_PICK_IMAGE == requestCode) {
				String path = getPathFromIntent(this, data);
				lessonData.addPicture(path);
				ImSender.sendImage(path, UserInfo.getUser().getId());
			}
			// A capture is cropped first. The crop result then reads temp1.jpg, the output file
			// cropImage asked for.
			if (REQUEST_CAPTURE_IMAGE == requestCode) {
				cameraImageUri = Uri.fromFile(new File(TEMP_PHOTO_PATH));
				cropImage(cameraImageUri);
			} else if (REQUEST_CROP_IMAGE == requestCode) {
				String path = Environment.getExternalStorageDirectory()
						.toString()
						+ "/temp1.jpg";
				lessonData.addPicture(path);
				ImSender.sendImage(path, UserInfo.getUser().getId());
			}
		}
	}

	public static String getPathFromIntent(Activity context, Intent intent) {
		Uri uri = intent.getData();
		String result;
		if (uri != null && uri.getScheme().compareTo("file") == 0) {
			result = uri.toString().replace("file://", "");
		} else {
			if (uri != null) {
				Cursor c = context.managedQuery(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
				int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (c.moveToFirst()) {
					return c.getString(columnIndex);// 这是本机的图片路径
				}
			}
			result = "";
		}
		return result;
	}

	/**
	 * 拍摄完成后裁剪图片。
	 */
	private void cropImage(Uri uri) {
		// The crop writes to temp1.jpg instead of returning bitmap data. The REQUEST_CROP_IMAGE
		// branch reads that file and sends it.
		Logger.i("SSSS", "");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("output", Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "temp1.jpg")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * Loads the teacher avatar at 100 by 100 and shows the teacher's name. The room's students are
	 * appended to roomUsers, so a second call would list them twice.
	 */
	private void initTeacherInfo() {
		RoomUserInfo teacher = UserInfo.getRoomUserInfo().getTeacher();
		ImageLoadUtil.getInstance(this).loadImage(teacherAvatar, teacher.getHeadPicture(), 0, 100, 100);

		teacherName.setText(getDisplayName(teacher));
		roomUsers.addAll(UserInfo.getRoomUserInfo().getStudent());
	}

	/**
	 * Falls back to the mobile number when the real name is empty.
	 */
	private String getDisplayName(RoomUserInfo u) {
		String realName = u.getRealName();
		return StringUtils.isEmpty(realName) ? u.getMobileNo() : realName;
	}

	/**
	 * Applies presence from an IM message in two passes. A disconnect or exitRoom for a user marks
	 * that user offline. Every id in the message's user list is then marked online. Type T users
	 * change the teacher label colours and onlineUsers; everyone else changes the roomUsers online
	 * flag.
	 */
	private void updateOnlineState(UserMessageInfo messageInfo) {
		if ((messageInfo.getCommand().toString()
				.equals(ServerCommand.disconnect.name())
				|| messageInfo.getCommand().equals(
				ServerCommand.exitRoom.name())) && messageInfo.getUserId() != null) {
			RoomUserInfo roomUserInfo = RoomHelper.getUser(messageInfo
					.getUserId());
			if (roomUserInfo.getType().equals(ClientTypeEnum.T.name())) {
				onlineUsers.remove(messageInfo.getUserId());
				teacherName.setTextColor(getResources().getColor(R.color.roomuser_offline));
				onlineStatusText.setText("");
				onlineStatusText.setTextColor(getResources().getColor(R.color.roomuser_offline));
			} else {
				// Students are matched by id, so duplicated entries in roomUsers all change
				// together.
				for (int i = 0; i < roomUsers.size(); i++) {
					if (roomUsers.get(i).getId() == roomUserInfo.getId()) {
						roomUsers.get(i).setOnline(false);
					}
				}
			}
		}
		// A T-type user is recorded and then skipped with continue, so the student loop never sees
		// it.
		if (CollectionUtils.isNotEmpty(messageInfo.getUserList())) {
			for (String userId : messageInfo.getUserList()) {
				RoomUserInfo roomUserInfo = RoomHelper.getUser(userId);
				if (roomUserInfo != null) {
					roomUserInfo.getHeadPicture();
					if (roomUserInfo.getType().equals(ClientTypeEnum.T.name())) {
						teacherName.setTextColor(getResources().getColor(R.color.roomuser_online));
						onlineStatusText.setText("");
						onlineStatusText.setTextColor(getResources().getColor(R.color.roomuser_online_status));
						onlineUsers.put("" + roomUserInfo.getId(),
								roomUserInfo);
						continue;
					}
					for (int i = 0; i < roomUsers.size(); i++) {
						if (roomUsers.get(i).getId() == roomUserInfo.getId()) {
							roomUsers.get(i).setOnline(true);
						}
					}
					onlineUsers.put("" + roomUserInfo.getId(),
							roomUserInfo);
				}
			}
		}
	}

	/**
	 * Builds both video layouts and the media player at full screen size, and builds the Tencent
	 * manager from the room's signature and lesson id. It must run before initCloudBoard, whose
	 * layout listener calls relayout on both layouts.
	 */
	public void initVideoModules() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenVideoManager = new ScreenVideoManager(this, dm.widthPixels, dm.heightPixels);

		agoraVideoManager = new AgoraVideoLayout(this, dm.widthPixels,
				dm.heightPixels);

		VideoUserStore.getInstance().setUserId(String.valueOf(UserInfo.getUser().getId()));
		videoLayerUi = screenVideoManager.getRootView().findViewById(R.id.tc_video_layer_ui);
		videoManager = new TencentVideoManager(this,
				this, "" + UserInfo.getUser().getId(), UserInfo
				.getRoomUserInfo().getQqSign(), UserInfo.getRoomUserInfo().getLessonId(), false, videoLayerUi);

		// When the media player goes full screen, both video layouts hide. When it returns to
		// normal size and video is on, only the active supplier's layout is shown again.
		zoomListener = new ZoomListener() {
			@Override
			public void onZoom(String state) {
				if (state.equals("zoomFull")) {
					if (videoEnabled) {
						try {
							agoraVideoManager.hide();
							screenVideoManager.hide();
						} catch (Exception e) {
						}
					}
				} else if (state.equals("zoomNormal") && videoEnabled) {
					if (voiceSupplier.equals(SUPPLIER_QQ)) {
						screenVideoManager.show();
					} else {
						agoraVideoManager.show();
					}
				}
			}
		};

		avPlayerView = new AvPlayerView(this,
				dm.widthPixels, dm.heightPixels, zoomListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so onMessageEvent can receive events from the steps below. onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//去除系统顶部状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Tablets get their own layout, plus clickable microphone and exit labels in initViews and
		// the device-test text in stopAgora.
		if (PhoneUtils.isTablet(context)) {
			setContentView(R.layout.test_blackboard);
		} else {
			setContentView(R.layout.test_blackboard_phone);
		}

		// The order matters. initLesson must come before initClassInfo, which reads
		// lessonData.getClassUsers(). loadLocalEmoji must come before loadEmojiFromServer, whose
		// success clears the lists it creates.
		initVideoModules();
		initViews();
		initCloudBoard();
		initCamera();
		initLesson();
		loadLocalEmoji();
		initClassInfo();
		initTeacherInfo();

		// Created before loadEmojiFromServer and the entry dialog, so volume callbacks from either
		// supplier always have a handler to target.
		volumeHandler = new MessageHandler();

		loadEmojiFromServer();

		ActivityStack.add(this);

		// 进入教室时显示进入教室对话框
		showRoomDialog(DialogStateEnum.test_room_enter_room.name());

		// Process-wide flags are reset for this lesson. LOGOUT handling reads isKickedOut later.
		AppContextHolder.isLessonStarted = false;
		AppContextHolder.isKickedOut = false;

		registerListeners();
		initGraphView();
		initHomeKeyListener();
	}

	/**
	 * Registers this activity with the network monitor; its packet-loss callback grades
	 * networkType.
	 */
	private void registerListeners() {
		NetworkMonitor.getInstance().init(this, AppFlags.NET_TEST_KEY);
		NetworkMonitor.getInstance().register(this);
	}

	/**
	 * BIND_AUTO_CREATE keeps ClassService running while bound. serviceBound lets releaseResources
	 * and SERVICE_RESTART unbind exactly once.
	 */
	private void bindClassService() {
		initServiceConnection();
		serviceIntent = new Intent(AppContextHolder.context,
				ClassService.class);
		AppContextHolder.context.bindService(serviceIntent,
				serviceConnection, Context.BIND_AUTO_CREATE);
		serviceBound = true;
	}

	/**
	 * Finds the toolbar views, wires clicks to onClick, reads intent extras and sets the tool
	 * icons to their idle images.
	 */
	private void initViews() {
		toast = new ToastView(this);

		teacherAvatar = (ImageView) findViewById(R.id.test_blackboard_info_iv_ava_at);
		teacherName = (TextView) findViewById(R.id.test_blackboard_info_txt_name_at);
		microphoneIcon = (ImageView) findViewById(R.id.test_room_tv_microphone);
		pictureButton = (ImageView) findViewById(R.id.picture_popupwindow);
		eraserButton = (ImageView) findViewById(R.id.eraser_popupwindow);
		penButton = (ImageView) findViewById(R.id.test_room_tv_write);
		classTitle = (TextView) findViewById(R.id.class_title_tv);
		classTimer = (TimeTextView) findViewById(com.cjj.R.id.chronometer);
		pageIndexEdit = (EditText) findViewById(R.id.tb_indexpage_ed);
		pageSizeText = (TextView) findViewById(R.id.tb_page_size_tv);
		prePageButton = (ImageView) findViewById(R.id.prepage_bt);
		onlineStatusText = (TextView) findViewById(R.id.tv_online_status);

		nextPageButton = (ImageView) findViewById(R.id.nextpage_bt);
		expressionButton = (ImageView) findViewById(R.id.test_room_tv_expression);
		classGifView = (ImageView) findViewById(R.id.class_gif_iv);

		exitButton = (ImageView) findViewById(R.id.test_room_btn_exit);
		visibilityButton = (ImageView) findViewById(R.id.tb_visibility_tv);
		roomUserArrow = (ImageView) findViewById(R.id.iv_roomuser_arrow);
		deviceTestIcon = (ImageView) findViewById(R.id.iv_device_test);
		deviceTestText = (TextView) findViewById(R.id.txt_device_test);

		graphButton = (ImageView) findViewById(R.id.test_room_tv_graph);

		pageIndexEdit.addTextChangedListener(pageTextWatcher);

		// student_B users cannot turn pages themselves: the arrows are hidden and the page box is
		// disabled.
		if (UserInfo.getUser().getUserType()
				.equals(ClientTypeEnum.student_B.name())) {
			prePageButton.setVisibility(View.GONE);
			nextPageButton.setVisibility(View.GONE);
		}

		if (UserInfo.getUser().getUserType()
				.equals(ClientTypeEnum.student_B.name())) {
			pageIndexEdit.setEnabled(false);
		}

		teacherInfoWrap = (RelativeLayout) this.findViewById(R.id.teacher_info_wrap);

		prePageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);

		exitButton.setEnabled(true);
		exitButton.setOnClickListener(this);
		microphoneIcon.setOnClickListener(this);
		penButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);

		visibilityButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);

		teacherInfoWrap.setOnClickListener(this);
		findViewById(R.id.linear_device_test).setOnClickListener(this);
		graphButton.setOnClickListener(this);

		Intent intent = getIntent();
		subject = intent.getStringExtra("subject");
		mediaState = intent.getStringExtra("mediaState");
		mediaList = (List<MediaList>) intent.getSerializableExtra("mediaList");
		// Tools start in the unauthorised look until a control message or free mode grants
		// drawing.
		setDefaultToolIcons();
		classTimer.getTimeString();

		microphoneText = (TextView) findViewById(R.id.test_room_txt_microphone);
		exitText = (TextView) findViewById(R.id.test_room_text_exit);
		if (PhoneUtils.isTablet(context)) {
			microphoneText.setOnClickListener(this);
			exitText.setOnClickListener(this);
		}
		showLogo();
	}

	/**
	 * Wires the shape overlay. Cancelling or confirming hides it and brings the bars back.
	 * Confirmed shapes are stored in coordinates relative to the first board layer, so they scale
	 * with the board.
	 */
	private void initGraphView() {
		graphView = (TJview) findViewById(R.id.graph_view);
		graphView.setResultInterface(new TJview.ResultListener() {
			@Override
			public void onCancel() {
				toggleBoardVisibility();
				graphView.setVisibility(View.GONE);
			}

			@Override
			public void onConfirmRects(List<RotateRectF> list) {
				graphView.setVisibility(View.GONE);
				toggleBoardVisibility();
				// Each rectangle's centre becomes a vertex. For example, a centre at (300, 150) on
				// a 600 by 300 layer becomes (0.5, 0.5).
				ShapePoint[] path = new ShapePoint[list.size()];
				for (int i = 0; i < list.size(); i++) {
					path[i] = new ShapePoint(list.get(i).getCenter().x / CloudRoom.current.getBoard().getLayers()[0].getWidth(),
							list.get(i).getCenter().y / CloudRoom.current.getBoard().getLayers()[0].getHeight());
				}
				PolygonShape polygon = new PolygonShape(path, Color.BLACK, 2);
				CloudRoom.current.getShapeLayer().addShape(polygon);
				CloudRoom.current.getBoard().refresh(true);
				Logger.d("drawPolygon", "drawPolygon = " + list.size());
			}

			@Override
			public void onConfirmRect(float left, float top, float width, float height, float rotation) {
				graphView.setVisibility(View.GONE);
				toggleBoardVisibility();
				float screenWidth = CloudRoom.current.getBoard().getLayers()[0].getWidth();
				float screenHeight = CloudRoom.current.getBoard().getLayers()[0].getHeight();
				// Example: left 200 and width 100 on a 1000-pixel-wide layer give a fractional
				// left of 0.2 and width of 0.1. Rotation passes through unchanged.
				RectShape rect = new RectShape(left / screenWidth, top / screenHeight, width / screenWidth,
						height / screenHeight, rotation, Color.BLACK, 2);
				CloudRoom.current.getShapeLayer().addShape(rect);
				CloudRoom.current.getBoard().refresh(true);
				Logger.d("drawPolygon", "width = " + width + " height = " + height);
			}
		});
	}

	/**
	 * Idle look for every tool and both page arrows, used when drawing rights are missing or
	 * revoked.
	 */
	private void setDefaultToolIcons() {
		pictureButton.setImageResource(R.drawable.photonor);
		expressionButton.setImageResource(R.drawable.emojonor);
		eraserButton.setImageResource(R.drawable.clearnor);
		penButton.setImageResource(R.drawable.pennor);
		graphButton.setImageResource(R.drawable.cr_btn_shape_disable);
		prePageButton.setImageResource(R.drawable.rightnor);
		nextPageButton.setImageResource(R.drawable.leftnor);
	}

	/**
	 * Authorised look. It also reapplies the stored pen colour to ImSender and the board's draw
	 * mode, so drawing resumes with the previous pen. The colour is used as an index into
	 * PEN_ICONS.
	 */
	private void setActiveToolIcons() {
		pictureButton.setImageResource(R.drawable.photoclicked);
		expressionButton.setImageResource(R.drawable.emojocliceked);
		eraserButton.setImageResource(R.drawable.clearclicked);
		// 切换批注模式
		ImSender.setPen(PenColorUtil.toColor(CloudRoom.current.getPenColor()));
		CloudRoom.current.setDrawMode(CloudRoom.current.getPenColor());
		penButton.setImageResource(PenStyleDialog.PEN_ICONS[CloudRoom.current
				.getPenColor()]);
		prePageButton.setImageResource(R.drawable.rightclicked);
		nextPageButton.setImageResource(R.drawable.leftclicked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the teacher card opens the list of room users.
			case R.id.teacher_info_wrap:
				showRoomUserList();
				break;
			case R.id.tb_visibility_tv:
				toggleBoardVisibility();
				break;
			case R.id.linear_device_test:
				// The device test opens only before voice starts. startAgora also closes an open
				// test dialog.
				if (agoraStarted == false) {
					deviceTestDialog = new DeviceTestDialog(this,
							new DeviceTestDialog.Listener() {
								@Override
								public void onTestAudio() {
									new DeviceCheckDialog(TestStudentBlackboardActivity.this, "").show();
								}

								@Override
								public void onTestCamera() {
									new DeviceCheckDialog(TestStudentBlackboardActivity.this, "camera").show();
								}
							});
					deviceTestDialog.show();
				}
				break;
			case R.id.test_room_btn_exit:
				// Disabled before handleExit so a second tap cannot start another exit. Only
				// initViews enables it.
				exitButton.setEnabled(false);
				handleExit();
				break;
			case R.id.nextpage_bt:
				// After the teacher left, the arrow turns the page locally within 1 to the page
				// count. For example, page 5 of 5 does nothing.
				if (teacherLeft) {
					if (CloudRoom.current
							.getCurrentPage() < CloudRoom.current
							.getPageCount()) {
						gotoPage(CloudRoom.current
								.getCurrentPage() + 1);
					}
				} else {
					// Without drawing rights the arrow does nothing. With them but without page
					// rights, it asks the teacher.
					if (hasDrawAuth) {
						if (pageAuthorized == false) {
							requestPageTurn();
						} else {
							// The gotoPage command carries the target page. The board refreshes
							// right away instead of waiting for the echo.
							if (CloudRoom.current
									.getCurrentPage() >= CloudRoom.current
									.getPageCount()) {
								toast.show(0,
										"已经是末页了", 80, 0, false);
								updatePageArrows();
							} else {
								ImSender.sendPage(
										PageCommand.gotoPage
												.name(),
										CloudRoom.current
												.getCurrentPage() + 1);
								ImSender.commit();
								BoardHelper.refresh(cloudBoardView);
							}
						}
					}
				}
				break;
			case R.id.prepage_bt:
				if (teacherLeft) {
					if (CloudRoom.current
							.getCurrentPage() > 1) {
						gotoPage(CloudRoom.current
								.getCurrentPage() - 1);
					}
				} else {
					// Mirrors the next-page logic, with page 1 as the bound.
					if (hasDrawAuth) {
						if (pageAuthorized == false) {
							requestPageTurn();
						} else {
							if (CloudRoom.current
									.getCurrentPage() > 1) {
								ImSender.sendPage(
										PageCommand.gotoPage
												.name(),
										CloudRoom.current
												.getCurrentPage() - 1);
								ImSender.commit();
								BoardHelper.refresh(cloudBoardView);
							} else {
								updatePageArrows();
								toast.show(0,
										"已经是首页了", 80, 0, false);
							}
						}
					}
				}
				break;
			case R.id.picture_popupwindow:
				if (!isTeacherExited()) {
					if (hasDrawAuth) {
						// The picture tool and the eraser tool share ImagePopupWindow and differ
						// only in the mode argument. Its callbacks land in onTakePhoto,
						// onPickImage, onDeleteFile and the eraser methods.
						imagePopup = new ImagePopupWindow(this, v.getWidth(), 1);
						imagePopup.setToolListener(this);
						imagePopup.initViews();
						imagePopup.refreshState();
						v.getLocationOnScreen(new int[2]);
						imagePopup.showAsPopup(Gravity.TOP, v);
					} else {
						showAutoHideTip(R.drawable.test_room_page_callback,
								"老师暂未授权");
					}
				}
				break;
			case R.id.test_room_tv_expression:
				if (!isTeacherExited()) {
					if (hasDrawAuth) {
						showExpressionPanel();
					} else {
						showAutoHideTip(R.drawable.test_room_page_callback,
								"老师暂未授权");
					}
				}
				break;
			case R.id.eraser_popupwindow:
				if (!isTeacherExited()) {
					if (hasDrawAuth) {
						imagePopup = new ImagePopupWindow(this, v.getWidth(), 2);
						imagePopup.setToolListener(this);
						imagePopup.initViews();
						imagePopup.refreshState();
						v.getLocationOnScreen(new int[2]);
						imagePopup.showAsPopup(Gravity.TOP, v);
					} else {
						showAutoHideTip(R.drawable.test_room_page_callback,
								"老师暂未授权");
					}
				}
				break;
			case R.id.test_room_tv_write:
				if (!isTeacherExited()) {
					if (hasDrawAuth) {
						// Choosing the pen resets the eraser and shape icons, then reapplies the
						// stored pen before the style popup opens.
						eraserButton.setImageResource(R.drawable.clear_);
						graphButton.setImageResource(R.drawable.cr_btn_shape);
						applyPenStyle(CloudRoom.current.getPenColor(),
								CloudRoom.current.getPenWidth());
						showPenPopup(v);
					} else {
						showDialogState(DialogStateEnum.test_translucent_view
								.name());
						dialog.showTip(R.drawable.test_room_page_callback,
								"老师暂未授权", false);
						// 提示框定时自动隐藏
						new CountdownTimer(1).start(new CountdownTimer.OnFinishListener() {
							// The tip closes when the 1-count timer finishes, as in
							// showAutoHideTip.
							@Override
							public void onFinish() {
								dismissDialog();
							}
						});
					}
				}
				break;
			case R.id.test_room_tv_graph:
				if (!isTeacherExited()) {
					if (hasDrawAuth) {
						showGraphPopup(v);
					} else {
						showDialogState(DialogStateEnum.test_translucent_view
								.name());
						dialog.showTip(R.drawable.test_room_page_callback,
								"老师暂未授权", false);
						// 提示框定时自动隐藏
						new CountdownTimer(1).start(new CountdownTimer.OnFinishListener() {
							@Override
							public void onFinish() {
								dismissDialog();
							}
						});
					}
				}
				break;
			case R.id.test_room_tv_microphone:
				// Any earlier settings dialog is closed before a new one is built, so only one is
				// open.
				dismissSettingsDialog();
				showSettingsDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Callbacks from ImagePopupWindow.
	 */
	@Override
	public void onTakePhoto() {
		openCamera();
	}

	@Override
	public void onPickImage() {
		// Image picker on external media. The result arrives under REQUEST_PICK_IMAGE.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(i, REQUEST_PICK_IMAGE);
	}

	@Override
	public void onDeleteFile() {
		ImSender.deleteCurrentFile();
	}

	@Override
	public void onBigEraser() {
		// Switches the board to the big eraser, marks the eraser icon selected and announces the
		// eraser type over IM.
		CloudRoom.current
				.setDrawMode(DrawMode.BIG_ERASER);
		penButton.setImageResource(R.drawable.btn_pen);
		graphButton.setImageResource(R.drawable.cr_btn_shape);
		eraserButton.setImageResource(R.drawable.clearsmallselected);
		ImSender.sendEraser(EraserEntity.BigEraser);
	}

	@Override
	public void onSmallEraser() {
		// Same as onBigEraser but with the small eraser. The icon changes before the draw mode
		// here.
		penButton.setImageResource(R.drawable.btn_pen);
		graphButton.setImageResource(R.drawable.cr_btn_shape);
		eraserButton.setImageResource(R.drawable.clearsmallselected);
		CloudRoom.current
				.setDrawMode(DrawMode.SMALL_ERASER);
		ImSender.sendEraser(EraserEntity.SmallEraser);
	}

	/**
	 * Shows class name, lesson id and students in a popup 240 dp wide, placed under the teacher
	 * card with a 160 dp offset. The arrow icon shows the collapse image while the popup is open
	 * and is restored on dismiss.
	 */
	private void showRoomUserList() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_roomuser, null);
		ListView roomUserList = (ListView) view.findViewById(R.id.roomuser_lv);
		TextView classNameTxt = (TextView) view.findViewById(R.id.tv_class_name);
		TextView classIdTxt = (TextView) view.findViewById(R.id.tv_class_id);
		roomUserArrow.setImageResource(R.drawable.classroom_btn_shouqi);
		userListPopup = new CommonPopupWindow(this);
		userListPopup.setWidth(DensityUtil.widthDpToPx(AppContext.context, 240.0F));
		userListPopup.setContent(view);
		userListPopup.showAtView(teacherInfoWrap, Gravity.BOTTOM, DensityUtil.heightDpToPx(
				AppContext.context, 160.0F));
		userListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				roomUserArrow.setImageResource(R.drawable.classroom_btn_xiala);
			}
		});

		RoomUserAdapter adapter = new RoomUserAdapter(this);
		adapter.setData(roomUsers);
		roomUserList.setAdapter(adapter);
		classNameTxt.setText("" + subject);
		classIdTxt.setText("" + UserInfo.getRoomUserInfo().getLessonId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterHeadsetReceiver in onPause, so the receiver is registered only
		// while the activity is in the foreground.
		registerHeadsetReceiver();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (avPlayerView != null) {
			avPlayerView.resume(null);
		}

		// A new ScreenListener is created on each resume because onPause stops and detaches the
		// previous one.
		screenListener = new ScreenListener(this);
		screenListener.setListener(this);
		screenListener.start();

		// Back in the foreground: ishideapp "0" undoes the "1" that onHomePressed and onScreenOff
		// publish.
		if (inRoom) {
			settingInfo.setIshideapp("0");
			saveAndSendSettings();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterHeadsetReceiver();

		if (avPlayerView != null) {
			avPlayerView.pause();
		}

		// Stops the listener created in onResume. onPause assumes onResume has already run.
		screenListener.setListener(null);
		screenListener.stop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves one boolean marker in the state bundle.
		outState.putBoolean("dd", true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets up the board area. Bar clicks are consumed, each published CloudRoom binds to the board
	 * view, and one global layout pass records the top-bar height and re-lays out both video
	 * layouts. Finally ClassService is bound.
	 */
	private void initCloudBoard() {
		cloudBoardView = (CloudBoardView) findViewById(R.id.cloudvroard_view);
		bottomBar = (LinearLayout) findViewById(R.id.tb_down_lly);
		topBar = (RelativeLayout) findViewById(R.id.tb_up_lly);

		// 拦截事件, 防止穿透
		topBar.setOnClickListener(null);
		// Null listeners still make the bars clickable, so taps there are consumed and never reach
		// the board underneath.
		bottomBar.setOnClickListener(null);

		setupPageEditListener();

		// Every CloudRoom published through this event binds to the board view, including rooms
		// created later.
		ContorlState.getInstances().enevetCloudRoomInfo
				.add(new EventListener<CloudRoom>() {
					@Override
					public void onEvent(Object sender, CloudRoom room) {
						room.bindView(cloudBoardView);
					}
				});

		bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The height is stored globally before relayout, so the video layouts can
						// position themselves below the top bar.
						PhoneUtils.topBarHeight = topBar.getHeight();
						agoraVideoManager.relayout();
						screenVideoManager.relayout();
						// Removing the listener makes this run once. The newer removal method
						// exists from API 16, and the older name is used otherwise.
						if (Build.VERSION.SDK_INT > 16) {
							bottomBar.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							bottomBar.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});

		bindClassService();
	}

	/**
	 * Needs mounted external storage because the photo is written there. When video is on, it is
	 * switched off first and the capture starts 2000 ms later through uiHandler; onActivityResult
	 * turns video back on.
	 */
	private void openCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (videoEnabled) {
				videoEnabled = false;
				setVideoStatus();
				pendingCapture = true;

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = MSG_TAKE_PHOTO;
						uiHandler.sendMessage(msg);
					}
				}, 2000L);
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 照片保存到SD卡上的临时文件temp.jpg
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
				// Lets the media player react to the camera being taken over.
				avPlayerView.onCameraOpen();
			}
		} else {
			toast.show(0, "请确认已经插入SD卡",
					80, 0, false);
		}
	}

	/**
	 * Reuses one ProgressDialog, dismissing it before showing the new text. The dialog is
	 * indeterminate and cannot be cancelled.
	 */
	private void showProgress(String info) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		} else {
			progressDialog.dismiss();
		}
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(info);
		progressDialog.show();
	}

	/**
	 * Returns teacherLeft and also shows the tip when it is true, so tool handlers can test and
	 * inform in one call.
	 */
	private boolean isTeacherExited() {
		if (teacherLeft) {
			showAutoHideTip(R.drawable.test_room_page_callback,
					"老师已退出教室，只能做翻页操作");
		}

		return teacherLeft;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Hides or shows both bars and swaps the visibility icon. The shape overlay calls it once on
	 * open and once on close, so the bars come back after drawing.
	 */
	private void toggleBoardVisibility() {
		if (barsVisible) {
			bottomBar.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			visibilityButton.setImageResource(R.drawable.classroom_btn_screenin);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			visibilityButton.setImageResource(R.drawable.fullscreen);
		}
		barsVisible = !barsVisible;
	}

	/**
	 * 课程初始化
	 */
	private void initLesson() {
		lessonData = new LessonData(this);
	}

	/**
	 * Stores a "start - end" title built from the room's times back into the room info and shows
	 * it. It then picks the ClassUserInfo marked currentStu; if several are marked, the last one
	 * wins.
	 */
	private void initClassInfo() {
		lessonId = "" + UserInfo.getRoomUserInfo().getLessonId();
		String startTime = DateUtil.formatTime(
				UserInfo.getRoomUserInfo().getStartTime());
		String endTime = DateUtil.formatTime(
				UserInfo.getRoomUserInfo().getEndTime());
		UserInfo.getRoomUserInfo().setTitle(startTime + " - "
				+ endTime);
		classTitle.setText(UserInfo.getRoomUserInfo().getTitle());

		for (ClassUserInfo userInfo : lessonData.getClassUsers()) {
			if (userInfo.currentStu) {
				currentClassUser = userInfo;
				currentClassUser.setTOClass(false);
			}
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseResources() {
		// Unbinds ClassService at most once and stops voice. It runs from finishClass, from forced
		// exits and from finishRoom.
		if (serviceBound) {
			AppContextHolder.context.unbindService(serviceConnection);
			serviceBound = false;
		}

		stopAgora();
	}

	/**
	 * A new receiver is registered on each resume. unregisterHeadsetReceiver nulls the field, so
	 * the extra call in onDestroy does nothing after onPause.
	 */
	private void registerHeadsetReceiver() {
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(headsetReceiver, intentFilter);
	}

	private void unregisterHeadsetReceiver() {
		if (headsetReceiver != null) {
			this.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}

	/**
	 * Sends a global broadcast with the given action and a "message" extra.
	 */
	private void broadcastMessage(String action, String message) {
		Intent intent = new Intent(action);
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}

	private void initCamera() {
		CameraHelper.init(this);
	}

	@Override
	protected void onDestroy() {
		// The teardown order matters: event delivery stops first, then voice, video and the IM
		// login end, and the stack is unwound according to exitOnDestroy.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterHeadsetReceiver();
		if (homeKeyListener != null) {
			homeKeyListener.setCallback(null);
		}
		// Process-wide room flags are cleared so later screens do not see an active, online room.
		CloudRoom.isActive = false;
		voiceConnected = false;
		stopAgora();
		videoManager.release();
		CloudRoom.isOffline = true;

		// The flag is reset here so a later destroy in the same process does not exit the app
		// again.
		if (exitOnDestroy) {
			exitOnDestroy = false;
			ActivityStack.exitApp();
		} else {
			ActivityStack.finishTop();
		}

		agoraVideoManager.hide();
		screenVideoManager.hide();

		imLogout();
		Logger.d("", "onDestroy");

		// Does nothing when an earlier finishRoom already set roomClosing.
		finishRoom();
	}

	/**
	 * Logs out of Tencent IM. On success the cached Tencent login is cleared so the next class
	 * logs in fresh.
	 */
	private void imLogout() {
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String msg) {
				Logger.d("", "IMLogout fail ：" + code + " msg " + msg);
			}

			@Override
			public void onSuccess() {
				Logger.i("", "IMLogout succ !");
				TencentLoginHelper.getInstance().clear();
			}
		});
	}

	/**
	 * Starts the active supplier's voice and video, despite the Agora name. The stored per-user
	 * supplier wins when present; otherwise the local choice is written into user state. "2"
	 * starts Tencent video. Any other value joins the RtcEngine channel named after lessonId, then
	 * publishes settings and answers a pending switch to "1".
	 */
	private void startAgora() {
		Logger.d("", "startAgora = " + voiceSupplier);
		if (deviceTestDialog != null) {
			deviceTestDialog.close();
		}

		String connectedSupplier = CloudRoom.current.getUserState(
				UserInfo.getUser().getId()).getSupplier();
		// An empty stored supplier means nothing was chosen yet for this user, so the local values
		// are recorded. Otherwise, for example after a switch, the stored supplier and its video
		// flag are adopted.
		if (connectedSupplier.equals("")) {
			CloudRoom.current.getUserState(UserInfo.getUser().getId())
					.setSupplier(voiceSupplier);
			CloudRoom.current
					.getUserState(UserInfo.getUser().getId())
					.setVideoOpen(videoEnabled);
		} else {
			voiceSupplier = connectedSupplier;
			videoEnabled = CloudRoom.current.getUserState(UserInfo.getUser().getId()).isVideoOpen();
		}

		Logger.d("shengwang", "teacherAgoraVersion = " + agoraVersion);
		Logger.d("shengwang", "Constants.CHANNEL_KEY = " + AppFlags.CHANNEL_KEY);

		if (voiceSupplier.equals(SUPPLIER_QQ)) {
			videoManager.startVideo(videoEnabled, cameraOn);
		} else {
			int res;
			// A non-empty agoraVersion other than "0" selects CHANNEL_KEY as the joinChannel key;
			// otherwise APP_KEY is used.
			if (!agoraVersion.equals("") && !agoraVersion.equals("0")) {
				if (ApiConfig.isDebug) {
					AppFlags.APP_KEY = "";
				} else {
					AppFlags.APP_KEY = "";
				}
				AgoraManager.getInstance().init(this);
				AgoraManager.getInstance().setEventCallback(this);
				res = AgoraManager.getInstance().joinChannel(AppFlags.CHANNEL_KEY, "" + lessonId, "",
						UserInfo.getUser().getId());
			} else {
				AppFlags.APP_KEY = "";
				AgoraManager.getInstance().init(this);
				AgoraManager.getInstance().setEventCallback(this);
				res = AgoraManager.getInstance().joinChannel(AppFlags.APP_KEY, "" + lessonId, "",
						UserInfo.getUser().getId());
			}

			// joinChannel returns 0 on success. The same result feeds the microphone state in
			// settingInfo.
			voiceConnected = res == 0;
			setVideoStatus();
			settingInfo.setParam(cameraOn, res == 0, networkType,
					getVolumeLevel());
			saveAndSendSettings();

			// When this join completes a teacher-requested switch to "1", success is reported.
			// Failure is reported too, and the client falls back to supplier "2".
			if (pendingSupplier.equals(SUPPLIER_AGORA)) {
				if (res == 0) {
					sendAudioChangeResponse("1", "1");
				} else {
					sendAudioChangeResponse("0", "1");
					changeSupplier("2");
				}
			}
		}

		// Set for both suppliers. The device-test entry is hidden once voice is running.
		agoraStarted = true;
		deviceTestIcon.setVisibility(View.GONE);
		deviceTestText.setVisibility(View.GONE);
	}

	/**
	 * Stops whichever supplier is active and shows the device-test entry again (its text only on
	 * tablets). It forces the microphone icon off but leaves voiceConnected to the callers.
	 * Several exit paths call it, so it may run more than once.
	 */
	private void stopAgora() {
		Logger.d("", "stopAgora = " + voiceSupplier);
		deviceTestIcon.setVisibility(View.VISIBLE);
		if (PhoneUtils.isTablet(this)) {
			deviceTestText.setVisibility(View.VISIBLE);
		}
		deviceTestIcon.setImageResource(R.drawable.sdth_btn_devicetest);

		agoraStarted = false;

		// For supplier "1", leaving needs an RtcEngine; a missing engine only skips leaveChannel.
		if (voiceSupplier.equals(SUPPLIER_QQ)) {
			videoManager.stop();
			screenVideoManager.hide();
		} else {
			RtcEngine rtcEngine = AgoraManager.getInstance().getRtcEngine();
			if (rtcEngine != null) {
				rtcEngine.leaveChannel();
			}
			agoraVideoManager.hide();
		}

		updateMicIcon(true);
	}

	/**
	 * Mutes or unmutes the local microphone on the active supplier. voiceConnected follows the
	 * request even when no RtcEngine exists, and the icon is refreshed. Only the Exceptions type
	 * is caught and logged.
	 */
	private void setMicrophoneEnabled(boolean enabled) {
		try {
			if (enabled) {
				if (voiceSupplier.equals(SUPPLIER_QQ)) {
					videoManager.unmuteMic();
				} else if (AgoraManager.getInstance() != null
						&& AgoraManager.getInstance().getRtcEngine() != null) {
					AgoraManager.getInstance().getRtcEngine().muteLocalAudioStream(false);
				}
				voiceConnected = true;
			} else {
				if (voiceSupplier.equals(SUPPLIER_QQ)) {
					videoManager.muteMic();
				} else if (AgoraManager.getInstance() != null
						&& AgoraManager.getInstance().getRtcEngine() != null) {
					AgoraManager.getInstance().getRtcEngine().muteLocalAudioStream(true);
				}
				voiceConnected = false;
			}
			updateMicIcon(false);
		} catch (Exceptions e) {
			Logger.i("", "" + e.getMessage());
		}
	}

	/**
	 * Forwards Agora volume levels to volumeHandler only while the microphone is live.
	 */
	@Override
	public void onAudioVolume(int volume) {
		if (voiceConnected) {
			Message msg = new Message();
			msg.what = 4369;
			Bundle data = new Bundle();
			data.putInt("volume", volume);
			msg.setData(data);
			volumeHandler.sendMessage(msg);
		}
	}

	@Override
	public void onJoinChannelSuccess(String channel, String user, String extra, int uid) {
		this.agoraStreamId = uid;
	}

	/**
	 * Preloads group-one images into the image cache on every open. The dialog itself is built
	 * once, and a selection plays as a full-screen GIF.
	 */
	private void showExpressionPanel() {
		if (emojiGroup1 != null && emojiGroup1.size() > 0) {
			for (int i = 0; i < emojiGroup1.size(); i++) {
				preloadImage(emojiGroup1.get(i).getUrl());
			}
		}
		// Built once and kept, so it holds the list objects it was given at that time.
		if (expressionDialog == null) {
			expressionDialog = new ExpressionDialog(this, new ExpressionDialog.OnExpressionSelectedListener() {
				@Override
				public void onSelected(String url, Boolean preload) {
					showGif(url, preload);
				}
			}, emojiGroup1, emojiGroup2);
		}
		expressionDialog.show();
	}

	/**
	 * Shows an emoji animation over the board, only while online. Glide caches the source on disk,
	 * and the target's loop count of 1 plays it once. When ready, the view is hidden after the
	 * GIF's total duration.
	 */
	protected void showGif(String url, Boolean preload) {
		if (!CloudRoom.isOffline) {
			classGifView.setVisibility(View.VISIBLE);
			Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// 按gif总时长延迟隐藏
							int duration = 0;
							try {
								GifDrawable gifDrawable = (GifDrawable) resource;
								GifDecoder decoder = gifDrawable.getDecoder();
								duration = 0;
								// Duration is the sum of frame delays; for example, 10 frames of
								// 100 ms hide the view after 1000 ms. A resource that is not a
								// GifDrawable fails the cast, leaves duration at 0, and hides the
								// view at once.
								for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
									duration = decoder.getDelay(i) + duration;
								}
							} catch (Throwable e) {
							}
							// what 2 makes uiHandler set the GIF view to GONE.
							uiHandler.sendEmptyMessageDelayed(2, duration);
							return false;
						}
					}).into(new GlideDrawableImageViewTarget(classGifView, 1));
		}
	}

	/**
	 * Opens the pen popup with the current colour and width. A choice goes through applyPenStyle.
	 */
	private void showPenPopup(View v) {
		penDialog = new PenStyleDialog(this, CloudRoom.current.getPenColor(), CloudRoom.current.getPenWidth());
		penDialog.setOnPenSelectedListener(new PenStyleDialog.OnPenSelectedListener() {
			@Override
			public void onClick(int color, int width) {
				applyPenStyle(color, width);
			}
		});
		v.getLocationOnScreen(new int[2]);
		penDialog.showAsPopup(Gravity.TOP, v);
	}

	/**
	 * The chosen shape hides the bars and opens the overlay in that draw type. The overlay
	 * listeners in initGraphView undo both.
	 */
	private void showGraphPopup(View v) {
		graphDialog = new GraphDialog(this);
		graphDialog.setOnShapeSelectedListener(new GraphDialog.OnShapeSelectedListener() {
			@Override
			public void onClick(int type) {
				toggleBoardVisibility();
				graphView.setVisibility(View.VISIBLE);
				if (type == GraphDialog.SHAPE_LINE) {
					graphView.setDrawType(DrawType.LINE);
				} else if (type == GraphDialog.SHAPE_RECT) {
					graphView.setDrawType(DrawType.RECT);
				} else if (type == GraphDialog.SHAPE_CIRCLE) {
					graphView.setDrawType(DrawType.CIRCLE);
				} else if (type == GraphDialog.SHAPE_TRIANGLE) {
					graphView.setDrawType(DrawType.TRIANGLE);
				}
			}
		});
		v.getLocationOnScreen(new int[2]);
		graphDialog.showAsPopup(Gravity.TOP, v);
	}

	/**
	 * One colour index drives the IM pen colour, the board draw mode, the stored pen and the icon.
	 * The index must be valid for PEN_ICONS.
	 */
	private void applyPenStyle(int color, int width) {
		ImSender.setPen(PenColorUtil.toColor(color));
		CloudRoom.current.setDrawMode(color);
		CloudRoom.current.setPenColor(color);
		CloudRoom.current.setPenWidth(width);
		penButton.setImageResource(PenStyleDialog.PEN_ICONS[color]);
	}

	/**
	 * Sends a pooled Message with only a what code to uiHandler.
	 */
	private void sendUiMessage(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Starts with two empty groups and swaps in the cached lists when a cached string came back.
	 * It returns true only when group one is non-empty. The server path calls it again on failure.
	 */
	private boolean loadLocalEmoji() {
		emojiGroup1 = new ArrayList<ExpressionInfo>();
		emojiGroup2 = new ArrayList<ExpressionInfo>();
		String cached = emojiCache.getString("emojilist1");
		Logger.i("", "" + cached);
		if (cached != "") {
			emojiGroup1 = emojiCache.getExpressionList("emojilist1");
			emojiGroup2 = emojiCache.getExpressionList("emojilist2");
			if (emojiGroup1 != null && emojiGroup1.size() > 0) {
				Logger.i("", "\u83b7\u53d6\u672c\u5730\u8868\u60c5\u7f13\u5b58\u6570\u636e\u6210\u529f");
				Logger.i("", "\u83b7\u53d6\u672c\u5730\u8868\u60c5\u7f13\u5b58\u6570\u636e\u6210\u529f");
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the expression API for lists newer than the version saved in the "emotion" preferences,
	 * which defaults to "1.0.0". On success the first item's version is saved, items are split by
	 * groupId (values other than 1 and 2 are dropped), and both groups are cached. On failure the
	 * local cache is reloaded.
	 */
	private void loadEmojiFromServer() {
		preferences = getSharedPreferences("emotion", 0);
		String currentVersion = preferences.getString("CurrentVersion", "1.0.0");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("currentVersion", currentVersion);
		params.put("apiVersion", "");
		expressionLoader = new ApiServiceImpl(getApplicationContext());
		expressionLoader.getExpressions(params, new ApiCallback<List<ExpressionInfo>>() {
			@Override
			public void onSuccess(List<ExpressionInfo> list) {
				if (list != null && list.size() > 0) {
					int size = list.size();
					ExpressionInfo first = list.get(0);
					// The version is taken from the first item only; commit writes it
					// synchronously.
					preferences.edit().putString("CurrentVersion", first.getVersion()).commit();
					// The lists are cleared in place, so an expression dialog built earlier with
					// these same objects sees the new contents.
					emojiGroup1.clear();
					emojiGroup2.clear();
					for (int i = 0; i < size; i++) {
						ExpressionInfo info = list.get(i);
						if (info.groupId == 1) {
							emojiGroup1.add(info);
						} else if (info.groupId == 2) {
							emojiGroup2.add(info);
						}
						// Loads every expression through showGif, which also makes the GIF view
						// visible while online.
						showGif(info.url + PHONE_GIF_SUFFIX, Boolean.valueOf(true));
					}
					emojiCache.putExpressionList("emojilist1", emojiGroup1);
					emojiCache.putExpressionList("emojilist2", emojiGroup2);
					for (int i = 0; i < emojiGroup1.size(); i++) {
					}
				}
			}

			@Override
			public void onFailure(String code, String message) {
				Logger.i(TAG, "" + message);
				loadLocalEmoji();
			}
		});
	}

	/**
	 * Warms Universal Image Loader's memory and disk caches. RGB_565 uses 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	public void preloadImage(String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
	}

	/**
	 * Applies a zoom or pan matrix received as zoomInOut to the board view.
	 */
	public void applyMatrix(Matrix matrix) {
		BoardHelper.applyMatrix(cloudBoardView, matrix);
	}

	/**
	 * Shows a translucent tip and dismisses the current dialog when the 1-count timer finishes. If
	 * another dialog replaced it by then, that one is dismissed instead.
	 */
	private void showAutoHideTip(int icon, String tip) {
		showDialogState(DialogStateEnum.test_translucent_view.name());
		dialog.showTip(icon, tip, false);
		new CountdownTimer(1).start(new CountdownTimer.OnFinishListener() {
			@Override
			public void onFinish() {
				dismissDialog();
			}
		});
	}

	/**
	 * Puts the class into session. It refreshes the board and page widgets, clears dialogs,
	 * restores or reads drawing and page rights, starts the timer, settles the supplier and video
	 * flags, publishes settings and starts voice. When returning from a teacher exit, the saved
	 * microphone state is also restored.
	 */
	private void handleStartClass(UserMessageInfo messageInfo) {
		CloudRoom.current.getBoard().refresh(true);
		updatePageInfo();
		// Only a teacher sender marks teacherInRoom. inRoom is set for any sender.
		if (RoomHelper.isTeacher(messageInfo)) {
			teacherInRoom = true;
		}
		inRoom = true;
		dismissDialog();
		dismissLeaveDialog();
		// Ending free mode shows the teacher-is-back dialog. Otherwise a toast is shown.
		if (CloudRoom.freeMode) {
			CloudRoom.freeMode = false;
			showDialogWithClose(ResourceText.getString(R.string.stuent_teacher_back_msg),
					R.drawable.dialog_gotoclass_bg, false);
		} else {
			toast.show(0, "\u8001\u5e08\u56de\u6765\u5566\uff0c\u73b0\u5728\u7ee7\u7eed\u4e0a\u8bfe", 80, 0, false);
		}
		// Rights are reset and then restored. After a teacher exit the saved page and both rights
		// come back; otherwise drawing rights come from the user's CloudRoom state and page rights
		// from the saved flag.
		hasDrawAuth = false;
		pageAuthorized = false;
		if (teacherLeft) {
			gotoPage(savedPage);
			pageAuthorized = savedCanGotoPage;
			hasDrawAuth = savedHasAuth;
		} else if (CloudRoom.current.getUserState(UserInfo.getUser().getId()) != null) {
			hasDrawAuth = CloudRoom.current.getUserState(UserInfo.getUser().getId()).hasAuth();
			pageAuthorized = savedCanGotoPage;
		}
		if (hasDrawAuth) {
			setActiveToolIcons();
			updatePageArrows();
		} else {
			setDefaultToolIcons();
		}
		Logger.i("", "startClass:" + messageInfo.getContent());
		// Content is a Gson LinkedTreeMap. A missing key or bad number throws, is swallowed, and
		// leaves the earlier supplier and video values in place.
		if (messageInfo.getContent() != null) {
			try {
				int totalTime = Integer.parseInt(((LinkedTreeMap) messageInfo.getContent()).get("totalTime").toString());
				// The timer starts only if it is not already running, so repeated startClass
				// messages do not restart it.
				if (!classTimer.isRun()) {
					classTimer.setTotalTime(totalTime);
					classTimer.setRun(true);
					classTimer.run();
				}
				voiceSupplier = ((LinkedTreeMap) messageInfo.getContent()).get("supplier").toString();
				// A videoType of 1 means video on; any other number means off.
				videoEnabled = Integer.parseInt(((LinkedTreeMap) messageInfo.getContent()).get("videoType").toString()) == 1;
				CloudRoom.current.getUserState(UserInfo.getUser().getId()).setSupplier(voiceSupplier);
				CloudRoom.current.getUserState(UserInfo.getUser().getId()).setVideoOpen(videoEnabled);
			} catch (Exception e) {
			}
		}
		// A non-empty stored supplier overrides the one from content when they differ, keeping the
		// earlier choice.
		String connectedSupplier = CloudRoom.current.getUserState(UserInfo.getUser().getId()).getSupplier();
		if (!connectedSupplier.equals("") && !connectedSupplier.equals(voiceSupplier)) {
			voiceSupplier = connectedSupplier;
			videoEnabled = CloudRoom.current.getUserState(UserInfo.getUser().getId()).isVideoOpen();
		}
		// Settings announce the microphone as on before voice starts.
		settingInfo.setParam(cameraOn, true, networkType, getVolumeLevel());
		saveAndSendSettings();
		startAgora();
		// After a teacher exit, the microphone goes back to its saved state. If it was off,
		// settings are published again with the microphone off.
		if (teacherLeft) {
			setMicrophoneEnabled(savedAgoraState);
			teacherLeft = false;
			if (!savedAgoraState) {
				settingInfo.setParam(cameraOn, false, networkType, getVolumeLevel());
				saveAndSendSettings();
			}
		}
	}

	/**
	 * Handles every event on the main thread: service restarts, IM commands, page and board
	 * events, and connection state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventMessage event) {
		// Rebinding needs an unbind first when bound. The 500 ms pause blocks the main thread.
		if (event.getType().equals(EventType.SERVICE_RESTART)) {
			// 服务重启
			if (serviceBound) {
				AppContextHolder.context.unbindService(serviceConnection);
				serviceBound = false;
			}

			try {
				Thread.sleep(500L);
			} catch (Exception e) {
			}

			bindClassService();
		}

		// After finishClass, IM messages are dropped.
		if (event.getType().equals(EventType.IM_MESSAGE)) {
			if (!classFinished) {
				UserMessageInfo messageInfo = (UserMessageInfo) event.getData();
				// Synchronise messages replay state silently. A changeAudio updates the supplier
				// and video flag in user state, and settinginfo stores another user's settings.
				// The message object is then relabelled as synchronize.
				if (messageInfo.isSynchronizeMessage()) {
					if (messageInfo.getCommand().equals(SystemCommand.changeAudio.name())) {
						ChangeAudio changeAudio = (ChangeAudio) JsonUtil.fromJson(
								messageInfo.getContent().toString(),
								ChangeAudio.class);

						voiceSupplier = changeAudio.getSupplier();
						// A videoType of "0" means video off; any other number means on.
						videoEnabled = Integer.valueOf(changeAudio
								.getVideoType()).intValue() != 0;

						CloudRoom.current
								.getUserState(UserInfo.getUser().getId())
								.setSupplier(voiceSupplier);
						CloudRoom.current
								.getUserState(UserInfo.getUser().getId())
								.setVideoOpen(videoEnabled);
						Logger.d("", "Supplier " + changeAudio.getSupplier()
								+ " isVideoOpen = " + changeAudio.getVideoType());
					} else if (messageInfo.getCommand().equals(
							ControlCommand.settinginfo.name())
							&& ((LinkedTreeMap) messageInfo.getContent()).get("infos") != null) {
						SettingInfo status = (SettingInfo) JsonUtil.fromJson(
								((LinkedTreeMap) messageInfo.getContent())
										.get("infos").toString(),
								SettingInfo.class);
						AppContextHolder.settingInfos
								.put(messageInfo.getUserId(), status);
					}

					messageInfo.setCommand(ServerCommand.synchronize.name());
				} else if ((messageInfo.getDomain().equals(
						DomainCommand.system.name()) || messageInfo
						.getDomain().equals(DomainCommand.server.name()))
						&& messageInfo.getCommand().equals(
						ServerCommand.enterRoom.name())) {
					// A join message. Self and teacher flags update, presence refreshes, and a
					// message matched to the joining user's type is shown.
					if (RoomHelper.isSelf(messageInfo)) {
						inRoom = true;
					}

					if (RoomHelper.isTeacher(messageInfo)) {
						teacherInRoom = true;
					}

					updateOnlineState(messageInfo);

					RoomUserInfo roomUserInfo = RoomHelper.getUser(messageInfo.getUserId());
					// A B-type student joining is announced to everyone except student_B users.
					if (roomUserInfo.getType().equals(ClientTypeEnum.B.name())
							&& !UserInfo.getUser().getUserType()
							.equals(ClientTypeEnum.student_B.name())) {
						String studentName = StringUtils
								.isNotEmpty(roomUserInfo.getRealName()) ? roomUserInfo
								.getRealName() : roomUserInfo.getRealName();
						toast.show(0, ResourceText
										.getString(R.string.test_student_enter_room,
												studentName),
								80, 0, false);
					} else if (roomUserInfo.getType().equals(ClientTypeEnum.T.name())) {
						if (UserInfo.getUser().getUserType()
								.equals(ClientTypeEnum.student_B.name()) && dialog != null) {
							// 显示学生请求进入教室界面
							dialog.setLessonMessage(ResourceText
											.getString(R.string.test_student_request_enter_class),
									lessonId);
						}
					} else {
						// Any other joiner refreshes the page widgets and shows the
						// wait-for-teacher message.
						updatePageInfo();
						// 显示等待老师进入教室界面
						if (dialog != null) {
							dialog.setLessonMessage(ResourceText
											.getString(R.string.test_enter_wait_teacher_enter_class),
									lessonId);
						}
					}
					if (!CloudRoom.isOffline) {
					}
				} else if (messageInfo.getCommand().equals(
						ServerCommand.synchronize.name())) {
					Logger.d("", "messageInfo synchronize = " + messageInfo.getContent().toString());
				} else if (messageInfo.getCommand().equals(ControlCommand.settinginfo.name())) {
					// Live settings from another user are stored, and the active supplier's video
					// tiles refresh.
					if (((LinkedTreeMap) messageInfo.getContent()).get("infos") != null) {
						SettingInfo status = (SettingInfo) JsonUtil.fromJson(
								((LinkedTreeMap) messageInfo.getContent())
										.get("infos").toString(),
								SettingInfo.class);
						AppContextHolder.settingInfos
								.put(messageInfo.getUserId(), status);

						refreshVideoSettings();
					}
				} else if (messageInfo.getCommand().equals(
						ControlCommand.avControl.name())) {
					// Builds an AvPlayer from controlType, avType, startTime and avUrl, and hands
					// it to the player view.
					LinkedTreeMap avPlayerInfo = (LinkedTreeMap) messageInfo
							.getContent();
					AvPlayer player = new AvPlayer();
					player.setControlType(avPlayerInfo.get("controlType")
							.toString());
					player.setAvType(avPlayerInfo.get("avType").toString());
					player.setStartTime(avPlayerInfo.get("startTime")
							.toString());
					player.setAvUrl(avPlayerInfo.get("avUrl").toString());

					avPlayerView.control(player);
				} else if (messageInfo.getCommand().equals(
						ServerCommand.deviceInfos.name())) {
					Logger.d("setRotate", "messageInfo.getContent().toString() = " + messageInfo.getContent());
					// Device infos are appended to the global list. A teacher entry with a
					// non-empty Agora version sets agoraVersion; if several match, the last one
					// wins.
					List deviceList = JsonUtil.fromJsonList(JsonUtil.toJson(messageInfo.getContent()),
							new TypeToken<List<DeviceInfo>>() {
							}.getType());
					AppContextHolder.deviceInfos.addAll(deviceList);

					if (voiceSupplier.equals(SUPPLIER_QQ)) {
						videoManager.updateDeviceInfo();
					}

					if (deviceList != null) {
						for (int i = 0; i < deviceList.size(); i++) {
							DeviceInfo deviceInfo = (DeviceInfo) deviceList.get(i);
							if (deviceInfo.getUserId().equals("" + UserInfo.getRoomUserInfo().getTeacher().getId())
									&& deviceInfo.getAgoraVersion() != null
									&& !deviceInfo.getAgoraVersion().equals("")) {
								agoraVersion = deviceInfo.getAgoraVersion();
							}
						}
					}
				} else if (messageInfo.getCommand().equals(
						SystemCommand.changeAudio.name())) {
					// Live supplier change. With the teacher present it becomes a switch request:
					// a different supplier goes through switchVoiceChannel; the same supplier only
					// applies a changed video flag. Without the teacher the values are only
					// recorded for the next startAgora.
					ChangeAudio changeAudio = (ChangeAudio) JsonUtil.fromJson(
							messageInfo.getContent().toString(),
							ChangeAudio.class);
					if (teacherInRoom) {
						pendingSupplier = changeAudio.getSupplier();
						boolean isVideoOpen = Integer
								.valueOf(changeAudio.getVideoType()).intValue() != 0;
						Logger.d("", "Supplier Instant:" + changeAudio.getSupplier()
								+ " isVideoOpen = " + isVideoOpen);

						if (!pendingSupplier.equals(voiceSupplier)) {
							videoEnabled = isVideoOpen;
							switchVoiceChannel();
						} else {
							pendingSupplier = "";
							if (videoEnabled != isVideoOpen) {
								videoEnabled = isVideoOpen;
								setVideoStatus();
							}
						}
					} else {
						voiceSupplier = changeAudio.getSupplier();
						videoEnabled = Integer.valueOf(changeAudio
								.getVideoType()).intValue() != 0;
					}
				} else if (messageInfo.getCommand().equals(
						ControlCommand.finishClass.name())) {
					// Ends the class. Voice stops and the service unbinds. student_B users get a
					// single-button finish dialog; others get LeaveDialog type 1 flagged as
					// finished.
					classFinished = true;
					stopAgora();
					releaseResources();
					if (UserInfo.getUser().getUserType()
							.equals(ClientTypeEnum.student_B.name())) {
						showDialogState(DialogStateEnum.test_room_people_state_hint
								.name());
						dialog.setTitle("\u8bfe\u7a0b\u5df2\u7ed3\u675f\uff0c\u8bf7\u9000\u51fa\u6559\u5ba4");
						dialog.showRightButtonOnly();// 只显示右侧按钮
						dialog.setClassFinished(classFinished);
						dialog.setResultState(DialogStateEnum.finish_class.name());
					} else {
						showLeaveDialog(1);
						leaveDialog.setClassFinished(classFinished);
					}
				} else if (messageInfo.getCommand().equals(
						ServerCommand.exitRoom.name())) {
					// Someone left. The self and teacher flags update; teacherLeft is set by any
					// teacher sender. A B-type leaver produces a toast. For a T or A leaver,
					// student_B users are shown out and leave IM, while other users stay in review
					// mode with a snapshot of their rights.
					RoomUserInfo roomUserInfo = RoomHelper
							.getUser(messageInfo.getUserId());
					if (RoomHelper.isSelf(messageInfo)) {
						inRoom = false;
					}

					if (RoomHelper.isTeacher(messageInfo)) {
						teacherInRoom = false;
						teacherLeft = true;
					}

					if (roomUserInfo.getType().equals(ClientTypeEnum.B.name())) {
						String real = StringUtils
								.isNotEmpty(roomUserInfo.getRealName()) ? roomUserInfo
								.getRealName() : roomUserInfo.getRealName();

						toast.show(0, ResourceText
										.getString(R.string.test_exit_room,
												real),
								80, 0, false);
					} else if (roomUserInfo.getType().equals(ClientTypeEnum.T.name())
							|| roomUserInfo.getType().equals(ClientTypeEnum.A.name())) {
						// A student_B user cannot stay. Voice is released so no second login stays
						// active, and the IM room is left.
						if (UserInfo.getUser().getUserType()
								.equals(ClientTypeEnum.student_B.name())) {
							dismissDialog();
							showDialogState(DialogStateEnum.test_room_people_state_hint.name());
							String teacherTxtTmp = ResourceText
									.getString(R.string.test_teacher_exit_room,
											UserNameHelper.getDisplayName(roomUserInfo));
							String message = roomUserInfo.getType().equals(ClientTypeEnum.A.name())
									? ResourceText.getString(R.string.test_exit_room,
									UserNameHelper.getDisplayName(roomUserInfo)) : teacherTxtTmp;
							dialog.setContent((CharSequence) message,
									(CharSequence) "课程暂时中断，请退出");
							dialog.setResultState(DialogStateEnum.student_exit_b.name());
							dialog.leftButton.setVisibility(View.GONE);

							// 退出语音,避免多端登陆
							releaseResources();
							ImManager.getInstance().getClient().leaveRoom();
							inRoom = false;
						} else {
							// A finished class already showed its own dialog, so this branch stops
							// here without refreshing presence.
							if (classFinished) {
								return;
							}

							dismissDialog();
							classTimer.setRun(false);
							showDialogState(DialogStateEnum.test_room_people_state_hint.name());
							dialog.setContent((CharSequence) "老师退出教室",
									(CharSequence) "您可以留在教室回顾或预习一下本课程内容");
							dialog.rightButton.setText("");
							dialog.setResultState(DialogStateEnum.teacher_exit.name());
							dialog.leftButton.setText("");

							// handleStartClass reads this snapshot when the class resumes.
							savedHasAuth = hasDrawAuth;
							savedCanGotoPage = pageAuthorized;
							savedPage = CloudRoom.current.getCurrentPage();
							savedAgoraState = voiceConnected;

							if (hasDrawAuth) {
								// Switching the board to viewToucher stops local drawing while
								// rights are suspended.
								CloudRoom.current.getBoard().setToucher(CloudRoom.current.viewToucher);
								setDefaultToolIcons();
								hasDrawAuth = false;
							}

							updatePageArrows();

							// 退出语音
							stopAgora();

							// Playback stops along with voice.
							avPlayerView.stop();
						}
						updateOnlineState(messageInfo);
					}
				} else if (messageInfo.getCommand().equals(
						ServerCommand.disconnect.name())) {
					// A disconnect shows no dialog. Flags and presence update, and the user's
					// video tile is removed from the active supplier.
					if (RoomHelper.isSelf(messageInfo)) {
						inRoom = false;
					}

					if (RoomHelper.isTeacher(messageInfo)) {
						teacherInRoom = false;
						Logger.d("", "");
						updateOnlineState(messageInfo);
						toast.show(0, "",
								80, 0, false);
					}

					if (voiceSupplier.equals(SUPPLIER_QQ)) {
						videoManager.removeUser(messageInfo.getUserId());
					} else {
						agoraVideoManager
								.removeUser(messageInfo.getUserId());
					}
				} else if (messageInfo.getCommand().equals(
						ServerCommand.startClass.name())) {
					// Only online clients react. teacherLeft is cleared before handleStartClass,
					// so on this path the saved page snapshot is not restored.
					if (CloudRoom.isOffline == false) {
						teacherLeft = false;
						pageAuthorized = false;
						CloudRoom.freeMode = false;

						// Outside half-to-half mode, local board edits made in free mode are
						// discarded.
						if (!ClassMode.isHalfToHalf()) {
							ToastUtil.show(this,
									"开始上课，清除本地操作记录");
							CloudRoom.current.clearLocalOperations();
						}

						handleStartClass(messageInfo);
					}
				} else if (messageInfo.getCommand().equals(ServerCommand.enterFailed.name())) {
					// A failed entry stops the IM client. The inform dialog's right button calls
					// finishRoom.
					if (RoomHelper.isTeacher(messageInfo)) {
						teacherInRoom = false;
					}

					inRoom = false;

					ImManager.getInstance().getClient().leaveRoom();
					ImManager.getInstance().getClient().stop();

					showRoomDialog(DialogStateEnum.test_room_inform_state.name());
					dialog.showInform("用户名校验失败，请退出后重新登陆",
							R.drawable.test_inform_link_defeated);
				} else if (messageInfo.getCommand().equals(
						ServerCommand.onlineState.name())) {
					Logger.d("BB", "onlineState = 1");
					// This user is online. The camera choice saved under this user's id is
					// restored, and student_B users request entry.
					CloudRoom.isOffline = false;
					if (RoomHelper.isSelf(messageInfo)) {
						inRoom = true;
					}

					SettingInfo status = AppContextHolder.settingInfos.get(String.valueOf(UserInfo
							.getUser().getId()));

					if (status != null && status.getCamera() != null) {
						cameraOn = !status.getCamera().equals("0");
					}

					if (UserInfo.getUser().getUserType()
							.equals(ClientTypeEnum.student_B.name())) {
						ImSender.sendAuth(
								AuthCommand.enterRoomRequest.name(),
								"" + UserInfo.getUser().getId(), "0");
					}

					updateOnlineState(messageInfo);

					// With users listed: if the teacher is among them, the entry dialog asks to
					// enter. A student_A user alone (one id) enters free mode with a 3-count
					// dialog; otherwise the dialog waits for the teacher.
					if (messageInfo != null
							&& messageInfo.getUserList().size() >= 1) {
						CloudRoom.freeMode = false;
						// Without the entry dialog the branch returns, which also skips
						// updatePageInfo below.
						if (dialog == null) {
							return;
						}
						boolean isTeacherOnline = false;
						Iterator iterator = messageInfo.getUserList().iterator();
						while (iterator.hasNext()) {
							if (((String) iterator.next())
									.equals("" + UserInfo.getRoomUserInfo().getTeacher().getId())) {
								isTeacherOnline = true;
								break;
							}
						}

						if (isTeacherOnline) {
							dialog.setLessonMessage(ResourceText
											.getString(R.string.test_student_request_enter_class),
									lessonId);
							return;
						}

						// Half-to-half free mode allows paging only, through teacherLeft and
						// pageAuthorized. Full free mode grants drawing and sets
						// CloudRoom.freeMode.
						if (messageInfo.getUserList().size() <= 1 && UserInfo.getUser().getUserType()
								.equals(ClientTypeEnum.student_A.name())) {
							if (ClassMode.isHalfToHalf()) {
								teacherLeft = true;
								// 半对半模式：只能翻页
								pageAuthorized = true;
							} else {
								hasDrawAuth = true;
								CloudRoom.freeMode = true;
								updatePageArrows();
							}

							showDialogWithClose(String.format(getResources()
											.getString(R.string.stuent_free_msg), "3"),
									R.drawable.dialog_freemode_bg, true);
						} else {
							dialog.setLessonMessage(ResourceText
											.getString(R.string.test_enter_wait_teacher_enter_class),
									lessonId);
						}
					} else if (UserInfo.getUser().getUserType()
							.equals(ClientTypeEnum.student_A.name())) {
						// An empty user list gives a student_A user the same free mode, with the
						// unformatted message and a countdown.
						if (ClassMode.isHalfToHalf()) {
							teacherLeft = true;
							// 半对半模式：只能翻页
							pageAuthorized = true;
						} else {
							hasDrawAuth = true;
							CloudRoom.freeMode = true;
						}

						updatePageArrows();

						showDialogWithClose(ResourceText
										.getString(R.string.stuent_free_msg),
								R.drawable.dialog_freemode_bg, true);
					}

					updatePageInfo();

				} else if (messageInfo.getCommand().equals(
						ControlCommand.magicface.name())) {
					// The magicface content is a GIF base URL; the phone suffix is added here.
					showGif(((UserMessageInfo) event.getData()).getContent()
							+ PHONE_GIF_SUFFIX, Boolean.valueOf(false));
				} else if (messageInfo.getCommand().equals(
						AuthCommand.control.name())) {
					// Grants or revokes drawing for this user only. "1" switches the board to
					// drawToucher and the active icons. Any other value switches to viewToucher
					// and also clears page rights. The choice is stored in user state either way.
					AuthEntity authStatusInfo = (AuthEntity) JsonUtil.fromJson(
							messageInfo.getContent().toString(),
							AuthEntity.class);
					if (authStatusInfo.getUserId().equals(
							"" + UserInfo.getUser().getId())) {
						if (authStatusInfo.getAuth().equals("1")) {
							hasDrawAuth = true;
							showAutoHideTip(R.drawable.test_room_page_auth, "老师授权成功");
							CloudRoom.current.getBoard().setToucher(CloudRoom.current.drawToucher);
							setActiveToolIcons();
							updatePageArrows();
							CloudRoom.current
									.getUserState(UserInfo.getUser().getId())
									.setAuth(true);
						} else {
							CloudRoom.current.getBoard().setToucher(CloudRoom.current.viewToucher);
							setDefaultToolIcons();
							hasDrawAuth = false;
							// 取消翻页授权
							pageAuthorized = false;
							showAutoHideTip(R.drawable.test_room_page_callback, "老师取消授权");
							CloudRoom.current
									.getUserState(UserInfo.getUser().getId())
									.setAuth(false);
						}
					}

				} else if (messageInfo.getCommand().equals(
						ControlCommand.zoomInOut.name())) {
					// The matrix arrives already parsed in the message content.
					Matrix matrix = (Matrix) ((UserMessageInfo) event.getData())
							.getContent();
					Logger.i("", "收到解析后的matrix：" + matrix.toString());
					applyMatrix(matrix);
				} else if (messageInfo.getCommand()
						.equals(PageCommand.delete.name())
						|| messageInfo.getCommand()
						.equals(PageCommand.insert.name())
						|| messageInfo.getDomain().equals(DomainCommand.page.name())
						&& messageInfo.getCommand().equals(
						PageCommand.gotoPage.name())) {
					// Since && binds tighter than ||, delete and insert refresh from any domain,
					// while gotoPage refreshes only in the page domain.
					updatePageInfo();
				} else if (messageInfo.getDomain().equals(
						DomainCommand.auth.name())
						&& messageInfo.getCommand().equals(
						AuthCommand.enterRoom.name())) {
					// The teacher's answer to a student_B entry request. "0" shows a refusal with
					// one button; "1" starts the class.
					if (CloudRoom.isOffline == false
							&& (UserInfo.getUser().getUserType()
							.equals(ClientTypeEnum.student_B.name()))) {
						AuthEntity authStatusInfo = (AuthEntity) JsonUtil.fromJson(
								messageInfo.getContent().toString(),
								AuthEntity.class);
						if (authStatusInfo.getAuth().equals("0")) {
							dismissDialog();
							showDialogState(DialogStateEnum.test_room_people_state_hint
									.name());
							dialog.setContent((CharSequence) "无法进入教室", (CharSequence) "老师拒绝了您的进入教室请求");
							dialog.setResultState(DialogStateEnum.student_exit_b.name());
							dialog.showRightButtonOnly();
						} else if (authStatusInfo.getAuth().equals("1")) {
							dismissDialog();
							handleStartClass(messageInfo);
						}
					}
				} else if (messageInfo.getCommand().equals(
						AuthCommand.exit.name())) {
					// The teacher's answer to a leave request. For student_A, "1" shows a tip and
					// then, after a 2-count, exits the room and stops voice; any other value only
					// shows the refusal. A student_B user whose id matches is shown out, releases
					// voice and leaves IM.
					RoomUserInfo exitStatusInfo = RoomHelper.getUser(
							messageInfo.getUserId());

					AuthEntity authStatusInfo = (AuthEntity) JsonUtil.fromJson(
							messageInfo.getContent().toString(),
							AuthEntity.class);
					if (exitStatusInfo.getType().equals(ClientTypeEnum.T.name())) {
						if (UserInfo.getUser().getUserType()
								.equals(ClientTypeEnum.student_A.name())) {
							if (authStatusInfo.getAuth().equals("1")) {
								// 显示学生请假中-离开教室
								dialog.showImageTip(
										ResourceText
												.getString(R.string.test_student_can_leave_room),
										R.drawable.test_student_can_leave_room);
								new CountdownTimer(2)
										.start(new CountdownTimer.OnFinishListener() {
											@Override
											public void onFinish() {
												dismissDialog();
												ImControl.sendCommand(SystemCommand.exitRoom.name());
												stopAgora();
											}
										});
							} else {
								// 显示老师不允许学生离开
								dialog.showImageTip(ResourceText
												.getString(R.string.test_student_not_can_leave_room),
										R.drawable.test_student_not_leave_room_);
								new CountdownTimer(2)
										.start(new CountdownTimer.OnFinishListener() {
											@Override
											public void onFinish() {
												dismissDialog();
											}
										});

							}
						} else if (UserInfo.getUser().getUserType().equals(ClientTypeEnum.student_B.name())
								&& authStatusInfo.getUserId().equals("" + UserInfo.getUser().getId())) {
							showDialogState(DialogStateEnum.test_room_people_state_hint.name());
							dialog.setContent(
									(CharSequence) ResourceText
											.getString(R.string.test_exit_room,
													UserNameHelper.getDisplayName(exitStatusInfo)),
									(CharSequence) "课程暂时中断，请退出");
							dialog.setHint("");

							dialog.setResultState(DialogStateEnum.student_exit_b
									.name());
							// 退出语音,避免多端登陆
							releaseResources();
							ImManager.getInstance().getClient().leaveRoom();
							inRoom = false;
						}
					}
				} else if (messageInfo.getCommand().equals(
						AuthCommand.gotoPage.name())) {
					AuthEntity authStatusInfo = (AuthEntity) JsonUtil.fromJson(
							messageInfo.getContent().toString(),
							AuthEntity.class);
					// "1" grants page turning. Any other value clears it, with refusal text when
					// not granted before and revocation text when it was.
					if (authStatusInfo.getAuth().equals("1")) {
						pageAuthorized = true;

						// 显示老师授权翻页
						showDialogState(DialogStateEnum.test_translucent_view.name());
						dialog
								.showTip(R.drawable.test_room_page_auth,
										ResourceText
												.getString(R.string.test_room_request_page_ok),
										false);
						new CountdownTimer(1)
								.start(new CountdownTimer.OnFinishListener() {
									@Override
									public void onFinish() {
										dismissDialog();
									}
								});

					} else {
						String txtTemp;
						int iconIdTemp;
						if (!pageAuthorized) {
							txtTemp = ResourceText
									.getString(R.string.test_room_request_page_no);
							iconIdTemp = R.drawable.test_page_no_page;
						} else {
							txtTemp = ResourceText
									.getString(R.string.test_room_request_page_callback);
							iconIdTemp = R.drawable.test_room_page_callback;
						}

						pageAuthorized = false;
						showDialogState(DialogStateEnum.test_translucent_view.name());
						dialog.showTip(iconIdTemp, txtTemp, false);
						new CountdownTimer(1)
								.start(new CountdownTimer.OnFinishListener() {
									@Override
									public void onFinish() {
										dismissDialog();
									}
								});
					}
				}
			}
		} else if (!event.getType().equals(EventType.SYNC)) {
			// Events that are neither IM nor SYNC. PAGE_CHANGED, also posted by gotoPage,
			// refreshes board and widgets; BOARD_RESET refreshes the board view; CONNECTION_STATE
			// drives the reconnect and logout dialogs.
			if (event.getType().equals(EventType.PAGE_CHANGED)) {
				if (CloudRoom.current != null
						&& CloudRoom.current.getBoard() != null) {
					CloudRoom.current.getBoard().refresh(true);
				}

				updatePageInfo();
			} else if (event.getType().equals(EventType.BOARD_RESET)) {
				BoardHelper.refresh(cloudBoardView);
				updatePageInfo();
			} else if (event.getType().equals(EventType.CONNECTION_STATE)) {
				Logger.i("", "Message:" + event.getType());
				UserMessageInfo messageInfo = (UserMessageInfo) event
						.getData();

				// Reconnect gave up. student_B users get an inform dialog. Others see a countdown
				// of reconnectRetries ticks that ends in finishRoom unless they confirm sooner.
				if (messageInfo.getCommand().equals(
						ConnectionState.RECONNECT_FAILED)) {
					dismissDialog();
					if (UserInfo.getUser().getUserType()
							.equals(ClientTypeEnum.student_B.name())) {
						showDialogState(DialogStateEnum.test_room_inform_state
								.name());
						String studentName = ResourceText
								.getString(R.string.test_exit_room,
										RoomHelper.getUser("" + messageInfo.getUserId()).getRealName());
						dialog.showInform(studentName,
								R.drawable.test_inform_link_defeated);
					} else {
						showDialogState(DialogStateEnum.test_room_people_state_hint
								.name());
						dialog.setHint("");
						dialog.setResultState(DialogStateEnum.reconnect_failure.name());

						final String txtTemp = ResourceText
								.getString(R.string.test_econnect_failure_title);
						reconnectTimer = new CountdownTimer(reconnectRetries);
						reconnectTimer
								.start(new CountdownTimer.OnTickListener() {
									@Override
									public void onFinish() {
										finishRoom();
									}

									@Override
									public void onTick(int seconds) {
										dialog.setContent(
												(CharSequence) txtTemp,
												(CharSequence) ResourceText
														.getString(R.string.test_econnect_failure_message,
																Integer.valueOf(seconds)));
									}
								});

					}
				} else if (messageInfo.getCommand().equals(
						ConnectionState.RECONNECTING)) {
					// While reconnecting, an animated tip stays up until CONNECTED dismisses it.
					dismissDialog();
					showDialogState(DialogStateEnum.test_translucent_view.name());
					dialog
							.showTip(R.drawable.test_reconnect_animation,
									ResourceText
											.getString(R.string.test_reconnect_process),
									true);
				} else if (messageInfo.getCommand().equals(
						ConnectionState.LOGOUT)) {
					// The two tests together close the room unless the user was kicked out while
					// the network is unavailable. For example, kicked with network closes, not
					// kicked closes, and kicked without network stays.
					if (CloudRoom.isOffline == false) {
						if (AppContextHolder.isKickedOut
								&& AppContextHolder.isNetworkAvailable) {
							finishRoom();
						} else if (!AppContextHolder.isKickedOut
								|| AppContextHolder.isNetworkAvailable) {
							finishRoom();
						}
					}
				} else if (messageInfo.getCommand().equals(
						ConnectionState.CONNECTED) && dialog != null
						&& !dialog.getDialogState().equals(DialogStateEnum.test_room_enter_room.name())) {
					// A connection restored while the entry dialog is up keeps that dialog.
					dismissDialog();
				}
			}
		}
	}

	/**
	 * Shows a closable image tip in the test_leave_room state and dismisses it after a 3-count.
	 * With countdown, each tick rewrites the tip by formatting stuent_free_msg with the remaining
	 * count.
	 */
	private void showDialogWithClose(String tip, final int icon, boolean countdown) {
		dismissDialog();
		showDialogState(DialogStateEnum.test_leave_room.name());
		ImageView close = (ImageView) dialog
				.findViewById(R.id.btn_close);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		dialog.showImageTip(tip, icon);
		CountdownTimer timer = new CountdownTimer(3);
		if (countdown) {
			timer.start(new CountdownTimer.OnTickListener() {
				@Override
				public void onFinish() {
					dismissDialog();
				}

				@Override
				public void onTick(int seconds) {
					String content = String.format(getResources()
							.getString(R.string.stuent_free_msg), "" + seconds);
					dialog.showImageTip(content, icon);
				}
			});
		} else {
			timer.start(new CountdownTimer.OnFinishListener() {
				@Override
				public void onFinish() {
					dismissDialog();
				}
			});
		}
	}

	/**
	 * Creates a dialog in the given state only when none is showing. A dialog already shown is
	 * reused whatever its state.
	 */
	private void showDialogState(String state) {
		if (dialog == null || !dialog.isShowing()) {
			showRoomDialog(state);
		}
	}

	/**
	 * Nulling the field after dismiss is what lets showDialogState build a fresh dialog next time.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Sets arrow images from page position without checking rights, unlike updatePageButtons. For
	 * example, page 3 of 5 enables both, page 1 disables previous, and a single page disables
	 * both.
	 */
	private void updatePageArrows() {
		if (CloudRoom.current != null) {
			int currPage = CloudRoom.current.getCurrentPage();
			int maxPage = CloudRoom.current.getPageCount();
			if (maxPage > 1) {
				if (currPage > 1) {
					prePageButton.setImageResource(R.drawable.right1);
				} else {
					prePageButton.setImageResource(R.drawable.rightnor);
				}

				if (currPage < maxPage) {
					nextPageButton.setImageResource(R.drawable.left);
				} else {
					nextPageButton.setImageResource(R.drawable.leftnor);
				}
			} else {
				prePageButton.setImageResource(R.drawable.rightnor);
				nextPageButton.setImageResource(R.drawable.leftnor);
			}
		}
	}

	/**
	 * Local page change with no IM command. The PAGE_CHANGED event it posts comes back to
	 * onMessageEvent, which refreshes the board and page widgets.
	 */
	private void gotoPage(int page) {
		CloudRoom.current.setCurrentPage(page);
		EventBusHelper.post(new EventMessage(EventType.PAGE_CHANGED, PageCommand.gotoPage.name()));
		updatePageArrows();
	}

	/**
	 * Replaces any open room or leave dialog with a new one in the given state and routes its
	 * buttons. A left click on the entry dialog leaves. A right click leaves, finishes or closes
	 * the room depending on role and the result the dialog carries.
	 */
	private void showRoomDialog(String state) {
		dismissDialog();
		dismissLeaveDialog();
		dialog = new RoomDialog(this, state,
				new RoomDialog.Callback() {
					@Override
					public String onLeftClick(String action, String result) {
						// For student_B users on a hint dialog, the left button only closes a
						// student_exit_b dialog.
						if (UserInfo.getUser().getUserType()
								.equals(ClientTypeEnum.student_B.name())
								&& action.equals(DialogStateEnum.test_room_people_state_hint.name())) {
							if (UserInfo.getUser().getUserType()
									.equals(ClientTypeEnum.student_B.name())) {
								if (result != null
										&& result.equals(DialogStateEnum.student_exit_b.name())) {
									dismissDialog();
								}
							} else if (UserInfo.getUser().getUserType()
									.equals(ClientTypeEnum.student_A.name()) && result != null
									&& result.equals(DialogStateEnum.teacher_exit.name())) {
								leaveClassroom();
							}
						} else if (action.equals(DialogStateEnum.test_room_enter_room.name())) {
							// 进入教室状态框选择'离开教室'
							leaveClassroom();
						}
						// Every left click ends by closing the dialog.
						dismissDialog();
						return null;
					}

					@Override
					public String onRightClick(String action, String result) {
						// Right clicks on hint dialogs act on the stored result: student_B users
						// leave on teacher_exit, student_exit_b or finish_class. For other users,
						// reconnect_failure cancels its timer and closes the room, and
						// teacher_exit or finish_class leaves.
						if (action.equals(DialogStateEnum.test_room_people_state_hint.name())) {
							if (UserInfo.getUser().getUserType()
									.equals(ClientTypeEnum.student_B.name())) {
								if (result != null
										&& result.equals(DialogStateEnum.teacher_exit.name())) {
									leaveClassroom();
								} else if (result != null
										&& result.equals(DialogStateEnum.student_exit_b.name())) {
									leaveClassroom();
								} else if (result != null
										&& result.equals(DialogStateEnum.finish_class.name())) {
									leaveClassroom();
								}
							} else if (result != null
									&& result.equals(DialogStateEnum.reconnect_failure.name())) {
								//退出相关连接监听
								if (reconnectTimer != null) {
									reconnectTimer.cancel();
								}
								finishRoom();
							} else if (UserInfo.getUser().getUserType()
									.equals(ClientTypeEnum.student_A.name())) {
								if (result != null
										&& result.equals(DialogStateEnum.teacher_exit.name())) {
									leaveClassroom();
								}
							} else if (result != null
									&& result.equals(DialogStateEnum.finish_class.name())) {
								leaveClassroom();
							}
						} else if (action.equals(DialogStateEnum.test_room_enter_room.name())) {
							leaveClassroom();
							dismissDialog();
						} else if (action.equals(DialogStateEnum.test_room_inform_state.name())) {
							finishRoom();
						}
						return null;
					}
				});
		// Only the entry dialog gets the lesson message with the lesson id.
		if (DialogStateEnum.test_room_enter_room.name().equals(state)) {
			dialog.setLessonMessage(ResourceText
					.getString(R.string.test_enter_room), lessonId);
		}
		dialog.show();
	}

	/**
	 * Inside the room this asks RoomHelper to exit the room; outside it the room closes at once.
	 */
	private void leaveClassroom() {
		if (inRoom) {
			RoomHelper.exitRoom();
		} else {
			finishRoom();
		}
	}

	/**
	 * Type 0 comes from handleExit and type 1 from finishClass. The left button always closes the
	 * room. The right button with type 0 and extras "0" shows a waiting tip instead, and the
	 * teacher's answer arrives as AuthCommand.exit.
	 */
	private void showLeaveDialog(int type) {
		dismissDialog();
		dismissLeaveDialog();

		leaveDialog = new LeaveDialog(this, type, new LeaveDialog.Callback() {
			@Override
			public String onLeftClick(int leaveType, String extras) {
				finishRoom();
				return null;
			}

			@Override
			public String onRightClick(int leaveType, String extras) {
				if (leaveType == 0 && extras.equals("0")) {
					dismissLeaveDialog();
					showDialogState(DialogStateEnum.test_leave_room.name());
					dialog.showImageTip("正向老师请假离开...",
							R.drawable.test_student_request_leave_room_student);
				} else {
					finishRoom();
				}
				return null;
			}
		});
		leaveDialog.show();
	}

	private void dismissLeaveDialog() {
		if (leaveDialog != null) {
			leaveDialog.dismiss();
			leaveDialog = null;
		}
	}

	/**
	 * One-time close: leaves and stops the IM client, stops voice, releases the service, closes
	 * the leave dialog and the floating window, then finishes. exitOnDestroy set here makes
	 * onDestroy exit the whole app.
	 */
	private void finishRoom() {
		if (!roomClosing) {
			Logger.d("", "claseRoom");
			exitOnDestroy = true;
			// 关闭课堂服务
			ImManager.getInstance().getClient().leaveRoom();
			ImManager.getInstance().getClient().stop();
			stopAgora();

			releaseResources();

			dismissLeaveDialog();

			//关闭悬浮框
			FloatWindowHelper.close();

			// Set just before finish so the second call from onDestroy does nothing.
			roomClosing = true;
			finish();
		}
	}

	/**
	 * Shows or hides the active supplier's video from videoEnabled; for supplier "2" it also
	 * switches the Tencent camera. It records the flag in user state, then applies the camera
	 * choice and refreshes the microphone icon.
	 */
	private void setVideoStatus() {
		Logger.d("", "setVideoStatus = " + videoEnabled);
		if (voiceSupplier.equals(SUPPLIER_QQ)) {
			if (videoEnabled) {
				videoManager.enableCamera(true);
				screenVideoManager.show();
			} else {
				videoManager.enableCamera(false);
				screenVideoManager.hide();
			}
		} else if (videoEnabled) {
			agoraVideoManager.show();
		} else {
			agoraVideoManager.hide();
		}
		CloudRoom.current.getUserState(UserInfo.getUser().getId())
				.setVideoOpen(videoEnabled);

		applyCameraState();
		updateMicIcon(false);
	}

	/**
	 * Selected look when not forced and voiceConnected is true. The second clause reduces to
	 * videoEnabled and cameraOn. For example, microphone off with video and camera on is selected;
	 * turning the camera off gives the normal look.
	 */
	private void updateMicIcon(boolean forceClose) {
		if (!forceClose
				&& (voiceConnected || (cameraOn || !videoEnabled) && videoEnabled)) {
			microphoneIcon
					.setImageResource(R.drawable.button_macrio_selected);
			microphoneText.setTextColor(ResourceText
					.getColor(R.color.test_room_selected));
		} else {
			microphoneIcon
					.setImageResource(R.drawable.button_macrio);
			microphoneText.setTextColor(ResourceText
					.getColor(R.color.teacher_name_color));
		}
	}

	/**
	 * Opens the settings dialog with the current microphone, camera and video values. A change
	 * applies the microphone, applies the camera only if it changed, publishes settings and
	 * refreshes the icon.
	 */
	private void showSettingsDialog() {
		audioSettingsDialog = new AudioSettingsDialog(this,
				voiceConnected, cameraOn, videoEnabled,
				new AudioSettingsDialog.OnSettingsChangedListener() {

					@Override
					public void onChanged(boolean microphoneEnabled,
										  boolean cameraOnDialog) {
						setMicrophoneEnabled(microphoneEnabled);
						audioSettingsDialog.dismiss();

						if (cameraOnDialog != cameraOn) {
							cameraOn = cameraOnDialog;
							applyCameraState();
						}

						settingInfo.setParam(cameraOn, microphoneEnabled,
								networkType, getVolumeLevel());

						saveAndSendSettings();

						updateMicIcon(false);
					}
				});
		audioSettingsDialog.show();
	}

	/**
	 * Stores the shared settingInfo under this user's id, sends a settinginfo command with userId
	 * and infos, and refreshes video tiles. The same settingInfo object is reused for every send.
	 */
	private void saveAndSendSettings() {
		AppContextHolder.settingInfos
				.put("" + UserInfo.getUser().getId(), settingInfo);
		Map infoMap = new HashMap<String, Object>();
		infoMap.put("userId", String.valueOf(UserInfo.getUser().getId()));
		infoMap.put("infos", settingInfo);
		ImControl.sendCommand(ControlCommand.settinginfo.name(),
				infoMap);

		refreshVideoSettings();
	}

	/**
	 * Routes the settings refresh to the active supplier's video view.
	 */
	private void refreshVideoSettings() {
		if (voiceSupplier.equals(SUPPLIER_QQ)) {
			videoManager.refreshSettings();
		} else {
			agoraVideoManager.refreshSettings();
		}
	}

	/**
	 * Does nothing unless video is on. Supplier "2" enables or disables the Tencent camera.
	 * Otherwise the local RtcEngine stream is muted when the camera is off, and the local preview
	 * is shown when it is on.
	 */
	private void applyCameraState() {
		Logger.d("camera", "voiceChannel = " + voiceSupplier + " isCameraOpen = " + cameraOn);
		if (videoEnabled) {
			if (voiceSupplier.equals(SUPPLIER_QQ)) {
				videoManager.enableCamera(cameraOn);
			} else {
				AgoraManager.getInstance().getRtcEngine()
						.muteLocalVideoStream(!cameraOn);

				if (cameraOn) {
					agoraVideoManager.showLocalVideo();
				}
			}
		}
	}

	/**
	 * Grades the voice-call stream volume as a fraction of its maximum. For example, 3 of 7 is
	 * 0.43 and gives "2", 1 of 7 is 0.14 and gives "1", and 6 of 7 is 0.86 and gives "3". Anything
	 * up to 0.3 gives "1".
	 */
	private String getVolumeLevel() {
		String value;
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		float current = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		Logger.i("VoiceVolume", "max = " + max + " current = " + current);

		float volume = current / max;
		if (volume <= 0.05) {
			value = "1";
		} else if (0.05 < volume && volume <= 0.3) {
			value = "1";
		} else if (0.3 < volume && volume <= 0.7) {
			value = "2";
		} else {
			value = "3";
		}

		return value;
	}

	/**
	 * Dismisses the settings dialog if one was built; the field keeps its reference.
	 */
	private void dismissSettingsDialog() {
		if (audioSettingsDialog != null) {
			audioSettingsDialog.dismiss();
		}
	}

	/**
	 * Uses a translucent tip dialog separate from dialog, built once and reused. Each call shows
	 * the tip and hides it when the 1-count finishes.
	 */
	private void showTipDialog(int icon, String tip) {
		if (tipDialog == null) {
			tipDialog = new RoomDialog(this, DialogStateEnum.test_translucent_view.name(),
					new RoomDialog.Callback() {
						@Override
						public String onLeftClick(String action, String result) {
							return null;
						}

						@Override
						public String onRightClick(String action, String result) {
							return null;
						}
					});
		}
		tipDialog.showTip(icon, tip, false);
		tipDialog.show();
		new CountdownTimer(1).start(new CountdownTimer.OnFinishListener() {
			@Override
			public void onFinish() {
				if (tipDialog != null) {
					tipDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Performs a pending supplier switch. The target is stored in user state first so startAgora
	 * adopts it. Moving to "2" leaves the RtcEngine channel and starts Tencent video, and
	 * onEnterRoomResult reports the result. Moving to "1" stops Tencent, and onExitRoomResult
	 * restarts voice because pendingSupplier is "1".
	 */
	public void switchVoiceChannel() {
		// A request for the supplier already in use just clears the pending flag.
		if (pendingSupplier.equals(voiceSupplier)) {
			pendingSupplier = "";
		} else {
			CloudRoom.current.getUserState(UserInfo.getUser().getId()).setSupplier(pendingSupplier);
			CloudRoom.current.getUserState(UserInfo.getUser().getId()).setVideoOpen(videoEnabled);
			// The Tencent manager is initialised on demand before the RtcEngine channel is left.
			if (pendingSupplier.equals(SUPPLIER_QQ)) {
				if (!videoManager.isReady()) {
					videoManager.init();
				}
				RtcEngine rtcEngine = AgoraManager.getInstance().getRtcEngine();
				if (rtcEngine != null) {
					rtcEngine.leaveChannel();
				}
				agoraVideoManager.hide();
				voiceSupplier = SUPPLIER_QQ;
				avPlayerView.onVoiceSwitching();
				startAgora();
			} else {
				screenVideoManager.hide();
				videoManager.stop();
			}
		}
	}

	/**
	 * Fallback after a failed switch. The pending flag is cleared so no further response is sent.
	 * "1" stops the Tencent side and hides its view; any other value leaves the RtcEngine channel
	 * and starts Tencent video.
	 */
	private void changeSupplier(String supplier) {
		pendingSupplier = "";
		this.voiceSupplier = supplier;
		if (this.voiceSupplier.equals(SUPPLIER_AGORA)) {
			screenVideoManager.hide();
			videoManager.stop();
		} else {
			agoraVideoManager.hide();
			RtcEngine rtcEngine = AgoraManager.getInstance().getRtcEngine();
			if (rtcEngine != null) {
				rtcEngine.leaveChannel();
			}
			videoManager.startVideo(videoEnabled, cameraOn);
		}
	}

	/**
	 * Result of starting the supplier-"2" session. On retry, a background thread waits 1500 ms and
	 * starts video again on the UI thread. Otherwise it records the result, updates video and
	 * settings, and matches speaker mode. It shows a fault tip only when no switch is pending, and
	 * answers a pending switch to "2", falling back to "1" on failure.
	 */
	@Override
	public void onEnterRoomResult(boolean success, boolean retry) {
		if (retry) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1500L);
					} catch (Exception e) {
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							videoManager.startVideo(videoEnabled, cameraOn);
						}
					});
				}
			}).start();
		} else {
			this.voiceConnected = success;
			setVideoStatus();
			settingInfo.setParam(cameraOn, success, networkType, getVolumeLevel());
			saveAndSendSettings();
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			videoManager.setSpeakerOn(am.isSpeakerphoneOn());
			if (!success && pendingSupplier.equals("")) {
				showTipDialog(R.drawable.icon_voice_channel_fail,
						"\u58f0\u9053\u51fa\u73b0\u6545\u969c\uff0c\u8bf7\u91cd\u65b0\u542f\u52a8\u8f6f\u4ef6\u518d\u8fdb\u5165\u6559\u5ba4");
			}
			if (pendingSupplier.equals(SUPPLIER_QQ)) {
				if (success) {
					sendAudioChangeResponse("1", "2");
				} else {
					sendAudioChangeResponse("0", "2");
					changeSupplier("1");
				}
				avPlayerView.onVoiceSwitched();
			}
		}
	}

	@Override
	public void onExitRoomResult(boolean success) {
		// After the Tencent session ends, voice restarts on the RtcEngine when switching to "1" or
		// when "1" is already active.
		if (pendingSupplier.equals(SUPPLIER_AGORA) || voiceSupplier.equals(SUPPLIER_AGORA)) {
			voiceSupplier = SUPPLIER_AGORA;
			startAgora();
			Logger.d(TAG, "");
		}
		if (!success) {
			Logger.d(TAG, "QQ\u8bed\u97f3\u9000\u51fa\u5931\u8d25");
		}
	}

	/**
	 * Same forwarding as onAudioVolume, for Tencent volume reports.
	 */
	@Override
	public void onVolume(int volume) {
		if (voiceConnected) {
			Message msg = new Message();
			msg.what = 4369;
			Bundle data = new Bundle();
			data.putInt("volume", volume);
			msg.setData(data);
			volumeHandler.sendMessage(msg);
		}
	}

	/**
	 * 声音切换响应
	 *
	 * @param status     1为成功
	 * @param supplierId 切换到的声道
	 */
	private void sendAudioChangeResponse(String status, String supplierId) {
		// Answers the teacher's changeAudio with the target supplier, the current video flag and
		// the status. "1" carries the success message and any other status the failure message.
		// The pending switch is cleared.
		Map info = new HashMap<String, Object>();
		info.put("supplier", supplierId);
		info.put("audioName", "");
		info.put("videoType", videoEnabled ? "1" : "0");
		info.put("responseStatus", status);
		info.put("message",
				status.equals("1") ? "切换声道成功" : "学生端切换声道失败，请重试");
		ImControl.sendCommand(
				ControlCommand.changeAudioResponse.name(), info);
		pendingSupplier = "";
	}

	/**
	 * Both callbacks are empty; the binding only keeps ClassService alive.
	 */
	private void initServiceConnection() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};
	}

	/**
	 * Only this user's own uid and the teacher's uid get a remote video view; other students'
	 * streams are ignored.
	 */
	@Override
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
		if (uid == UserInfo.getUser().getId()
				|| uid == UserInfo.getRoomUserInfo().getTeacher().getId()) {
			agoraVideoManager.setupRemoteVideo(uid, width, height, elapsed);
		}
	}

	/**
	 * Adds a tile only for this user or the teacher, mirroring onFirstRemoteVideoDecoded.
	 */
	@Override
	public void onUserJoined(int uid) {
		Logger.d("joinChannel", "uid = " + uid);
		if (uid == UserInfo.getUser().getId()
				|| uid == UserInfo.getRoomUserInfo()
				.getTeacher().getId()) {
			agoraVideoManager.addUser(uid);
		}
	}

	@Override
	public void onUserOffline(int uid) {
		if (uid != UserInfo.getUser().getId()
				&& uid == UserInfo.getRoomUserInfo().getTeacher().getId()) {
		}
	}

	/**
	 * Local ids are a bare number. Remote ids keep the uid before the first "|" and drop the rest,
	 * so "1234|x" gives 1234. Only this user's and the teacher's video is shown.
	 */
	@Override
	public void onVideoUpdate(boolean isLocal, String userId) {
		int qqUid;
		if (isLocal) {
			qqUid = Integer.valueOf(userId);
		} else {
			qqUid = Integer.valueOf(userId.split("\\|")[0]);
		}

		if (qqUid == UserInfo.getUser().getId()
				|| qqUid == UserInfo.getRoomUserInfo()
				.getTeacher().getId()) {
			screenVideoManager.updateVideo(isLocal, userId);
		}
	}

	/**
	 * Grades packet-loss percentages. For example, upload 20 and download 5 gives "0"; upload 50
	 * and download 25 gives "2"; upload 35 and download 5 gives "1", the value for every mixed
	 * case.
	 */
	@Override
	public void onPacketLoss(float uploadLoss, float downloadLoss) {
		if (uploadLoss <= 30.0F && downloadLoss < 10.0F) {
			networkType = "0";
		} else if (uploadLoss > 40.0F && downloadLoss > 21.0F) {
			networkType = "2";
		} else {
			networkType = "1";
		}
		Logger.d("setting", "networkType = " + networkType);
	}

	@Override
	public void onSpeedTest(List<NetSpeedInfo> list) {
	}

	@Override
	public void onHomeLongPressed() {
		Logger.d("onHomePressed", "onHomeLongPressed");
	}

	/**
	 * Publishes ishideapp "1" when the screen turns off, as onHomePressed does. onResume sets it
	 * back to "0".
	 */
	private void initHomeKeyListener() {
		homeKeyListener = new HomeKeyListener(this);
		homeKeyListener.setCallback(new HomeKeyListener.Callback() {
			@Override
			public void onScreenOn() {
			}

			@Override
			public void onScreenOff() {
				settingInfo.setIshideapp("1");
				saveAndSendSettings();
			}

			@Override
			public void onUserPresent() {
			}
		});
	}

	/**
	 * Pressing Home marks the app hidden in the published settings.
	 */
	@Override
	public void onHomePressed() {
		Logger.d("onHomePressed", "onHomePressed");
		settingInfo.setIshideapp("1");
		saveAndSendSettings();
	}

	/**
	 * 显示logo
	 */
	private void showLogo() {
		// Swaps in a different logo image when PhoneUtils.isAouChannel is true; otherwise the
		// layout's logo stays.
		if (PhoneUtils.isAouChannel(this)) {
			ImageView imageView = (ImageView) findViewById(R.id.classroom_logo_student);
			imageView.setImageResource(R.drawable.logo_aou);
		}
	}

	/**
	 * Target of the what-4369 volume messages from onAudioVolume and onVolume. It reads each
	 * message's what code.
	 */
	class MessageHandler extends Handler {
		private int lastVolume;

		@Override
		public void handleMessage(Message msg) {
			int message = msg.what;
		}
	}
}
