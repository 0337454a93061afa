/*
 * Loads the user's red packets page by page from ApiClient.getRedPackets with status "1" and shows
 * them in a pull-to-refresh list. pageIndex is shared between the pull handlers and the response
 * callbacks. A pull-down sets it to 1 and a pull-up raises it before the request. The callbacks
 * step it back when a later page comes back empty or fails. The first successful reply creates the
 * adapter over redPackets, and later replies change that list in place and notify the same
 * adapter.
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

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.pelvano.util.JsonParser;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.student.bean.RedPacketInfo;
import com.pelvano.student.mobile.adapter.RedPacketAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RedPacketWaitFragment extends Fragment{


	PullToRefreshListView pullRefreshList;
	LinearLayout emptyLayout;

	RedPacketAdapter adapter;
	/**
	 * Holds every page loaded so far. The reply to page 1 clears it.
	 */
	List<RedPacketInfo> redPackets = new ArrayList<RedPacketInfo>();

	/**
	 * This is the page of the next or in-flight request and it never drops below 1. For example,
	 * with pages 1 and 2 loaded, a pull-up sets it to 3, an empty reply puts it back to 2, and the
	 * next pull-up asks for page 3 again.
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
		emptyLayout = (LinearLayout) view.findViewById(R.id.wrap_empty);
		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
            @Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = pullRefreshList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开更新...");

		ILoadingLayout endLabels = pullRefreshList.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载...");
		pullRefreshList.getLoadingLayoutProxy(true, false);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = getLastUpdateTime();
				// 更新显示的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset the page before reloading; page 1 replaces the old rows once it arrives
				// instead of being appended.
				pageIndex = 1;
				loadRedPackets();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. An empty or failed result steps it
				// back.
				pageIndex = pageIndex + 1;
				loadRedPackets();
			}
		});
		// The first load runs when the view is built, with pageIndex still at 1, so its reply
		// fills the list from empty.
		loadRedPackets();
	}

	private String getLastUpdateTime() {
		// This formats the current time with its date and time shown and both abbreviated, for the
		// pull-down header's last-updated label.
		return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}


	/**
	 * 我的红包列表
	 */
	private void loadRedPackets() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", "1");
		// The page number is sent as a string, for example "3" for the third page.
		params.put("pageIndex", "" + pageIndex);
		new ApiClient(AppContextHolder.context).getRedPackets(params, new ResponseCallback<String>() {

            @Override
			public void onSuccess(String s) {

				// The indicator is stopped before parsing, so it stops even when the body cannot
				// be parsed.
				pullRefreshList.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing "items" key or malformed JSON throws here and goes to the catch,
                    // which leaves the list untouched.
                    List<RedPacketInfo> items = (List<RedPacketInfo>) JsonParser.fromJson(jsonObject.getJSONArray("items").toString(), new TypeToken<List<RedPacketInfo>>() {
                    }.getType());
                    if (pageIndex == 1) {
                        // Clearing before adding lets a reply for page 1 replace the old rows
                        // instead of appending a duplicate first page.
                        redPackets.clear();
                    }
                    redPackets.addAll(items);
                    // The adapter is created only on the first successful reply. Until then the
                    // list has no adapter.
                    if(adapter == null){
                        adapter = new RedPacketAdapter(getActivity(), redPackets, 1);
                        pullRefreshList.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }

                    // An empty first page shows the empty view inside the pullable list. An empty later page
                    // undoes the increment, so the next pull-up asks for the same page again.
                    if (items.size() == 0) {
                        if (pageIndex == 1) {
                            // The empty view is attached only when page 1 has no items.
                            pullRefreshList.setEmptyView(emptyLayout);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            pageIndex--;

                        }
                    }


                } catch (Exception e) {
                    // A reply that cannot be parsed is treated like a failure, so a pull-up's
                    // increment is undone and the same page is asked for next time.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }

			}

            @Override
			public void onFailure(String s, String s2) {
                // On failure the refresh indicator stops and a pull-up's page is stepped back; the
                // loaded rows stay as they were.
                pullRefreshList.onRefreshComplete();
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
		});
	}


}
