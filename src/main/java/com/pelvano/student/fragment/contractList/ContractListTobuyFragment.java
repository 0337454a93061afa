/*
 * Lists the contracts whose contractStatus is UNPAY in a pull-to-refresh list, with an empty
 * layout and a booking button when the server returns none. onCreateView inflates the layout, and
 * initViews wires the tap, pull and button handlers, then starts the first load. loadContracts is
 * reached from that first load, from a pull down, and from the public refresh, so code holding
 * this fragment can reload it without a pull. Each successful response replaces the contracts
 * field and sets a new adapter on it, and item taps read that same field.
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

import com.android.mc.util.PhoneUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.util.JsonParser;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.student.activity.ContractDetailActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.bean.ContractListInfo;
import com.pelvano.student.widget.PaymentPopupWindow;
import com.pelvano.student.mobile.adapter.ContractAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContractListTobuyFragment extends Fragment {

    LinearLayout emptyLayout;
    PullToRefreshListView pullRefreshList;
    /**
     * Rows of the latest successful load. Each load assigns a new list here, and the item click
     * listener reads it at tap time.
     */
    List<ContractListInfo> contracts = new ArrayList<ContractListInfo>();
    private PaymentPopupWindow unusedService;
    private boolean hasLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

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
                // Opens the booking page in a web activity; the URL carries the suffix chosen by
                // getIdFromSuffix.
                startActivity(new Intent(getActivity(), WebCommonActivity.class)
                        .putExtra("url", "http://h5.tutoring.example/audition" + getIdFromSuffix())
                        .putExtra("title", "免费预约试听"));
            }
        });

        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ContractDetailActivity.class);
                // Positions include the list's header row at position 0, so position n maps to
                // contracts[n-1].
                intent.putExtra("contractId", contracts.get(position - 1).getContractId());
                intent.putExtra("isTry", contracts.get(position - 1).getIsTry());
                startActivity(intent);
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
        // Sets the texts shown while pulling, refreshing and releasing, at the top and at the
        // bottom.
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

        // This later mode replaces BOTH, so only a pull down from the top starts a reload.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

                // The header shows when the list was last pulled, stamped just before the request
                // goes out.
                String label = formatLastUpdated();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                loadContracts();

            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Loads once as soon as the views exist.
        loadContracts();
    }

    private String formatLastUpdated() {
        // Formats the current moment as an abbreviated date and time, using the activity as
        // context.
        return DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }


    /**
     * Sends the same UNPAY request as a pull down. The callback touches pullRefreshList, so this
     * needs onCreateView to have run first.
     */
    public void refresh() {

        loadContracts();
    }

    private void loadContracts() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only contracts in the UNPAY state are requested.
        params.put("contractStatus", "UNPAY");
        new ApiClient(AppContextHolder.context)
                .getContractList(params, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // The animation ends before parsing, so it stops even when the response
                        // cannot be read.
                        pullRefreshList.onRefreshComplete();
                        try {
                            JSONObject sJson = new JSONObject(data);
                            // contractList is read as text and parsed again, which works whether
                            // it arrives as a nested object or as a JSON-encoded string.
                            JSONObject listJson = new JSONObject(sJson.getString("contractList"));
                            contracts = (List) JsonParser.fromJson(listJson.getJSONArray("items").toString(),
                                    new com.google.gson.reflect.TypeToken<List<ContractListInfo>>() {
                                    }.getType());
                            // A new adapter is set on each success, so the shown rows always match
                            // the contracts field used by taps.
                            ContractAdapter adapter = new ContractAdapter(getActivity(), contracts);
                            pullRefreshList.setAdapter(adapter);

                            // An empty result hides the list and shows the empty layout with its
                            // booking button.
                            if(contracts.size() == 0){
                                pullRefreshList.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            // On any parse error the earlier rows stay and a short load-failed
                            // toast is shown.
                            e.printStackTrace();
                            Toast.makeText(AppContextHolder.context, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String msg, String data) {
                        // On failure only the animation stops; no message is shown and the old
                        // rows remain.
                        pullRefreshList.onRefreshComplete();
                    }
                });
    }

    //获取免费预约后缀格式
    private String getIdFromSuffix() {
        // Chooses the idfrom value by PhoneUtils.isSpecialDevice; it is appended to the booking
        // URL.
        return PhoneUtils.isSpecialDevice(getActivity()) ? "?idfrom=50004" : "?idfrom=46003";
    }

}
