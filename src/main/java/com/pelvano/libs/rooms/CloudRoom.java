/*
 * Runs one live classroom session for the whole process: createCloudRoom ends any earlier room,
 * and the constructor registers with the messaging factory, wires the pen, eraser, screen cutter
 * and page scroller to the room, and starts with one empty board page. Pages live in boardPages
 * and are addressed by a 1-based currentBoardPageIndex. Local page operations change the list and
 * send a message through teachingMessager, while the remote variants only change the list and post
 * an event. setCanvas has to come before startAOLesson and before any local page change, because
 * those read the canvas without a null check. endLesson sends the exit message, stops the
 * messager, unregisters and clears the static room.
 */
package com.pelvano.libs.rooms;

import android.content.Context;
import android.graphics.Color;

import com.android.mc.utils.PenColorUtil;
import com.pelvano.event.EventBusHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.library.model.enums.EventType;
import com.pelvano.library.utils.Log;
import com.pelvano.libs.android.EventOne;
import com.pelvano.libs.android.Events;
import com.pelvano.libs.android.Exceptions;
import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.IEventListener;
import com.pelvano.libs.business.TeacherWebQuery;
import com.pelvano.libs.business.models.ClassUserInfo;
import com.pelvano.libs.business.models.CoursewareData;
import com.pelvano.libs.business.models.LessonDoc;
import com.pelvano.libs.business.models.ServerToMessage;
import com.pelvano.libs.draws.ICanvas;
import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.draws.IFrameDrawer;
import com.pelvano.libs.draws.ILayer;
import com.pelvano.libs.draws.shapes.EraseShapeBuilder;
import com.pelvano.libs.draws.shapes.ImageShape;
import com.pelvano.libs.draws.shapes.PathShapeBuilder;
import com.pelvano.libs.draws.touchers.BaseToucher;
import com.pelvano.libs.draws.touchers.EmptyToucher;
import com.pelvano.libs.draws.touchers.PageScroller;
import com.pelvano.libs.draws.touchers.ScreenCutter;
import com.pelvano.libs.im.BaseIMFactory;
import com.pelvano.libs.im.BaseMessager;
import com.pelvano.libs.im.model.domain.EraserEntity;
import com.pelvano.libs.myenum.AuthType;
import com.pelvano.libs.myenum.CommandType;
import com.pelvano.libs.myenum.DominType;
import com.pelvano.libs.myenum.UserType;
import com.pelvano.libs.roomUitl.DrawMode;
import com.pelvano.libs.rooms.messagers.CloudMessager20150512;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudRoom implements IFrameDrawer {
	

	/**
	 * Null until startAOLesson runs initLesson, so getImageCache returns null before the lesson
	 * starts.
	 */
	private ImageCache imageCache; // 图片缓存

	public ICanvas getCanvas() {
		return _canvas;
	}

	private ICanvas _canvas;

	/**
	 * Registers the room, the current messager, the uploader and the downloader as frame drawers.
	 * The empty toucher is set first, so nothing draws until setDrawMode, and then the current
	 * page's layers are shown. Passing null only drops the reference and leaves the old canvas as
	 * it is.
	 */
	public void setCanvas(ICanvas canvas) {
		if (canvas == null) {
			_canvas = null;
		} else {
			_canvas = canvas;
			canvas.addFrameDrawer(this);
			canvas.addFrameDrawer(BaseIMFactory.getInstance().getMessager());
			canvas.addFrameDrawer(this.getImageUploader());
			canvas.addFrameDrawer(this.getImageDownloader());
			canvas.setToucher(EMPTY);
			canvas.setLayersData(getCurrentBoard().getLayersData());
			canvas.redraw(true);
		}
	}

	/**
	 * Pages in display order; page n of the 1-based index is boardPages.get(n - 1). After
	 * construction, the shown methods refuse to delete the last page and clearing re-adds one, so
	 * the list keeps at least one page.
	 */
	private final ArrayList<CloudBoard> boardPages = new ArrayList<CloudBoard>(); // 画板页
	/**
	 * The four touch tools are created with the room, and each is handed the room in the
	 * constructor.
	 */
	public final PathShapeBuilder PATH_SHAPE_BUILDER = new PathShapeBuilder();
	public final EraseShapeBuilder ERASE_SHAPE_BUILDER = new EraseShapeBuilder();
	public final PageScroller PAGE_SCROLLER = new PageScroller();
	public final ScreenCutter SCREEN_CUTTER = new ScreenCutter();

	public final EventOne<String> eventLessonPausing = new EventOne<String>();// 课程停止
	public final EventOne<Object> eventCutBackgroundImageDone = new EventOne<Object>();// 裁剪图片
	public final EventOne<String> eventAppPrint = new EventOne<String>();// Toast消息
	public final EventOne<String> eventInputFaultAppPrint = new EventOne<String>();// Toast消息(软键盘未调出状态)

	public final Events<String[]> eventPartnerEntering = new Events<String[]>();// 对方连接成功
	public final Events<Object> eventPartnerStartMuteLesson = new Events<Object>();// 发送无声课程
	public final EventOne<ClassUserInfo> eventPartnerSetEnable = new EventOne<ClassUserInfo>();// 设置发言权限
	public final EventOne<ClassUserInfo> eventPartnerExt = new EventOne<ClassUserInfo>();// 结束课程信息[老师]

	public final EventOne<String> eventMagicface = new EventOne<String>();// 发送人物表情

	public final EventOne<ClassUserInfo> reconnectPartnerExt = new EventOne<ClassUserInfo>();// 结束课程信息[学生]
	
private Context context;
	
	public int noLoginNum;
	
	/**
	 * Set by the first eventPartnerEntering after startAOLesson and cleared by startAOLesson and
	 * endLesson; getLessonDocs refuses to work without it.
	 */
	private boolean isPartnerEntering = false;

	/**
	 * isRunning makes startAOLesson run once until changeIsRunning clears it; isExited makes
	 * endLesson one-shot and is never cleared.
	 */
	private boolean isRunning = false;// 课堂是否已启动
	private boolean isExited = false;// 课堂是否已退出

	/**
	 * remoteColor is the fallback for names missing from map_color and also holds the last colour
	 * looked up.
	 */
	private int remoteColor = Color.BLUE;
	private final HashMap<String, Integer> map_color = new HashMap<String, Integer>();

	public final String lessonId;

	private boolean enable;
	// 远程控制器
	private	HashMap<String, Boolean> remoteEnable_Map = new HashMap<String, Boolean>();

	// 课件
	private boolean isLoadingLessonDocs = false;
	/**
	 * Once a query succeeds, the array is returned from then on without querying again.
	 */
	private LessonDoc[] lessonDocs = null;

	public boolean isTeacher;
	/**
	 * Stays -1 only until the constructor adds the first page, which sets it to 1.
	 */
	private int currentBoardPageIndex = -1;

	private ICallback<String> onFail;

	private ICallback<String> onSucc;

	private static CloudRoom _room = null; // 单例的启动
	public static CloudRoom current; // the room in class now: the same as _room
	public static boolean freeMode, isOffline, isActive;
	
	private CloudMessager20150512.HandingMessager  handingMessager;
	
	public CloudMessager20150512.TeachingMessager  teachingMessager;
	
	private boolean isReadText;  //是否是阅读中
	
	public long lastLlineTime; 
	
	/**
	 * Private; rooms are made through createCloudRoom. The phone is registered with initPhone
	 * before initMessager creates the messager that the two wrappers below take.
	 */
	private CloudRoom(Context context, ICallback<String> onSucc, ICallback<String> onFail, ClassUserInfo classroomInfo) {
		Log.e("CloudRoom", "info>>>>>>" + classroomInfo);
		this.context = context;
		this.onFail = onFail;
		this.onSucc = onSucc;
		this.lessonId = classroomInfo.lessonId;
		this.classroomInfo = classroomInfo;
		// 注册登录
		BaseIMFactory.getInstance().initPhone(context, onSucc,onFail, classroomInfo);
		// 初始化通讯类 加入课堂
		BaseIMFactory.getInstance().initMessager(context, onSucc, onFail, false, classroomInfo);
		 // Both wrappers hold the messager that initMessager just made, so they must be built
		 // after it; ReconnectYiMiMessage points them at a new one later.
		 handingMessager = new CloudMessager20150512.HandingMessager(BaseIMFactory.getInstance().getMessager(), this);
		 teachingMessager = new CloudMessager20150512.TeachingMessager(BaseIMFactory.getInstance().getMessager(), this);
		// User type 0 (teacher) gets a black pen and type 1 (student) a blue one; any other type
		// keeps the builder's default colour.
		if (UserType.UserType_0 == classroomInfo.usertype) {//老师
			setLocalColor("000000");
		} else if (UserType.UserType_1 == classroomInfo.usertype) {//学生
			setLocalColor("0000FF");
		}
		
		// 画笔
		PATH_SHAPE_BUILDER.setRoom(this);
		PATH_SHAPE_BUILDER.setFontSize(2);
		// 橡皮檫
		ERASE_SHAPE_BUILDER.setRoom(this);
		// The eraser starts ten times the pen width, 2 * 10 = 20; setDrawMode later replaces this
		// with an eraser entity's size.
		ERASE_SHAPE_BUILDER.setFontSize(PATH_SHAPE_BUILDER.getFontSize() * 10);
		// 截图
		SCREEN_CUTTER.setRoom(this, classroomInfo.userID, classroomInfo.baseUrl);
		// 翻页
		PAGE_SCROLLER.setRoom(this);
		noLoginNum = 2;
		// Inserts the first page at position 0. setRemoteBoardIndex(0) maps this to page 1, skips
		// the canvas because none is attached yet, and posts PAGE_CHANGED with 1.
		addRemoteBoardPage(0);
	}

	
	/**
	 * 设置颜色值
	 */
	public int getTypeColor(String type){
		// Maps a colour name to an Android colour. Any other name, including null, gives black;
		// for example "yellow" returns Color.BLACK.
		if("red".equals(type)){
			return Color.RED;
		}else if("blue".equals(type)){
			return Color.BLUE;
		}else if("green".equals(type)){
			return Color.GREEN;
		}else {
			return Color.BLACK;
		}
	}
	
	public  ClassUserInfo classroomInfo;
	
	private ImageUploader _imageUploader;  //图片上传器
	public ImageUploader getImageUploader() {
		// Created lazily once per room; setCanvas calls this, so the uploader exists as soon as a
		// canvas is attached.
		if (_imageUploader == null) {
			_imageUploader = new ImageUploader(this);
		}
		return _imageUploader;
	}

	/**
	 * Synchronized on the class, so two callers cannot build rooms at the same time. The earlier
	 * room is ended with isLessonFinish false, which clears _room, and then both statics are set
	 * to the new room.
	 */
	public static synchronized CloudRoom createCloudRoom(Context context, ICallback<String> onSucc, ICallback<String> onFail,
			ClassUserInfo classroomInfo) {
		// 结束之前的课堂,进入当前的课堂
		if (CloudRoom._room != null) {
			CloudRoom._room.endLesson(context,false);
		}
		_room = new CloudRoom(context,onSucc, onFail, classroomInfo);
		current = _room;
		return _room;
	}
	
	/**
	 * 重新连接
	 */
	public void ReconnectYiMiMessage(){
		//1.重新获取监听
		BaseIMFactory.getInstance().initMessager(context, onSucc, onFail, true, classroomInfo);
		//2.重新刷新网络
		handingMessager.setBaseMessager(BaseIMFactory.getInstance().getMessager());
		teachingMessager.setBaseMessager(BaseIMFactory.getInstance().getMessager());
		//3.刷新消息接受传递必须
		BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(teachingMessager);
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * 创建课程的本地缓存目录
	 */
	private void initLesson(String cachePath, int maxWidth, int maxHeight) {
		// Builds <cachePath>/yimi_lessons/<lessonId>/ and adds a separator only when one is
		// missing; "/sdcard/app" with lesson 42 gives "/sdcard/app/yimi_lessons/42/". An existing
		// directory is reused, and a directory that cannot be created throws.
		if (!cachePath.endsWith("/") && !cachePath.endsWith("\\")) {
			cachePath = cachePath + "/";
		}
		cachePath = cachePath + "yimi_lessons/";
		cachePath = cachePath + lessonId + "/";
		File cache = new File(cachePath);
		if (!cache.exists()) {
			if (!cache.mkdirs()) {
				throw Exceptions.newInstance("创建缓存目录失败：" + cachePath);
			}
		}
		this.imageCache = new ImageCache(cachePath,this);
	}

	/**
	 * Must follow setCanvas, because the canvas's touch layer size is read here. The isRunning
	 * check and set happen under the room's lock, so a second concurrent call returns early.
	 */
	public void startAOLesson(String cachePath) {
		synchronized (this) {
			if (isRunning) {
				Log.i("yimi.libs", "[课程]" + lessonId + " 已经开始握手，请勿重复调用!");
				return;
			}
			this.initLesson(cachePath, getCanvas().getTouchLayer().getWidth(), getCanvas().getTouchLayer().getHeight());
			isRunning = true;
			isPartnerEntering = false;
		}

		this.eventPartnerEntering.add(new IEventListener<String[]>() {
			public void onEventOccur(Object sender, final String[] userAndHeadPic) {
				// Only the first notice after a start counts; repeats are logged and ignored.
				if (isPartnerEntering) {
					Log.i("yimi.libs", "对方重复告知其在线，忽略。");
					return;
				}
				synchronized (this) {
					isPartnerEntering = true;
				}
				Log.i("yimi.libs", "<<<<<<eventPartnerEntering<<<<<<<< 对方已经进入，可以开始呼叫进行上课 >>>>>>>>>>>>>");
				isLoadingLessonDocs = true; 
				isLoadingLessonDocs = false; 
				//开始广播
				BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(teachingMessager);
			}
		});

		// 无声课程的发送授权
		eventPartnerStartMuteLesson.add(new IEventListener<Object>() {
			public void onEventOccur(Object sender, Object context) {
				Log.i("yimi.libs", "<<<<<<<<<<<<<<<< 启用无声课程，开始正式上课 >>>>>>>>>>>>>>>>");
				BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(teachingMessager);
			}
		});
		// The messager is started before the event fires. The mute-lesson listener then routes
		// incoming messages to teachingMessager straight away, even before the partner has
		// entered.
		BaseIMFactory.getInstance().getMessager().start(); // 开始与网络交互

		this.eventPartnerStartMuteLesson.fire(this, false);
	}

	/**
	 * 启动无声课程
	 */
	public void startMuteLesson() {
		// Tells the other side to start, then takes incoming messages with teachingMessager.
		handingMessager.sendStartMuteLesson();
		BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(teachingMessager);
		recoverStatus();
	}
	/**
	 * 改变进入的状态
	 */
	public void changeIsRunning(){
		// Only clears the flag so startAOLesson can run again; the listeners it added and the
		// messager are left as they are.
		isRunning = false;
	}
	/**
	 * 切换为handingMessager接收消息
	 */
	public void changeMessageListener(){
		// Routes incoming messages to handingMessager; startAOLesson, startMuteLesson,
		// ReconnectYiMiMessage and downloadTxt route them back to teachingMessager.
		BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(handingMessager);
	}

	private ImageDownloader _imageDownloader;  //图片下载器
	public ImageDownloader getImageDownloader() {
		// Created lazily, once per room, like the uploader.
		if (_imageDownloader == null) {
			_imageDownloader = new ImageDownloader(this);
		}
		return _imageDownloader;
	}

	public void stopSocket() {
		// The exit command goes out with sendNow before the socket is flagged stopped and ended.
		// Unlike endLesson, this leaves isExited, the listener and the factory registration
		// untouched.
		BaseMessager.YMessage m = getYMessage(CommandType.Type_client_exitRoom,DominType.Type_client, lessonId);
		BaseIMFactory.getInstance().getMessager().sendNow(m,false);
		BaseIMFactory.getInstance().getMessager().isStopSocket = true ;
		BaseIMFactory.getInstance().getMessager().end();// 停止与网络交互
	}

	private BaseMessager.YMessage getYMessage(CommandType command, DominType domin, Object content) {
		// Every message built here carries this room's lessonId and classroomInfo.
		BaseMessager.YMessage m = new BaseMessager.YMessage(lessonId, command, domin, content,classroomInfo);
		return m;
	}
	
	/**
	 * 结束课程
	 * @param context  上下文
	 * @param isLessonFinish 是否结束
	 */
	public void endLesson(Context context,boolean isLessonFinish) {
		// The order matters: the exit message is sent while the messager still runs, then
		// networking stops, downloads reset, the listener is removed and the factory is
		// uninitialised. The statics are cleared only when this room is the registered one, and
		// the canvas layers are destroyed last.
		if (isExited) {
			Log.i("yimi.libs", "[课程]" + lessonId + " 已退出，请勿重复调用!");
			return;
		}
		synchronized (this) {
			isExited = true;
			isPartnerEntering = false;
		}
		Log.i("yimi.libs", "正在退出云教室[课程]" + lessonId + "...");
		//发送消息
		if(isLessonFinish){
			teachingMessager.sendExitRoom();
		}else{
			teachingMessager.sendExitRoom();
		}
		BaseIMFactory.getInstance().getMessager().isStopSocket = true ;
		BaseIMFactory.getInstance().getMessager().end();// 停止与网络交互
		this.isLoadingLessonDocs = true; // 停止课件加载
		this.getImageDownloader().reset();
		BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(null); // 停止监听消息
		// 解锁当前使用的相关配置
		BaseIMFactory.getInstance().uninit(context);
		// 保存当前的缓存及笔迹状态
		this.saveStatus();
		Log.i("yimi.libs", "<<<<<<<<<<<<<<<< 退出云教室[课程]" + lessonId + "完成 >>>>>>>>>>>>>>>>");
		// createCloudRoom relies on this to clear _room before it assigns the new room.
		if (equals(_room)) {
			_room = current = null;
		}
		this.destroy();
	}

	private void saveStatus() {

	}

	private void recoverStatus() {

	}

	/**
	 * Expects six hex digits without '#', such as "0000FF". The text and the parsed colour are
	 * both stored on the pen builder; input that Color.parseColor rejects throws
	 * IllegalArgumentException.
	 */
	public void setLocalColor(String color) {
		this.PATH_SHAPE_BUILDER.setColor16(color);
		this.setLocalColor(Color.parseColor("#" + color));
	}

	public void setLocalColor(int color) {
		PATH_SHAPE_BUILDER.setColor(color);
	}

	public int getLocalColor() {
		return PATH_SHAPE_BUILDER.getColor();
	}

	public String getLocalColor16() {
		return PATH_SHAPE_BUILDER.getColor16();
	}

	public void setRemoteColor(int color) {
		remoteColor = color;
	}

	public void setRemoteColor(int color, String name) {
		// Records this user's colour and also makes it the fallback for unknown names.
		map_color.put(name, color);
		remoteColor = color;
	}

	public int getRemoteColor(String name) {
		// A known name also overwrites remoteColor. So after "A" resolves to red, an unknown "B"
		// gets red too.
		if (map_color.containsKey(name)) {
			remoteColor = map_color.get(name);
		}
		return remoteColor;
	}

	public void setLocalEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean getLocalEnable() {
		return enable;
	}

	public void setRemoteEnable(boolean enable, String mobileNo) {
		// Only sends the grant to the other side; remoteEnable_Map is left unchanged.
		teachingMessager.sendAuth(enable, mobileNo);
	}
	//人物信息
	public void sendMagicface(String id){
		teachingMessager.sendMagicface(id);
	}
	
	public void sendAuthSpeaker(String name){
		teachingMessager.sendAuthSpeaker(name);
	}
	/**
	 * @param type  接受 拒绝
	 * @param name 呼叫名称
	 */
	public void sendAcceptSpeaker(AuthType type,String name){
		// Accepting with AuthType_1 switches the local user to UserType_0, the type the
		// constructor treats as the teacher, before the reply is sent.
		if(AuthType.AuthType_1 == type){
			classroomInfo.usertype = UserType.UserType_0;
		}
		teachingMessager.sendAcceptSpeaker(type,name);
	}
	

	public void setRemoteEnable(String mobileNo) {
		// Only this method writes the map, and it always stores false for a non-empty number.
		if (!"".equals(mobileNo) && mobileNo != null) {
			remoteEnable_Map.put(mobileNo, false);
		}
	}

	  
	public boolean getRemoteEnable(String mobileNo) {
		// A null or empty number, or a number never recorded, gives false.
		if ("".equals(mobileNo) || mobileNo == null) {
			return false;
		}
		if (remoteEnable_Map.containsKey(mobileNo)) {
			return remoteEnable_Map.get(mobileNo);
		} else {
			return false;
		}
	}

	/**
	 * 绘制驱动
	 */
	@Override
	public void drawFrame(IFrame frame) {
	}

	/**
	 * 获取课件列表
	 * 
	 * @return
	 */
	public LessonDoc[] getLessonDocs() {
		// Returns null while the lesson is not running or the partner has not entered, while a
		// load is marked in progress, or when the query fails before any success. The query runs
		// on the calling thread.
		if (!isRunning || !isPartnerEntering) {
			eventAppPrint.fire(this, "对方未进入或课程已结束，无法获取课件!");
			return null;
		}

		if (this.lessonDocs != null) {
			return lessonDocs;
		} else if (isLoadingLessonDocs) {
			eventAppPrint.fire(this, "正在加载课件，请稍后");
			return null;
		}
		isLoadingLessonDocs = true;

		eventAppPrint.fire(this, "正在重新加载课件，请稍后");

		try {
			lessonDocs = TeacherWebQuery.getLessonDocs(classroomInfo.username);
		} catch (Exception e) {
			eventAppPrint.fire(this, "课件加载失败：" + e.getMessage());
		}
		isLoadingLessonDocs = false;
		return lessonDocs;
	}

	/**
	 * 添加课件
	 * 
	 * @param coursewareData
	 */
	public void setLessonDoc(CoursewareData coursewareData) {
		// Works in two passes. The first sends image URLs to the other side in batches of up to
		// five, each tagged with the 0-based page index of its first image. With 3 pages and 12
		// images, batches go to index 3 (5 images), 8 (5) and 13 (2). The second pass appends one
		// local page per image.
		if (coursewareData == null || coursewareData.coursewareContent == null || coursewareData.coursewareContent.size() <= 0) {
			eventAppPrint.fire(this, "指定课件为空：[课件编号]");
			return;
		}

		int tempPage = this.boardPages.size();
		for (int i = 0; i < coursewareData.coursewareContent.size();) {
			int loadImageSize = coursewareData.coursewareContent.size() - i;
			// 每条消息最多发送5张图片
			if (loadImageSize > 5)
				loadImageSize = 5;
			List<String> imageUrls = new ArrayList<String>();
			for (int j = 0; j < loadImageSize; j++) {
				imageUrls.add(coursewareData.coursewareContent.get(j + i));
			}
			// 发送整页
			teachingMessager.sendFullscreenImages(tempPage, imageUrls);

			i = i + loadImageSize;
			tempPage = tempPage + loadImageSize;
		}

		int firstLessonDocIndex = boardPages.size();

		// The downloader queue is reset before the new images are queued, and each call adds one
		// more redraw listener.
		this.getImageDownloader().reset();
		for (String lessonImageUrl : coursewareData.coursewareContent) {
			CloudBoard board = new CloudBoard(this,teachingMessager);
			ImageShape imageShape = new ImageShape(this, lessonImageUrl, "正在加载图片...", null);

			Log.i("yimi.libs", "下载[图片]" + lessonImageUrl);

			// Each new page listens for finished downloads, and the redraw listener below repaints
			// the canvas.
			this.getImageDownloader().eventDownloadFinished.add(board);
			this.getImageDownloader().add(imageShape);
			board.addLocalWithoutNotice(imageShape);
			this.boardPages.add(board);
		}

		this.getImageDownloader().eventDownloadFinished.add(new IEventListener<ImageShape>() {
			public void onEventOccur(Object sender, ImageShape context) {
				getCanvas().redraw(true);
			}
		});
		this.getImageDownloader().start();

		// firstLessonDocIndex + 1 is the 1-based number of the first new page; with 3 pages
		// beforehand this is page 4.
		this.setLocalBoardIndex(firstLessonDocIndex + 1);
		this.getCanvas().redraw(true);
	}

	/**
	 * Finds the document by id through getLessonDocs, so the same running and partner checks
	 * apply. It then follows the same send-then-append steps as the courseware overload, using
	 * array batches.
	 */
	public void setLessonDoc(int docId) {
		LessonDoc lessonDoc = null;
		LessonDoc[] docs = this.getLessonDocs();
		if (docs != null) {
			for (LessonDoc doc : docs) {
				if (doc.docId == docId) {
					lessonDoc = doc;
					break;
				}
			}
		}
		if (lessonDoc == null || lessonDoc.images == null || lessonDoc.images.length <= 0) {
			eventAppPrint.fire(this, "指定课件为空：[课件编号]" + docId);
			return;
		}

		int tempPage = this.boardPages.size();
		for (int i = 0; i < lessonDoc.images.length;) {
			int loadImageSize = lessonDoc.images.length - i;
			// 每条消息最多发送5张图片
			if (loadImageSize > 5) loadImageSize = 5;
			String[] imageUrls = new String[loadImageSize];
			for (int j = 0; j < loadImageSize; j++) {
				imageUrls[j] = lessonDoc.images[j + i];
			}
			// 发送整页
			teachingMessager.sendFullscreenImages(tempPage, imageUrls);

			i = i + loadImageSize;
			tempPage = tempPage + loadImageSize;
		}

		int firstLessonDocIndex = boardPages.size();

		this.getImageDownloader().reset();
		for (String lessonImageUrl : lessonDoc.images) {
			CloudBoard board = new CloudBoard(this,teachingMessager);
			ImageShape imageShape = new ImageShape(this, lessonImageUrl, "正在加载图片...", null);

			Log.i("yimi.libs", "下载[图片]" + lessonImageUrl);

			this.getImageDownloader().eventDownloadFinished.add(board);
			this.getImageDownloader().add(imageShape);
			board.addLocalWithoutNotice(imageShape);
			this.boardPages.add(board);
		}

		this.getImageDownloader().eventDownloadFinished.add(new IEventListener<ImageShape>() {
			public void onEventOccur(Object sender, ImageShape context) {
				getCanvas().redraw(true);
			}
		});
		this.getImageDownloader().start();

		this.setLocalBoardIndex(firstLessonDocIndex + 1);
		this.getCanvas().redraw(true);
	}

	public void sendReject() {
		teachingMessager.sendReject();
	}
	
	/**
	 * 设置当前页签(本地)
	 */
	public void setLocalBoardIndex(int boardIndex) {
		if (boardIndex < 1) {
			boardIndex = 1;
		} else if (boardIndex > boardPages.size()) {
			boardIndex = boardPages.size();
		}
		this.currentBoardPageIndex = boardIndex;
		this.getCanvas().setLayersData(getCurrentBoard().getLayersData());
		teachingMessager.sendMove2Board(currentBoardPageIndex - 1);
	}
	
	/**
	 * 设置当前页(远程)
	 */
	public void setRemoteBoardIndex(int boardIndex) {
		// Maps a 0-based index from the other side to a 1-based page. Indices at or below 0 give
		// page 1. With 4 pages, index 2 gives page 3 and indices 3 or 7 give page 4. A missing
		// canvas is tolerated here, unlike in the local variant.
		if (boardIndex <= 0) {
			currentBoardPageIndex = 1;
		} else if (boardIndex < (boardPages.size() - 1)) {
			currentBoardPageIndex = boardIndex + 1;
		} else {
			currentBoardPageIndex = boardPages.size();
		}
		if(this.getCanvas()!=null){
			this.getCanvas().setLayersData(getCurrentBoard().getLayersData());
		}
		// the student's classroom shows the page it is on
		EventBusHelper.post(new EventMessage(EventType.PAGE_CHANGED, currentBoardPageIndex));
	}

	public void clearLocalBoards() {
		// Resets locally first, then tells the other side to clear.
		this.clearRemoteBoards();
		teachingMessager.sendClearBoards();
	}

	public void clearRemoteBoards() {
		// Leaves exactly one empty page as page 1 and shows it, so a canvas must be attached, then
		// posts BOARD_RESET.
		this.boardPages.clear();
		this.boardPages.add(new CloudBoard(this,teachingMessager));
		this.currentBoardPageIndex = 1;
		this.getCanvas().setLayersData(getCurrentBoard().getLayersData());
		EventBusHelper.post(new EventMessage(EventType.BOARD_RESET, currentBoardPageIndex));
	}

	public int getCurrentBoardIndex() {
		return this.currentBoardPageIndex;
	}

	public int getTotalBoardSize() {
		return boardPages.size();
	}

	public CloudBoard getCurrentBoard() {
		// Turns the 1-based current page into a list position.
		return boardPages.get(currentBoardPageIndex - 1);
	}

	public void addLocalBoardPage() {
		// The current 1-based page n equals list position n, so the new page goes just after it.
		// Position n is sent as its 0-based index and page n + 1 is shown; from page 2 of 3, the
		// new page becomes page 3 of 4.
		boardPages.add(this.getCurrentBoardIndex(), new CloudBoard(this,teachingMessager));
		teachingMessager.sendAddBoard(getCurrentBoardIndex());
		setLocalBoardIndex(getCurrentBoardIndex() + 1);
	}

	public void addRemoteBoardPage(int currentPageIndex) {
		// The new page is always shown. An insert below the old size maps to position + 1, and an
		// append at the old size falls into the last-page branch.
		boardPages.add(currentPageIndex, new CloudBoard(this,teachingMessager));
		this.setRemoteBoardIndex(currentPageIndex);
	}

	public void removeLocalBoardPage() {
		if (boardPages.size() == 1) {
			eventAppPrint.fire(this, "当前只有一页，无法删除");
		} else {
			// After removal, setLocalBoardIndex with the same number shows the page that moved
			// into the gap, or clamps to the new last page. Removing page 4 of 4 shows page 3.
			boardPages.remove(currentBoardPageIndex - 1);
			teachingMessager.sendRemoveBoard(currentBoardPageIndex - 1);
			this.setLocalBoardIndex(currentBoardPageIndex);
		}
	}

	public void removeRemoteBoardPage(int index) {
		if (boardPages.size() == 1) {
			eventAppPrint.fire(this, "远程同步命令错误：当前只有一页，无法删除");
		} else if (index < boardPages.size()) {
			boardPages.remove(index);
			this.setRemoteBoardIndex(index);
		}
	}

	public void setPreBoardPage() {
		if (currentBoardPageIndex <= 1) {
			eventAppPrint.fire(this, "已是首页");
		} else {
			this.setLocalBoardIndex(currentBoardPageIndex - 1);
		}
	}

	public void setNextBoardPage() {
		if (currentBoardPageIndex >= boardPages.size()) {
			eventAppPrint.fire(this, "已是末页");
		} else {
			this.setLocalBoardIndex(currentBoardPageIndex + 1);
		}
	}

	private void destroy() {
		// Without a canvas there are no layers to destroy.
		if (this.getCanvas() == null) {
			return;
		}
		for (ILayer l : this.getCanvas().getLayers()) {
			l.destroy();
		}
	}

	/**
	 * Field initializers run top to bottom, so EMPTY must come before viewToucher, which copies
	 * it.
	 */
	public final EmptyToucher EMPTY = new EmptyToucher();
	/** the toucher of a user who may only look, and the one who may draw (pen or eraser, setDrawMode) */
	public final BaseToucher viewToucher = EMPTY;
	public BaseToucher drawToucher = PATH_SHAPE_BUILDER;
	/**
	 * penColor is a PenColorUtil index that is only stored. penWidth starts at 2, the same width
	 * the constructor gives the pen builder.
	 */
	private int penColor, penWidth = 2;
	/**
	 * Keyed by user id and filled lazily by getUserState.
	 */
	private final HashMap<Integer, UserState> userStates = new HashMap<Integer, UserState>();

	/** The student's board: the view this room draws on. */
	public void bindView(CloudBoardView view) {
		setCanvas(view);
	}

	public CloudBoardView getBoard() {
		// Returns null when no canvas is attached, and throws ClassCastException when the canvas
		// is not a CloudBoardView.
		return (CloudBoardView) _canvas;
	}

	/** the page shapes are added to */
	public CloudBoard getShapeLayer() {
		return getCurrentBoard();
	}

	public int getCurrentPage() {
		return currentBoardPageIndex;
	}

	public int getPageCount() {
		return boardPages.size();
	}

	/** Shows the 1-based page here only (nothing is sent). */
	public void setCurrentPage(int page) {
		// Converts to the 0-based index that setRemoteBoardIndex expects: page 3 becomes index 2,
		// which shows page 3.
		setRemoteBoardIndex(page - 1);
	}

	/** pen colour index of PenColorUtil */
	public int getPenColor() {
		return penColor;
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	public int getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(int width) {
		penWidth = width;
		// Keeps the pen builder's width in step; the eraser size does not change.
		PATH_SHAPE_BUILDER.setFontSize(width);
	}

	/**
	 * A pen colour index draws with the pen in that colour; DrawMode.BIG_ERASER / SMALL_ERASER erase
	 * with that eraser. The board takes the new toucher at once.
	 */
	public void setDrawMode(int mode) {
		// Eraser modes size the eraser from the matching EraserEntity. Any other mode goes from
		// colour index to colour name (PenColorUtil), then to an ARGB int (getTypeColor), which is
		// masked to RGB and formatted as hex. Color.BLUE, 0xFF0000FF, becomes "0000FF". penColor
		// itself is not updated.
		if (mode == DrawMode.BIG_ERASER || mode == DrawMode.SMALL_ERASER) {
			ERASE_SHAPE_BUILDER.setFontSize((mode == DrawMode.BIG_ERASER ? EraserEntity.BigEraser : EraserEntity.SmallEraser).getSize());
			drawToucher = ERASE_SHAPE_BUILDER;
		} else {
			setLocalColor(String.format("%06X", getTypeColor(PenColorUtil.toColor(mode)) & 0xFFFFFF));
			drawToucher = PATH_SHAPE_BUILDER;
		}
		if (_canvas != null) {
			_canvas.setToucher(drawToucher);
		}
	}

	/** Clears what was drawn here before the class starts: one empty page again. */
	public void clearLocalOperations() {
		clearRemoteBoards();
	}

	/** The state of a user in this room (voice supplier, video, drawing right), made on first use. */
	public UserState getUserState(int userId) {
		// The first call for an id creates the state, and later calls return that same instance.
		if (!userStates.containsKey(userId)) {
			userStates.put(userId, new UserState());
		}
		return userStates.get(userId);
	}

	/**
	 * The supplier starts as an empty string and both flags start false.
	 */
	public static class UserState {
		private String supplier = "";
		private boolean videoOpen, auth;

		public String getSupplier() { return supplier; }
		public void setSupplier(String supplier) { this.supplier = supplier; }
		public boolean isVideoOpen() { return videoOpen; }
		public void setVideoOpen(boolean videoOpen) { this.videoOpen = videoOpen; }
		public boolean hasAuth() { return auth; }
		public void setAuth(boolean auth) { this.auth = auth; }
	}

	public boolean isReadText() {
		return isReadText;
	}


	public void setReadText(boolean isReadText) {
		this.isReadText = isReadText;
	}


	/**
	 * Replays recorded lines. The string that DowloadTxt.updateVersion returns is split into lines
	 * by FileRead.getStrings, and each line fires on the messager's receive event as a
	 * Type_draw_pencil message from "room". The listener is set first so teachingMessager handles
	 * each line like network input. isReadText stays true for the whole replay.
	 */
	public void downloadTxt(String url) {
		setReadText(true);
		String str = DowloadTxt.updateVersion(url,lessonId+"", "aaa");
		List<String> list_txt = FileRead.getStrings(str);
		BaseIMFactory.getInstance().getMessager().eventMessageReceived.setListener(teachingMessager);
		for (String message : list_txt) {
			if(-1 < message.indexOf(";")){
				// lastLlineTime keeps the second ';'-separated field of the latest line that has
				// one; "x;12345;y" gives 12345.
				lastLlineTime = getStringToLong(message.split(";")[1]);
			}
			BaseMessager.YMessage m = getYMessage(CommandType.Type_draw_pencil,DominType.Type_draw, null);
			ServerToMessage sm = new ServerToMessage(message);
			m.setServerToMessage(sm);
			BaseIMFactory.getInstance().getMessager().eventMessageReceived.fire("room",m);
			
		}
		// Buffered lines are replayed after the downloaded ones, in the same way.
		if(list_cacher_data.size() > 0){
			for (String message : list_cacher_data) {
				
				if(-1 < message.indexOf(";")){
					lastLlineTime = getStringToLong(message.split(";")[1]);
				}
				BaseMessager.YMessage m = getYMessage(CommandType.Type_draw_pencil,DominType.Type_draw, null);
				ServerToMessage sm = new ServerToMessage(message);
				m.setServerToMessage(sm);
				BaseIMFactory.getInstance().getMessager().eventMessageReceived.fire("room",m);
				
			}
		}
		setReadText(false);
	}
	
	/**
	 * Nothing in this class adds to this list; downloadTxt only reads it.
	 */
	public List<String> list_cacher_data = new ArrayList<String>();//缓存区

	
	/**
	 * Text that is not a number, including null, gives 0 after a stack trace; "12a" returns 0.
	 */
	private long getStringToLong(String time){
		try {
			return Long.valueOf(time);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
