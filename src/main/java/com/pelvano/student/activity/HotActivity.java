/*
 * Shows a pull-to-refresh list of recommended activities fetched page by page from
 * ApiClient.getActiveList with activeType 3. Pulling down reloads page 1 and pulling up asks for
 * the next page. loadPage parses the JSON reply into Recommend objects held in recommends, which a
 * single RecommendAdapter displays. The refresh listener and the response callbacks share
 * pageIndex, and the callbacks step it back when a page yields nothing. Tapping a row opens an
 * article screen or a web screen, depending on the item's link type.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ApiClient;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.Recommend;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.RecommendAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * <p>热门活动</p>
 */
public class HotActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private LinearLayout backLayout;
    private RecommendAdapter adapter;
    /**
     * The adapter shows this same list instance, so it is cleared and appended in place and never
     * replaced.
     */
    private List<Recommend> recommends;
    /**
     * Reused for every request; loadPage clears and refills it before each call.
     */
    private HashMap<String, String> params;
    /**
     * One-based page number of the last page requested; it never drops below 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_activity);
        initViews();
        loadPage(pageIndex);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.id_back_linear);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        recommends = new ArrayList<>();
        params = new HashMap<>();
        params.put("activeType", "3");

        // BOTH turns on pull down and pull up, which reach the two callbacks of the refresh
        // listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) gives the header labels shown when pulling down, and (false, true) gives
        // the footer labels shown when pulling up.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel("向下拉刷新...");
        proxy.setRefreshingLabel("正在刷新...");
        proxy.setReleaseLabel("松开更新...");
        proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("向上拉加载...");
        proxy.setRefreshingLabel("正在加载...");
        proxy.setReleaseLabel("松开加载...");
        listView.getLoadingLayoutProxy(true, false);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied when a non-empty page 1 arrives, so page 1 results replace the old rows
                // instead of being appended.
                pageIndex = 1;
                loadPage(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is advanced before the response arrives. An empty page, a non-success
                // result, a parse error or a failure steps it back, so the next pull retries the same page. For example,
                // at page 3 a pull asks for 4, gets no items, and pageIndex returns to 3.
                pageIndex++;
                loadPage(pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of list indexes, so a tap on position 1 reads
                // recommends index 0.
                String urltype = recommends.get(position - 1).getUrlType();
                // Link type "1" opens the article screen with the numeric tid; "2" opens the web
                // screen with tid as a string, the URL and the title; any other type does nothing.
                if (urltype.equals("1")) {
                    Intent intent = new Intent(HotActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("tid", recommends.get(position - 1).getTid());
                    startActivity(intent);
                } else if (urltype.equals("2")) {
                    Intent intent = new Intent(HotActivity.this, WebCommonActivity.class);
                    intent.putExtra("tid", recommends.get(position - 1).getTid() + "");
                    intent.putExtra("url", recommends.get(position - 1).getWebUrl());
                    intent.putExtra("title", recommends.get(position - 1).getTitle());
                    startActivity(intent);
                }
            }
        });
        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    /***
     * 拉取数据
     *
     * @param pager 页码
     */
    private void loadPage(final int pager) {
        params.clear();
        params.put("activeType", 3 + "");
        // The page sent comes from the argument, while the callbacks adjust the pageIndex field;
        // both callers pass pageIndex, so the two match.
        params.put("pageIndex", pager + "");
        ApiClient client = new ApiClient(HotActivity.this);
        client.getActiveList(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    //取数据
                    String resultData;
                    String result = jsonObject.getString("result");
                    // Any result other than "success" steps the page back, the same way an empty
                    // page does.
                    if (result.equals("success")) {
                        // A reply without data or items throws JSONException, which the catch
                        // below handles by stepping the page back.
                        resultData = jsonObject.getJSONObject("data").getJSONArray("items").toString();
                        JSONArray jsonArray = new JSONArray(resultData);
                        if (jsonArray.length() == 0) {
                            // pageIndex still holds the requested page here, so page 1 reports
                            // that there is no data, and later pages report that everything has
                            // been loaded.
                            if (pageIndex == 1) {
                                Toast.makeText(HotActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(HotActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                            }
                            if (pageIndex <= 1) pageIndex = 1;
                            else pageIndex--;
                        } else {
                            // Only a non-empty first page clears the list, so a refresh that
                            // returns nothing leaves the old rows visible.
                            if (pager == 1) recommends.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                Recommend active = new Recommend();
                                // Every item needs linkImage, linkUrl, linkType, title and an
                                // integer tid; a missing key throws and goes to the catch.
                                active.setImageUrl(item.getString("linkImage"));
                                active.setWebUrl(item.getString("linkUrl"));
                                active.setUrlType(item.getString("linkType"));
                                active.setTitle(item.getString("title"));
                                active.setTid(item.getInt("tid"));
                                recommends.add(active);
                            }
                            // The adapter is created and attached on the first non-empty page;
                            // later pages only call notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new RecommendAdapter(HotActivity.this, recommends);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (pageIndex <= 1) pageIndex = 1;
                        else pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex <= 1) pageIndex = 1;
                    else pageIndex--;
                }
                // Runs after success, empty, non-success and parse-error paths alike, so the
                // refresh indicator always stops.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(String error, String meg) {
                // On failure the indicator stops, the page steps back so the same page is retried,
                // and a load-failure toast is shown.
                listView.onRefreshComplete();
                if (pageIndex <= 1) pageIndex = 1;
                else pageIndex--;
                Toast.makeText(HotActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
