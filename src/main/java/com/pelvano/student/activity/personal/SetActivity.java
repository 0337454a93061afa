/*
 * Settings screen with three actions: open the network-state screen, clear cached files, or log
 * out. onCreate sets the layout and calls initViews, which binds the views, sets their labels and
 * click listeners, and shows the cache size. onClick then dispatches each tap by view id.
 * showCacheSize fills the three path fields that showClearCacheDialog later deletes, so it has to
 * run first. A successful logout clears the stored user and phone number, returns result code 1002
 * and closes the screen.
 */
package com.pelvano.student.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.app.AppContext;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.common.AppPaths;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.storage.PreferenceHelper;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.NetworkStateActivity;
import com.pelvano.student.fragment.MemberFragment;
import com.pelvano.student.mine.util.CacheUtils;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.DialogUtil;
import com.pelvano.student.mobile.view.MineItemView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	/** 返回 */
	private LinearLayout leftLinear;
	/** 标题 */
	private TextView titleText;
	/** 网络优化 */
	private MineItemView netOptimizeItem;
	/** 退出登录 */
	private TextView exitText;
	/** 清除缓存 */
	private MineItemView removeCacheItem;

	/** 缓存路径 */
	private String yimiPath, cachePath, lessonsPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews runs, because initViews looks up every view by
		// id in it.
		setContentView(R.layout.set_activity);
		/* 初始化 */
		initViews();
	}
	/**
	 * Views are looked up before they are used, and showCacheSize is called last so the path
	 * fields are set before any tap can open the clear dialog. The logout button is hidden only
	 * when UserInfo.getUser() is null at the time the screen is built.
	 */
	private void initViews() {
		// 返回
		leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
		// 标题
		titleText = (TextView) findViewById(R.id.text_title);
		// 网络优化
		netOptimizeItem = (MineItemView) findViewById(R.id.net_optimize_item);
		// 清除缓存
		removeCacheItem = (MineItemView) findViewById(R.id.remove_cache_item);
		// 退出登录
		exitText = (TextView) findViewById(R.id.id_exit_text);

		// 网络优化
		netOptimizeItem.setDescribeText(getString(R.string.net_optimize));
		// 右侧图标
		netOptimizeItem.showRightImageOnly();
		// 清除缓存
		removeCacheItem.setDescribeText(getString(R.string.clear_cache));
		// 标题
		titleText.setText(getString(R.string.member_set));
		// 退出登录
		exitText.setText(getString(R.string.exit_login));
		// 退出当前登录的账号
		exitText.setOnClickListener(this);
		// 若没有登录
		if (UserInfo.getUser() == null) {
			// 隐藏退出按钮
			exitText.setVisibility(View.GONE);
		};
		// 返回
		leftLinear.setOnClickListener(this);
		// 网络优化
		netOptimizeItem.setOnClickListener(this);
		// 清除缓存
		removeCacheItem.setOnClickListener(this);
		// 使状态栏与标题融为一体
		setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
		// 计算并显示缓存大小
		showCacheSize();
	}
	@Override
	public void onClick(View v) {
		// Each case matches one of the four ids given this listener in initViews; any other id
		// falls to default and does nothing.
		switch (v.getId()) {
		// 返回
			case R.id.id_left_linear:
				this.finish();
				break;
			// 网络优化
			case R.id.net_optimize_item:
				// 若没有登录
				if (UserInfo.getUser() == null) {
					// When no user is logged in, the toast uses the application context, and the
					// login screen is started without asking for a result, so this settings screen
					// stays underneath it.
					Toast.makeText(AppContext.appContext, "请先登录", Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(SetActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				} else {
					/* 跳转到网络状态界面 */
					Intent intent = new Intent(SetActivity.this, NetworkStateActivity.class);
					// A logged-in user reaches the network-state screen, started with request code
					// 4369.
					startActivityForResult(intent, 4369);
				}
				break;
			// 清除缓存
			case R.id.remove_cache_item:
				// 显示清除缓存对话框
				showClearCacheDialog();
				break;
			// 退出登录
			case R.id.id_exit_text:
				// 退出当前登录的账号
				logout();
				break;
			default:
				break;
		}
	}

	/**
	 * 退出当前登录的账号
	 */
	private void logout() {
		// The logout call passes an empty parameter map, so nothing is added to the request from
		// here.
		HashMap<String, String> params = new HashMap<String, String>();
		// The client is built from AppContextHolder.context rather than from this activity.
		ApiClient service = new ApiClient(AppContextHolder.context);
		service.logout(params, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					// The flag is set before the body is parsed, so it becomes true for every
					// response that reaches onSuccess, including rejected ones and ones that fail
					// to parse.
					AppFlags.logoutFlag = true;
					JSONObject jobj = new JSONObject(response);
					// getString throws JSONException if "result", "message" or "code" is missing;
					// the catch only prints the trace, so the user stays logged in and the screen
					// stays open.
					String result = jobj.getString("result");
					String message = jobj.getString("message");
					String code = jobj.getString("code");
					// 若执行成功或者code为95、93
					if (result.equals("success") || code.equals("95") || code.equals("93")) {
						Intent intent = new Intent(SetActivity.this, MemberFragment.class);
						// The caller receives result code 1002 once the logout is accepted.
						setResult(1002, intent);
						// Clearing the in-memory user and the saved "mobileNo" makes later
						// UserInfo.getUser() checks treat the app as logged out.
						UserInfo.setUser(null);
						PreferenceHelper.getInstance(AppContext.appContext, null).putString("mobileNo", "");
						SetActivity.this.finish();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String message, String code) {

			}
		});
	}

	/**
	 * 计算并显示缓存大小
	 */
	private void showCacheSize() {
	// 缓存路径
		cachePath = Environment.getExternalStorageDirectory().getPath()
				+ "/YiMiStudents/yimi_lessons";
		// Both measured folders sit under the external storage root. lessonsPath comes from
		// AppPaths and is deleted on clear, but it is not counted in the size shown.
		yimiPath = Environment.getExternalStorageDirectory().getPath() + "/yimi";
		lessonsPath = AppPaths.cachePath;
		// cacheSize starts empty, so if CacheUtils throws, the item shows empty text instead of a
		// size.
		String cacheSize = "" ;
		File file = new File(cachePath);
		File file1 = new File(yimiPath);
		try {
			// Only the two folders cachePath and yimiPath are passed in, and CacheUtils formats
			// the combined size string.
			cacheSize = CacheUtils.getCacheSize(file, file1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeCacheItem.setContextText(cacheSize);
	}
	/**
	 * 清除缓存
	 */
	private void showClearCacheDialog() {
		/** 对话框 */
		DialogUtil.showConfirmDialog(this, "提示", "确定要清理缓存？", null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 删除这些路径
				CacheUtils.deleteFolder(cachePath, false);
				CacheUtils.deleteFolder(yimiPath, false);
				CacheUtils.deleteFolder(lessonsPath, false);
				// 删除WebView数据库
				try {
					// Both WebView database files are removed through the activity's
					// deleteDatabase, and any exception is caught so the label and toast still
					// update.
					deleteDatabase("webview.db");
					deleteDatabase("webviewCache.db");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The label is set straight to "0B" without measuring the folders again.
				removeCacheItem.setContextText(0 + "B");
				Toast.makeText(SetActivity.this, "缓存已经清理成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
