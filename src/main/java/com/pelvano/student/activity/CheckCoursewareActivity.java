/*
 * Shows a lesson's courseware as full-screen page images that the user flips through, with a popup
 * of each page's audio or video media. onCreate requests the lesson docs. On success it shows the
 * first page, sets up the image switcher and thumbnail gallery, and opens CoursewareListActivity
 * so the user can pick a lesson, which comes back through onActivityResult. It then loads the
 * media records, which showPage filters for each page. The fields pageIndex, lessonIndex and
 * pageCount are shared by swipes, the arrows, the gallery and the lesson popup. Playback state
 * comes back from MediaPlayController through playerListener, which updates the media icon.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.mc.util.PhoneUtils;
import com.lidroid.xutils.BitmapUtils;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ServerConfig;
import com.pelvano.avplayer.utils.MediaPlayController;
import com.pelvano.avplayer.utils.OrientationHelper;
import com.pelvano.avplayer.utils.PlayStateListener;
import com.pelvano.comp.dialog.LessonDialog;
import com.pelvano.comp.dialog.popup.CoursewareListPopup;
import com.pelvano.comp.dialog.popup.MediaListPopup;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.model.domain.MediaList;
import com.pelvano.libs.business.models.LessonDoc;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.bean.CoursewareList;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.CoursewarePageAdapter;
import com.pelvano.student.mobile.utils.FileStorage;
import com.pelvano.student.mobile.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能: 课件查看
 */
public class CheckCoursewareActivity extends BaseActivity implements View.OnClickListener, OrientationHelper.Callback,
        MediaListPopup.OnMediaSelectedListener {

    /**
     * View fields are all bound in initViews, which onCreate calls before any callback or click
     * can reach them.
     */
    private RelativeLayout topBar;
    private LinearLayout backLayout;
    private TextView titleText;
    private TextView coursewareListText;
    private LinearLayout bottomLayout;
    private LinearLayout controlLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView pageIndexText;
    private ImageView mediaImage;
    private ImageSwitcher coursewareSwitcher;
    private Gallery thumbnailGallery;
    private CoursewarePageAdapter pageAdapter;

    /**
     * Each popup is rebuilt on every click that opens it, so these fields hold the most recently
     * shown instance.
     */
    private CoursewareListPopup coursewareListPopup;
    private MediaListPopup mediaPopup;

    /**
     * Every media record for the lesson, appended by loadMediaList; showPage picks out the current
     * page's records.
     */
    private ArrayList<MediaList> allMediaList;
    /**
     * Starts empty in initViews and is replaced by the getLessonDocs result; each entry's child
     * docs are the page ids, indexed by pageIndex.
     */
    private List<LessonDoc> lessonDocs;
    /**
     * Built at the end of onCreate and handed to CoursewareListPopup when the lesson list text is
     * clicked.
     */
    private AdapterView.OnItemClickListener courseListItemClickListener;

    /**
     * Both start false; galleryVisible is forced false whenever a tap hides the controls, because
     * the gallery is hidden with them.
     */
    boolean controlsVisible;
    boolean galleryVisible;
    /**
     * Zero-based page within the current lesson. pageCount is set by showPage from the lesson's
     * child doc count, and arrows and swipes use it as the upper bound.
     */
    private int pageIndex = 0;
    private int lessonIndex;
    private int pageCount;
    /**
     * X positions of the last down and up events on the switcher, compared to tell a tap from a
     * swipe.
     */
    float touchDownX;
    float touchUpX;
    private boolean initialized = false;
    /**
     * The current page's media records; it is set only by showPage once allMediaList has records.
     */
    private List<MediaList> pageMediaList;
    private String lessonId;
    private String cachePath;

    /**
     * Index of the media chosen in the popup; -1 marks no selection and is passed back when the
     * popup is rebuilt.
     */
    private int selectedMediaIndex;
    private MediaPlayController mediaController;
    private PlayStateListener playerListener;
    private OrientationHelper orientationHelper;
    private TextView openButton;
    LessonDialog lessonDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.checkcourseware_activity);

        // initViews must run first because it reads lessonId, which the lesson request below
        // sends, and finds the views the callbacks use. initMediaController creates mediaController, which
        // onResume calls.
        initViews();
        initMediaController();


        // Request parameters for the lesson doc list; lessonId is already set by initViews at this
        // point.
        Map<String, Object> params = new HashMap<>();
        params.put("apiVersion", PhoneUtils.getApiVersion(AppContextHolder.context));
        params.put("userId", UserInfo.getUser().getId());
        params.put("lessonId", lessonId);
        new ApiClient(context).getLessonDocs(params, new ResponseCallback<List<LessonDoc>>() {
            @Override
            public void onSuccess(List<LessonDoc> lessonDocs) {
                CheckCoursewareActivity.this.lessonDocs = lessonDocs;
                // An empty doc list leaves nothing to show, so the screen closes after the toast.
                if (lessonDocs.size() == 0) {
                    Toast.makeText(CheckCoursewareActivity.this, "暂无非音视频课件", Toast.LENGTH_SHORT).show();
                    CheckCoursewareActivity.this.finish();
                } else {
                    showLessonTitle(lessonIndex);
                    // initialized is shared with onAppError, whose copy of this setup waits for
                    // the lesson docs: the switcher factory, thumbnail adapter, gallery listener
                    // and lesson list screen are set up once.
                    if (!initialized) {

                        showPage(pageIndex, lessonIndex);
                        initialized = true;

                        coursewareSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                            @Override
                            public View makeView() {
                                ImageView iv = new ImageView(CheckCoursewareActivity.this);
                                iv.setScaleType(ImageView.ScaleType.CENTER);
                                iv.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                                return iv;
                            }
                        });

                        // The thumbnail adapter starts with the current lesson's page ids; lesson
                        // changes later swap its data through setData.
                        pageAdapter = new CoursewarePageAdapter(CheckCoursewareActivity.this, lessonDocs.get(lessonIndex).getChildDocs());
                        thumbnailGallery.setAdapter(pageAdapter);

                        thumbnailGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                pageIndex = position;
                                // Selecting a thumbnail moves pageIndex to that position and marks
                                // it in the adapter, so the strip shows which page is open.
                                showPage(position, lessonIndex);
                                pageAdapter.setSelectedPosition(position);
                                pageAdapter.notifyDataSetChanged();
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        // The lesson picker opens as soon as the docs arrive, with request code
                        // 0x1111; the chosen index returns in onActivityResult.
                        Intent intent = new Intent(CheckCoursewareActivity.this, CoursewareListActivity.class);
                        intent.putExtra("datas", (Serializable) lessonDocs);
                        startActivityForResult(intent, 0x1111);
                        overridePendingTransition(R.anim.inanim, R.anim.outanim);
                    }
                    // Media is requested only after the docs are stored, because the showPage call
                    // in its callback indexes lessonDocs.
                    loadMediaList("" + UserInfo.getUser().getId(), lessonId);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.show(CheckCoursewareActivity.this, errorMsg);
                CheckCoursewareActivity.this.finish();
            }
        });


        // A pick from the lesson popup restarts at page 0 and clears any media selection before it
        // swaps the thumbnail data and redraws the title and page.
        courseListItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                lessonIndex = i;
                pageIndex = 0;
                resetMediaSelection();
                pageAdapter.setData(lessonDocs.get(lessonIndex).getChildDocs());
                pageAdapter.notifyDataSetChanged();
                showLessonTitle(lessonIndex);
                showPage(pageIndex, lessonIndex);
                coursewareListPopup.dismiss();
            }
        };


    }

    /**
     * 初始化媒体播放控制
     */
    private void initMediaController() {
        // The screen size in pixels is passed to MediaPlayController when it is built below.
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        playerListener = new PlayStateListener() {
            @Override
            public void onStateChanged(String status) {
                // "play" sets icon state 0 and "pause" sets state 1. Any other status resets the
                // icon to state 2 and clears the popup's selection.
                if (status.equals("play")) {
                    setMediaState(0);
                } else if (status.equals("pause")) {
                    setMediaState(1);
                } else {
                    Logger.log("SSSS", "重置");
                    setMediaState(2);
                    if (mediaPopup != null) {
                        mediaPopup.resetSelection();
                    }
                }
            }
        };
        mediaController = new MediaPlayController(this, dMetrics.widthPixels, dMetrics.heightPixels, playerListener, true);
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        // The lesson id comes from the "lesson" intent extra and is sent with the doc, media and
        // lesson dialog requests.
        lessonId = getIntent().getStringExtra("lesson");
        allMediaList = new ArrayList<>();
        lessonDocs = new ArrayList<>();

        coursewareSwitcher = (ImageSwitcher) findViewById(R.id.show_courseware);
        topBar = (RelativeLayout) findViewById(R.id.relative_top);
        backLayout = (LinearLayout) findViewById(R.id.back_linear);
        titleText = (TextView) findViewById(R.id.title_name);
        coursewareListText = (TextView) findViewById(R.id.courseware_list);
        bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
        controlLayout = (LinearLayout) findViewById(R.id.control_linear);
        leftArrow = (ImageView) findViewById(R.id.left_arrows_image);
        rightArrow = (ImageView) findViewById(R.id.right_arrows_image);
        pageIndexText = (TextView) findViewById(R.id.showPageIndex_text);
        thumbnailGallery = (Gallery) findViewById(R.id.id_gallery);
        mediaImage = (ImageView) findViewById(R.id.media_image);
        openButton = (TextView) findViewById(R.id.btn_open);


        // The top bar, bottom bar and gallery start hidden; a tap on the page shows the bars.
        controlsVisible = false;
        galleryVisible = false;
        topBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        thumbnailGallery.setVisibility(View.GONE);

        backLayout.setOnClickListener(this);
        coursewareListText.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        mediaImage.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // Only ACTION_DOWN and ACTION_UP are read; the gap between their X values decides between
        // a tap, a swipe right and a swipe left.
        coursewareSwitcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = motionEvent.getX();
                        // a movement under 8px counts as a tap and toggles the controls
                        if (64 > (touchUpX - touchDownX) * (touchUpX - touchDownX)) {
                            if (controlsVisible) {
                                topBar.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                thumbnailGallery.setVisibility(View.GONE);
                                galleryVisible = false;
                                controlsVisible = false;
                            } else {
                                topBar.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                                controlsVisible = true;
                            }
                            return true;
                        }
                        // A swipe to the right goes back a page. For example, down at 100 and up
                        // at 300 gives 40000, which is not under 64, and up is greater than down,
                        // so pageIndex drops by one unless it is already 0.
                        if (touchUpX > touchDownX) {
                            if (pageIndex > 0) {
                                pageIndex--;
                                showPage(pageIndex, lessonIndex);
                            } else {
                                Toast.makeText(CheckCoursewareActivity.this.getApplication(), "已经是第一张", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A swipe to the left moves forward a page, up to pageCount - 1. On the
                        // last page a toast is shown instead.
                        if (touchUpX < touchDownX) {
                            if (pageIndex < (pageCount - 1)) {
                                pageIndex++;
                                showPage(pageIndex, lessonIndex);
                            } else {
                                Toast.makeText(CheckCoursewareActivity.this.getApplication(), "到了最后一张", Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                }
                // The listener returns true for ACTION_DOWN as well, and Android sends the
                // matching ACTION_UP to this view only because of that.
                return true;
            }
        });

        // The thumbnail strip takes a third of the screen height; for example, 1920 gives 640
        // pixels.
        ViewGroup.LayoutParams paramsGallery= thumbnailGallery.getLayoutParams();
        paramsGallery.height= AppContextHolder.screenHeight/3;
        thumbnailGallery.setLayoutParams(paramsGallery);

        // Disk cache folder that showPage passes to BitmapUtils for the page images.
        cachePath = FileStorage.getInstance().getPath("/YiMiStudents/yimi_lessons/courseware");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and the result code must both be 0x1111; any other result leaves the
        // current lesson in place.
        switch (requestCode) {
            case 0x1111:
                if (resultCode == 0x1111) {
                    // The picked lesson index comes from the "position" extra and defaults to 0.
                    // The page restarts at 0.
                    lessonIndex = data.getIntExtra("position", 0);
                    pageIndex = 0;
                    // A lesson with no pages cannot be shown, so the screen closes instead.
                    if (lessonDocs.get(lessonIndex).getChildDocs().size() != 0) {
                        showPage(pageIndex, lessonIndex);
                        showLessonTitle(lessonIndex);
                        pageAdapter.setData(lessonDocs.get(lessonIndex).getChildDocs());
                        pageAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(this, "没有查到课件哦,自动返回中...");
                        finish();

                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_image:
                // The media popup opens only if the current page has media; selectedMediaIndex
                // lets it mark the item that was last played.
                if (pageMediaList.size() != 0) {
                    mediaPopup = new MediaListPopup(this, pageMediaList, selectedMediaIndex);
                    mediaPopup.setOnMediaSelectedListener(this);
                    mediaPopup.show(mediaImage);
                }
                break;
            case R.id.back_linear:
                finish();
                break;
            case R.id.courseware_list:
                coursewareListPopup = new CoursewareListPopup(this, lessonDocs, courseListItemClickListener);
                coursewareListPopup.showAsDropDown(coursewareListText);
                break;
            case R.id.control_linear:
                // The gallery is moved to the current page before it is toggled, so it opens on
                // the page being viewed.
                thumbnailGallery.setSelection(pageIndex);
                if (galleryVisible) {
                    thumbnailGallery.setVisibility(View.GONE);
                    galleryVisible = false;
                } else {
                    thumbnailGallery.setVisibility(View.VISIBLE);
                    galleryVisible = true;
                }
                break;
            case R.id.left_arrows_image:
                // The arrows follow the same bounds as swipes, but at either end they do nothing
                // and show no toast.
                if (pageIndex != 0) {
                    pageIndex--;
                    showPage(pageIndex, lessonIndex);
                }

                break;
            case R.id.right_arrows_image:
                if (pageIndex < (pageCount - 1)) {
                    pageIndex++;
                    showPage(pageIndex, lessonIndex);
                }
                break;
            case R.id.btn_open:
                // The lesson dialog is created on first use and reused after that.
                openLessonDialog();
                break;
            default:
                break;
        }
    }


    /**
     * 加载当前页面的媒体信息
     */
    private void showPage(int page, int lessonPosition) {

        // When media is loaded, records are matched on lessonId, the lesson's docId and the
        // 1-based page number as a string; for example, pageIndex 0 matches "1". The icon is
        // hidden if nothing matches.
        if (allMediaList.size() != 0) {
            pageMediaList = MediaList.getListFromId(allMediaList, lessonId, lessonDocs.get(lessonPosition).getDocId() + "", (page + 1) + "");
            if (pageMediaList.size() == 0) {
                mediaImage.setVisibility(View.GONE);
            } else {
                mediaImage.setVisibility(View.VISIBLE);
                setMediaState(2);
            }
            // Changing page drops any media selection, because the old index refers to another
            // page's list.
            resetMediaSelection();
        }

        // The icon is set to the idle state 2 even when media has not loaded yet.
        setMediaState(2);
        BitmapUtils bitmapUtils = new BitmapUtils(this, cachePath);
        // A lesson with no child docs loads no image and leaves pageCount and the page text
        // unchanged.
        if (lessonDocs.get(lessonPosition).getChildDocs().size() != 0) {

            String pathStr;
            // The image URL carries the user id and this page's child doc; in emMode it also gets
            // type=EM.
            if (AppFlags.emMode) {
                pathStr = UserInfo.getUser().getId() + "&docId=" + lessonDocs.get(lessonPosition).getChildDocs().get(page) + "&type=EM";
            } else {
                pathStr = UserInfo.getUser().getId() + "&docId=" + lessonDocs.get(lessonPosition).getChildDocs().get(page);
            }

            bitmapUtils.display(coursewareSwitcher, ServerConfig.getBaseUrl() + "/lesson/viewStuLessonDoc?userId=" + pathStr);
            Logger.log("SSSS", "path==" + ServerConfig.getBaseUrl() + "/lesson/viewStuLessonDoc?userId=" + pathStr);
            // pageCount and lessonIndex are set here, so the arrow and swipe bounds follow
            // whatever lesson showPage last drew. The text is 1-based; for example, page 2 of 5
            // shows "3/5".
            pageCount = lessonDocs.get(lessonPosition).getChildDocs().size();
            this.lessonIndex = lessonPosition;
            pageIndexText.setText((page + 1) + "/" + pageCount);
        }
    }

    /**
     * Does nothing when no docs have loaded; otherwise the title and the lesson list button both
     * show the lesson's name.
     */
    private void showLessonTitle(int lessonPosition) {
        if (lessonDocs.size() != 0) {
            titleText.setText(lessonDocs.get(lessonPosition).getDocName());
            coursewareListText.setText(lessonDocs.get(lessonPosition).getDocName());
        }
    }

    /**
     * 设置媒体信息
     */
    private void setMediaState(int state) {
        switch (state) {
            case 0:
                mediaImage.setImageResource(R.drawable.kejian_btn_play);
                break;
            case 1:
                mediaImage.setImageResource(R.drawable.kejian_btn_stop);
                break;
            case 2:
                mediaImage.setImageResource(R.drawable.kejian_btn_music);
                break;
            default:
                break;
        }
    }

    /**
     * 重置选中状态
     */
    private void resetMediaSelection() {

        // Clears the marked item in any open popup, sets the index to -1 and unmarks every media
        // record, so nothing still shows as selected.
        if (mediaPopup != null) {
            mediaPopup.resetSelection();
        }
        selectedMediaIndex = -1;
        if (allMediaList != null) {
            for (int i = 0; i < allMediaList.size(); i++) {
                allMediaList.get(i).setSelect(false);
            }
        }

    }

    /**
     * Requests the lesson's media with type "STU" and parses the raw JSON string itself.
     */
    private void loadMediaList(String userId, String lessonId) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        param.put("lessonId", lessonId);
        param.put("type", "STU");
        new ApiClient(AppContextHolder.context).getMediaList(param, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);

                    // Records are read only when "result" is "success"; otherwise the icon keeps
                    // its current visibility.
                    if (jsonObject.getString("result").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            mediaImage.setVisibility(View.GONE);
                        } else {
                            mediaImage.setVisibility(View.VISIBLE);
                            setMediaState(2);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            MediaList mediaList = new MediaList();
                            mediaList.setDocName(object.getString("docName"));
                            // The response's docId is stored as the lesson id, docFid as the doc
                            // id and pageNo as the page id; showPage matches on these three
                            // fields.
                            mediaList.setLessonId(object.getString("docId"));
                            mediaList.setPageId(object.getString("pageNo"));
                            mediaList.setDocId(object.getString("docFid"));
                            mediaList.setFileUrl(object.getString("fileUrl"));
                            mediaList.setMediaType(object.getString("mediaType"));
                            mediaList.setFileType(object.getString("fileType"));
                            allMediaList.add(mediaList);
                        }

                        // The current page is shown again so that pageMediaList is filled from the
                        // records just added.
                        showPage(pageIndex, lessonIndex);
                    }


                } catch (JSONException e) {
                    // A parse error is only printed. Records added before the error stay in
                    // allMediaList.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // If the request fails, the media icon stays hidden, because no page can have
                // media.
                mediaImage.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onMediaSelected(String url, String mediaTitle, String mediaType, int index) {
        // The index is kept so that a rebuilt popup marks this item, and the controller plays the
        // given URL.
        selectedMediaIndex = index;
        mediaController.play(mediaType, mediaTitle, url);
    }


    /**
     * 解析课件详情list
     */
    @Override
    public void onAppError(String result, String tag) {
        super.onAppError(result, tag);

        if (tag.equals("getCoursewareList")) {

            try {
                JSONObject object = new JSONObject(result);
                JSONArray jsonArray = object.getJSONArray("data");
                if (jsonArray == null || jsonArray.length() == 0) {
                    ToastUtil.show(getApplicationContext(),"没有可以查看的课件");
                    finish();
                } else {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        CoursewareList coursewareList = new CoursewareList();
                        JSONObject childObject = jsonArray.getJSONObject(i);
                        String docName = childObject.getString("docName");
                        String docId = childObject.getString("docId");
                        JSONArray docidJsonArray = childObject.getJSONArray("childDocs");
                        List<String> childDocIdList = new ArrayList<>();
                        for (int j = 0; j < docidJsonArray.length(); j++) {
                            JSONObject ob = docidJsonArray.getJSONObject(j);
                            String docidString = ob.getString("docId");
                            childDocIdList.add(docidString);
                        }
                        coursewareList.setDocName(docName);
                        coursewareList.setDocId(docId);
                        coursewareList.setChildDocId(childDocIdList);
                    }


                    // The setup below mirrors the getLessonDocs callback and uses the same
                    // initialized flag. It waits until the lesson docs have loaded.
                    showLessonTitle(lessonIndex);
                    // Besides the initialized flag, this setup also checks that lessonDocs is not
                    // empty, because it indexes lessonDocs and passes it to the picker.
                    if (!initialized && lessonDocs.size() != 0) {

                        showPage(pageIndex, lessonIndex);
                        initialized = true;

                        coursewareSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                            @Override
                            public View makeView() {
                                ImageView iv = new ImageView(CheckCoursewareActivity.this);
                                iv.setScaleType(ImageView.ScaleType.CENTER);
                                iv.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                                return iv;
                            }
                        });

                        pageAdapter = new CoursewarePageAdapter(CheckCoursewareActivity.this, lessonDocs.get(lessonIndex).getChildDocs());
                        thumbnailGallery.setAdapter(pageAdapter);

                        thumbnailGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                pageIndex = position;
                                showPage(position, lessonIndex);
                                pageAdapter.setSelectedPosition(position);
                                pageAdapter.notifyDataSetChanged();
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });


                        Intent intent = new Intent(CheckCoursewareActivity.this, CoursewareListActivity.class);
                        intent.putExtra("datas", (Serializable) lessonDocs);
                        startActivityForResult(intent, 0x1111);
                        overridePendingTransition(R.anim.inanim, R.anim.outanim);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new OrientationHelper is created on every resume with this activity as its callback, and
     * the media controller is resumed with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        orientationHelper = new OrientationHelper(this);
        orientationHelper.setCallback(this);
        orientationHelper.start();
        mediaController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is cleared before the helper stops, so onRotate is not called while the
        // activity is paused.
        orientationHelper.setCallback(null);
        orientationHelper.stop();
    }

    @Override
    public void onRotate() {
        mediaController.onRotate();

    }

    @Override
    public void onRestore() {

    }

    private void openLessonDialog() {
        // The dialog is built once with "STU" and the lesson id, and each later click shows the
        // same instance.
        if (lessonDialog == null) {
            lessonDialog = new LessonDialog(this, "STU", lessonId);
        }
        lessonDialog.show();
    }
}
