/*
 * Shows a student's lesson schedule in a pull-to-refresh list, fetched page by page from
 * "/lesson/getStuLesson". The chosen filter mode, lesson status, date range and subject are turned
 * into request parameters by initMap, which rebuilds the shared mHashMap. Each request goes
 * through RequestTask, and its reply comes back to DataReceived under the tag "getSchedule", which
 * appends lessons to mShceduleDate and feeds the adapter. Three popup windows report the user's
 * choices through listener callbacks, and each choice resets paging and queries again. A
 * background thread counts every lesson's remaining seconds down and posts to a handler that
 * redraws the list.
 */
package com.pelvano.student.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.avplayer.utils.MediaCache;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.library.model.domain.MediaList;
import com.pelvano.libs.business.models.LessonItem;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.GuideLessionActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.activity.homework.HomeWorkListActivity;
import com.pelvano.student.bean.SearchImageInfo;
import com.pelvano.student.net.RequestTask;
import com.pelvano.student.popup.ChangeSubjectsPopupWindow;
import com.pelvano.student.popup.ChangeTimePopupWindow;
import com.pelvano.student.popup.CourseStatePopupWindow;
import com.pelvano.student.mobile.BaseFragment;
import com.pelvano.student.mobile.adapter.ScheduleAdapter;
import com.pelvano.student.mobile.utils.DateUtils2;
import com.pelvano.student.mobile.utils.ToastUtil;
import com.android.mc.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the listener for the course-state, time-range and subject
 * popups. Every filter callback therefore ends in the same request path: set the mode, call
 * initMap, then RequestTask.
 */
public class ScheduleFragment extends BaseFragment implements OnClickListener, ChangeSubjectsPopupWindow.ChangeSubjectsListener, ChangeTimePopupWindow.ChangeTimeListener, CourseStatePopupWindow.CourseStateListener {
	private LinearLayout mFindLinear, mLinearCoursewareState, mLinearChangeTime, mLinearChangeSubject, mDeleteLinear, mLinearScreen, mHomeWorkLinear;
	private LinearLayout mUninformedLinear, mFindTeacherLinear;
	private TextView mTextCoursewareState, mTextChangeTime, mTextChangeSubject, mFindTeacherText, mUninformedText;
	/**
	 * This is the loop condition of every CountdownThread. Because it is static, setting it false
	 * ends the loop in all instances after their current tick.
	 */
	public static boolean isTimeRun = true;
	/**
	 * Read in onCreateView to pick the layout, to show the homework entry and unread check, and to
	 * choose the source passed to getIdFrom. It is static, so it must be set before the view is
	 * created.
	 */
	public static boolean isTab = true;
	private ImageView mImageCoursewareState, mImageChangeTime, mImageChangeSubject, mImageToTop, mCourseWareStateImage, mHomeWorkImage;
	private EditText mSearchEdit;
	private PullToRefreshListView mPullToRefreshList;
	private ScheduleAdapter mScheduleAdapter;
	/**
	 * Cleared on the first "getSchedule" reply, so the media list is requested at most once per
	 * fragment instance.
	 */
	private boolean isGetMediaList = true;
	/** 查询方式: -2 今日, -1/0/1 按课程状态, 2 按时间段, 3 按科目 **/
	private String queryStatus = "-2";
	/**
	 * Status filter that modes "2" and "3" also send when it is non-empty. It is set by the three
	 * course-state callbacks to the same value as queryStatus.
	 */
	private String lessonStatus = "";
	/** 时间段选择**/
	private String startTime = "", endTime = "";
	/**
	 * Id of the user whose schedule was last loaded, or "0" when there is no user. onResume
	 * compares it with the current user to decide on a reload.
	 */
	private static String userId = "";
	/** 科目**/
	private int subjectID = -1;
	private String subjectName = "";
	/** 关键字搜索**/
	private String keywordString;
	/** 请求参数**/
	private HashMap<String, String> mHashMap;
	/** 调用的页数**/
	private int mCurrentPage = 1;
	/**
	 * SharedPreferences key whose default of true means the guide screen has not been shown yet.
	 */
	private final String FIRST_KEBIAO = "is_first_kebiao";
	private MainFragmentActivity mMainFragment;
	/**
	 * Set by pull-down so that the next non-empty reply clears the old rows before appending. An
	 * empty reply returns early and leaves it set.
	 */
	private boolean isRefresh = false;
	/** 科目更换的popupwindow **/
	private ChangeSubjectsPopupWindow mChangeSubjectsPopupWindow;
	/**展示课程状态的popupwindow**/
	private CourseStatePopupWindow mCourseStatePopupWindow;
	/** 判断是否展示课程状态的popupwindow**/
	private boolean isShowCoursePopupWindow =false;
	/**
	 * Together with the field above and the one below, these record which popup is open. A header
	 * click then either closes that popup or opens it.
	 */
	private boolean isShowTimePopupWindow =false;
	private boolean isShowSubjectsPopupWindow = false;
	/** 展示选择时间的popupwindow**/
	private ChangeTimePopupWindow mChangeTimePopupWindow;
	/** 科目更换的数据源**/
	private List<SearchImageInfo> mSearchImageInfo;
	/**
	 * Index of the chosen course state. It is handed to the state popup each time it opens, so the
	 * popup shows the current choice.
	 */
	private int isSelectCourseware = 0;
	/**
	 * Text for the empty-schedule view. It starts as schedule_uninformed1, and onActivityResult
	 * switches it depending on whether any query extra was given.
	 */
	private String mUninformedInfo;
	/** 获取筛选信息的SharedPreferences**/
	private DateUtils2 mSharedPreferences;
	/**
	 * Set when a schedule request fails. It turns the find-teacher button into a reload button
	 * until the next request succeeds or is retried.
	 */
	private boolean isNetError = false;
	/**
	 * Marks that the latest request came from a search or filter. An empty first page then shows
	 * no_results instead of the default text, and the flag is used up.
	 */
	private boolean isScreening = false;
	private List<MediaList> mediaLists;
	private String cacheLessonId;

	public static interface RecordedItemClickListener {
		public void onRecordedItemClick(String result);
	}

	/**
	 * Used as the request code and the expected result code in onActivityResult, and as the
	 * message sent to the handler, which ignores the message contents.
	 */
	private static final int REQUESTCODE = 0x1111;
	/**
	 * Synchronized list shared by the main thread, the adapter and CountdownThread. The thread
	 * also holds its lock while it loops over the lessons.
	 */
	private List<LessonItem> mShceduleDate;

	/**
	 * Query suffix appended to the booking page address opened from the find-teacher button. It is
	 * set in onCreateView.
	 */
	public String bookUrl = "";
	boolean isPaused;

	/**
	 * Receives the raw reply text of a "getRecordedList" request and is called only when one is
	 * set.
	 */
	private RecordedItemClickListener mOnRecordedItemClickLitener;

	public void setOnRecordedClickLitener(RecordedItemClickListener litener) {
		mOnRecordedItemClickLitener = litener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView;
		if (isTab) {
			fragmentView = getActivity().getLayoutInflater().inflate(R.layout.schedule_fragment_orange, container, false);
			mHomeWorkLinear = (LinearLayout) fragmentView.findViewById(R.id.id_homework_linear);
			mHomeWorkImage = (ImageView) fragmentView.findViewById(R.id.id_homework_image);
			mHomeWorkLinear.setOnClickListener(this);
			bookUrl = "?idfrom=" + getIdFrom("main");
		} else {
			fragmentView = getActivity().getLayoutInflater().inflate(R.layout.schedule_fragment, container, false);
			bookUrl = "?idfrom=" + getIdFrom("my");
		}
		initView(fragmentView);
		// A view made anew (detached and attached again) gets the adapter that this fragment keeps.
		if (mScheduleAdapter != null) {
			mPullToRefreshList.setAdapter(mScheduleAdapter);
		}
		initEdit();
		// The thread is only created here. DataReceived starts it when it creates the adapter for
		// the first non-empty schedule.
		mTimeChangeThread = new CountdownThread();
		mHashMap = new HashMap<>();
		initDatas();
		// Runs on the main thread, so the ticks that CountdownThread posts from the background can
		// safely redraw the rows.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				mScheduleAdapter.notifyDataSetChanged();
			};
		};
		initGuide();

		// Runs after initDatas has already sent its request. It records the user that request was
		// made for, so onResume can detect a later switch.
		userId = UserInfo.getUser() == null ? "0" : UserInfo.getUser().getId() + "";

		if ( isTab ) {
			getUnReadHomeWork();
		}

		return fragmentView;
	}


	/**
	 * 初始化数据 (筛选为空、搜索为空) 并重新加载课表
	 */
	public void initDatas() {
		isSelectCourseware = 0;
		startTime = "";
		endTime = "";
		subjectID = -1;
		mImageCoursewareState.setImageResource(R.drawable.dropdownnor);
		mTextCoursewareState.setTextColor(Color.BLACK);
		mTextCoursewareState.setText(R.string.curriculum_course_state);
		mImageChangeTime.setImageResource(R.drawable.dropdownnor);
		mTextChangeTime.setTextColor(Color.BLACK);
		mTextChangeTime.setText(R.string.change_time);
		mImageChangeSubject.setImageResource(R.drawable.dropdownnor);
		mTextChangeSubject.setTextColor(Color.BLACK);
		mTextChangeSubject.setText(R.string.change_subject);
		mSearchEdit.setText("");
		mCurrentPage = 1;
		// The list is emptied before the request so the reply starts a fresh list instead of
		// appending to the old one.
		mShceduleDate.clear();
		initMap();
		new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
	}

	/**
	 * Rebuilds the parameters from scratch, so any "keywords" entry is lost and callers that need
	 * it add it back. For example, mode "2" with an empty lessonStatus and subjectID -1 gives
	 * userId, pageIndex, querySubject "-1", queryStartDate, queryEndDate and queryPeriod "ALL".
	 */
	private void initMap() {
		mHashMap.clear();
		mHashMap.put("userId", UserInfo.getUser() == null ? "0" : UserInfo.getUser().getId() + "");//将userID加入到对象中
		mHashMap.put("pageIndex", mCurrentPage + "");
		// Always sent, as "-1" when no subject is chosen. Case "3" below puts the same value
		// again.
		mHashMap.put("querySubject", subjectID + "");

		switch (queryStatus) {
			case "-2":
				mHashMap.put("queryPeriod", "TODAY");
				break;
			case "-1":
				mHashMap.put("queryStatus", "-1");
				mHashMap.put("queryPeriod", "ALL");
				break;
			case "0":
				mHashMap.put("queryStatus", "0");
				mHashMap.put("queryPeriod", "ALL");
				break;
			case "1":
				mHashMap.put("queryStatus", "1");
				mHashMap.put("queryPeriod", "ALL");
				break;
			case "2":
				mHashMap.put("queryStartDate", startTime);
				mHashMap.put("queryEndDate", endTime);
				mHashMap.put("queryPeriod", "ALL");
				if (!lessonStatus.equals("")) {
					mHashMap.put("queryStatus", lessonStatus);
				}
				break;

			case "3":
				mHashMap.put("querySubject", subjectID + "");
				mHashMap.put("queryPeriod", "ALL");
				if (!lessonStatus.equals("")) {
					mHashMap.put("queryStatus", lessonStatus);
				}
				break;
		}

		// The date range is added in every mode once it is set. A range chosen earlier therefore
		// still limits a later state filter or the "TODAY" query.
		if (!startTime.equals("")) {
			mHashMap.put("queryStartDate", startTime);
		}

		if (!endTime.equals("")) {
			mHashMap.put("queryEndDate", endTime);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mMainFragment stays null when the host is any other activity.
		if (activity instanceof MainFragmentActivity) {
			mMainFragment = (MainFragmentActivity) activity;
		}
	}

	private Handler handler;

	@Override
	public void onResume() {
		Logger.d("avCache", "onResume");
		if (isPaused) {
			isPaused = false;

		}

		if (AppContextHolder.needRefresh) {
			initDatas();
			AppContextHolder.needRefresh = false;
		}
		if (UserInfo.getUser() != null && !(UserInfo.getUser().getId() + "").equals(userId)) {
			initDatas();
			userId = UserInfo.getUser().getId() + "";
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		// Stops the media cache work started by getMediaList while the fragment is not visible.
		MediaCache.getInstance(getActivity()).stop();
		isPaused = true;
		Logger.d("avCache", "onPause");
		super.onPause();
	}

	/**
	 * 初始化view
	 *
	 * @param view
	 */
	private void initView(View view) {
		// 获取筛选信息的SharedPreferences
		mSharedPreferences = new DateUtils2(getActivity(), "screenInfo");
		// Resets the stored filter choices every time the view is built, so stored choices never
		// carry over from a previous view.
		resetShareP();

        // Wrapped as synchronized because CountdownThread reads and changes items while the main
        // thread adds to and clears the list.
        mShceduleDate = Collections.synchronizedList(new ArrayList<LessonItem>());
		mSearchImageInfo = new ArrayList<>();
		mSearchEdit = (EditText) view.findViewById(R.id.search_schedule);
		mDeleteLinear = (LinearLayout) view.findViewById(R.id.linear_delete_text);
		mLinearScreen = (LinearLayout) view.findViewById(R.id.linear_screen);
		mLinearCoursewareState = (LinearLayout) view.findViewById(R.id.linear_courseware_state);
		mTextCoursewareState = (TextView) view.findViewById(R.id.text_courseware_state);
		mImageCoursewareState = (ImageView) view.findViewById(R.id.image_courseware_icon);
		mLinearChangeTime = (LinearLayout) view.findViewById(R.id.linear_change_time);
		mTextChangeTime = (TextView) view.findViewById(R.id.text_change_time);
		mImageChangeTime = (ImageView) view.findViewById(R.id.image_time_icon);
		mLinearChangeSubject = (LinearLayout) view.findViewById(R.id.linear_change_subject);
		mTextChangeSubject = (TextView) view.findViewById(R.id.text_change_subject);
		mImageChangeSubject = (ImageView) view.findViewById(R.id.image_subject_icon);
		mImageToTop = (ImageView) view.findViewById(R.id.image_backtotop);
		mFindLinear = (LinearLayout) view.findViewById(R.id.linear_find_teacher);
		mFindTeacherText = (TextView) view.findViewById(R.id.text_courseware_state_info);
		mUninformedLinear = (LinearLayout) view.findViewById(R.id.linear_uninformed);
		mCourseWareStateImage = (ImageView) view.findViewById(R.id.image_courseware_state);
		mUninformedText = (TextView) view.findViewById(R.id.uninformed_state);
		mFindTeacherLinear = (LinearLayout) view.findViewById(R.id.linear_find_teacher);
		mUninformedInfo = getResources().getString(R.string.schedule_uninformed1);

		// View的点击事件
		mDeleteLinear.setOnClickListener(this);
		mImageToTop.setOnClickListener(this);
		mLinearCoursewareState.setOnClickListener(this);
		mLinearChangeTime.setOnClickListener(this);
		mLinearChangeSubject.setOnClickListener(this);
		mLinearChangeSubject.setOnClickListener(this);

		// 初始化上下拉刷新的Listview
		mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// Pull-down reloads page 1 and pull-up loads the next page, both keeping a search's keywords.
		mPullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout startLabels = mPullToRefreshList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开更新...");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = mPullToRefreshList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("松开加载...");// 上拉达到一定距离时，显示的提示
        mPullToRefreshList.getLoadingLayoutProxy(true, false);

        mFindLinear.setOnClickListener(this);

		// OnRefreshListener2 tells the two pull directions apart: down reloads page 1, up asks for
		// the next page.
		mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉
				Logger.log("SSSS", "onPullDownToRefresh");
				// The list is not cleared here, so the current rows stay visible until the reply
				// arrives and DataReceived replaces them.
				isRefresh = true;
				mCurrentPage = 1;
				// The keyword is read before initMap clears the map, then put back, so a refresh
				// keeps showing the search results.
				String keywords = mHashMap.get("keywords");
				initMap();
				if (keywords != null) {
					mHashMap.put("keywords", keywords);
				}
				new RequestTask(ScheduleFragment.this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉
				Logger.log("SSSS", "onPullUpToRefresh");
				try {
					// The page is raised before the request. An empty reply or a failed request
					// lowers it again, so the next pull-up asks for the same page.
					mCurrentPage++;
					Logger.log("SSSS", "mCurrentPage==" + mCurrentPage);
					String keywords = mHashMap.get("keywords");
					initMap();
					if (keywords != null) {
						mHashMap.put("keywords", keywords);
					}
					new RequestTask(ScheduleFragment.this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "加载失败...", Toast.LENGTH_SHORT).show();
					// Undoes the increment when building or sending the request throws.
					mCurrentPage--;
				}
			}
		});

		mPullToRefreshList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// items is how many rows fit on one screen. For example, a 1920 px screen with 240
				// px rows gives 8, so the back-to-top button appears once the first visible
				// position is above 17. itemHeight is set only when the first non-empty schedule
				// arrives; until then items stays 0.
				int items = 0;
				if (itemHeight > 0) {
					items = AppContextHolder.getScreenHeight(getActivity()) / itemHeight;
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// While itemHeight is unknown, items is 0 and the threshold is 1, so the
					// button appears from position 2 onward.
					if (((ListView) mPullToRefreshList.getRefreshableView()).getFirstVisiblePosition() > (items * 2 + 1)) {
						mImageToTop.setVisibility(View.VISIBLE);
					} else {
						mImageToTop.setVisibility(View.GONE);
					}

				}
			}
		});


		// Built with index 0, since isSelectCourseware still holds its initial value here. onClick
		// updates the index before each showing.
		mCourseStatePopupWindow = new CourseStatePopupWindow(getActivity(),isSelectCourseware);
		mCourseStatePopupWindow.setListener(this);


		mChangeTimePopupWindow = new ChangeTimePopupWindow(getActivity());
		mChangeTimePopupWindow.setListener(this);

		mChangeSubjectsPopupWindow = new ChangeSubjectsPopupWindow(getActivity());
		mChangeSubjectsPopupWindow.setListener(this);
	}

	/**
	 * 初次进来显示课表的引导界面
	 */
	private void initGuide() {
		SharedPreferences pref = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		if (pref.getBoolean(FIRST_KEBIAO, true)) {
			Intent intent = new Intent(getActivity(), GuideLessionActivity.class);
			startActivity(intent);
			edit.putBoolean(FIRST_KEBIAO, false);
			edit.commit();
		}
	}

	/**
	 * Wires the search box. Typing only toggles the clear button. Only the keyboard's search
	 * action sends a request.
	 */
	private void initEdit() {
		TextWatcher searchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keywordString = mSearchEdit.getText() + "";
				int keywordSize = keywordString.length();
				// 根据搜索框的字数判断删除图标是否显示
				if (keywordSize == 0) {
					mDeleteLinear.setVisibility(View.INVISIBLE);
				} else if (keywordSize > 0) {
					mDeleteLinear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		};

		mSearchEdit.addTextChangedListener(searchWatcher);
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Logger.log("SSSS", "搜索");
					InputMethodManager imm = (InputMethodManager) mSearchEdit.getContext().getSystemService(
	                             Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard using the window token of the view that currently has
					// focus in the activity.
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String keywords = "" + mSearchEdit.getText();
					// A search always starts from page 1 with an empty list and reset stored
					// filters. The header filter fields themselves stay as they are, so initMap
					// still applies them.
					mShceduleDate.clear();
					mCurrentPage = 1;
					resetShareP();
					// A blank search falls back to initDatas, which clears every filter and loads
					// the default schedule.
					if (!keywords.equals("")) {
	                   initMap();
	                   mHashMap.put("keywords", keywords.trim());
	                   mHashMap.put("pageIndex", mCurrentPage + "");
	                   new RequestTask(ScheduleFragment.this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
					} else {
						initDatas();
					}
					// Set on both paths, so an empty result after a search, or after a blank
					// search, shows no_results.
					isScreening =true;

				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

	}

	/**
	 * Formats the current time as an abbreviated date and time for the device's locale.
	 */
	private String getDate() {
		String date = (String) DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		return date;
	}

	/**
	 * Writes -1 to the two index keys and empty text to the four label keys of the "screenInfo"
	 * store.
	 */
	private void resetShareP() {
		mSharedPreferences.putInt("subjectIndex", -1);
		mSharedPreferences.putInt("stateIndex", -1);
		mSharedPreferences.putString("startText", "");
		mSharedPreferences.putString("endText", "");
		mSharedPreferences.putString("subjectString", "");
		mSharedPreferences.putString("stateString", "");
	}


	   @Override
	   public void onClick(View v) {
	    switch (v.getId()) {
		    case R.id.linear_find_teacher:
			    // The button has two roles. After a failed request it retries the schedule query
			    // with rebuilt parameters. Otherwise it opens the booking page with bookUrl
			    // appended.
			    if (isNetError) {
				    initMap();
				    new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
				    isNetError = false;
			    }
			    else
			    {
				    startActivity(new Intent(getActivity(), WebCommonActivity.class)
						    .putExtra("url", "http://h5.tutoring.example/audition" + bookUrl));
			    }
			    break;
		    case R.id.linear_delete_text:
			    InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
			    imm1.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
			    // initDatas also empties the search box, which hides this button through the text
			    // watcher.
			    initDatas();
			    break;
		    case R.id.linear_courseware_state:
			    // Opening or closing the state popup marks the time popup as closed, so the next
			    // time-header click opens it again.
			    isShowTimePopupWindow =false;
			    if (isShowCoursePopupWindow){
				    mCourseStatePopupWindow.dismiss();
				    setCoursewareState();
				    isShowCoursePopupWindow =false;
			    } else {
				    mCourseStatePopupWindow.setSelectedIndex(isSelectCourseware);
				    mCourseStatePopupWindow.showAsDropDown(mLinearScreen);
				    if ((mTextCoursewareState.getText() + "").equals(getActivity().getResources()
						    .getString(R.string.curriculum_course_state))) {
					    mImageCoursewareState.setImageResource(R.drawable.dropupnor);
				    } else {
					    mImageCoursewareState.setImageResource(R.drawable.dropupchosen);
				    }
				    isShowCoursePopupWindow =true;
			    }
			    break;
		    case R.id.linear_change_time:
			    Logger.log("SSSS", "isShowTimePopupWindow=="+isShowTimePopupWindow);
			    isShowCoursePopupWindow =false;
			    if (isShowTimePopupWindow){
				    setChangeTimeState();
				    mChangeTimePopupWindow.dismiss();
				    isShowTimePopupWindow =false;
			    } else {
				    mChangeTimePopupWindow.setTimeRange(startTime, endTime);
				    mChangeTimePopupWindow.showAsDropDown(mLinearScreen);
				    if (startTime.equals("") && endTime.equals("")) {
					    mImageChangeTime.setImageResource(R.drawable.dropupnor);
				    } else {
					    mImageChangeTime.setImageResource(R.drawable.dropupchosen);
				    }
				    isShowTimePopupWindow =true;}
			    break;
		    case R.id.linear_change_subject:
			    if(isShowSubjectsPopupWindow){
				    isShowSubjectsPopupWindow =false;
				    setChangeSubjectState();
				    mChangeSubjectsPopupWindow.dismiss();
			    } else {
				    isShowSubjectsPopupWindow =true;
				    if (subjectID == -1) {
					    mImageChangeSubject.setImageResource(R.drawable.dropupnor);
				    } else {
					    mImageChangeSubject.setImageResource(R.drawable.dropupchosen);
				    }
				    // The first open fetches the subject list under the tag "getSearchFactor", and
				    // the popup is then shown from DataReceived. Later opens reuse the cached
				    // list.
				    if (mSearchImageInfo.size() == 0) {
					    HashMap<String, String> subjectPama = new HashMap<>();
					    subjectPama.put("apiVersion", "2.4");
					    subjectPama.put("userId", UserInfo.getUser() == null ? "0" : UserInfo.getUser().getId() + "");
					    new RequestTask(this, "getSearchFactor").request("/lesson/getLessonFilter", subjectPama);
				    } else {
					    mChangeSubjectsPopupWindow.setSubjects(mSearchImageInfo, subjectID);
					    mChangeSubjectsPopupWindow.showAsDropDown(mLinearScreen);
				    }
			    }
			    break;
			    case R.id.image_backtotop:
				    ((ListView) mPullToRefreshList.getRefreshableView()).setSelection(0);
				    mImageToTop.setVisibility(View.GONE);
				    break;
			    case R.id.id_homework_linear:
				    startActivity(new Intent(getActivity(), HomeWorkListActivity.class));
				    break;
		    }

	   }

	@Override
	   public void  onAllClick(int iSelect){
		   isSelectCourseware =iSelect;
		   isShowCoursePopupWindow =false;
		   mTextCoursewareState.setText(getResources().getString(R.string.all_course));
		   setCoursewareState();
		   mCurrentPage = 1;
		   queryStatus = "-1";
		   // Keeping lessonStatus means a later time or subject choice, modes "2" and "3", still
		   // sends this state.
		   lessonStatus = "-1";
		   initMap();
		   ((ListView) mPullToRefreshList.getRefreshableView()).setSelection(0);
		   mShceduleDate.clear();
		   isScreening = true;
			   new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
	   }

	@Override
	   public void  onWalkthroughClick(int iSelect){
		   isSelectCourseware =iSelect;
		   isShowCoursePopupWindow =false;
		   mTextCoursewareState.setText(getResources().getString(R.string.walkthrough_course));
		   setCoursewareState();
		   mCurrentPage = 1;
		   queryStatus =  "0";
		   lessonStatus = "0";
		   initMap();
		   ((ListView) mPullToRefreshList.getRefreshableView()).setSelection(0);
		   mShceduleDate.clear();
		   isScreening = true;
			   new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
	   }

	@Override
	   public void  onCompleteClick(int iSelect){
		   isSelectCourseware =iSelect;
		   isShowCoursePopupWindow =false;
		   mTextCoursewareState.setText(getResources().getString(R.string.complete_course));
		   setCoursewareState();
		   mCurrentPage = 1;
		   queryStatus = "1";
		   lessonStatus = "1";
		   initMap();
		   ((ListView) mPullToRefreshList.getRefreshableView()).setSelection(0);
		   mShceduleDate.clear();
		   isScreening = true;
			   new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
	   }

	@Override
	   public void  onDismissClick(){
		   isShowCoursePopupWindow =false;
		   setCoursewareState();
		   if (mCourseStatePopupWindow != null)
		   {mCourseStatePopupWindow.dismiss();}
	   }

	@Override
	   public void  getTimeClick(String start, String end){
		   startTime =start +"";
		   endTime =end + "";
		   setChangeTimeState();
		   isShowTimePopupWindow = false;
		   if(mChangeTimePopupWindow != null)
		   {mChangeTimePopupWindow.dismiss();}
		   mShceduleDate.clear();
		   mCurrentPage =1;
		   queryStatus = "2";
		   initMap();
		   ((ListView) mPullToRefreshList.getRefreshableView()).setSelection(0);
		   isScreening = true;
			   new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
	   }

	@Override
	   public void  onTimePopupWindowDismiss(){
		   if (mChangeTimePopupWindow != null )
		   {mChangeTimePopupWindow.dismiss();}
		   isShowTimePopupWindow = false;
		   setChangeTimeState();
		   Logger.log("SSSS", "isShowTimePopupWindow=="+isShowTimePopupWindow);
	   }

	   @Override
	   public void onSelectClick(String position, String subName) {
		   // The position text must be a decimal number, or parseInt throws NumberFormatException
		   // before any state changes. The id becomes querySubject through initMap.
		   subjectID = Integer.parseInt(position);
		   subjectName = subName;
		   setChangeSubjectState();
		   if (mChangeSubjectsPopupWindow !=null ) {
			   mChangeSubjectsPopupWindow.dismiss();
		   }

		   isShowSubjectsPopupWindow = false;
		   isScreening = true;
		   mShceduleDate.clear();
		   mCurrentPage =1;
		   queryStatus = "3";
		   initMap();
		   ((ListView) mPullToRefreshList.getRefreshableView()).setSelection(0);
			   new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
	   }

	@Override
	public void onChangeSubjectsDismissClick() {
		setChangeSubjectState();
		if (mChangeSubjectsPopupWindow !=null ) {
			mChangeSubjectsPopupWindow.dismiss();
		}
		isShowSubjectsPopupWindow = false;
	}


	/** 课程状态改变时需要改变的*/
	private void setCoursewareState(){
		if ((mTextCoursewareState.getText() + "").equals(getActivity().getResources()
				.getString(R.string.curriculum_course_state))) {
			mImageCoursewareState.setImageResource(R.drawable.dropdownnor);
		} else {
			mImageCoursewareState.setImageResource(R.drawable.dropdownchosen);
			mTextCoursewareState.setTextColor(getResources().getColor(R.color.screen_sure_button));
		}
	}

	/** 时间选择Pop发生改变时需要做的事*/
	private void setChangeTimeState(){

		// One non-empty bound is enough to show the selected_time label and the highlighted
		// colour.
		if (startTime.equals("") && endTime.equals("")) {
			mImageChangeTime.setImageResource(R.drawable.dropdownnor);
			mTextChangeTime.setTextColor(Color.BLACK);
			mTextChangeTime.setText(R.string.select_time);
		} else {
			mImageChangeTime.setImageResource(R.drawable.dropdownchosen);
			mTextChangeTime.setTextColor(getResources().getColor(R.color.screen_sure_button));
			mTextChangeTime.setText(R.string.selected_time);
		}
	}

	private void setChangeSubjectState (){
		// A subjectID of -1 means no subject is chosen, and the label falls back to the default
		// text.
		if (subjectID == -1) {
			mImageChangeSubject.setImageResource(R.drawable.dropdownnor);
			mTextChangeSubject.setTextColor(Color.BLACK);
			mTextChangeSubject.setText(R.string.change_subject);
		} else {
			mImageChangeSubject.setImageResource(R.drawable.dropdownchosen);
			mTextChangeSubject.setTextColor(getResources().getColor(R.color.screen_sure_button));
			mTextChangeSubject.setText(subjectName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("SSSS", "Fragment.resultCode==" + resultCode);
		switch (requestCode) {
			case REQUESTCODE:
				if (resultCode == REQUESTCODE) {
					String querySubject = data.getStringExtra("querySubject") + "";
					String queryStatus = data.getStringExtra("queryStatus") + "";
					String queryDate = data.getStringExtra("queryDate") + "";
					String keywords = data.getStringExtra("keywords") + "";
					mShceduleDate.clear();
					mCurrentPage = 1;
					mHashMap = new HashMap<String, String>();
					mHashMap.put("userId", UserInfo.getUser().getId() + "");
					mHashMap.put("querySubject", querySubject + "");
					mHashMap.put("queryStatus", queryStatus + "");
					mHashMap.put("queryDate", queryDate);
					mHashMap.put("keywords", keywords.trim());
					mHashMap.put("pageIndex", mCurrentPage + "");

					if (querySubject.equals("") && queryStatus.equals("") && queryDate.equals("") && keywords.equals("")) {
						mUninformedInfo = getResources().getString(R.string.schedule_uninformed1) + "";
					} else {
						mUninformedInfo = getResources().getString(R.string.schedule_uninformed2) + "";
					}
					mUninformedText.setText(mUninformedInfo);

					new RequestTask(this, "getSchedule").request("/lesson/getStuLesson", mHashMap);
				}
				break;
		}
	}

	/** 每秒把各课程的剩余时间减一并刷新列表 */
	class CountdownThread extends Thread {

		@Override
		public void run() {
			// Each tick sleeps first and then lowers every lesson's remaining count by one while
			// holding the list lock. For example, 65 becomes 62 after three ticks. An interrupt is
			// only logged and the loop keeps going.
			while (isTimeRun) {
				try {
					sleep(1000);
					if (mShceduleDate != null && mShceduleDate.size() != 0) {
						synchronized (mShceduleDate) {
							for (int i = 0; i < mShceduleDate.size(); i++) {
								int remaindTime = mShceduleDate.get(i).getRemaining();

								remaindTime--;
								mShceduleDate.get(i).setRemaining(remaindTime);
							}
						}
					}
					// Sent on every tick, even when the list is empty, so the adapter redraws once
					// a second.
					handler.sendEmptyMessage(REQUESTCODE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Started at most once, from DataReceived, when the adapter is first created with rows.
	 */
	private CountdownThread mTimeChangeThread;
	/**
	 * Height of one measured row, with zero meaning not yet measured. The scroll listener uses it
	 * to size the back-to-top threshold.
	 */
	private int itemHeight;

	/**
	 * Replaces mediaLists and asks for the "STU" media of one lesson. Fields are copied across
	 * names as written: docId goes to lessonId, pageNo to pageId and docFid to docId.
	 */
	private void getMediaList(String userID, String lessonID) {
		mediaLists = new ArrayList<>();
		HashMap<String, String> getMediaList = new HashMap<>();
		getMediaList.put("userId", userID);
		getMediaList.put("lessonId", lessonID);
		getMediaList.put("type", "STU");
		new ApiClient(AppContextHolder.context).getLessonMediaList(getMediaList, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String successStr) {
				Logger.log("SSSS", "onSuccess==" + successStr);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(successStr);
					if (jsonObject.getString("result").equals("success")) {
						JSONArray dataObject = jsonObject.getJSONArray("data");
						for (int i = 0; i < dataObject.length(); i++) {
							JSONObject object = dataObject.getJSONObject(i);
							MediaList mediaL = new MediaList();
							mediaL.setDocName(object.getString("docName"));
							mediaL.setLessonId(object.getString("docId"));
							mediaL.setPageId(object.getString("pageNo"));
							mediaL.setDocId(object.getString("docFid"));
							mediaL.setFileUrl(object.getString("fileUrl"));
							mediaL.setMediaType(object.getString("mediaType"));
							mediaL.setFileType(object.getString("fileType"));
							mediaLists.add(mediaL);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when "result" is not "success" or parsing stops partway, caching
				// whatever items were read so far.
				MediaCache.getInstance(getActivity()).cache(mediaLists);
				Logger.d("avCache", "mediaLists = " + mediaLists.size());
			}

			@Override
			public void onFailure(String code, String err) {
				Logger.log("SSSS", "message==" + err);
			}
		});
	}

	/**
	 * Only called when isTab is set, because mHomeWorkImage exists only in that layout. A count
	 * above zero picks the nav_icon_default image.
	 */
	private void getUnReadHomeWork() {
		HashMap<String, String> unreadHomeWorkParams = new HashMap<>();
		new ApiClient(AppContextHolder.context).getUnreadHomeworkCount(unreadHomeWorkParams, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String successStr) {
				Logger.log("SSSS", "onSuccess==" + successStr);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(successStr);
					int count = jsonObject.getInt("data");
					if (count > 0) {
						mHomeWorkImage.setImageResource(R.drawable.nav_icon_default);
					} else {
						mHomeWorkImage.setImageResource(R.drawable.nav_mywork_defult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String code, String err) {
			}
		});
	}

	@Override
	public void DataReceived(String result, String callbackTag) {
		super.DataReceived(result, callbackTag);
		if (callbackTag.equals("getSchedule")) {
			mUninformedLinear.setVisibility(View.GONE);
			mPullToRefreshList.setVisibility(View.VISIBLE);
			isNetError = false;
			JSONObject dataObject = null;
			try {
				Logger.log("SSSS", "dataReceived==" + result);
				JSONObject job = new JSONObject(result);
				dataObject = job.getJSONObject("data");
				JSONArray datasJSONArray = dataObject.getJSONArray("items");
				// An empty page has two meanings. On page 1 the empty-state view replaces the
				// list, worded by isScreening. On later pages it marks the end of the data, and
				// the page counter goes back by one.
				if (datasJSONArray.length() == 0) {
					if (mScheduleAdapter != null) {
						mScheduleAdapter.notifyDataSetChanged();
					}
					if (mCurrentPage == 1) {
						mUninformedLinear.setVisibility(View.VISIBLE);
						mPullToRefreshList.setVisibility(View.GONE);
						mCourseWareStateImage.setImageResource(R.drawable.uninformed_icon);
						mFindTeacherText.setText(R.string.free_class);
						if (isScreening) {
							isScreening =false;
							mUninformedText.setText(R.string.no_results);
						} else {
							mUninformedText.setText(R.string.schedule_uninformed1);
						}
					} else {
						ToastUtil.show(getActivity(),"已加载全部数据");
						mPullToRefreshList.onRefreshComplete();
						mCurrentPage--;
					}
					// On the page-1 empty path this return skips onRefreshComplete and the adapter
					// creation below.
					return;
				} else {
					if (isRefresh) {
						mShceduleDate.clear();
						isRefresh = false;
					}
				}
				// getString and getInt throw on a missing key. The rest of the items are then
				// skipped, and the rows added before the failure are still shown.
				for (int i = 0; i < datasJSONArray.length(); i++) {
					LessonItem son = new LessonItem();
					JSONObject jsonObject = datasJSONArray.getJSONObject(i);
					son.setLessonStatus(jsonObject.getString("lessonStatus"));
					son.setGradeName(jsonObject.getString("gradeName"));
					son.setStartTime(jsonObject.getString("startTime"));
					son.setTeacherName(jsonObject.getString("teacherName"));
					son.setKeywords(jsonObject.getString("keywords"));
					son.setLessonId(jsonObject.getString("lessonId"));
					son.setIsShare(jsonObject.getString("isShare"));
					son.setHasDoc(jsonObject.getString("hasDoc"));
					son.setHasRecord(jsonObject.getString("hasRecord"));
					son.setEndTime(jsonObject.getString("endTime"));
					son.setTitle(jsonObject.getString("title"));
					son.setSubjectName(jsonObject.getString("subjectName"));
					son.setRemaining(jsonObject.getInt("remaining"));
					son.setBeforeSecond(jsonObject.getInt("beforeSecond"));
					son.setAfterSecond(jsonObject.getInt("afterSecond"));
					son.setLessonSecondCount(jsonObject.getInt("lessonSecondCount"));
					if (jsonObject.has("homeworkStatus")) {
						son.setHomeworkStatus(jsonObject.getString("homeworkStatus"));
					}
					mShceduleDate.add(son);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			/**
			 * 课表适配器
			 */
			if (mScheduleAdapter == null) {
				// The first non-empty schedule creates the adapter. The first row is measured here
				// for the back-to-top threshold, and the countdown starts.
				mScheduleAdapter = new ScheduleAdapter(getActivity(), mShceduleDate, this);
				mPullToRefreshList.setAdapter(mScheduleAdapter);
				if (mShceduleDate.size() > 0) {
					View view = mScheduleAdapter.getView(0, null, mPullToRefreshList);
					view.measure(0, 0);
					itemHeight = view.getMeasuredHeight();
					mTimeChangeThread.start();
				}
			} else {
				mScheduleAdapter.setData(mShceduleDate);
				mScheduleAdapter.notifyDataSetChanged();
			}
			mPullToRefreshList.onRefreshComplete();
			Logger.log("SSSS", "mShceduleDate.size()==" + mShceduleDate.size());
			// Caches media for the first lesson of the first schedule reply only, and only when
			// that reply has rows.
			if (isGetMediaList) {
				isGetMediaList = false;
				if (mShceduleDate.size() != 0) {
					cacheLessonId = "" + mShceduleDate.get(0).getLessonId();
					getMediaList("" + UserInfo.getUser().getId(), cacheLessonId);
				}
			}
			} else if (callbackTag.equals("getRecordedList")) {
				if (mOnRecordedItemClickLitener != null) {
					mOnRecordedItemClickLitener.onRecordedItemClick(result);
				}
			} else if (callbackTag.equals("getSearchFactor")) {
				JSONObject object = null;
				JSONArray dataArray = null;
				try {
					Logger.log("SSSS", "dataReceived==" + result);
					JSONObject job = new JSONObject(result);
					dataArray = job.getJSONArray("data");
					// Only the "params" array of the first data element holds the subjects. They
					// are appended to the cached list.
					dataArray = dataArray.getJSONObject(0).getJSONArray("params");
					for (int i = 0; i < dataArray.length(); i++) {
						SearchImageInfo info = new SearchImageInfo();
						object = dataArray.getJSONObject(i);
						info.setId(object.getString("id"));
						info.setNorImage(object.getString("value1"));
						info.setSelectImage(object.getString("value2"));
						info.setSubjectName(object.getString("name"));
						mSearchImageInfo.add(info);
					}
					mChangeSubjectsPopupWindow.setSubjects(mSearchImageInfo, subjectID);
					mChangeSubjectsPopupWindow.showAsDropDown(mLinearScreen);
				} catch (JSONException e) {
					e.printStackTrace();
					// The popup is shown even after a parse error, with whatever subjects were
					// read.
					mChangeSubjectsPopupWindow.setSubjects(mSearchImageInfo, subjectID);
					mChangeSubjectsPopupWindow.showAsDropDown(mLinearScreen);
				}

			}
		}

		@Override
		public void DataReceivedFailed(String callbackTag) {
			Logger.log("SSSS", "callbackTag==" + callbackTag);
			if (callbackTag.equals("getSchedule")) {
				if (mCurrentPage > 1) {
					mCurrentPage--;
			}
			mPullToRefreshList.onRefreshComplete();
			mPullToRefreshList.setVisibility(View.GONE);
			mUninformedLinear.setVisibility(View.VISIBLE);
			isNetError = true;
			mCourseWareStateImage.setImageResource(R.drawable.network_null_connection);
			mUninformedText.setText(R.string.net_error_info);
			mFindTeacherText.setText(R.string.reload_text);
		}
	}

	/**
	 * Picks one of four fixed ids, by the source ("main" or any other value) and by the result of
	 * PhoneUtils.check.
	 */
	private String getIdFrom(String source) {
		return source.equals("main") ? (PhoneUtils.check(getActivity()) ? "50005" : "46002")
				: (PhoneUtils.check(getActivity()) ? "50002" : "46007");
	}
}
