/*
 * Shows two tabs of coupon lists, each held in its own fragment inside the content container, and
 * switches between them. onCreate inflates the layout, wires the views, removes any tab fragments
 * the FragmentManager restored after a recreation, and then opens tab 0. switchPlan hides both
 * fragments and resets both tab styles before it adds or shows the chosen fragment and highlights
 * its title and underline. The left header button and the back key both set RESULT_OK and finish.
 */
package com.pelvano.student.fragment.redPacketTag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表页
 */
public class RedPacketPlanFragmentActivity extends BaseActivity implements View.OnClickListener {
	// 方案类型标识
	public final static int PLAN_ONE_ID = 0x1111;   // 不可叠加
	/**
	 * The fragments pass these ids to their PlanAdapter: PLAN_ONE_ID goes with the unstackable
	 * coupon list and PLAN_TWO_ID with the stackable one.
	 */
	public final static int PLAN_TWO_ID = 0x2222;   // 可叠加

	/**
	 * These tags must match the ones given to transaction.add in switchPlan, because onCreate
	 * finds restored fragments by them.
	 */
	private static final String PLAN_ONE_TAG = "plan_one";
	private static final String PLAN_TWO_TAG = "plan_two";
	
	/**
	 * These fields are public static, so every instance shares their values and the values outlive
	 * this activity.
	 */
	public static boolean isChanged = false;
	public static List<Integer> selectedIds = new ArrayList<Integer>();

	// 不使用 使用
	public static String currentStatus = "0";

	private LinearLayout leftLinear;
	private TextView titleText;
	private View topView;

	private LinearLayout planOneLayout;
	private LinearLayout planTwoLayout;
	private TextView planOneText;
	private TextView planTwoText;
	private View planOneLine;
	private View planTwoLine;

	/**
	 * Each field stays null until its tab is first opened, and switchPlan reads null as meaning
	 * the fragment has not been added yet.
	 */
	private RedPacketPlanOneFragment planOneFragment;
	private RedPacketPlanTwoFragment planTwoFragment;

	/***************************************** override methods *****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_packet_plan_fragmentactivity);
		initViews();
		// After a recreation the FragmentManager brings back fragments that were added earlier,
		// but both fields start out null. Without this removal, switchPlan would add a second copy
		// on top of the restored one.
		if (savedInstanceState != null) {
			FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
			Fragment oldOne = getSupportFragmentManager().findFragmentByTag(PLAN_ONE_TAG);
			Fragment oldTwo = getSupportFragmentManager().findFragmentByTag(PLAN_TWO_TAG);
			if (oldOne != null) {
				restored.remove(oldOne);
			}
			if (oldTwo != null) {
				restored.remove(oldTwo);
			}
			restored.commitAllowingStateLoss();
		}
		// Tab 0 is selected on every creation, including after a restore.
		switchPlan(0);
	}
	/*****************************************init methods*****************************************************************************/
	/**
	 * 初始化控件
	 */
	private void initViews() {
		leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
		titleText = (TextView) findViewById(R.id.text_title);
		topView = findViewById(R.id.view_top);

		planOneLayout = (LinearLayout) findViewById(R.id.linear_plan_1);
		planTwoLayout = (LinearLayout) findViewById(R.id.linear_plan_2);
		planOneText = (TextView) findViewById(R.id.text_plan_1);
		planTwoText = (TextView) findViewById(R.id.text_plan_2);
		planOneLine = findViewById(R.id.line_plan_1);
		planTwoLine = findViewById(R.id.line_plan_2);

		// Both underlines take the measured width of the first tab's text, so they have the same
		// length.
		int planOneWidth = ViewUtils.getInstance().measureWidth(planOneText);
		ViewUtils.getInstance().setWidth(planOneLine, planOneWidth, 0);
		ViewUtils.getInstance().setWidth(planTwoLine, planOneWidth, 0);
		titleText.setText(getResources().getString(R.string.change_mine_red_pack));
		topView.setVisibility(View.GONE);

		planOneLayout.setOnClickListener(this);
		planTwoLayout.setOnClickListener(this);
		leftLinear.setOnClickListener(this);
	}

	/***************************************** fragment methods *****************************************************************************/
	/**
	 * Activity+Fragment实现选项卡切换
	 * 
	 * @param page
	 * 
	 */
	public void switchPlan(int page) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Hiding both fragments and resetting both tabs first leaves only the fragment and tab
		// chosen below visible and highlighted. A fragment that was never created is skipped
		// because its field is null.
		hideFragments(transaction);
		resetTabs();
		switch (page) {
			case 0:
				// On the first visit nothing is refreshed here, because the fragment's adapter
				// exists only after its onCreateView runs initListView, and that method already
				// refreshes once.
				if (planOneFragment == null) {
					planOneFragment = new RedPacketPlanOneFragment();
					transaction.add(R.id.content, planOneFragment, PLAN_ONE_TAG);
				} else {
					// On later visits the existing fragment is shown again and its list is
					// refreshed in place.
					planOneFragment.onResume();
					transaction.show(planOneFragment);
					planOneFragment.refreshList();
				}
				planOneText.setTextColor(getResources().getColor(R.color.main_orange));
				planOneLine.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (planTwoFragment == null) {
					planTwoFragment = new RedPacketPlanTwoFragment();
					transaction.add(R.id.content, planTwoFragment, PLAN_TWO_TAG);
				} else {
					planTwoFragment.onResume();
					transaction.show(planTwoFragment);
					planTwoFragment.refreshList();
				}
				planTwoText.setTextColor(getResources().getColor(R.color.main_orange));
				planTwoLine.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		try {
			// If the commit throws, the activity is closed instead of being left showing a
			// half-switched tab.
			transaction.commitAllowingStateLoss();
		} catch (Exception ex) {
			finish();
		}
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (planOneFragment != null) {
			transaction.hide(planOneFragment);
		}
		if (planTwoFragment != null) {
			transaction.hide(planTwoFragment);
		}
	}

	/**
	 * 重置tab标题样式
	 */
	private void resetTabs() {
		planOneText.setTextColor(getResources().getColor(R.color.tab_nor_color));
		planOneLine.setVisibility(View.INVISIBLE);

		planTwoText.setTextColor(getResources().getColor(R.color.tab_nor_color));
		planTwoLine.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_left_linear:
				// This exit and the back key both set RESULT_OK, so the caller gets the same
				// result whichever way the screen is left.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.linear_plan_1:
				switchPlan(0);
				break;
			case R.id.linear_plan_2:
				switchPlan(1);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here and returns false without calling super. Every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return false;
		}
		boolean result = super.onKeyDown(keyCode, event);
		return result;
	}
}
