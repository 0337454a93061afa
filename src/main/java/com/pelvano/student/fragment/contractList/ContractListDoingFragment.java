/*
 * Lists only contracts with status PERFORMING in a pull-to-refresh list, or shows an empty view
 * with a button that opens a fixed audition web page when there are none. initViews wires that
 * button, item clicks and pull-down refresh, then starts the first load; every pull-down calls
 * reload, which repeats the same request. loadContracts posts the status filter, parses the
 * contractList items with Gson, and replaces both the contracts field and the adapter, so after a
 * successful load the field matches the rows shown. Tapping a row opens ContractDetailActivity
 * with that contract's id and isTry flag.
 */
package com.pelvano.student.fragment.contractList;

import android.content.Intent;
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
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.android.mc.util.PhoneUtils;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.util.JsonParser;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.student.activity.ContractDetailActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.bean.ContractListInfo;
import com.pelvano.student.mobile.adapter.ContractAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContractListDoingFragment extends Fragment {
    PullToRefreshListView refreshListView;
    LinearLayout emptyLayout;
    /**
     * Replaced, not appended to, on each successful load; item clicks index into it.
     */
    List<ContractListInfo> contracts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_tag, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.wrap_empty);
        view.findViewById(R.id.btn_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL gets a ?idfrom query from getFromParam, so the page receives one of two
                // fixed values depending on whether the device is a tablet.
                startActivity(new Intent(getActivity(), WebCommonActivity.class)
                        .putExtra("url", "http://h5.eduapp.example/audition" + getFromParam())
                        .putExtra("title", "免费预约试听"));
            }
        });

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ContractDetailActivity.class);
                // Position 0 of the list is the pull-to-refresh header, so clicked position i maps
                // to contracts[i - 1]. For example, the first contract row is position 1 and reads
                // contracts.get(0).
                intent.putExtra("contractId", contracts.get(i - 1).getContractId());
                intent.putExtra("isTry", contracts.get(i - 1).getIsTry());
                startActivity(intent);
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Labels are set for both ends while the mode is BOTH. The mode is then narrowed to
        // PULL_FROM_START, so only pulling down triggers a refresh and the empty onPullUpToRefresh
        // is not reached.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = refreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("向下拉刷新...");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("松开更新...");
        ILoadingLayout endLabels = refreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉加载...");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载...");
        refreshListView.getLoadingLayoutProxy(true, false);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Stamps the last-updated label with the current date and time before
                        // reloading.
                        String label = getRefreshTime();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        reload();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }
                });
        // The first load starts before onCreateView returns.
        loadContracts();
    }

    public void reload() {
        loadContracts();
    }

    /**
     * Formats the current time with both date and time in abbreviated form, following the device
     * locale.
     */
    private String getRefreshTime() {
        return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    private void loadContracts() {
        HashMap<String, String> params = new HashMap<>();
        // Filters to PERFORMING and, unlike the all-contracts list, sends no pageIndex or pageSize
        // parameters.
        params.put("contractStatus", "PERFORMING");
        new ApiClient(AppContextHolder.context).postParams(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String object) {
                // The spinner is stopped first, so it ends whether or not the parsing below
                // succeeds.
                refreshListView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    // contractList is read as a string and parsed again as JSON, then its items
                    // array becomes ContractListInfo objects through Gson. A missing key or
                    // malformed body throws and ends in the toast below.
                    JSONObject contractObj = new JSONObject(jsonObject.getString("contractList"));
                    contracts = (List<ContractListInfo>) JsonParser.fromJson(contractObj.getJSONArray("items").toString(), new TypeToken<List<ContractListInfo>>(){}.getType());
                    ContractAdapter contractAdapter = new ContractAdapter(getActivity(), contracts);
                    refreshListView.setAdapter(contractAdapter);
                    // An empty result hides the list and shows the empty view with the audition
                    // button.
                    if(contracts.size() == 0) {
                        refreshListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppContextHolder.context, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String strMsg, String errorCode) {
                refreshListView.onRefreshComplete();
            }
        });
    }

    private String getFromParam() {
        // Picks one of two fixed query strings by whether PhoneUtils reports a tablet.
        return PhoneUtils.isTablet(getActivity()) ? "?idfrom=50004" : "?idfrom=46003";
    }
}
