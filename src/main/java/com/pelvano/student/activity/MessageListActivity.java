/*
 * Shows a paged list of notification messages for the current user, filtered by the message type
 * passed in the intent. Every server request goes through RequestTask with an action tag, and
 * onAppError branches on that tag. getMessage fills or refills the list, loadMessage appends the
 * next page, delMessage removes the row recorded by deleteMessage, and updateMessageStatus marks
 * read the row recorded by a click. Replies are matched only by tag, so any position a request
 * needs is kept in a field until its reply arrives. Counts of opened and deleted unread messages
 * go back to the caller through setResult.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.R;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.bean.MessageDetails;
import com.pelvano.student.net.RequestTask;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.MessageAdapter2;
import com.pelvano.student.mobile.view.FastListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's delete listener and as the list view's refresh and load-more listener.
 */
public class MessageListActivity extends BaseActivity implements MessageAdapter2.MessageAdapterListener, FastListView.FastListListener {

    private TextView titleView;
    private ImageView backImage;
    
    private FastListView listView;
    private LinearLayout rootLayout, emptyLayout;

    private Handler handler;

    /**
     * Backing list shared with the adapter. Rows are added, removed and flagged in place before
     * the adapter is notified, and the list object is assigned only once, in initViews.
     */
    private List<MessageDetails> messages;
    private MessageAdapter2 adapter;
    private String type;
    /**
     * Request parameters for the list query. They are rebuilt in full for each refresh and
     * load-more so that the current pageIndex is sent.
     */
    private HashMap<String, String> params;

    /**
     * position is the row waiting for a delete reply, clickedPosition is the row waiting for a
     * read-status reply, and total is the count from the last parsed reply.
     */
    private int position, clickedPosition , total;

    /**
     * Request code for the detail screen. The same value is also the result code set when an
     * unread row is opened. resultCodeDelete is the result code set after an unread row is
     * deleted.
     */
    private final int requestCodeDetail = 0x1111;
    private final int resultCodeDelete = 0x2222;

    /**
     * Pages count from 1. pageIndex is the last page requested: refresh resets it and load-more
     * advances it.
     */
    private int pageIndex = 1, pageSize = 20;

    /**
     * Read flag of the row being deleted. It is copied before the request so that the reply
     * handler still knows whether an unread message was removed.
     */
    private String readStatus = "";
    private int unreadCount = 0, deleteCount = 0;     //已点开的未读消息数,删除的未读消息数

    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.yimihelper_activity);
        
        // initViews reads "type" from the intent and binds the views, so it must run first: the
        // request below sends type as noticeType, and its reply fills those views.
        initViews();

        // These keys identify the first page. The same key set is rebuilt in onRefresh and
        // onLoadMore.
        params = new HashMap<String, String>();
        params.put("userId", UserInfo.getUser().getId() + "");
        params.put("noticeType", type);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        params.put("source", "YIMI");
        new RequestTask(this, "getMessage").request("/notification/getMessageByNoticeType", params);


    }

    private void initViews() {
    	// type picks the title below and is sent as noticeType in every request. Any other value
    	// leaves the title unchanged.
    	type = getIntent().getStringExtra("type");
        
        handler = new Handler();
        messages = new ArrayList<MessageDetails>();

        backImage = (ImageView) findViewById(R.id.image_back);

        titleView = (TextView) findViewById(R.id.text_title);
        rootLayout = (LinearLayout) findViewById(R.id.linear_father);
        emptyLayout = (LinearLayout) findViewById(R.id.not_message);
        listView = (FastListView) findViewById(R.id.listview_helper);

        if ("ASSISTANE".equals(type)) {
            titleView.setText(getString(R.string.yimihelper));

        } else if ("NOTICE".equals(type)) {
            titleView.setText(getString(R.string.notice));

        }

        listView.setFreshOrLoadListener(this);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent ;

                // The checks below treat "0" as unread and "1" as read. Parsed rows always carry a
                // string here, because parseMessages reads the flag with getString.
                String isRead = messages.get(position).getIsRead();
                //如果该消息未读,点击后通过 setResult 返回已点开的未读数和删除数
                if (isRead.equals("0")) {
                    // unreadCount grows by one on each click of a row still flagged "0". The new
                    // totals replace any result set earlier.
                    unreadCount += 1;
                    intent = new Intent(MessageListActivity.this,CourierActivity.class);
                    intent.putExtra("selectUReadNum",unreadCount);
                    intent.putExtra("deleteNum",deleteCount);
                    setResult(requestCodeDetail,intent);
                }

                // Assistant messages open a detail screen, and the row is flagged read later in
                // onActivityResult. Other types stay on this screen and only ask the server to
                // mark the row read.
                if (type.equals("ASSISTANE")) {
                    intent = new Intent(MessageListActivity.this, MessageContentActivity.class);
                    intent.putExtra("time", messages.get(position).getCreateTime());
                    intent.putExtra("content", messages.get(position).getMessage());
                    intent.putExtra("messageId", messages.get(position).getMessageId());
                    intent.putExtra("position", position);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, requestCodeDetail);


                } else {
                    // Rows already read send nothing. clickedPosition keeps the row so that the
                    // updateMessageStatus reply can flag it.
                    if(!isRead.equals("1")) {
                        clickedPosition = position;
                        HashMap<String ,String> map = new HashMap<String ,String>();
                        map.put("userId",UserInfo.getUser().getId()+"");
                        map.put("noticeType",type);
                        map.put("messageId",messages.get(position).getMessageId());
                        new RequestTask(MessageListActivity.this , "updateMessageStatus").request("/notification/updateMessageReadStatus" , map);
                    }
                }

            }
        });
        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the detail screen's result is handled. A returned position of 0 or more is flagged
        // read; a missing extra yields -1 and is ignored.
        switch (requestCode) {
            case requestCodeDetail:
                if(data != null) {
                    int position = data.getIntExtra("position" , -1);
                    if(position >= 0) {
                        messages.get(position).setIsRead("1");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        Logger.log("SSSS" , "刷新");
            // After 500 ms the list is emptied and page 1 is requested again under the getMessage
            // tag, so onAppError rebuilds the rows from scratch. The refresh indicator closes as
            // soon as the request is sent, not when its reply arrives.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list is cleared before the reply arrives so that the getMessage branch
                    // appends to an empty list instead of duplicating rows.
                    messages.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    params = new HashMap<String, String>();
                    params.put("userId", UserInfo.getUser().getId() + "");
                    params.put("noticeType", type);
                    params.put("pageIndex", pageIndex + "");
                    params.put("pageSize", pageSize + "");
                    params.put("source", "YIMI");
                    new RequestTask(MessageListActivity.this, "getMessage").request("/notification/getMessageByNoticeType", params);
                    listView.refreshComplete(true, false);
                }
            }, 500);

    }

    /**
     *
     * 加载
     *
     */
    @Override
    public void onLoadMore() {
        Logger.log("SSSS" , "加载");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // pageIndex advances before the request. For example, after page 1 this asks for
                // page 2. The load indicator closes right after sending, as in onRefresh.
                pageIndex++;
                Logger.log("SSSS" , "currentIndex==" + pageIndex);
                params = new HashMap<String, String>();
                params.put("userId", UserInfo.getUser().getId() + "");
                params.put("noticeType", type);
                params.put("pageIndex", pageIndex + "");
                params.put("pageSize", pageSize + "");
                params.put("source", "YIMI");
                // The loadMessage tag sends the reply to the append branch of onAppError, not to
                // the first-load branch.
                new RequestTask(MessageListActivity.this, "loadMessage").request("/notification/getMessageByNoticeType", params);

                listView.loadMoreComplete(true, false);
            }
        }, 500);


    }

    @Override
    public void deleteMessage(int position) {

        // The index and read flag are stored in fields because the delMessage reply handled in
        // onAppError carries no position. The row stays in the list until that reply arrives.
        this.position = position;
        readStatus = messages.get(this.position).getIsRead();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", UserInfo.getUser().getId() + "");
        params.put("noticeType", type);
        params.put("messageId", messages.get(position).getMessageId());
        new RequestTask(context, "delMessage").request("/notification/delMessage", params);

    }


    /**
     * Stores data.total in the total field and turns each entry of data.items into a
     * MessageDetails with six string fields. A missing key or bad JSON stops parsing, prints the
     * stack trace and returns the rows parsed so far, which may be none.
     */
    public List<MessageDetails> parseMessages(String json) {

        List<MessageDetails> mes = new ArrayList<MessageDetails>();
        try {
            JSONObject jb = new JSONObject(json);
            JSONObject jsonObject2 = jb.getJSONObject("data");
            total = jsonObject2.getInt("total");
            JSONArray jsonArray = jsonObject2.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                MessageDetails details = new MessageDetails();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                details.setCreateTime(jsonObject.getString("createTime"));
                details.setIsRead(jsonObject.getString("isRead"));
                details.setMessageId(jsonObject.getString("messageId"));
                details.setMessage(jsonObject.getString("message"));
                details.setTitle(jsonObject.getString("title"));
                details.setUrl(jsonObject.getString("url"));
                mes.add(details);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mes;
    }

    @Override
    public void onAppError(String data, String action) {
        super.onAppError(data, action);

        if (action.equals("getMessage")) {

            Logger.log("SSSS","data=="+data);
            messages.addAll(parseMessages(data));

            // While no adapter exists, an empty first page shows the empty layout and leaves
            // adapter null, so a later getMessage reply takes this branch again. A non-empty page
            // creates the adapter over the shared messages list.
            if (adapter == null) {         //第一次加载
                if (messages.size() == 0) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.no_message_back));
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {

                    adapter = new MessageAdapter2(this, messages, type);
                    listView.setAdapter(adapter);
                    adapter.setListener(this);
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }else if(action.equals("loadMessage")){           //加载更多

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject data1 = jsonObject.getJSONObject("data");
                JSONArray items = data1.getJSONArray("items");

                // An empty page undoes the increment made in onLoadMore, so the next load
                // asks for the same page again. For example, an empty page 3 sets pageIndex back
                // to 2, and the next load requests page 3 again.
                if(items.length() == 0){                       //已经没有信息可供显示
                    pageIndex--;
                    Toast.makeText(this,"已加载全部数据",Toast.LENGTH_SHORT).show();
                }else{
                    // parseMessages parses the same reply again and also updates total.
                    messages.addAll(parseMessages(data));
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action.equals("delMessage")) {
            // position is the index stored by deleteMessage.
            messages.remove(position);
            adapter.notifyDataSetChanged();

            if (messages.size() == 0) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.no_message_back));
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            //删除未读信息
            Intent intent ;
            // Only a deleted unread row changes the counts sent back. deleteCount grows by one,
            // and the result carries both running totals.
            if(readStatus.equals("0")){
                deleteCount++;
                intent = new Intent(this,CourierActivity.class);
                intent.putExtra("deleteNum",deleteCount);
                intent.putExtra("selectUReadNum",unreadCount);
                setResult(resultCodeDelete, intent);
            }

        }else if (action.equals("updateMessageStatus")){           //修改被点击条目的阅读状态
            // clickedPosition was set in the item-click handler when this request was sent.
            messages.get(clickedPosition).setIsRead("1");
            adapter.notifyDataSetChanged();
        }
    }
}
