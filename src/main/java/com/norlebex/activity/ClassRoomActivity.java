/*
 * Runs a two-party classroom screen: a shared whiteboard, page controls, photos, a courseware
 * library, expression animations and a voice channel. Every drawing or page action goes out as an
 * "a_" broadcast to the room side. Every result comes back as an "s_" broadcast to
 * mBroadcastReceiver, which updates the views. Roles and drawing permission are negotiated through
 * ClassUserInfo authType values, and the shared "what" field tells each confirm-dialog click which
 * pending operation it completes. Network, upload and timer callbacks post message codes to the
 * Handler so that views are touched on the main thread.
 */
package com.norlebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlebex.BaseActivity;
import com.norlebex.R;
import com.norlebex.adapter.BrowseAdapter;
import com.norlebex.adapter.CoursewareManamgerAdapter;
import com.norlebex.adapter.ExpressionAdapter;
import com.norlebex.dialog.AddCoursewareDialog;
import com.norlebex.dialog.BrowseCoursewareDialog;
import com.norlebex.dialog.CoursewareIntroductionDialog;
import com.norlebex.dialog.CoursewareManagerDialog;
import com.norlebex.dialog.ExitDialog;
import com.norlebex.dialog.ExpressionDialog;
import com.norlebex.interfaces.CoursewareManagerInterface;
import com.norlebex.userdata.ExpressionModel;
import com.norlebex.userdata.InviteModel;
import com.norlebex.view.FButton;
import com.pelvano.student.mobile.view.MyGridView;
import com.norlebex.view.utils.DialogFactory;
import com.pelvano.student.mobile.utils.HeadsetPlugReceiver;
import com.norlebex.view.utils.MyLog;
import com.norlebex.view.utils.PathUtils;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.agoravoice.BaseAgora;
import com.pelvano.library.utils.Log;
import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.IEventListener;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.business.ProgressData;
import com.pelvano.libs.business.WebQuery;
import com.pelvano.libs.business.WebQueryError;
import com.pelvano.libs.business.models.ClassUserInfo;
import com.pelvano.libs.business.models.CoursewareData;
import com.pelvano.libs.business.models.LessonData;
import com.pelvano.libs.business.models.UploadCourseWare;
import com.pelvano.libs.myenum.AuthType;
import com.pelvano.libs.myenum.UserType;
import com.pelvano.libs.roomUitl.ClassService;
import com.pelvano.libs.roomUitl.ContorlState;
import com.pelvano.libs.rooms.CloudBoardView;
import com.pelvano.libs.rooms.CloudRoom;
import com.pelvano.libs.rooms.ImageCache;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;
import com.pelvano.libs.ucpaas.utils.AndroidUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Views are bound by xUtils injection in onCreate, so no injected field may be used before
 * x.view().inject(this) has run.
 */
@ContentView(R.layout.activity_classroom)
public class ClassRoomActivity extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();

    private boolean isOKlottery = false;
    private Uri imageUri;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: album pick,
     * camera capture, then the crop step that follows a capture.
     */
    private static final int CHOOSE_PICTURE = 1001;//相册
    private static final int CHOOSE_CAMERA = 1002;//拍照
    private static final int PHOTO_REQUEST_CUT = 1023;
    /**
     * Five minutes in milliseconds (300000).
     */
    private int Times = 1000 * 60 * 5;
    /**
     * Set once a_exit_class has been broadcast, so that onDestroy does not broadcast it a second
     * time.
     */
    private boolean isSendExit;
    /**
     * Set when another room has been accepted, so that onDestroy leaves ClassService running
     * instead of stopping it.
     */
    private boolean isStopService;
    /**
     * True while the top and bottom toolbars are hidden; class_visibility_tvClick flips it.
     */
    private boolean isVisibility;
    /**
     * Message codes for the Handler; each selects one branch in handleMessage.
     */
    private final int TIMETAG = 121;
    /**
     * 显示当前选择的文件路径
     */
    private final int COURSE_PATH = 1003;
    private final int GIF_PALYER = 1004;
    private final int PDF_PROGRESS = 1005;
    /**
     * Drawing permission of the listener side. The speaker flips it from the authorize popup; on
     * the listener side the s_is_authorize receiver sets it, and set_is_auth and setwrite read it.
     */
    private boolean m_auth_type = true;
    /**
     * Raw identity code from the "msg1" extra, turned into a UserType by initClassUserInfo.
     */
    private String m_identity = "0";
    private Timer timer = null;
    private TimerTask task;
    private boolean[] gif = new boolean[4];
    /**
     * Marker passed to show_exit_dialog when the local user asked to leave; any other value means
     * the peer or the network ended the session.
     */
    String ONESELF = "oneself";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private Runnable runnable;

    @ViewInject(R.id.class_up_lly)
    private LinearLayout class_up_lly;

    @ViewInject(R.id.class_down_lly)
    private LinearLayout class_down_lly;

    @ViewInject(R.id.cloudvroard_view)
    private CloudBoardView mUpCanvas;

    @ViewInject(R.id.class_current_page)
    private EditText class_current_page;
    @ViewInject(R.id.class_page_size_tv)
    private TextView class_page_size_tv;
    @ViewInject(R.id.class_photograph)
    private TextView class_photograph;
    @ViewInject(R.id.class_screenshot)
    private TextView class_screenshot;
    @ViewInject(R.id.class_wright)
    private TextView class_wright;
    @ViewInject(R.id.class_eraser)
    private TextView class_eraser;
    @ViewInject(R.id.class_microphone)
    private TextView class_microphone;
    @ViewInject(R.id.class_expression)
    private TextView class_expression;
    @ViewInject(R.id.class_auth)
    private TextView class_auth;
    @ViewInject(R.id.class_visibility_tv)
    private TextView class_visibility_tv;
    @ViewInject(R.id.class_gif_iv)
    private GifImageView class_gif;
    @ViewInject(R.id.class_my_photo_ly)
    private LinearLayout iv_photo_ly;

    @ViewInject(R.id.class_my_name)
    private TextView my_name_tv;
    @ViewInject(R.id.class_my_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.class_my_speak)
    private ImageView my_speak_iv;

    @ViewInject(R.id.class_other_photo_ly)
    private LinearLayout other_photo_ly;
    @ViewInject(R.id.class_other_name)
    private TextView other_name_tv;
    @ViewInject(R.id.class_other_photo)
    private ImageView other_photo;
    @ViewInject(R.id.class_other_speak)
    private ImageView other_speak_iv;

    @ViewInject(R.id.class_speaker_lly)
    private LinearLayout class_speaker_lly;

    @ViewInject(R.id.Point_iv)
    private TextView tv_point;


    /**
     * Popup height and width in pixels, recomputed by set_pop_wh just before each popup is built.
     */
    private int p_hight;
    private int p_width;

    /**
     * Invitation read from the "msg2" extra. It supplies the lesson id, the peer's account and
     * icon, and the token compared in accept_room, and it is read without a null check in several
     * places.
     */
    private InviteModel inviteModel;
    private ClassUserInfo mClassUserInfo;
    private PopupWindow mPopupWindow;
    private LessonData mLessonData;

    /**
     * Audio manager and listener held from onResume so that onDestroy can give the same focus
     * request back.
     */
    private AudioManager mAm;
    MyOnAudioFocusChangeListener mListener;
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Voice-call volume saved by OpenSpeaker and restored by CloseSpeaker.
     */
    private int currVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are injected first, the intent extras are read before
        // initClassUserInfo (it needs inviteModel and m_identity), and the receiver is registered
        // before a_init_room goes out, so replies to that broadcast are not missed.
        super.onCreate(savedInstanceState);
        setFullScrean();
        x.view().inject(this);
        // Entry time, used in onDestroy to report the seconds spent in the room.
        timeinroom=System.currentTimeMillis();
        registerHeadsetPlugReceiver();
        // Global flag that tells MainFragmentActivity a room is open; onDestroy clears it.
        MainFragmentActivity.isStartRoom = true;
        m_identity = getIntent().getStringExtra("msg1");
        if (getIntent().hasExtra("msg2")) {
            inviteModel = (InviteModel) getIntent().getBundleExtra("msg2").getSerializable("model");
        }
        initClassUserInfo();
        toPages();
        mLessonData = new LessonData(this);
        check_speaker();
        CanvasLesson();
        // Whenever the room publishes a CloudRoom instance, it is pointed at this screen's board
        // view so that remote strokes draw here.
        ContorlState.getInstances().enevetCloudRoomInfo.add(new IEventListener<CloudRoom>() {
            @Override
            public void onEventOccur(Object sender, CloudRoom context) {
                Log.i("onCreate", "..............enevetCloudRoomInfo.....");
                context.setCanvas(mUpCanvas);
            }
        });
        registerReceiver();
        mSendBroadcast("a_init_room", "", mClassUserInfo);

        // Sets toolbar visibility and the peer views by role; it needs both mClassUserInfo and
        // inviteModel to be ready.
        init_m_identity();
        //初始化声网
        BaseAgora.getInstance().createRtcEngineInstance(this);
    }


    /**
     * 资源耳机监听的注册
     */
    private void registerHeadsetPlugReceiver() {
        // Kept in a field because onDestroy must unregister this exact instance.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    /**
     * 暂停音乐
     */
    private void pauseMusic() {
        Intent freshIntent = new Intent();
        freshIntent.setAction("com.android.music.musicservicecommand.pause");
        freshIntent.putExtra("command", "pause");
        sendBroadcast(freshIntent);
    }

    @Override
    protected void onResume() {
        // Requests music-stream focus on every resume. When focus is granted, a pause command is
        // broadcast so that other players stop.
        super.onResume();
        // 请求音频焦点
        mAm = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mListener == null) {
            mListener = new MyOnAudioFocusChangeListener();
        }
        int result = mAm.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i(TAG, "requestAudioFocus successfully.");
            pauseMusic();
        } else {
            Log.e(TAG, "requestAudioFocus failed.");
        }
    }

    public String getSDPath() {
        // Returns the external storage root path; the camera and crop steps build their file names
        // under it.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        String sdDir = null;
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory().getPath();//获取根目录
        } else {
            sdDir = Environment.getExternalStorageDirectory().getPath();
        }
        return sdDir.toString();
    }

    private String image_name;
    private String image_path;
    private String image_names;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every result code, successful or not.
        Log.e(TAG, "onActivityResult failed." + resultCode);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // After a capture, the photo at <root>/<image_names>.jpg is passed to the system
                // crop activity, which writes <image_names>1.jpg. image_names must still hold the
                // value set in getImageFromCamera.
                case CHOOSE_CAMERA:
                    image_path = getSDPath() + "/" + image_names + ".jpg";
                    imageUri = Uri.fromFile(new File(image_path));
                    startPhotoZoom(imageUri);
                    break;
                // The cropped file is handed to the room as an upload request under the
                // a_photograph action.
                case PHOTO_REQUEST_CUT:
                    String image_url = getSDPath().toString() + "/" + image_names + "1.jpg";
                    UploadCourseWare imageData = new UploadCourseWare(mClassUserInfo.username, null, null, image_url, MyWebClient.upload_image_url);
                    mSendBroadcast("a_photograph", "", imageData);
                    break;
                // An album pick is reduced to a thumbnail of at most 300 px on its longer side,
                // compressed to the screen size into the image cache under a timestamp name, then
                // sent as a_photoalbum. Any failure is only printed, and nothing is broadcast.
                case CHOOSE_PICTURE:
                    image_name = System.currentTimeMillis() + "";
                    image_path = PathUtils.uucimgCache + image_name;
                    ContentResolver resolver = getContentResolver();
                    Uri selectedUri = data.getData();
                    try {
                        ImageCache.compressAndSaveBitmaps(getThumbnail(selectedUri, 300, resolver), image_path, mScreenWidth, mScreenHeight);
                        UploadCourseWare albumImageData = new UploadCourseWare(mClassUserInfo.username, image_name, "jpg", image_path, MyWebClient.upload_image_url);
                        mSendBroadcast("a_photoalbum", "", albumImageData);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    //获取缩略图
    public static Bitmap getThumbnail(Uri uri, int size, ContentResolver resolver) throws FileNotFoundException, IOException {
        Bitmap bitmap = null;
        // The first pass uses inJustDecodeBounds, so only the width and height are read and no
        // pixels are allocated. The stream is then reopened for the real decode, because the first
        // pass has consumed it.
        InputStream input = resolver.openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // A dimension of -1 means the data could not be decoded as an image, so null is returned.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
        // Longer side divided by the target, or 1.0 when the image is already small. Example:
        // 1200x800 with size 300 gives a ratio of 4.0 and a sample size of 4, so the result is
        // about 300x200.
        double ratio = (originalSize > size) ? ((double) originalSize / size) : 1.0;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        input = resolver.openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Rounds the ratio down to a power of two, which is what BitmapFactory handles exactly.
        // Example: ratio 3.33 floors to 3, and highestOneBit(3) is 2. A ratio below 1 floors to 0,
        // and the method then falls back to 1.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    private void startPhotoZoom(Uri uri) {
        // The crop result is written straight to a file (return-data false), and its name adds "1"
        // to the capture name so the original photo is not overwritten.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("output", Uri.fromFile(new File(getSDPath(), image_names + "1" + ".jpg")));
        Log.i("SSD", uri + "");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出图片格式
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 判断是老师还是学生
     */
    private void check_speaker() {
        // UserType_0 shows the speaking indicator under the local user, any other type shows it
        // under the peer.
        if (mClassUserInfo.usertype == UserType.UserType_0) {
            my_speak_iv.setVisibility(View.VISIBLE);
            other_speak_iv.setVisibility(View.GONE);
        } else {
            my_speak_iv.setVisibility(View.GONE);
            other_speak_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 身份隐藏
     */
    private void init_identity(int is_gone) {
        // Hides or shows the speaker-only controls (speaker box and authorize button). When shown,
        // all tool icons are reset to their enabled look and the eraser to off.
        class_speaker_lly.setVisibility(is_gone);
        class_auth.setVisibility(is_gone);
        if (is_gone == View.VISIBLE) {
            class_photograph.setBackgroundResource(R.drawable.class_phone);
            class_screenshot.setBackgroundResource(R.drawable.class_screenshot);
            class_wright.setBackgroundResource(R.drawable.class_wright);
            class_eraser.setBackgroundResource(R.drawable.class_eraser_off);
            class_expression.setBackgroundResource(R.drawable.class_expression);
        }
    }

    /**
     * 初始化角色
     */
    private void init_m_identity() {
        // UserType_0 is the speaker: full toolbar and a black pen selected by default. Other types
        // get the reduced toolbar, with icons that reflect the current permission.
        if (mClassUserInfo.usertype == UserType.UserType_0) {
            init_identity(View.VISIBLE);
            mSendBroadcast("a_type_pencel_black", "");
        } else {
            init_identity(View.INVISIBLE);
            set_is_auth();
        }
        //设置我的信息
        my_name_tv.setText(loginData.get_nickname());
        // Own name and icon come from the login data, the peer's from the invitation.
        x.image().bind(iv_photo, loginData.get_icon(), imageOptions);
        //设置对方信息
        other_name_tv.setText(inviteModel.otherUserAccount);
        x.image().bind(other_photo, inviteModel.otherUserHeaderIcon, imageOptions);
    }

    /**
     * 设置是否授权
     */
    private void set_is_auth() {
        // Swaps every tool icon between its enabled and "_off" image; the eraser stays in its off
        // image in both cases.
        if (m_auth_type) {
            class_photograph.setBackgroundResource(R.drawable.class_phone);
            class_screenshot.setBackgroundResource(R.drawable.class_screenshot);
            class_wright.setBackgroundResource(R.drawable.class_wright);
            class_eraser.setBackgroundResource(R.drawable.class_eraser_off);
            class_expression.setBackgroundResource(R.drawable.class_expression);
        } else {
            class_photograph.setBackgroundResource(R.drawable.class_phone_off);
            class_screenshot.setBackgroundResource(R.drawable.class_screenshot_off);
            class_wright.setBackgroundResource(R.drawable.class_wright_off);
            class_eraser.setBackgroundResource(R.drawable.class_eraser_off);
            class_expression.setBackgroundResource(R.drawable.class_expression_off);
        }
    }

    /**
     * Gate for every drawing tool: only a UserType_1 user without permission is refused, with a
     * toast. All other combinations return true.
     */
    private boolean setwrite() {
        if ((mClassUserInfo.usertype == UserType.UserType_1) && (!m_auth_type)) {
            showToast("对方未授权");
            return false;
        }
        return true;
    }

    /**
     * 到某一页
     */
    private void toPages() {
        class_current_page.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the Go action or on key code 66 (Enter). The typed text is sent as is;
                // the room side parses the page number, and the field is refreshed later by
                // getPageData.
                if (actionId == EditorInfo.IME_ACTION_GO || ((event != null) && (event.getKeyCode() == 66))) {
                    String input_data = class_current_page.getText().toString().trim();
                    mSendBroadcast("a_go_how_page", input_data);
                    HideSoftKeyboard();
                }
                // Returning false leaves the default editor behaviour in place after the
                // broadcast.
                return false;
            }
        });
    }

    /**
     * 添加一页
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_add_page})
    private void add_pageClick(View v) {
        mSendBroadcast("a_add_page", "");
    }

    /**
     * 删除一页
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_delete_page})
    private void delete_pageClick(View v) {
        mSendBroadcast("a_delete_page", "");
    }

    /**
     * 上一页
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_previous_page})
    private void previous_pageClick(View v) {
        mSendBroadcast("a_up_page", "");
    }

    /**
     * 后一页
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_after_page})
    private void after_pageClick(View v) {
        mSendBroadcast("a_next_page", "");
    }

    /**
     * 讲义库
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_courseware})
    private void class_coursewareClick(View v) {
        // Fetches the list from the server first; the manager dialog opens only when that callback
        // succeeds.
        getCourseWareList();
    }

    private void initClassUserInfo() {
        // The user account is passed twice and the lesson id comes from the invitation, so
        // inviteModel must not be null here.
        mClassUserInfo = new ClassUserInfo(loginData.get_user_account(), loginData.get_user_password(), loginData.get_icon(),
                UserType.getUserType(m_identity), loginData.get_user_account(), inviteModel.lessonId + "", MyWebClient.Base_url);
    }

    /**
     * 拍照
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_photograph})
    private void class_photographClick(View v) {
        if (setwrite()) {
            show_phone(v);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.class_screenshot})
    private void class_screenshotClick(View v) {
        if (setwrite()) {
            mSendBroadcast("a_type_capture_screen", "");
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.class_wright})
    private void class_wrightClick(View v) {
        // A UserType_1 user with permission gets the blue pen directly. The speaker instead picks
        // black or red from a popup, and the pen broadcast is sent by the listener.
        if (mClassUserInfo.usertype == UserType.UserType_1) {
            //判断是否授权
            if (!m_auth_type) {
                showToast("对方未授权");
            } else {
                class_eraser.setBackgroundResource(R.drawable.class_eraser_off);
                class_wright.setBackgroundResource(R.drawable.class_wright);
                mSendBroadcast("a_type_pencel_blue", "");
                showToast("已选择蓝色画笔");
            }
        } else {
            class_eraser.setBackgroundResource(R.drawable.class_eraser_off);
            class_wright.setBackgroundResource(R.drawable.class_wright);
            show_write_pop(v);
        }
    }

    /**
     * 橡皮擦
     *
     * @param v
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_eraser})
    private void class_eraserClick(View v) {
        if (setwrite()) {
            // Icons are swapped so that only one of pen and eraser appears active.
            class_wright.setBackgroundResource(R.drawable.class_wright_off);
            class_eraser.setBackgroundResource(R.drawable.class_eraser);
            mSendBroadcast("a_type_rubber", "");
            showToast("橡皮擦已启用");
        }
    }

    /**
     * 表情
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_expression})
    private void class_expressionClick(View v) {
        if (setwrite()) {
            show_expression_dialog();
        }
    }

    /**
     * 授权
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_auth})
    private void class_auth(View v) {
        // Opens the popup for granting drawing permission and the speaker role to the peer.
        show_auth(v);
    }

    /**
     * 麦克风
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_microphone})
    private void class_microphoneClick(View v) {
        // Toggles muting of the local voice stream.
        setMenu();
    }

    /**
     * 回退
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_revoke})
    private void class_revokeClick(View v) {
        if (setwrite()) {
            mSendBroadcast("a_cancelLocalLastDraw", "");
        }
    }

    /**
     * 恢复
     *
     * @param v
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_reply})
    private void class_replyClick(View v) {
        if (setwrite()) {
            mSendBroadcast("a_redoLocalLastDraw", "");
        }
    }

    /**
     * 清屏
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_clear})
    private void class_clearClick(View v) {
        if (setwrite()) {
            // The first listener is the cancel action and does nothing; only the second one clears
            // the boards.
            DialogFactory.AlertDialog(this, "清屏", "是否清除所有界面信息？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSendBroadcast("a_clearLocalBoards", "");
                }
            });
        }
    }

    /**
     * 退出
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_exit})
    private void class_exitClick(View v) {
        show_exit_dialog(ONESELF, "是否退出教室?");
    }

    ExitDialog exit_dialog;

    /**
     * 退出提示对话框
     */
    private void show_exit_dialog(final String type, String msg) {
        // A new dialog is built on every call, and the field keeps the latest one so that
        // dimis_ex_dialog can close it.
        exit_dialog = new ExitDialog(this, msg);
        exit_dialog.show();
        FButton sure_bt = (FButton) exit_dialog.findViewById(R.id.dgc_sure_bt);
        FButton cancal_bt = (FButton) exit_dialog.findViewById(R.id.dgc_cancel_bt);
        sure_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a local exit the activity does not finish here; it waits for s_exit_class
                // from the room side. When the peer or the network ended the session, it closes at
                // once.
                if (ONESELF.equals(type)) {
                    isSendExit = true;
                    mSendBroadcast("a_exit_class", "");
                } else {
                    dimis_ex_dialog();
                    isSendExit = true;
                    mSendBroadcast("a_exit_class", "");
                    finish();
                }
            }
        });

        cancal_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the session has been ended by the other side, cancelling is refused with a
                // toast, so the user has to confirm the exit.
                if (ONESELF.equals(type)) {
                    dimis_ex_dialog();
                } else {
                    showToast("请退出教室！");
                }
            }
        });
    }

    private void dimis_ex_dialog() {
        if (exit_dialog != null) {
            exit_dialog.cancel();
        }
    }

    /**
     * Reuses a pooled Message and hands it to the main-thread Handler, which lets callbacks on
     * other threads update views safely.
     */
    private void send_message(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMETAG:
                    MyLog.i("onCreatess", inviteModel.lessonId + "sss");
                    break;
                case COURSE_PATH:
                    // path_tv belongs to the add-courseware dialog; show_add_dialog sets it before
                    // the browse list can send this message.
                    path_tv.setText(curPath);
                    break;
                case GIF_PALYER:
                    class_gif.setVisibility(View.GONE);
                    break;
                case PDF_PROGRESS:
                    // Progress codes: 100 is server success, -1 is a transport error, -2 is a
                    // rejection whose reason is in upload_pdf_fial, and 0 to 99 are in-flight
                    // percentages.
                    if (upload_progress == 100) {
                        title_tv.setText("课件“" + pdf_name + "”上传成功！\r\n请到课件库查看");
                    } else if (upload_progress == -1) {
                        title_tv.setText("课件“" + pdf_name + "”上传超时！\r\n请重试！！！");
                    } else if (upload_progress == -2) {
                        title_tv.setText(upload_pdf_fial);
                    } else {
                        title_tv.setText("课件“" + pdf_name + "”正在上传数据库，请稍等..." + upload_progress + "%");
                    }
                    break;
            }
        }
    };

    ExpressionAdapter expressionAdapter;
    /**
     * Expression ids sent to the peer, each paired with the animated GIF shown on arrival; entry i
     * matches grid image i in expressions.
     */
    private ExpressionModel[] icon = new ExpressionModel[]{
            new ExpressionModel("flower", R.drawable.follower),
            new ExpressionModel("notUnderstand", R.drawable.didnot_understand),
            new ExpressionModel("happy", R.drawable.happy),
            new ExpressionModel("goodBye", R.drawable.baybay),
    };

    /**
     * Static grid images shown in the picker, in the same order as icon.
     */
    private int[] expressions = {R.drawable.ep_fellow, R.drawable.ep_didnot_understand, R.drawable.ep_happy, R.drawable.ex_bb};

    /**
     * gif magicfaceId
     *
     * @param position
     * @return
     */
    public String getMagicfaceId(int position) {
        // Maps a grid position to its expression id; any position past the end of the table falls
        // back to "flower".
        return icon.length > position ? icon[position].magicfaceId : "flower";
    }

    /**
     * gif resid
     *
     * @param
     * @return
     */
    public int getMagicfaceresid(String magicfaceId) {
        // Linear search by id. An unknown id returns ep_fellow, so an unexpected message from the
        // peer still produces a drawable.
        for (ExpressionModel face : icon) {
            if (magicfaceId.equals(face.magicfaceId)) {
                return face.resid;
            }
        }
        return R.drawable.ep_fellow;
    }

    /**
     * Id of the last expression picked in the grid. It is null until a pick is made, and set_gif
     * then uses "flower".
     */
    String index_expression;

    /**
     * 表情选择对话框
     */
    private void show_expression_dialog() {
        // The dialog and adapter are created once and reused, but the listeners are reattached on
        // every call.
        if (expressionDialog == null) {
            expressionDialog = new ExpressionDialog(this);
        }
        MyGridView gridView = (MyGridView) expressionDialog.findViewById(R.id.ep_gridview);
        if (expressionAdapter == null) {
            expressionAdapter = new ExpressionAdapter(this, expressions);
        }
        gridView.setAdapter(expressionAdapter);
        FButton exp_send = (FButton) expressionDialog.findViewById(R.id.exp_send_bt);
        FButton exp_cancel = (FButton) expressionDialog.findViewById(R.id.exp_cancel_bt);
        exp_send.setOnClickListener(listener);
        exp_cancel.setOnClickListener(listener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index_expression = getMagicfaceId(position);
                // Marks the picked cell in the grid; sending happens only when the send button is
                // pressed.
                expressionAdapter.setSeclection(position);
                expressionAdapter.notifyDataSetChanged();
            }
        });
        expressionDialog.show();
    }

    /**
     * 接受magicface
     */
    private void set_gif(String magicfaceId) {
        // A missing id defaults to "flower" and is stored back, so the id broadcast afterwards in
        // the send branch is "flower" as well.
        if (magicfaceId == null || "".equals(magicfaceId)) {
            magicfaceId = "flower";
            index_expression = magicfaceId;
        }
        try {
            final GifDrawable gd = new GifDrawable(getResources(), getMagicfaceresid(magicfaceId));
            // Plays once. The view is hidden through GIF_PALYER 500 ms after the animation's own
            // duration, and the drawable is then recycled.
            gd.setLoopCount(1);
            class_gif.setImageDrawable(gd);
            class_gif.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    send_message(GIF_PALYER);
                    gd.recycle();
                }
            }, gd.getDuration() + 500);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendHandler(final int messageWhat) {
        // Posts the given message code after a fixed 1800 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send_message(messageWhat);
            }
        }, 1800);
    }

    /**
     * 讲义库
     *
     * @param arr
     */
    private void show_CMDialog(ArrayList<CoursewareData> arr) {
        if (mCMDialog == null) {
            mCMDialog = new CoursewareManagerDialog(this);
        }
        // A new adapter is built over the shared courseware_list on every open. The upload and
        // delete callbacks later refresh the view through this same adapter field.
        adapter = new CoursewareManamgerAdapter(this, arr, coursewareManagerInterface);
        ListView listview = (ListView) mCMDialog.findViewById(R.id.mg_lv);
        listview.setAdapter(adapter);
        FButton cancel_bt = (FButton) mCMDialog.findViewById(R.id.mg_cancel_bt);
        TextView add_courseware = (TextView) mCMDialog.findViewById(R.id.mg_add_c);
        cancel_bt.setOnClickListener(listener);
        add_courseware.setOnClickListener(listener);
        mCMDialog.show();
    }

    /**
     * 上传文档
     */
    private void show_add_dialog() {
        if (addDialog == null) {
            addDialog = new AddCoursewareDialog(this);
        }
        FButton cancel_bt = (FButton) addDialog.findViewById(R.id.ad_cancel_bt);
        cancel_bt.setOnClickListener(listener);
        // path_tv is taken from this dialog every time it opens. The COURSE_PATH handler and the
        // upload check both read it.
        path_tv = (TextView) addDialog.findViewById(R.id.ad_path_tv);
        addDialog.findViewById(R.id.ad_browse_bt).setOnClickListener(listener);
        addDialog.findViewById(R.id.ad_upload_coursewrae).setOnClickListener(listener);
        addDialog.show();
    }


    private boolean isMenu = false;

    /**
     * 设置麦克风
     */
    private void setMenu() {
        // isMenu is true while the local stream is muted, so the first click mutes and the next
        // one unmutes.
        if (isMenu) {
            BaseAgora.getInstance().getAgoraRtcEngine().muteLocalAudioStream(false);
            class_microphone.setBackgroundResource(R.drawable.class_microphone);
        } else {
            BaseAgora.getInstance().getAgoraRtcEngine().muteLocalAudioStream(true);
            class_microphone.setBackgroundResource(R.drawable.class_microphone_off);
        }
        isMenu = !isMenu;
    }

    /**
     * 设置全屏
     */
    private void setFullScrean() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the soft keyboard opened by the page-number
        // field.
        HideSoftKeyboard();
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        HideSoftKeyboard();
        super.finish();
    }

    /**
     * Tells set_pop_wh whether to size the larger authorize popup or one of the smaller tool
     * popups.
     */
    private boolean is_auth_pop;

    /**
     * 画笔颜色
     *
     * @param v
     */
    private void show_write_pop(View v) {
        is_auth_pop = false;
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_write, null);
        LinearLayout b_write = (LinearLayout) layout.findViewById(R.id.pp_write_b);
        LinearLayout r_write = (LinearLayout) layout.findViewById(R.id.pp_write_r);
        b_write.setOnClickListener(listener);
        r_write.setOnClickListener(listener);
        init_popupwindow(layout, v);
    }

    private void show_auth(View v) {
        is_auth_pop = true;
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_auth, null);
        TextView other_name = (TextView) layout.findViewById(R.id.auth_other_name);
        // Labels the popup with the peer's account, shown in the accent colour by get_name.
        other_name.setText(get_name());
        LinearLayout pp_main_role = (LinearLayout) layout.findViewById(R.id.pp_main_role);
        LinearLayout pp_operating_functions = (LinearLayout) layout.findViewById(R.id.pp_operating_functions);

        TextView pp_operating_item = (TextView) layout.findViewById(R.id.pp_operating_item);
        ImageView pp_operating_icon = (ImageView) layout.findViewById(R.id.pp_operating_icon);

        other_name.setOnClickListener(listener);
        pp_main_role.setOnClickListener(listener);
        pp_operating_functions.setOnClickListener(listener);
        // The permission row is shown in the accent colour while permission is granted and in dark
        // grey while it is withheld.
        if (m_auth_type) {
            pp_operating_item.setTextColor(Color.parseColor("#eb6f3c"));
            pp_operating_icon.setBackgroundResource(R.drawable.auth_function);
        } else {
            pp_operating_item.setTextColor(Color.parseColor("#363636"));
            pp_operating_icon.setBackgroundResource(R.drawable.auth_functions);
        }
        init_popupwindow(layout, v);
    }

    private void show_phone(View v) {
        is_auth_pop = false;
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_phone, null);
        LinearLayout pp_taking_pictures = (LinearLayout) layout.findViewById(R.id.pp_taking_pictures);
        LinearLayout pp_photo_album = (LinearLayout) layout.findViewById(R.id.pp_photo_album);
        pp_taking_pictures.setOnClickListener(listener);
        pp_photo_album.setOnClickListener(listener);
        init_popupwindow(layout, v);
    }

    private void getImageFromCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The timestamp name is stored so that the CHOOSE_CAMERA and crop steps in
            // onActivityResult can find the photo file and build the crop output name from it.
            image_names = System.currentTimeMillis() + "";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), image_names + ".jpg")));
            startActivityForResult(intent, CHOOSE_CAMERA);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }

    private void get_photo_album() {
        // The picked image's content URI comes back in the result's data and is read under
        // CHOOSE_PICTURE.
        Intent phoneIntent = new Intent(Intent.ACTION_PICK);
        phoneIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(phoneIntent, CHOOSE_PICTURE);
    }

    private SpannableStringBuilder get_name() {
        String value = "可对" + inviteModel.otherUserAccount + "进行授权";
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#eb6f3c"));
        // Colours only the account: the span starts after the 2-character prefix and ends before
        // the 4-character suffix. Example: an account "amy" gives a 9-character string and a span
        // over indices 2 to 5.
        builder.setSpan(redSpan, 2, value.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void set_pop_wh() {
        MyLog.i("screenHeight", "screenHeight:" + screenHeight + ":" + screenWidth + ",is_auth_pop:" + is_auth_pop);
        // Tablets use fixed sizes; phones pick by screen width. Example: a 2000 px phone gets a
        // 450x400 authorize popup, or a 380x280 tool popup.
        if (is_auth_pop) {
            if (AndroidUtil.isTablet(this)) {
                p_hight = 300;
                p_width = 260;
            } else {
                if (screenWidth > 2500) {
                    p_hight = 580;
                    p_width = 500;
                } else if (screenWidth > 1800) {
                    p_hight = 400;
                    p_width = 450;
                } else {
                    p_hight = 300;
                    p_width = 260;
                }
            }

        } else {
            if (AndroidUtil.isTablet(this)) {
                p_hight = 180;
                p_width = 240;
            } else {
                if (screenWidth > 2500) {
                    p_hight = 320;
                    p_width = 500;

                } else if (screenWidth > 1800) {
                    p_hight = 280;
                    p_width = 380;
                } else {
                    p_hight = 160;
                    p_width = 240;
                }
            }
        }
    }

    private void init_popupwindow(View contentView, View v) {
        set_pop_wh();
        // Each popup replaces the previous one. The listener dismisses whichever one is current
        // before handling a click.
        mPopupWindow = null;
        mPopupWindow = new PopupWindow(contentView, p_width, p_hight);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set next to the outside-touch flag so that touches outside can
        // dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Horizontal position is the anchor's left edge minus one and a half widths; vertical
        // position puts the popup's bottom on the top of the bottom toolbar. Example: an anchor at
        // x=600 with width 80 gives x=480.
        mPopupWindow.showAtLocation(class_down_lly, Gravity.NO_GRAVITY, location[0] - v.getWidth() * 3 / 2, mScreenHeight - class_down_lly.getHeight() - p_hight);
        android.util.Log.i("jinxuns", location[0] + ":" + location[1]);
    }

    BrowseAdapter browseAdapter;

    /**
     * 从本地上传课件
     */
    private void show_browse_dialog() {
        // Rescans the storage tree on every open, so files added since the last open appear in the
        // list.
        getFileDir(PathUtils.base_path + File.separator);
        if (browseCoursewareDialog == null) {
            browseCoursewareDialog = new BrowseCoursewareDialog(this);
        }
        browseAdapter = new BrowseAdapter(this, paths);
        browseCoursewareDialog.show();
        bListView = (ListView) browseCoursewareDialog.findViewById(R.id.browse_listview);
        FButton back_bt = (FButton) browseCoursewareDialog.findViewById(R.id.browse_back_bt);
        bListView.setAdapter(browseAdapter);

        bListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stores the chosen path and updates path_tv through the Handler before the browse
                // dialog closes.
                curPath = paths.get(position);
                send_message(COURSE_PATH);
                browseCoursewareDialog.dismiss();
                MyLog.i("curPath", curPath);
            }
        });
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browseCoursewareDialog.dismiss();
            }
        });
    }


    /**
     * (浏览本地)获取PDF文件
     *
     * @param filePath
     */
    private void getFileDir(String filePath) {
        // Starts a fresh list, so that results from an earlier scan do not pile up.
        paths = new ArrayList<>();
        File f = new File(filePath);
        File[] files = f.listFiles();
        getFileName(files);
    }

    private void getFileName(File[] files) {
        // listFiles returns null for unreadable entries, and those are skipped. The walk goes into
        // every subdirectory and collects only names ending in ".pdf".
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    getFileName(file.listFiles());
                } else if (file.getName().endsWith(".pdf")) {
                    paths.add(file.getPath());
                }
            }
        }
    }

    // 浏览本地文件 ListView
    ListView bListView;

    // 左按钮
    FButton left_bt;
    // 右按钮
    FButton right_bt;
    // 添加课件对话框
    AddCoursewareDialog addDialog;
    // 浏览课件对话框
    BrowseCoursewareDialog browseCoursewareDialog;
    // 课件管理
    CoursewareManagerDialog mCMDialog;
    // 表情
    ExpressionDialog expressionDialog;
    // 本地PDF文件路径列表
    private List<String> paths = null;
    // 已选择的本地文件路径
    TextView path_tv;
    // 课件列表
    CoursewareManamgerAdapter adapter;
    /**
     * Display name of the PDF being uploaded, shown in the progress texts.
     */
    String pdf_name;

    // 讲义提示
    CoursewareIntroductionDialog coursewareIntroductionDialog;
    // 讲义提示
    TextView title_tv;

    // 当前选择的本地文件路径
    private String curPath = "";
    /**
     * Upload state read by the PDF_PROGRESS branch of the Handler; see the codes listed there.
     */
    long upload_progress = 0;
    private String upload_file_state = "-1";
    private int delete_position;

    /**
     * Callbacks from the courseware list rows.
     */
    CoursewareManagerInterface coursewareManagerInterface = new CoursewareManagerInterface() {

        @Override
        public void deleteCallBack(int position) {
            // Records the pending delete and its row; the confirm dialog's sure button then runs
            // delete_CourseWare for that position.
            what = 1;
            delete_position = position;
            show_CIdialog("是否删除该课件");
        }

        @Override
        public void addCallBack(int position, CoursewareData data) {
            if (mCMDialog != null) {
                mCMDialog.cancel();
            }
            // The loading dialog is dismissed when s_lesson_doc_item comes back.
            mdDialogFactory.showProgressDialog("正在加载" + courseware_list.get(position).getCoursewareName() + "...");
            mSendBroadcast("a_lesson_doc_item", data);
            return;
        }
    };
    private final String ON_COMMISSION_TITLE = "对方将授予您主讲人角色!\r\n双方身份互换后，您的身份将变为主讲人\r\n享受更多的操作功能";
    private final String DELETE_COUURSEWARE_TITLE = "是否删除该课件";
    private final String ROLE_REVERSAL = "将授予对方主讲人角色！\r\n双方身份互换后，您的身份将变为听讲人，\r\n操作功能受限";

    /**
     * Shared click handler for the popups and dialogs. It first closes any open popup, then
     * dispatches on the view id. For the confirm dialog it also dispatches on the pending
     * operation kept in "what".
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ((mPopupWindow != null)) {
                mPopupWindow.dismiss();
            }
            switch (v.getId()) {
                // 浏览本地课件
                case R.id.ad_browse_bt:
                    show_browse_dialog();
                    break;
                // 上传课件
                case R.id.ad_upload_coursewrae:
                    // Refuses to start without a chosen file. The name is derived here as well,
                    // because the progress dialog title needs it before upload_pdf_file runs.
                    if (Strings.isNullOrEmpty(path_tv.getText().toString().trim())) {
                        showToast("请选择要上传的文件");
                        return;
                    }
                    what = 3;
                    // Takes the text between the last "/" and the last ".". Example:
                    // "/docs/math.pdf" gives "math".
                    pdf_name = curPath.substring(curPath.lastIndexOf("/") + 1, curPath.lastIndexOf("."));
                    show_CIdialog("课件“" + pdf_name + "”正在上传数据库，请稍等..." + upload_progress + "%");
                    upload_pdf_file();
                    break;
                // 我要课件管理取消
                case R.id.mg_cancel_bt:
                    if (mCMDialog != null) {
                        mCMDialog.cancel();
                    }
                    break;
                // 我要课件管理添加
                case R.id.mg_add_c:
                    show_add_dialog();
                    break;
                // 添加课件取消按钮
                case R.id.ad_cancel_bt:
                    if (addDialog != null) {
                        addDialog.cancel();
                    }
                    break;
                // 表情发送
                case R.id.exp_send_bt:
                    // The animation plays locally and the same id is sent to the peer, whose
                    // receiver plays it through the s_magicface branch.
                    expressionDialog.cancel();
                    set_gif(index_expression);
                    mSendBroadcast("a_send_magicface", index_expression);
                    break;
                // 表情取消发送
                case R.id.exp_cancel_bt:
                    if (expressionDialog != null) {
                        expressionDialog.cancel();
                    }
                    break;
                // 授权对方操作
                case R.id.pp_operating_functions:
                    // Sends AuthType_3 to withdraw permission when it is currently granted and
                    // AuthType_2 to grant it otherwise, then flips the local flag. The peer's
                    // receiver sets its own flag from the same two values.
                    if (m_auth_type) {
                        mClassUserInfo.authType = AuthType.AuthType_3;
                    } else {
                        mClassUserInfo.authType = AuthType.AuthType_2;
                    }
                    m_auth_type = !m_auth_type;
                    mSendBroadcast("a_authorize", "", mClassUserInfo);
                    break;
                // 主讲人
                case R.id.pp_main_role:
                    // Starts the speaker-role handover: this dialog asks for confirmation first,
                    // and the sure branch for 4 sends the offer.
                    what = 4;
                    show_CIdialog(ROLE_REVERSAL);
                    break;
                // 正常上课确定
                case R.id.dgc_sure_bt:
                    MyLog.i("pdf_name", what + "");
                    // Pending operations: 1 is delete courseware, 2 is accept an offered speaker
                    // role, 3 is upload in progress, 4 is offer the speaker role, and 5 is waiting
                    // for the peer's answer.
                    if (what == 1) {
                        delete_CourseWare(delete_position);
                    } else if (what == 2) {
                        // Accepting the role makes this side UserType_0 with the full toolbar and
                        // a black pen, and tells the peer with AuthType_1.
                        mClassUserInfo.authType = AuthType.AuthType_1;
                        mClassUserInfo.usertype = UserType.UserType_0;
                        mSendBroadcast("a_authorize", "", mClassUserInfo);
                        init_identity(View.VISIBLE);
                        check_speaker();
                        mSendBroadcast("a_type_pencel_black", "");
                        mSendBroadcast("a_authorize_yes", "");
                    } else if (what == 3) {
                        if (addDialog != null) {
                            addDialog.cancel();
                        }
                    } else if (what == 4) {
                        // Sends the offer and keeps the dialog open with its buttons hidden. The
                        // reply comes as s_is_authorize, and the AuthType_1 branch there shows the
                        // sure button again.
                        mClassUserInfo.authType = AuthType.AuthType_4;
                        mSendBroadcast("a_authorize", "", mClassUserInfo);
                        title_tv.setText("等待对方接受主讲人角色...");
                        right_bt.setVisibility(View.GONE);
                        left_bt.setVisibility(View.GONE);
                        what = 5;
                        return;
                    } else if (what == 5) {
                        if (addDialog != null) {
                            addDialog.cancel();
                        }
                    }
                    cancel_CIdialog();
                    break;
                // 正常上课取消按钮
                case R.id.dgc_cancel_bt:
                    // Cancel on a received offer (what 2, where the button reads as a refusal)
                    // answers with AuthType_0.
                    if (what == 2) {
                        mClassUserInfo.authType = AuthType.AuthType_0;
                        mSendBroadcast("a_authorize", "", mClassUserInfo);
                    }
                    cancel_CIdialog();
                    break;
                // 画笔选择（黑色）
                case R.id.pp_write_b:
                    mSendBroadcast("a_type_pencel_black", "");
                    showToast("已选择黑色画笔");
                    break;
                // 画笔选择（红色）
                case R.id.pp_write_r:
                    mSendBroadcast("a_type_pencel_red", "");
                    showToast("已选择红色画笔");
                    break;
                // 照相
                case R.id.pp_taking_pictures:
                    getImageFromCamera();
                    break;
                // 相册
                case R.id.pp_photo_album:
                    get_photo_album();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Pending operation for the confirm dialog; the meaning of each value is listed where the sure
     * button is handled.
     */
    private int what = 0;

    /**
     * 直接上传课件
     */
    private void upload_pdf_file() {
        // The name is computed again from curPath because it also goes into the upload request
        // below.
        pdf_name = curPath.substring(curPath.lastIndexOf("/") + 1, curPath.lastIndexOf("."));
        WebQuery.uploadImage(new ICallback<String>() {

            @Override
            public void callback(String context) {
                JsonMap<String, Object> params = JsonParseHelper.getJsonMap(context);
                // State "0" means the server rejected the file, and its reason is shown. Otherwise
                // the returned list replaces courseware_list and the progress is set to 100.
                if ("0".equals(params.getStr("state"))) {

                    upload_pdf_fial = params.getStr("reason");
                    upload_progress = -2;
                    send_message(PDF_PROGRESS);
                } else {
                    showToast("上传成功");
                    upload_file_state = "1";
                    List<JsonMap<String, Object>> list = params.getList_JsonMap("data");
                    courseware_list.clear();
                    for (JsonMap<String, Object> JsonMap : list) {
                        CoursewareData coursewareData = new CoursewareData();
                        coursewareData.setCourseUploadTime(JsonMap.getStringNoNull("courseUploadTime"));
                        coursewareData.setCoursewareName(JsonMap.getStringNoNull("coursewareName"));
                        coursewareData.setCoursewareContent(JsonMap.getList_String("coursewareContent"));
                        courseware_list.add(coursewareData);
                    }
                    adapter.notifyDataSetInvalidated();
                    upload_progress = 100;
                    send_message(PDF_PROGRESS);
                }
                // The sure button was disabled when the upload started (what 3) and is enabled
                // again after every result, success or failure.
                left_bt.setButtonColor(Color.parseColor("#19b4ed"));
                left_bt.setEnabled(true);

            }

        }, new ICallback<WebQueryError>() {

            @Override
            public void callback(WebQueryError context) {
                MyLog.i("upload_file_state", "upload_file_state:" + upload_file_state);
                upload_progress = -1;
                send_message(PDF_PROGRESS);
                left_bt.setEnabled(true);
                left_bt.setButtonColor(Color.parseColor("#19b4ed"));
            }


        }, new ICallback<ProgressData>() {

            @Override
            public void callback(ProgressData context) {
                // Progress percentage from the byte counts. Example: 450 of 1000 bytes gives 45.
                // It is capped at 99 so that only the server's success answer reports 100.
                long bytesWritten = Integer.valueOf(context.bytesWritten);
                long totalSize = Integer.valueOf(context.totalSize);
                upload_progress = bytesWritten * 100 / totalSize;

                if (99 < upload_progress) {
                    upload_progress = 99;
                }
                send_message(PDF_PROGRESS);
            }

        }, new UploadCourseWare(loginData.get_user_account(), pdf_name, "pdf", curPath, MyWebClient.UPLOAD_COURSE_WARE__ACTION));
    }

    /**
     * Rejection reason from the server, shown by the Handler for progress code -2.
     */
    String upload_pdf_fial;

    /**
     * 显示隐藏
     */
    @Event(type = View.OnClickListener.class, value = {R.id.class_visibility_tv})
    private void class_visibility_tvClick(View v) {
        // Toggles both toolbars between shown and gone and swaps the gesture icon to match.
        if (isVisibility) {
            class_up_lly.setVisibility(View.VISIBLE);
            class_down_lly.setVisibility(View.VISIBLE);
            class_visibility_tv.setBackgroundResource(R.drawable.class_gesture1);
        } else {
            class_up_lly.setVisibility(View.GONE);
            class_down_lly.setVisibility(View.GONE);
            class_visibility_tv.setBackgroundResource(R.drawable.class_gesture2);
        }
        isVisibility = !isVisibility;
    }

    private void show_CIdialog(String title) {
        // Any earlier confirm dialog is closed before a new one is built, and the left and right
        // button fields are repointed to the new dialog.
        if (coursewareIntroductionDialog != null) {
            coursewareIntroductionDialog.dismiss();
            coursewareIntroductionDialog = null;
        }
        coursewareIntroductionDialog = new CoursewareIntroductionDialog(this, title);
        title_tv = (TextView) coursewareIntroductionDialog.findViewById(R.id.dgc_content_tv);

        left_bt = (FButton) coursewareIntroductionDialog.findViewById(R.id.dgc_sure_bt);
        right_bt = (FButton) coursewareIntroductionDialog.findViewById(R.id.dgc_cancel_bt);
        // During an upload the cancel button is hidden and the sure button is greyed out and
        // disabled until the upload callback runs. For a received offer (what 2) the cancel button
        // reads as a refusal.
        if (3 == what) {
            right_bt.setVisibility(View.GONE);
            left_bt.setButtonColor(Color.parseColor("#aaaaaa"));
            left_bt.setEnabled(false);
        } else {
            left_bt.setButtonColor(Color.parseColor("#19b4ed"));
            right_bt.setVisibility(View.VISIBLE);
            left_bt.setEnabled(true);
        }
        if (2 == what) {
            right_bt.setText("拒绝");
        } else {
            right_bt.setText("取消");
        }

        title_tv.setText(title);
        left_bt.setOnClickListener(listener);
        right_bt.setOnClickListener(listener);
        coursewareIntroductionDialog.show();

    }

    private void cancel_CIdialog() {
        if (coursewareIntroductionDialog != null) {
            coursewareIntroductionDialog.cancel();
        }
    }


    // ***************************文档*****************************//
    private void getPageData() {
        // Refreshes the page field and the total-page label from the lesson data after any page
        // change.
        class_current_page.setText(mLessonData.getCurrentBoardIndex());
        class_page_size_tv.setText("共" + mLessonData.getTotalBoardSize() + "页");
    }

    // ***************************注册广播*****************************//
    // CLASS
    Intent class_service;

    /**
     * Starts the room service that handles the "a_" broadcasts.
     */
    private void startClassService() {
        class_service = new Intent(this, ClassService.class);
        startService(class_service);
    }

    private void stopClassService() {
        class_service = new Intent(this, ClassService.class);
        if (class_service != null) {
            stopService(class_service);
        }
    }

    private void CanvasLesson() {
        // After each redraw of the board, a_canvas_lesson is broadcast.
        mUpCanvas.eventRedrawed.setListener(new IEventListener<Object>() {
            @Override
            public void onEventOccur(Object sender, Object context) {
                mSendBroadcast("a_canvas_lesson", "");
            }
        });
    }

    /**
     * Handles every "s_" event from the room side. Events that need no screen change still get an
     * empty branch.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("s_login_loading".equals(action)) {
                // 链接中
            } else if ("s_login_class_success".equals(action)) {
                // 链接成功
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    mSendBroadcast("a_authorize_yes", "");
                    mSendBroadcast("a_start_lesson", "");
                }
            } else if ("s_login_class_failure".equals(action)) {
                // 连接失败
                if (!isFinishing()) {
                    // A failed connection and a peer exit show the same forced exit dialog and
                    // leave the voice channel.
                    show_exit_dialog("other", "对方已退出教室");
                    stopAgora();
                }
            } else if ("s_peer_yzx_receiver".equals(action) || "s_mute_answer".equals(action) || "s_reconnection".equals(action)) {
                // 不处理
            } else if ("s_peer_exit_class".equals(action)) {
                // 对方退出教室
                if (!isFinishing()) {
                    show_exit_dialog("other", "对方已退出教室");
                    stopAgora();
                }
            } else if ("s_upload_iamge_success".equals(action)) {
                // 上传画板 
                mSendBroadcast("a_type_pencil", "");
            } else if ("s_is_authorize".equals(action)) {
                ClassUserInfo info = getClassUserInfo(intent);
                // AuthType_0 or 1 answers this side's role offer (refused or accepted). AuthType_2
                // or 3 grants or withdraws drawing permission. AuthType_4 is an incoming role
                // offer.
                if (AuthType.AuthType_0 == info.authType) {
                    // 授权失败
                    showToast("对方已拒绝您的授权");
                    cancel_CIdialog();
                    mClassUserInfo.usertype = UserType.UserType_0;
                } else if (AuthType.AuthType_1 == info.authType) {
                    // 授权成功
                    mClassUserInfo.usertype = UserType.UserType_1;
                    mSendBroadcast("a_type_pencel_blue", "");
                    init_identity(View.INVISIBLE);
                    check_speaker();
                    set_is_auth();
                    title_tv.setText("授权成功\r\n\r\n\r\n\r\n对方已接受您授予的主将人角色");
                    left_bt.setVisibility(View.VISIBLE);
                } else if (AuthType.AuthType_2 == info.authType) {
                    m_auth_type = true;
                    set_is_auth();
                    mSendBroadcast("a_authorize_yes", "");
                } else if (AuthType.AuthType_3 == info.authType) {
                    m_auth_type = false;
                    set_is_auth();
                    mSendBroadcast("a_authorize_no", "");
                } else if (AuthType.AuthType_4 == info.authType) {
                    // Setting what to 2 makes the sure button accept the role and the cancel
                    // button refuse it.
                    what = 2;
                    show_CIdialog(ON_COMMISSION_TITLE);
                }
            } else if ("s_type_capture_screen_yes".equals(action)) {
                // 截屏
                showToast("截屏功能已启用！");
            } else if ("s_type_capture_screen_no".equals(action)) {
                // 停止截屏
                showToast("截屏功能已关闭！");
            } else if ("s_canvas_init".equals(action)) {
                mUpCanvas.invalidate();
            } else if ("s_exit_class".equals(action)) {
                // 退出教室
                handler.removeCallbacks(runnable);
                finish();
            } else if ("s_change_page_event".equals(action)) {
                // 上一页，下一页，到某一页，添加一页，删除一页 
                getPageData();
            } else if ("s_go_how_page".equals(action)) {
                // 到某一页
                getPageData();
            } else if ("s_lesson_doc".equals(action)) {
                // 请求课件库回调
            } else if ("s_lesson_doc_item".equals(action)) {
                //加载课件
                mdDialogFactory.dismissProgressDialog();
            } else if ("s_magicface".equals(action)) {
                String index = intent.getStringExtra("message");
                MyLog.i("pdf_name", "index:" + index + ":" + getMagicfaceresid(index));
                set_gif(index);
            } else if ("accept_room".equals(action)) {
                if (intent.hasExtra("model")) {
                    InviteModel model = (InviteModel) intent.getSerializableExtra("model");
                    // A matching token means the broadcast came from this same invitation and is
                    // ignored. Any other token means another room was accepted, so this class is
                    // left and the service is kept running.
                    if (inviteModel.tokenId.equals(model.tokenId)) {
                        Log.e("messageBr", model.otherUserAccount + "{不是对方发送的消息：" + inviteModel.otherUserAccount);
                    } else {
                        isSendExit = true;
                        isStopService = true;
                        mSendBroadcast("a_exit_class", "");
                    }
                }
            } else if ("s_toast_event_app_print".equals(action)) {
                String message = intent.getStringExtra("message");
                showToast(message);
            } else if ("stopsocket".equals(action)) {
                Log.i("WANG", "收到心跳广播");
                if (!isFinishing()) {
                    show_exit_dialog("other", " 网络连接断开，请重试");
                    stopAgora();
                }

            } else if ("allstart".equals(action)) {
                // Hides the point indicator and joins the voice channel once the room side reports
                // that everything is started.
                tv_point.setVisibility(View.GONE);
                startAgora();
            }
        }
    };


    private ClassUserInfo getClassUserInfo(Intent intent) {
        // Reads the ClassUserInfo carried in the "bund" bundle under "info", the same layout the
        // ClassUserInfo overload of mSendBroadcast writes.
        Bundle bundle = intent.getBundleExtra("bund");
        ClassUserInfo info = (ClassUserInfo) bundle.getSerializable("info");
        return info;
    }

    /**
     * 注册接收广播
     */
    private void registerReceiver() {
        // From SDK O onward the receiver is registered with the not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mBroadcastReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * 注销广播
     */
    private void unregisterReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 发送广播
     *
     * @param message
     */
    private void mSendBroadcast(String action, String message) {
        // Action with a string payload under "message". Most toolbar and page commands use this
        // form.
        Intent intent = new Intent(action);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * 讲义 发送广播
     *
     * @param courseware_lists
     */
    private void mSendBroadcast(String action, CoursewareData courseware_lists) {
        Intent intent = new Intent(action);
        // Courseware broadcasts put the item in the "bund" bundle under "lists"; a null item sends
        // the bare action.
        if (courseware_lists != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("lists", courseware_lists);
            intent.putExtra("bund", bundle);
        }
        sendBroadcast(intent);
        Log.i("onCreate", "..................acticity oncrate.....CLASS_MESSAGE...." + action);
    }

    /**
     * 发送广播
     *
     * @param messages
     */
    private void mSendBroadcast(String action, String message, ClassUserInfo messages) {
        Intent intent = new Intent(action);
        // Only this overload limits delivery to the app's own package.
        intent.setPackage(getPackageName());
        if (messages != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", messages);
            intent.putExtra("bund", bundle);
        }
        intent.putExtra("message", message);
        sendBroadcast(intent);
        Log.i("onCreate", "..................acticity oncrate.....CLASS_MESSAGE...." + action);
    }

    /**
     * PDF 发送广播
     *
     * @param messages
     */
    private void mSendBroadcast(String action, String message, UploadCourseWare messages) {
        // Upload requests travel in the same "bund" and "info" layout as ClassUserInfo, under the
        // a_photograph and a_photoalbum actions.
        Intent intent = new Intent(action);
        if (messages != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", messages);
            intent.putExtra("bund", bundle);
        }
        intent.putExtra("message", message);
        sendBroadcast(intent);
        Log.i("onCreate", "..................acticity oncrate.....CLASS_MESSAGE...." + action);
    }

    /**
     * 广播接收者所需要的IntentFilter
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        // Lists every "s_" action that mBroadcastReceiver is to receive. Some of them have no
        // branch in the receiver and are ignored.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("s_login_loading");
        intentFilter.addAction("s_login_class_success");// 登陆教室服务成功
        intentFilter.addAction("s_login_class_failure");// 登陆教室服务失败
        intentFilter.addAction("s_yzx_call_success");// 拨打语云成功
        intentFilter.addAction("s_yzx_call_failure");// 拨打语云失败
        intentFilter.addAction("s_yzx_call_error");// 拨打语云错误
        intentFilter.addAction("s_peer_yzx_receiver");// 对方拨打语云
        intentFilter.addAction("s_peer_exit_class");// 对方退出教室
        intentFilter.addAction("s_upload_iamge_success");// 上传图片成功
        intentFilter.addAction("s_reconnection");// 重新连接成功
        intentFilter.addAction("s_change_page_event");// 上一页，下一页，到某一页，添加一页，删除一页
        intentFilter.addAction("s_authorize_yes");// 授权对方
        intentFilter.addAction("s_authorize_no");// 取消对方授权
        intentFilter.addAction("s_type_capture_screen_yes");// 同意截屏
        intentFilter.addAction("s_type_capture_screen_no");// 不同意截屏
        intentFilter.addAction("s_exit_class");// 退出教室
        intentFilter.addAction("s_mute_yes");// 麦克风打开
        intentFilter.addAction("s_mute_no");// 麦克风关闭
        intentFilter.addAction("s_lesson_doc");// 请求课件库回调
        intentFilter.addAction("s_lesson_doc_item");// 加载课件
        intentFilter.addAction("s_go_how_page");// 到某一页
        intentFilter.addAction("s_toast_event_app_print");// 提示信息
        intentFilter.addAction("s_canvas_init");// 白板初始化
        intentFilter.addAction("s_type_pencel_black");// 黑色画笔
        intentFilter.addAction("s_type_pencel_blue");// 蓝色画笔
        intentFilter.addAction("s_type_pencel_red");// 红色画笔
        intentFilter.addAction("s_type_pencel_yellow");// 黄色画笔
        intentFilter.addAction("s_type_rubber");// 橡皮擦
        intentFilter.addAction("s_remeber_last_data");// 记住上次数据

        intentFilter.addAction("s_mute_answer");// 麦克风接听
        intentFilter.addAction("s_is_authorize");// 是否授权
        intentFilter.addAction("s_phone_answer");// 电话接听
        intentFilter.addAction("s_magicface");// 表情
        intentFilter.addAction("stopsocket");// 停止心跳广播
        intentFilter.addAction("allstart");
        intentFilter.addAction("accept_room");// 用户已进入其他教室

        return intentFilter;
    }

    private int StringToInt(String value) {
        // Returns 0 when the text is null or not a number, so an unparsable user id joins the
        // voice channel as 0.
        int i = 0;
        try {
            i = Integer.parseInt(value);
        } catch (Exception e) { }

        return i;
    }

    /**
     * Shared courseware list, filled by the list, upload and delete answers and read by the list
     * adapter and by position in delete and load.
     */
    ArrayList<CoursewareData> courseware_list = new ArrayList<>();

    private void getCourseWareList() {
        mdDialogFactory.showProgressDialog("正在获取课件列表，请稍后...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userAccount", loginData.get_user_account());
        myWebClient.submitPostNoPsw(MyWebClient.GET_COURSE_WARE_LIST_ACTION, params, mWebClientCallBack, MyWebClient.GET_COURSE_WARE_LIST_TYPE);
    }

    private void delete_CourseWare(int position) {
        mdDialogFactory.showProgressDialog("正在删除课件，请稍后...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userAccount", loginData.get_user_account());
        // The server identifies the item by name only, taken from the row position stored earlier
        // in delete_position.
        params.put("courseName", courseware_list.get(position).getCoursewareName());
        params.put("courseUrl", "");
        myWebClient.submitPostNoPsw(MyWebClient.DELETE_COURSE_WARE__ACTION, params, mWebClientCallBack, MyWebClient.DELETE_COURSE_WARE_TYPE);
    }

    MyWebClient.WebClientCallBack mWebClientCallBack = new MyWebClient.WebClientCallBack() {
        @Override
        public void callBack(JsonMap<String, Object> params, String msg, String type) {
            if (type.equals(MyWebClient.GET_COURSE_WARE_LIST_TYPE)) {
                // For both request types, state "0" is an error with a reason. Otherwise "data"
                // replaces the whole list.
                if (!"0".equals(params.getStr("state"))) {
                    List<JsonMap<String, Object>> list = params.getList_JsonMap("data");
                    courseware_list.clear();
                    for (JsonMap<String, Object> JsonMap : list) {
                        CoursewareData coursewareData = new CoursewareData();
                        coursewareData.setCourseUploadTime(JsonMap.getStringNoNull("courseUploadTime"));
                        coursewareData.setCoursewareName(JsonMap.getStringNoNull("coursewareName"));
                        coursewareData.setCoursewareContent(JsonMap.getList_String("coursewareContent"));
                        Log.e("onCeate", "coursewareDatagetList_String:" + JsonMap.getList_String("coursewareContent"));
                        Log.e("onCeate", "coursewareData:" + coursewareData);
                        courseware_list.add(coursewareData);
                    }
                    // The manager dialog opens only after a successful list fetch.
                    show_CMDialog(courseware_list);
                } else {
                    my_show_error_dialog(params.getStr("reason"), ClassRoomActivity.this);
                }
            } else if (type.equals(MyWebClient.DELETE_COURSE_WARE_TYPE)) {
                if (!"0".equals(params.getStr("state"))) {
                    showToast("删除成功");
                    List<JsonMap<String, Object>> list = params.getList_JsonMap("data");
                    courseware_list.clear();
                    for (JsonMap<String, Object> JsonMap : list) {
                        CoursewareData coursewareData = new CoursewareData();
                        coursewareData.setCourseUploadTime(JsonMap.getStringNoNull("courseUploadTime"));
                        coursewareData.setCoursewareName(JsonMap.getStringNoNull("coursewareName"));
                        coursewareData.setCoursewareContent(JsonMap.getList_String("coursewareContent"));
                        courseware_list.add(coursewareData);
                    }
                    adapter.notifyDataSetInvalidated();
                } else {
                    my_show_error_dialog(params.getStr("reason"), ClassRoomActivity.this);
                }
            }
            // Runs after either answer, so the progress dialog shown by getCourseWareList or
            // delete_CourseWare is always closed.
            mdDialogFactory.dismissProgressDialog();
        }
    };
    private long timeinroom;
    private HashMap timemap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Seconds between onCreate and destruction, reported as an event value.
        int timeoutandin = (int) ((System.currentTimeMillis() - timeinroom) / 1000);
        MobclickAgent.onEventValue(this, "music", timemap, timeoutandin);
        // All cleanup is in one try, so an exception in any step silently skips the steps after
        // it.
        try {
            if (mAm != null && mListener != null) {
                mAm.abandonAudioFocus(mListener);
            }
            MainFragmentActivity.isStartRoom = false;
            // The exit is broadcast only if no dialog or room switch has sent it already.
            if (!isSendExit) {
                mSendBroadcast("a_exit_class", "");
            }
            if (!isStopService) {
                stopClassService();
            }
            unregisterReceiver(headsetPlugReceiver);
            unregisterReceiver();
            stopAgora();
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of closing the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            show_exit_dialog(ONESELF, "是否退出教室");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startAgora() {
        // Joins the voice channel named by the lesson id, using the numeric user id as the uid.
        BaseAgora.getInstance().mjoinChannel(inviteModel.lessonId, "", StringToInt(loginData.get_userId()));
    }

    private void stopAgora() {
        BaseAgora.getInstance().getAgoraRtcEngine().leaveChannel();
    }

    private class MyOnAudioFocusChangeListener implements
            AudioManager.OnAudioFocusChangeListener {

        /**
         * Focus changes are only logged; playback is not paused or resumed.
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG, "focusChange=" + focusChange);
        }

    }

    //扬声器
    public void OpenSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Switches to in-call mode and saves the current voice-call volume. Only when the
            // speaker was off does it turn the speaker on and raise the volume to maximum.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CloseSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Restores the volume that OpenSpeaker saved; if OpenSpeaker never ran, currVolume
                // is still 0.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume,
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
