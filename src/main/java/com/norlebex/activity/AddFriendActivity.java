/*
 * Searches accounts by keyword and sends a friend request to a chosen result. The search button
 * posts query_by_user_account, and one shared callback rebuilds list_data as FriendModel objects
 * from the response's data array, then binds a new adapter. Tapping a row opens AddFriendDialog.
 * Confirming it calls addFriends, which posts friend_relation with the dialog's message. The same
 * callback then closes the dialog and shows the server's reason. Pull refresh and load-more are
 * turned off.
 */
package com.norlebex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.adapter.AddFriendAdapter;
import com.norlebex.callbcak.IDialogCallBack;
import com.norlebex.callbcak.IItemClickCallBack;
import com.norlebex.dialog.AddFriendDialog;
import com.norlebex.dialog.MyLoadingDialog;
import com.norlebex.myenum.ItemClickState;
import com.pelvano.libs.business.models.BaseModel;
import com.norlebex.userdata.FriendModel;
import com.norlebex.view.ClearEditTextView;
import com.norlebex.view.FButton;
import com.norlebex.view.XListView;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_friend)
public class AddFriendActivity extends MyActivity {
    @ViewInject(R.id.add_friend_tv_search_result)
    private TextView tv_search_result;

    @ViewInject(R.id.add_friend_cledit)
    private ClearEditTextView cledit_search;

    @ViewInject(R.id.add_friend_fbt_search)
    private FButton fbt_search;

    @ViewInject(R.id.add_friend_list)
    private XListView xlview_friend;

    private List<BaseModel> list_data = new ArrayList<BaseModel>();
    private MyLoadingDialog loadingDialog;

    private AddFriendDialog addFriendDialog;
    /**
     * Both requests share this callback and are told apart by the type string. Each response first
     * stops the list animation and dismisses the loading dialog, whatever its state. Only state
     * "1" is treated as success.
     */
    private MyWebClient.WebClientCallBack callback = new MyWebClient.WebClientCallBack() {

        @Override
        public void callBack(JsonMap<String, Object> params, String msg, String type) {
            stopRefreshOrLoadMore();
            loadingDialog.dismiss();
            if ("1".equals(params.getStringNoNull("state"))) {
                if (MyWebClient.query_by_user_account_type.equals(type)) {
                    // The list is cleared before parsing, so a new search replaces the old rows.
                    // An empty or absent data array leaves the list empty, which setFriendAdapter
                    // reports.
                    list_data.clear();
                    List<JsonMap<String, Object>> _data = params.getList_JsonMap("data");
                    if(_data != null && _data.size()>0){
                        for (JsonMap<String, Object> jsonMap : _data) {
                            FriendModel info = new FriendModel();
                            for (String string : jsonMap.keySet()) {
                                info.setAttrributeValue(info, string, jsonMap.get(string));
                            }

                            list_data.add(info);
                        }
                    }

                    setFriendAdapter();
                } else if (MyWebClient.friend_relation_type.equals(type)) {
                    // A friend request is sent only from the dialog created when a row is tapped,
                    // so addFriendDialog is already set here.
                    addFriendDialog.dismiss();
                    showToast("" + params.getStringNoNull("reason"));
                }
            } else {
                // On failure the dialog is closed only for friend requests; a failed search leaves
                // the previous list on screen.
                if (MyWebClient.friend_relation_type.equals(type)) {
                    addFriendDialog.dismiss();
                }
                showToast("" + params.getStringNoNull("reason"));
            }
        }
    };

    private IItemClickCallBack addItemCallBack = new IItemClickCallBack() {

        @Override
        public void onClick(int position, BaseModel info, ItemClickState state, View v) {
            // Each tap builds a new dialog and replaces the reference. The position and model are
            // handed back to dialogCallBack on confirm.
            addFriendDialog = new AddFriendDialog(AddFriendActivity.this, position, info, dialogCallBack);
            addFriendDialog.show();

        }
    };

    private IDialogCallBack dialogCallBack = new IDialogCallBack() {

        @Override
        public void onClick(Boolean isOk, int position, BaseModel info, String msg) {
            if (isOk) {
                // The cast holds because list_data is filled only with FriendModel objects.
                addFriends(((FriendModel) info).userAccount, msg);
            }
        }
    };

    /**
     * Both actions are disabled in onCreate. onRefresh only stops the header, and onLoadMore does
     * nothing.
     */
    XListView.IXListViewListener listListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            stopRefreshOrLoadMore();

        }

        @Override
        public void onLoadMore() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(R.string.dialog_add_friend_txt_title);
        loadingDialog = new MyLoadingDialog(this);
        xlview_friend.setXListViewListener(listListener);
        xlview_friend.setPullRefreshEnable(false);
        xlview_friend.setPullLoadEnable(false);
    }

    private void setFriendAdapter() {
        // The adapter is still rebuilt when the list is empty, which clears old rows. For example,
        // three results format add_friend_txt_search_num with 3 and show the line.
        if (list_data.size() == 0) {
            showToast("没有查找到相关好友记录");
            tv_search_result.setVisibility(View.INVISIBLE);
        } else {
            tv_search_result.setText(String.format(getString(R.string.add_friend_txt_search_num), list_data.size()));
            tv_search_result.setVisibility(View.VISIBLE);
        }

        AddFriendAdapter adapter = new AddFriendAdapter(this, list_data, addItemCallBack);
        xlview_friend.setAdapter(adapter);
    }

    @Event({R.id.add_friend_fbt_search})
    private void fbt_searchClick(View view) {
        String content = cledit_search.getText().toString();
        // The keyword is not trimmed, so a keyword of only spaces is sent.
        if (Strings.isNullOrEmpty(content)) {
            my_show_toast("查询关键字不能为空");
        } else {
            loadingDialog.show();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("keyWord", content);
            myWebClient.submitPost(MyWebClient.query_by_user_account_action, params, callback, MyWebClient.query_by_user_account_type);
        }
    }

    /**
     * Appending "" makes a null account or message travel as "null". State 0 is sent with every
     * request.
     */
    private void addFriends(String friendAccount, String appendMessage) {
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", loginData.get_user_account());
        params.put("friendAccount", friendAccount + "");
        params.put("appendMessage", appendMessage + "");
        params.put("state", 0);
        String TAG = "submitPost";
        // The logged map includes both accounts and the message.
        Log.d(TAG, "params>>" + params);

        myWebClient.submitPostNoPsw(MyWebClient.friend_relation_action, params, callback,
                MyWebClient.friend_relation_type);
    }

    private void stopRefreshOrLoadMore() {
        xlview_friend.stopRefresh();
        xlview_friend.stopLoadMore();
    }

    @Override
    public void finish() {
        // Hides the keyboard on every way of closing, not only through the top-bar back button.
        HideSoftKeyboard();
        super.finish();
    }
}
