/*
 * Pages through red packets requested with status 2, appending each page to one list that backs a
 * single RedPacketAdapter. pageIndex is the state shared between the pull listeners and the
 * response callback. A pull down sets it to 1 and a pull up raises it, both before the request.
 * The callback clears the rows on page 1, appends on later pages, and steps pageIndex back when a
 * later page comes back empty or fails. The mode stays BOTH, so both pulls are live, and page 1
 * loads as soon as the views are wired.
 */
package com.pelvano.student.fragment.redPacketTag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.util.JsonParser;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.student.bean.RedPacketInfo;
import com.pelvano.student.mobile.adapter.RedPacketAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RedPacketDoneFragment extends Fragment {

    PullToRefreshListView pullRefreshList;
    /**
     * Built on the first successful response and kept for the fragment's life; later responses
     * only notify it.
     */
    RedPacketAdapter adapter;
    LinearLayout emptyLayout;
    /**
     * The one backing list the adapter holds, cleared and refilled in place so the adapter keeps
     * seeing the same object.
     */
    List<RedPacketInfo> redPackets = new ArrayList<RedPacketInfo>();
    /**
     * 1-based page number sent with each request. An empty or failed later page steps it back.
     */
    int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_redpacket_tag, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view){

        // Shown as the list's empty view only when page 1 comes back empty.
        emptyLayout = (LinearLayout) view.findViewById(R.id.wrap_empty);

        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {  }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  }
        });

        // The mode stays BOTH here, so a pull from the top reloads page 1 and a pull from the
        // bottom asks for the next page.
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullRefreshList
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("向下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开更新...");

        ILoadingLayout endLabels = pullRefreshList
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉加载...");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载...");

        pullRefreshList.getLoadingLayoutProxy(true, false);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

                // The header shows when the list was last pulled down, stamped before the request
                // goes out.
                String label = formatLastUpdated();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Reset before the request, so the reload asks for page 1; onSuccess empties the
                // list before adding page 1 instead of appending page 1 again.
                pageIndex = 1;
                loadRedPackets();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. An empty or failed result steps it back.
                pageIndex++;
                loadRedPackets();
            }
        });

        // The first load uses the initial pageIndex of 1.
        loadRedPackets();
    }

    private String formatLastUpdated() {
        // Formats the current moment as an abbreviated date and time, using the activity as
        // context.
        return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    private void loadRedPackets(){
        HashMap<String, String> param = new HashMap<String, String>();
        // status goes out as the string "2", and the adapter below is built with the same 2.
        param.put("status", "" + 2);
        // pageIndex is read when the request is built, so each caller must set it before calling.
        param.put("pageIndex", pageIndex + "");
        new ApiClient(AppContextHolder.context)
                .getRedPacketList(param, new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String data){
                        // The animation ends before parsing, so it stops even when the body cannot
                        // be read.
                        pullRefreshList.onRefreshComplete();
                        try {
                            JSONObject json = new JSONObject(data);
                            // In this response, items sits at the top level; Gson builds
                            // RedPacketInfo objects from it through the TypeToken.
                            List<RedPacketInfo> ds = (List) JsonParser.fromJson(json.getJSONArray("items").toString(),
                                    new com.google.gson.reflect.TypeToken<List<RedPacketInfo>>(){}.getType());
                            // pageIndex is read when the response arrives, so it reflects any pull
                            // made while this request was in flight.
                            if(pageIndex == 1){
                                redPackets.clear();
                            }
                            redPackets.addAll(ds);
                            // The adapter is set on the list only once; a page 1 reload clears and
                            // refills redPackets and then just notifies it.
                            if(adapter == null){
                                adapter = new RedPacketAdapter(getActivity(), redPackets, 2);
                                pullRefreshList.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged();
                            }

                            // An empty page 1 means there are no red packets, so the list shows the
                            // empty layout as its empty view. An empty later page rolls pageIndex back: with
                            // pages 1 and 2 shown, an empty page 3 sets it to 2, so the next pull
                            // from the end asks for page 3 again.
                            if(ds.size() == 0){
                                if(pageIndex == 1){
                                    pullRefreshList.setEmptyView(emptyLayout);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }else{
                                    pageIndex--;
                                }
                            }

                        } catch (Exception e) {
                            // A parse error on a later page undoes the increment, for example 3
                            // back to 2; on page 1 the rows already shown stay and no message
                            // appears.
                            if(pageIndex > 1){
                                pageIndex--;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, String data) {
                        // Ends the animation and, for a later page, undoes the pull-up increment
                        // so the same page is asked for next time. At pageIndex 1 it stays 1.
                        pullRefreshList.onRefreshComplete();
                        if(pageIndex > 1){
                            pageIndex--;
                        }
                    }
                });
    }
}
