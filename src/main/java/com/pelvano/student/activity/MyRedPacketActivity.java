/*
 * Shows red packets in three swipeable pages, one fragment each, under a row of three tabs.
 * currentTab is the state shared by the tab clicks, the tab styling in updateTabs and the pager
 * adapter. A click sets currentTab first and then moves the pager. A swipe is noticed afterwards
 * in finishUpdate, which copies the pager's page into currentTab, restyles the tabs and asks the
 * new page's fragment to refresh. The screen runs full screen and resizes for the soft keyboard.
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.fragment.redPacketTag.RedPacketDoneFragment;
import com.pelvano.student.fragment.redPacketTag.RedPacketOverFragment;
import com.pelvano.student.fragment.redPacketTag.RedPacketWaitFragment;
import com.pelvano.student.mobile.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * 我的红包
 */

public class MyRedPacketActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout backLayout;
	TextView titleView;
	public ViewPager viewPager;
    TextView waitTab, overTab, doneTab;
    LinearLayout waitTabLayout, overTabLayout, doneTabLayout;
    View waitIndicator, overIndicator, doneIndicator;

	Context context8;

    /**
     * Index of the selected page, 0 to 2 in the order the fragments are added. It starts at 0, and
     * updateTabs is not called until the first change, so the first styling comes from the layout.
     */
    int currentTab = 0;
    /**
     * Fragment instances are created once and handed out by the adapter, so each page is backed by
     * the same object each time.
     */
    List<Fragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_redpacket);

        // Resize mode lets the content shrink for the soft keyboard, and the fullscreen flag hides
        // the status bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initViews();
        initViewPager();
	}

	private void initViews() {
		context8 = this;
		backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		titleView = (TextView) findViewById(R.id.text_title);
		findViewById(R.id.view_top).setVisibility(View.GONE);

        waitTab = (TextView) findViewById(R.id.tv_tab_wait);
        overTab = (TextView) findViewById(R.id.tv_tab_over);
        doneTab = (TextView) findViewById(R.id.tv_tab_done);
        waitTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_wait);
        overTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_over);
        doneTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_done);

        waitIndicator = findViewById(R.id.view_wait);
        overIndicator = findViewById(R.id.view_over);
        doneIndicator = findViewById(R.id.view_done);

        doneTabLayout.setOnClickListener(this);
        overTabLayout.setOnClickListener(this);
        waitTabLayout.setOnClickListener(this);

		titleView.setText("我的红包");
		backLayout.setOnClickListener(this);

	}

	private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Page order is fixed here: 0 wait, 1 done, 2 over. The indices in onClick and updateTabs
        // must match it.
        fragments.add(new RedPacketWaitFragment());
        fragments.add(new RedPacketDoneFragment());
        fragments.add(new RedPacketOverFragment());

        // With three pages, a limit of 2 keeps both other pages alive from any position, so no
        // page is torn down while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new RedPacketPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentTab, true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_left_linear:
				finish();
				break;

            // Tapping the tab that is already selected does nothing. currentTab is set before
            // setCurrentItem, so finishUpdate finds the two equal, and a tab tap skips the
            // fragment refresh that a swipe triggers.
            case R.id.wrap_tab_done:
                if(currentTab != 1) {
                    currentTab = 1;
                    updateTabs();
                    viewPager.setCurrentItem(currentTab , true);
                }
                break;

            case R.id.wrap_tab_wait:
                if(currentTab != 0) {
                    currentTab = 0;
                    updateTabs();
                    viewPager.setCurrentItem(currentTab , true);
                }
                break;

            case R.id.wrap_tab_over:
                if(currentTab != 2) {
                    currentTab = 2;
                    updateTabs();
                    viewPager.setCurrentItem(currentTab , true);
                }
                break;
		}
	}

    /**
     * Resets all three tabs to the plain colour with hidden indicators, then highlights the one at
     * currentTab. A value outside 0 to 2 leaves no tab highlighted.
     */
    private void updateTabs() {

        waitTab.setTextColor(getResources().getColor(R.color.redpacket_topbar));
        overTab.setTextColor(getResources().getColor(R.color.redpacket_topbar));
        doneTab.setTextColor(getResources().getColor(R.color.redpacket_topbar));

        waitIndicator.setVisibility(View.GONE);
        overIndicator.setVisibility(View.GONE);
        doneIndicator.setVisibility(View.GONE);

        if(currentTab == 0){
            waitTab.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            waitIndicator.setVisibility(View.VISIBLE);
        }

        if(currentTab == 1){
            doneTab.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            doneIndicator.setVisibility(View.VISIBLE);
        }

        if(currentTab == 2){
            overTab.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            overIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getItem returns fragments by position, so the order of the list is the page order.
     */
    class RedPacketPagerAdapter extends FragmentStatePagerAdapter{

        public RedPacketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // finishUpdate runs after each pager transaction, and a mismatch here means a swipe
            // changed the page. For example, swiping from page 0 to page 1 sets currentTab to 1,
            // highlights the done tab and calls onActivityResult(0, 0, null) on the done fragment,
            // which serves as its refresh hook.
            if(viewPager.getCurrentItem() != currentTab){
                currentTab = viewPager.getCurrentItem();
                updateTabs();

                // 切换后的界面刷新
                fragments.get(currentTab).onActivityResult(0, 0, null);

            }
        }
    }
}
