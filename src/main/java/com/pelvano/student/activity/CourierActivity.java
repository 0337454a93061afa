package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlebex.R;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.bean.MessageDetails;
import com.pelvano.student.net.RequestTask;
import com.pelvano.student.fragment.HotTeacherFragment;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.MessageAdapter;
import com.pelvano.student.mobile.view.FastListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierActivity extends BaseActivity implements MessageAdapter.OnItemStateListener {

	// 根布局
	private LinearLayout rootLayout;
	// 左上返回键
	private LinearLayout leftLayout;
	// 标题
	private TextView titleText;
	private com.pelvano.student.mobile.view.FastListView listView;

	private List<MessageDetails> messages;
	private MessageAdapter adapter;
	private int selectedPosition;
	private String noticeType;

	private final String CHANGE_MG_NUM = "changeMgNum";

	// 消息列表页返回的结果码
	private final int REQUEST_CODE = 4369;
	// 在 消息列表页 需要返回删除的 结果码
	private final int REQUEST_CODE_DELETE = 8738;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courier_fragment);

		initViews();
	}

	private void initViews() {
		messages = new ArrayList<MessageDetails>();

		rootLayout = (LinearLayout) findViewById(R.id.linear_father);
		leftLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);
		listView = (FastListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new CourierItemClickListener());
		
		titleText.setText(getResources().getString(R.string.message));
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultAndFinish();
				finish();
			}
		});
		setStatusBarTint(CourierActivity.this,getResources().getColor(R.color.main_orange));
	}

	@Override
	public void onResume(){
		super.onResume();
		
		loadMessages();
	}
	public void loadMessages() {
		if(UserInfo.getUser() != null){
			messages.clear();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", "" + UserInfo.getUser().getId());
			params.put("source", "YIMI");
			new RequestTask(this, "getMessageNum")
					.execute("/notification/getLatestMessages", params);
		}
	}

	private String firstMessage() {
		String tempStr = "";
		for (int i = 0; i < messages.size(); i++) {
			tempStr = messages.get(i).getMessage();
			if (!tempStr.equals("")) {
				break;
			}
		}
		return tempStr;
	}

	@Override
	public void onPositionChanged(int index) {
		selectedPosition = index;
	}

	@Override
	public void onPageChanged(int index) {
		selectedPosition = index;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case REQUEST_CODE:
			Logger.log("SSSS", "REQUESTCODE");

			int deleteNum = data.getIntExtra("selectUReadNum", 0)
					+ data.getIntExtra("deleteNum", 0);
			// 在未删除 之前 的未读条目
			int beforeUnreadNum = 0;
			int temp = 0;
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).getNoticeType().equals(noticeType)) {
					temp = i;
				}
			}
			for (int i = 0; i < messages.size(); i++) {
				String str = messages.get(i).getUnReadNum();
				if(!str.equals("")){
					beforeUnreadNum = beforeUnreadNum + Integer.parseInt(str);
				}
			}
			int afterUnreadNum = beforeUnreadNum - deleteNum;
			int temp2 = Integer.parseInt(messages.get(temp).getUnReadNum());
			if(temp2 - deleteNum>0)
			{
				messages.get(temp).setUnReadNum((temp2-deleteNum)+"");
			}
			else{
				messages.get(temp).setUnReadNum("0");
			}
			
			adapter.notifyDataSetChanged();
			
			
			break;

		case REQUEST_CODE_DELETE:
			Logger.log("SSSS", "REQUESTCODE_DELETE");
			
			int deleteTotalNum = data.getIntExtra("selectUReadNum", 0)
					+ data.getIntExtra("deleteNum", 0);
			// 在未删除 之前 的未读条目
			int unReadTotalNum = 0;
			int temp3 = 0;
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).getNoticeType().equals(noticeType)) {
					temp3 = i;
				}
			}
			for (int i = 0; i < messages.size(); i++) {
				String str = messages.get(i).getUnReadNum();
				if(!str.equals("")){
					unReadTotalNum = unReadTotalNum + Integer.parseInt(str);
				}
			}
			int leftUrReadNum = unReadTotalNum - deleteTotalNum;
			int tempDelete = Integer.parseInt(messages.get(temp3).getUnReadNum());
			if(tempDelete - deleteTotalNum > 0)
			{ 
				messages.get(temp3).setUnReadNum(""+(tempDelete - deleteTotalNum));
			}
			else{
				messages.get(temp3).setUnReadNum("0");
			}
			
			boolean isDeleteAll = false;
			for(int i = 0 ; i < messages.size() ; i++){
				String isDelete = messages.get(i).getMessage();
				if(isDelete.equals("")){
					isDeleteAll = true;
				}
			}
			Logger.log("SSSS", "message=="+isDeleteAll);
			
			if(isDeleteAll){
				adapter.notifyDataSetChanged();
			}
			else{
				//重新加载 条目小数字
				loadMessages();
			} 
			
			break;

		default:
			break;
		}
	}

	class CourierItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			noticeType = messages.get(position).getNoticeType();
			Intent intent = new Intent(CourierActivity.this,
					MessageListActivity.class);
			if (noticeType.equals("ASSISTANE")) {
				intent.putExtra("type", "ASSISTANE");
			} else if (noticeType.equals("NOTICE")) {
				intent.putExtra("type", "NOTICE");
			}
			if (UserInfo.getUser() != null) {
				startActivityForResult(intent,REQUEST_CODE);
			} else {
				Toast.makeText(CourierActivity.this, "请先登录",0).show();
				startActivity(new Intent(CourierActivity.this,
						LoginActivity.class));
			}
		}
	}

	//确定返回哪个页面，携带结果码
	private void setResultAndFinish() {
		Intent intent = new Intent(CourierActivity.this,HotTeacherFragment.class);
		setResult(REQUEST_CODE,intent);
	}

	@Override
	public void onBackPressed(){
		setResultAndFinish();
		super.onBackPressed();
	}
	
	@Override
	public void onAppError(String msg, String actionName) {
		super.onAppError(msg, actionName);
		
		Logger.log("SSSS", "dataReceived=="+msg);
		
		if (actionName.equals("getMessageNum")) {
			try {
				JSONObject obj = new JSONObject(msg);
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject oj = jsonArray.getJSONObject(i);
					MessageDetails message = new MessageDetails();
					message.setUnReadNum(oj.getString("unReadNum"));
					message.setCreateTime(oj.getString("createTime"));
					message.setMessageId(oj.getString("messageId"));
					message.setMessage(oj.getString("message"));
					message.setNoticeType(oj.getString("noticeType"));
					message.setTitle(oj.getString("title"));
					message.setUrl(oj.getString("url"));
					messages.add(message);
				}
				firstMessage();
				if (adapter == null) {
					adapter = new MessageAdapter(CourierActivity.this, messages);
					adapter.setOnItemStateListener(this);
				} else {
					adapter.notifyDataSetChanged();
				}
				rootLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
				listView.setAdapter(adapter);

				int totalNum = 0;
				for (int i = 0; i < messages.size(); i++) {
					String str = "" + messages.get(i).getUnReadNum();
					if(!str.equals("")){
						totalNum = totalNum + Integer.parseInt(str);
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else if (actionName.equals("setMgRead")) {
			loadMessages();
		}else if(actionName.equals("deleteMg")){
			loadMessages();
		}
	}
}
