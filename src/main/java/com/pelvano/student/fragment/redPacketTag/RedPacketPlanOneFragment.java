/*
 * Lists the unstackable coupons held in ContractDetailActivity.unStackableCoupons in a
 * pull-to-refresh list, through a PlanAdapter tagged with PLAN_ONE_ID. onCreateView inflates the
 * list, sets the header and footer labels, and then runs initListView, which attaches the adapter
 * and the row-tap handler and refreshes once. The hosting activity calls refreshList each time the
 * tab is shown again.
 */
package com.pelvano.student.fragment.redPacketTag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.pelvano.student.activity.ContractDetailActivity;
import com.pelvano.student.mobile.adapter.PlanAdapter;

public class RedPacketPlanOneFragment extends Fragment {
	private PullToRefreshListView listView;
	private PlanAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.red_packet_plan_fragment, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// Mode BOTH allows pulling at both ends. The proxy for (true, false) sets the header
		// labels and the proxy for (false, true) sets the footer labels.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向下拉刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开更新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉加载...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载...");
		listView.getLoadingLayoutProxy(true, false);

		initListView();
		return view;
	}

	public void initListView() {
		// This must run after listView is assigned in onCreateView, because it sets the adapter on
		// that list.
		adapter = new PlanAdapter(getActivity(), ContractDetailActivity.unStackableCoupons, RedPacketPlanFragmentActivity.PLAN_ONE_ID);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// ListView的点击位置包含了headerView，点击时items下标会多一个，所以减一个。
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.select(position - 1);
			}
		});
		refreshList();
	}

	/**
	 * adapter is assigned only in initListView, so calling this before the fragment's view exists
	 * throws a NullPointerException.
	 */
	public void refreshList() {
		adapter.refresh();
	}
}
