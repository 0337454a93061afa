/*
 * Works like the first-tab fragment but shows ContractDetailActivity.stackableCoupons with
 * PLAN_TWO_ID. onCreateView builds the pull-to-refresh list with its labels and calls
 * initListView. That method attaches a PlanAdapter and the tap handler and refreshes once. The
 * activity then calls refreshList whenever this tab is shown again.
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

public class RedPacketPlanTwoFragment extends Fragment {
	private PullToRefreshListView listView;
	private PlanAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.red_packet_plan_fragment, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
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
		// listView must already be assigned here, and refreshList relies on adapter being set in
		// this method.
		adapter = new PlanAdapter(getActivity(), ContractDetailActivity.stackableCoupons, RedPacketPlanFragmentActivity.PLAN_TWO_ID);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions count the list's header, so tapping the first coupon reports
				// position 1 and selects adapter index 0.
				adapter.select(position - 1);
			}
		});
		refreshList();
	}

	public void refreshList() {
		adapter.refresh();
	}
}
