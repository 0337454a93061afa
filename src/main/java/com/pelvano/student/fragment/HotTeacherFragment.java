/*
 * Fills a teacher home screen (a rotating banner, up to three ad images, four category entries and
 * a teacher list) from one JSON response. onCreateView inflates a phone or tablet layout, wires
 * the views in initViews and starts loadData; pulling down calls loadData again. The response goes
 * through parseData, which rebuilds the shared fields banners, teachers and ad1Info to ad3Info,
 * then calls showData to push them into the views. lastParseOk tells loadData whether the raw body
 * may be cached, and a failed or empty request parses the cached body instead. Taps on categories,
 * ads, banner slides and list rows all go through openPage.
 */
package com.pelvano.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.mc.util.PhoneUtils;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.student.activity.ArticleDetailActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.bean.BannerInfo;
import com.pelvano.student.bean.TeacherInfo;
import com.pelvano.student.mobile.BaseFragment;
import com.pelvano.student.mobile.adapter.TeacherListAdapter;
import com.pelvano.student.mobile.utils.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotTeacherFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout highSchoolLayout;
    LinearLayout middleSchoolLayout;
    LinearLayout preSchoolLayout;
    LinearLayout recSchoolLayout;
    ImageView adImage;
    TextView moreTeacherText;
    MainFragmentActivity mainActivity;
    ListView teacherListView;
    Banner banner;

    ImageView adImage2;
    /**
     * Null when the last parsed response had no usable "ad2" entry; showData hides adImage2 and
     * onClick ignores its taps in that case.
     */
    BannerInfo ad2Info;
    ImageView adImage1;
    /**
     * Null when the last parsed response had no usable "ad1" entry, which hides adImage1 and
     * disables its tap.
     */
    BannerInfo ad1Info;

    PullToRefreshScrollView refreshScrollView;

    /**
     * Preferences key under which the last response body that parsed is kept for offline use.
     */
    private final static String HOT_TEACHER_INFO_KEY = "hotTeacherInfo";

    /**
     * Cleared and refilled in place by parseData; row clicks index into it by list position, so it
     * must match what the adapter shows.
     */
    List<TeacherInfo> teachers = new ArrayList<TeacherInfo>();
    /**
     * Same order as the banner's image list, so a slide position p maps to banners.get(p - 1).
     */
    List<BannerInfo> banners = new ArrayList<BannerInfo>();
    int recommendCount = 0;
    /**
     * Backs the full-width ad image adImage (id iv_ad), not a third small ad view.
     */
    BannerInfo ad3Info;
    /**
     * Reset to false at the start of every parseData and set true only after every field was read,
     * so loadData can check it right after parsing.
     */
    private boolean lastParseOk = false;

    /**
     * initViews runs before loadData so the view fields are set before any response reaches
     * showData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (PhoneUtils.isPad(getActivity())) {
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_hot_teacher_pad, container, false);
        } else {
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_hot_teacher, container, false);
        }
        initViews(view);
        loadData();
        return view;
    }

    /**
     * Making the first category entry focusable in touch mode is needed for requestFocus to take
     * effect while the device is in touch mode; this runs on every resume.
     */
    @Override
    public void onResume() {
        //设置当前焦点位置
        highSchoolLayout.setFocusable(true);
        highSchoolLayout.setFocusableInTouchMode(true);
        highSchoolLayout.requestFocus();
        super.onResume();
    }

    /**
     * Every click listener here is this fragment, so onClick dispatches by view id.
     */
    private void initViews(View view) {
        highSchoolLayout = (LinearLayout) view.findViewById(R.id.wrap_high_school);
        middleSchoolLayout = (LinearLayout) view.findViewById(R.id.wrap_middle_school);
        preSchoolLayout = (LinearLayout) view.findViewById(R.id.wrap_pre_school);
        recSchoolLayout = (LinearLayout) view.findViewById(R.id.wrap_rec_school);
        adImage = (ImageView) view.findViewById(R.id.iv_ad);
        moreTeacherText = (TextView) view.findViewById(R.id.tv_more_teacher);
        teacherListView = (ListView) view.findViewById(R.id.listview);
        banner = (Banner) view.findViewById(R.id.id_homepage_banner);

        adImage1 = (ImageView) view.findViewById(R.id.iv_ad1);
        adImage2 = (ImageView) view.findViewById(R.id.iv_ad2);

        highSchoolLayout.setOnClickListener(this);
        middleSchoolLayout.setOnClickListener(this);
        preSchoolLayout.setOnClickListener(this);
        recSchoolLayout.setOnClickListener(this);
        adImage.setOnClickListener(this);
        moreTeacherText.setOnClickListener(this);

        adImage1.setOnClickListener(this);
        adImage2.setOnClickListener(this);

        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // A pull re-runs the whole load; the indicator is stopped in loadData's callbacks, not
        // here.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });

        //广告3
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) adImage.getLayoutParams();
        // Height tracks screen width, e.g. 1080 px wide gives (int)(1080 / 4.67) = 231 px; the
        // cast truncates.
        linearParams.height = (int) (AppContextHolder.getScreenWidth(getActivity()) / 4.67);
        adImage.setLayoutParams(linearParams);

        //Banner
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // Same width-based sizing for the banner, e.g. 1080 / 2.88 = 375 px.
        bannerParams.height = (int) (AppContextHolder.getScreenWidth(getActivity()) / 2.88);
        banner.setLayoutParams(bannerParams);
    }


    /**
     * mainActivity is set only when the host is a MainFragmentActivity and stays null otherwise.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainFragmentActivity) {
            mainActivity = (MainFragmentActivity) activity;
        }
    }

    /**
     * Category entries and the all-teachers link open web lists with type "2"; ads pass the type
     * parsed from the response and isHideShare 0, and a tap on an ad whose info is null does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wrap_high_school:
                openPage("http://h5.tutor.example/teacherlist?gradeType=3", "高中名师", "2", 0, 1);
                break;
            case R.id.wrap_rec_school:
                openPage("http://h5.tutor.example/teacherlist?recommend=1", "名师推荐", "2", 0, 1);
                break;
            case R.id.wrap_middle_school:
                openPage("http://h5.tutor.example/teacherlist?gradeType=2", "初中名师", "2", 0, 1);
                break;
            case R.id.wrap_pre_school:
                openPage("http://h5.tutor.example/teacherlist?gradeType=1", "小学名师", "2", 0, 1);
                break;
            case R.id.iv_ad1:
                if (ad1Info != null) {
                    openPage(ad1Info.getWebUrl(), ad1Info.getTitle(), ad1Info.getUrlType(), ad1Info.getTid(), 0);
                }
                break;
            case R.id.iv_ad2:
                if (ad2Info != null) {
                    openPage(ad2Info.getWebUrl(), ad2Info.getTitle(), ad2Info.getUrlType(), ad2Info.getTid(), 0);
                }
                break;
            case R.id.iv_ad:
                if (ad3Info != null) {
                    openPage(ad3Info.getWebUrl(), ad3Info.getTitle(), ad3Info.getUrlType(), ad3Info.getTid(), 0);
                }
                break;
            case R.id.tv_more_teacher:
                openPage("http://h5.tutor.example/teacherlist", "全部老师", "2", 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Called only from parseData after a full parse, so it always sees a consistent set of
     * banners, ads and teachers.
     */
    private void showData() {
        //banner
        initBanner();
        banner.a();
        //ad
        if (ad1Info != null) {
            adImage1.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(ad1Info.getImageAddress()).into(adImage1);
        } else {
            adImage1.setVisibility(View.GONE);
        }
        if (ad2Info != null) {
            adImage2.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(ad2Info.getImageAddress()).into(adImage2);
        } else {
            adImage2.setVisibility(View.GONE);
        }
        if (ad3Info != null) {
            adImage.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(ad3Info.getImageAddress()).into(adImage);
        } else {
            adImage.setVisibility(View.GONE);
        }
        // A new adapter is built on every parse, bound to the same teachers list the row-click
        // handler reads.
        TeacherListAdapter adapter = new TeacherListAdapter(getActivity(), teachers);
        teacherListView.setAdapter(adapter);
        // Sizes the list to the height of all its rows so every row is laid out at once.
        setListViewHeight(teacherListView);
        teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes teachers directly; the detail page is addressed by the
                // teacher's id and opens with an empty title.
                openPage("http://h5.tutor.example/teacherinfo/" + teachers.get(i).getId(), "", "2", 0, 0);
            }
        });
    }

    public void initBanner() {
        banner.d(1);
        banner.a(new GlideImageLoader());
        // Image addresses are collected in banners order so that each slide position lines up with
        // its BannerInfo.
        List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            imageUrls.add(banners.get(i).getImageAddress());
        }
        banner.b(imageUrls);
        banner.a(d.a);
        banner.a(true);
        banner.a(3000);
        banner.b(6);
        banner.a(new com.youth.banner.a.a() {
            //点击位置从1开始
            @Override
            public void a(int position) {
                // The received position is 1-based, so the first slide (position 1) opens
                // banners.get(0).
                openPage(banners.get(position - 1).getWebUrl(),
                        banners.get(position - 1).getTitle(),
                        banners.get(position - 1).getUrlType(),
                        banners.get(position - 1).getTid(), 0);
            }
        });
    }

    /**
     * Measures each row with spec 0, which is MeasureSpec.UNSPECIFIED, to get its natural height
     * and sums them with the gaps between rows and the vertical padding.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the list keeps its current height.
        if (listAdapter != null) {
            int listHeightTemp = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                listHeightTemp += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: three rows of 100 px, a 2 px divider and no padding give 300 + 2 * 2 = 304
            // px.
            params.height = listHeightTemp + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
                    + listView.getPaddingTop() + listView.getPaddingBottom();
            listView.setLayoutParams(params);
        }
    }

    /**
     * The request sends no parameters. Every path, whether success, null body or failure, calls
     * refreshScrollView.onRefreshComplete() after handling the data.
     */
    public void loadData() {
        HashMap<String, String> maps = new HashMap<>();
        ApiClient apiClient = new ApiClient(AppContextHolder.context);
        apiClient.getHotTeacherInfo(maps, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A null body is treated like a failure and falls back to the cached copy.
                if (s != null) {
                    parseData(s);
                    // The raw body is stored after it parsed and replaces any earlier cached copy.
                    if (lastParseOk) {
                        PreferenceHelper.getInstance(getActivity(), null).putString(HOT_TEACHER_INFO_KEY, s);
                    }
                } else {
                    loadCachedData();
                }
                // Stops the pull-to-refresh indicator whether the data came from the network or
                // the cache.
                refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                loadCachedData();
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * The empty-string default means nothing was cached; then nothing is parsed and the views keep
     * whatever they showed before.
     */
    private void loadCachedData() {
        String value = PreferenceHelper.getInstance(getActivity(), null).getString(HOT_TEACHER_INFO_KEY, "");
        if (!value.equals("")) {
            parseData(value);
        }
    }

    /**
     * Type "2" opens the web screen with tid passed as a string; type "1" opens the article screen
     * with tid as an int; any other type does nothing.
     */
    private void openPage(String url, String title, String urlType, int tid, int isHideShare) {
        if (urlType.equals("2")) {
            startActivity(new Intent(getActivity(),
                    WebCommonActivity.class).putExtra("url", url).putExtra("title", title).putExtra("tid", String.valueOf(tid)).putExtra("isHideShare", isHideShare));
        } else if (urlType.equals("1")) {
            startActivity(new Intent(getActivity(),
                    ArticleDetailActivity.class).putExtra("tid", tid));
        }
    }

    /**
     * Any missing key or wrong type throws inside the try, so lastParseOk stays false and showData
     * is not called; fields assigned before the failing key keep their new values.
     */
    private void parseData(String data) {
        lastParseOk = false;
        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONArray jsonArray = jsonObject.getJSONArray("banner");
            banners.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setImageAddress(object.getString("linkImage"));
                bannerInfo.setWebUrl(object.getString("linkUrl"));
                bannerInfo.setTid(object.getInt("tid"));
                bannerInfo.setTitle(object.getString("title"));
                bannerInfo.setUrlType(String.valueOf(object.getInt("linkType")));
                banners.add(bannerInfo);
            }

            ad3Info = null;
            // An ad counts as present only when the key exists and its string form is non-empty; a
            // value that is not an object makes getJSONObject throw and fails the whole parse.
            if (jsonObject.has("ad3") && jsonObject.getString("ad3") != null && !jsonObject.getString("ad3").equals("")) {
                ad3Info = new BannerInfo();
                JSONObject imageObject = jsonObject.getJSONObject("ad3");
                ad3Info.setImageAddress(imageObject.getString("linkImage"));
                ad3Info.setTitle(imageObject.getString("title"));
                ad3Info.setWebUrl(imageObject.getString("linkUrl"));
                ad3Info.setTid(imageObject.getInt("tid"));
                ad3Info.setUrlType(String.valueOf(imageObject.getInt("linkType")));
            }
            ad1Info = null;
            if (jsonObject.has("ad1") && jsonObject.getString("ad1") != null && !jsonObject.getString("ad1").equals("")) {
                ad1Info = new BannerInfo();
                JSONObject imageObject = jsonObject.getJSONObject("ad1");
                ad1Info.setImageAddress(imageObject.getString("linkImage"));
                ad1Info.setTitle(imageObject.getString("title"));
                ad1Info.setWebUrl(imageObject.getString("linkUrl"));
                ad1Info.setTid(imageObject.getInt("tid"));
                ad1Info.setUrlType(String.valueOf(imageObject.getInt("linkType")));
            }
            ad2Info = null;
            if (jsonObject.has("ad2") && jsonObject.getString("ad2") != null && !jsonObject.getString("ad2").equals("")) {
                ad2Info = new BannerInfo();
                JSONObject imageObject = jsonObject.getJSONObject("ad2");
                ad2Info.setImageAddress(imageObject.getString("linkImage"));
                ad2Info.setTitle(imageObject.getString("title"));
                ad2Info.setWebUrl(imageObject.getString("linkUrl"));
                ad2Info.setTid(imageObject.getInt("tid"));
                ad2Info.setUrlType(String.valueOf(imageObject.getInt("linkType")));
            }

            // recommendCount is required, so a response without it fails the parse at this point.
            recommendCount = jsonObject.getInt("recommendCount");

            JSONObject teachersObject = jsonObject.getJSONObject("teachers");

            JSONArray teacherJSONArray = teachersObject.getJSONArray("items");
            teachers.clear();
            for (int j = 0; j < teacherJSONArray.length(); j++) {
                JSONObject object = teacherJSONArray.getJSONObject(j);
                TeacherInfo teacher = new TeacherInfo();
                teacher.setId(object.getInt("id"));
                teacher.setGradeIds(object.getString("gradeIds"));
                teacher.setGradeName(object.getString("gradeName"));
                teacher.setHeadPicture(object.getString("headPicture"));
                teacher.setNickName(object.getString("nickName"));
                teacher.setSubjectIds(object.getString("subjectIds"));
                teacher.setSubjectName(object.getString("subjectName"));
                teacher.setTeachExperience(object.getString("teachExperience"));

                List<String> mPersonalTag = new ArrayList<>();
                // An empty string means the teacher has no tags; any other value must be a JSON
                // array.
                if (!object.getString("personalTag").equals("")) {
                    JSONArray jsonPersonalTag = object.getJSONArray("personalTag");
                    for (int x = 0; x < jsonPersonalTag.length(); x++) {
                        mPersonalTag.add(jsonPersonalTag.get(x).toString());
                    }
                }
                teacher.setPersonalTag(mPersonalTag);

                teachers.add(teacher);
            }
            // Set only after every teacher was read, just before showData, so only a complete
            // parse is shown and cached.
            lastParseOk = true;
            showData();
        } catch (Exception e) {
            Logger.d("HotTeacher", "data = 7");
        }

    }
}
