/*
 * Shows the student's homework as a paged, pull-to-refresh list. A pull down resets pageIndex to 1
 * and a pull up moves it to the next page, and both then call loadHomeWorks. Its callback parses
 * the JSON rows into the shared homeWorks list, which the adapter displays, and steps pageIndex
 * back when a page fails. Tapping a row opens a detail screen or a replenish screen, depending on
 * the row's status. onActivityResult then updates the returned row's read flag and possibly its
 * status.
 */
package com.pelvano.student.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.bean.HomeWorkInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.HomeWorkAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkListActivity extends BaseActivity {

    private LinearLayout leftLinear;// 添加的线型布局
    private TextView titleView;
    private PullToRefreshListView pullRefreshListView;
    /**
     * The adapter is built on this same list instance, so the callback's clear/add followed by
     * notifyDataSetChanged is what changes the display; it is created once in initViews and never
     * reassigned.
     */
    private List<HomeWorkInfo> homeWorks;
    private HomeWorkAdapter adapter;
    /**
     * Page number, starting at 1, sent to the server as a string; the pull handlers change it
     * before the request and the callbacks undo a failed increment.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_work_list_activity);
        // Must run before loadHomeWorks, because its response callback writes into homeWorks and
        // pullRefreshListView, which are set up here.
        initViews();
        loadHomeWorks();
        setItemClickListener();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        homeWorks=new ArrayList<>();
        leftLinear =(LinearLayout)findViewById(R.id.id_left_linear);
        titleView = (TextView)findViewById(R.id.text_title);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        titleView.setText("我的作业");
        // 设置加载模式
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉刷新标签
        ILoadingLayout startLabels = pullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("向下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开更新...");

        // 上拉加载更多标签
        ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉加载...");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载...");
        pullRefreshListView.getLoadingLayoutProxy(true, false);

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.log("SSSS","onPullDownToRefresh");
                // Resetting to 1 makes the response handler clear homeWorks before adding the
                // first page, so a pull-down replaces the list instead of appending to it.
                pageIndex=1;
                loadHomeWorks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Logger.log("SSSS","onPullUpToRefresh");
                // Incremented before the request because loadHomeWorks reads the field when
                // building params; if the page fails, the callback decrements it, e.g. page 3 goes
                // 3 → 4 → 3.
                pageIndex++;
                loadHomeWorks();
            }
        });

        leftLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 设置列表点击事件
     */
    private void setItemClickListener() {
        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("SSSS", "position==" + position);
                // List positions are one ahead of homeWorks indices here (position 1 is
                // homeWorks[0]); rows whose status is neither "0" nor "1" do nothing on tap.
                if(homeWorks.get(position-1).getStatus().equals("0")){
                    Intent intent=new Intent(HomeWorkListActivity.this,HomeWorkDetailActivity.class);
                    intent.putExtra("homework", (Serializable) homeWorks.get(position-1));
                    // The index travels to the detail screen so it can come back in the "position"
                    // extra, which onActivityResult uses to update the same row.
                    intent.putExtra("position",position-1);
                    startActivityForResult(intent, 4369);
                }else if(homeWorks.get(position-1).getStatus().equals("1")){
                    Intent intent=new Intent(HomeWorkListActivity.this,ReplenishHomeWorkActivity.class);
                    intent.putExtra("homework", (Serializable) homeWorks.get(position-1));
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the returned result code is 4369, and expects data to carry the row index
        // under "position".
        switch (resultCode){
            case 4369:
                int position=data.getIntExtra("position",-1);
                homeWorks.get(position).setIsRead("1");
                // AppFlags.homeworkSubmitted is shared global state; when true the row also
                // becomes status "1", so later taps open the replenish screen, and the flag is
                // cleared so it affects only this one result.
                if(AppFlags.homeworkSubmitted){
                    homeWorks.get(position).setStatus("1");
                    AppFlags.homeworkSubmitted = false;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 获得全部数据
     */
    private void loadHomeWorks() {
        // Only the page number is sent, as text, e.g. page 2 sends "2".
        HashMap params = new HashMap();
        //分页编号
        params.put("pageIndex",pageIndex+"");
        ApiClient client = new ApiClient(HomeWorkListActivity.this);
        client.getHomeWorkList(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                try {
                    JSONObject obj = new JSONObject(data);

                    // Only a "success" result is parsed; any other value takes the rollback branch
                    // below.
                    if (obj.getString("result").equals("success")) {
                        JSONArray array = obj.getJSONArray("data");
                        // Cleared once a successful page has arrived, so page 1 always starts from
                        // an empty list.
                        if(pageIndex==1) {
                            homeWorks.clear();
                        }
                        // An empty page only shows a toast; nothing is added, so the list stays as
                        // it was, or empty if this was page 1.
                        if(array.length()==0) {
                            Toast.makeText(HomeWorkListActivity.this, "已记载全部数据", Toast.LENGTH_SHORT).show();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HomeWorkInfo info = new HomeWorkInfo();
                            // getString throws JSONException when a key is missing. That stops the
                            // loop and keeps the rows added so far; the catch block then redraws
                            // the list (once it has an adapter) and completes the refresh.
                            info.setSubjectId(object.getString("subjectId"));
                            info.setSubjectName(object.getString("subjectName"));
                            info.setGradeName(object.getString("gradeName"));
                            info.setGradeId(object.getString("gradeId"));
                            info.setHomeworkId(object.getString("homeworkId"));
                            info.setStudentName(object.getString("studentName"));
                            info.setHomeworkName(object.getString("homeworkName"));
                            info.setHomeworkType(object.getString("homeworkType"));
                            info.setRequestTime(object.getString("requestTime"));
                            info.setDoneOn(object.getString("doneOn"));
                            info.setTeacherAttachment(object.getString("teacherAttachment"));
                            info.setTeacherMessage(object.getString("teacherMessage"));
                            info.setStudentAttachment(object.getString("studentAttachment"));
                            info.setStudentMessage(object.getString("studentMessage"));
                            info.setStudentId(object.getString("studentId"));
                            info.setLessonId(object.getString("lessonId"));
                            info.setTeacherName(object.getString("teacherName"));
                            info.setCreatedOn(object.getString("createdOn"));
                            info.setStatus(object.getString("status"));
                            info.setStudentComment(object.getString("studentComment"));
                            info.setIsRead(object.getString("isRead"));
                            homeWorks.add(info);
                        }
                        // The first successful load creates the adapter over homeWorks and
                        // attaches it; later loads just notify, since the adapter already holds
                        // the same list.
                        if (adapter == null) {
                            adapter = new HomeWorkAdapter(HomeWorkListActivity.this, homeWorks);
                            pullRefreshListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // onRefreshComplete is called on every path (success, non-success, parse
                        // error, failure) so the pull indicator always stops.
                        pullRefreshListView.onRefreshComplete();
                    } else {
                        // Undoes the pull-up increment so the next pull-up asks for the same page
                        // again, e.g. pageIndex 4 becomes 3 and the next pull requests 4; on page
                        // 1 it stays 1.
                        if(pageIndex>1){
                            pageIndex--;
                        }else {
                            pageIndex = 1;
                        }
                        pullRefreshListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    pullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(String status, String message) {
                // Same rollback when the request itself fails; page 1 is left unchanged.
                if(pageIndex>1){
                    pageIndex--;
                }
                pullRefreshListView.onRefreshComplete();
            }
        });
    }


}
