/*
 * Shows the user's contracts on four swipeable pages (all, to-buy, in progress, done) under a tab
 * strip, and keeps the tab highlight and the visible page in step. `selectedIndex` is the shared
 * state. Tab clicks, swipes (detected in the adapter's `finishUpdate`) and the event handler all
 * write it, and `updateTabs` redraws the strip from it. The adapter writes back the fragment
 * instances the `FragmentManager` really shows, so later refresh calls reach live pages.
 * `onCreate` must run `initViews` before `initViewPager`, because `updateTabs` there uses the tab
 * views.
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.event.ActivityHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.student.dialog.MessageDialog;
import com.pelvano.student.fragment.contractList.ContractListAllFragment;
import com.pelvano.student.fragment.contractList.ContractListDoingFragment;
import com.pelvano.student.fragment.contractList.ContractListDoneFragment;
import com.pelvano.student.fragment.contractList.ContractListTobuyFragment;
import com.pelvano.student.mobile.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContractListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tag that `onContractListEvent` matches on `EventMessage.getTag()`; other tags are ignored.
	 */
	public static final String CONTRACT_LIST_ON = "contract_list_on";

	LinearLayout leftLayout;
	TextView titleText;
    public ViewPager viewPager;

    TextView allTabText;
    TextView doingTabText;
    TextView tobuyTabText;
    TextView doneTabText;
    LinearLayout allTabLayout;
    LinearLayout doingTabLayout;
    LinearLayout tobuyTabLayout;
    LinearLayout doneTabLayout;

    View allView;
    View doingView;
    View tobuyView;
    View doneView;

    ContractListTobuyFragment tobuyFragment;
    ContractListDoingFragment doingFragment;
    ContractListAllFragment allFragment;
    Context context;
    /**
     * Index of the current tab: 0 all, 1 to-buy, 2 in progress, 3 done, matching the order of
     * `fragments`. `finishUpdate` compares it with the pager's current item to detect swipes.
     */
    int selectedIndex = 0;
    /**
     * Pager pages by position, filled in `initViewPager`; `instantiateItem` may replace entries
     * with the instances actually attached.
     */
    List<Fragment> fragments = new ArrayList<>();
    TextView rightText;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_contract_list);
        ActivityHelper.init(ContractListActivity.this);
        initViews();
        initViewPager();
    }

    private void initViews() {
        context = ContractListActivity.this;
        leftLayout = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);

        findViewById(R.id.view_top).setVisibility(View.GONE);
        findViewById(R.id.id_right_linear).setVisibility(View.VISIBLE);

        allTabText = (TextView) findViewById(R.id.tv_tab_all);
        doingTabText = (TextView) findViewById(R.id.tv_tab_doing);
        tobuyTabText = (TextView) findViewById(R.id.tv_tab_tobuy);
        doneTabText = (TextView) findViewById(R.id.tv_tab_done);
        allTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_all);
        doingTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_doing);
        tobuyTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_tobuy);
        doneTabLayout = (LinearLayout) findViewById(R.id.wrap_tab_done);


        allView = findViewById(R.id.view_all);
        doingView = findViewById(R.id.view_doing);
        tobuyView = findViewById(R.id.view_tobuy);
        doneView = findViewById(R.id.view_done);

        doneTabLayout.setOnClickListener(this);
        doingTabLayout.setOnClickListener(this);
        tobuyTabLayout.setOnClickListener(this);
        allTabLayout.setOnClickListener(this);


        titleText.setText("我的合同");
        leftLayout.setOnClickListener(this);

        rightText = (TextView) findViewById(R.id.right_text);
        // `setCompoundDrawables` draws by the drawable's own bounds, so bounds are set to its
        // minimum size first; without them the icon would take no space.
        Drawable drawable = getResources().getDrawable(R.drawable.contract_btn_question);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightText.setCompoundDrawables(drawable,null,null,null);
        rightText.setOnClickListener(this);
        setStatusBarTint(ContractListActivity.this,getResources().getColor(R.color.orange_ff6700));

    }

    private void initViewPager() {
        // The optional "type" extra picks the starting tab and defaults to 0. It is meant to be a
        // position in `fragments` (0 to 3).
        selectedIndex = getIntent().getIntExtra("type", 0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        allFragment = new ContractListAllFragment();
        tobuyFragment = new ContractListTobuyFragment();
        doingFragment = new ContractListDoingFragment();

        fragments.add(allFragment);
        fragments.add(tobuyFragment);
        fragments.add(doingFragment);
        fragments.add(new ContractListDoneFragment());

        // With four pages, keeping three off screen means none is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new ContractPagerAdapter(getSupportFragmentManager()));
        // `selectedIndex` already equals the target, so `finishUpdate` sees no change and will not
        // redraw; `updateTabs` is called directly instead.
        viewPager.setCurrentItem(selectedIndex, true);
        updateTabs();
    }


    class ContractPagerAdapter extends FragmentStatePagerAdapter {
        public ContractPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            // `super.instantiateItem` can return a fragment the `FragmentManager` restored rather
            // than the one from `getItem`. Storing it back keeps `fragments` and the typed fields
            // pointing at the shown instance. Position 3 has no field and is updated only in the
            // list.
            Fragment fragment = (Fragment) super.instantiateItem( container, position );
            fragments.set(position, fragment);
            if (position == 0) {
                allFragment = (ContractListAllFragment) fragment;
            } else if (position == 1) {
                tobuyFragment = (ContractListTobuyFragment) fragment;
            } else if (position == 2) {
                doingFragment = (ContractListDoingFragment) fragment;
            }
            return fragment;
        }

        // 滑动切换页面后同步标签，并通知当前页面
        @Override
        public void finishUpdate( ViewGroup container ) {
            super.finishUpdate( container );
            int tag = 0;
            if ( viewPager.getCurrentItem() != selectedIndex ) {
                selectedIndex = viewPager.getCurrentItem();
                updateTabs();
                fragments.get(selectedIndex).onActivityResult(tag,tag,null);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick( View v ) {
        // Each tab case acts only when that tab is not already selected. It sets the index and
        // redraws before scrolling, so the `finishUpdate` check stays quiet.
        switch (v.getId()){
            case R.id.id_left_linear:
                finish();
                break;
            case R.id.wrap_tab_all:
                if (selectedIndex != 0) {
                    selectedIndex = 0;
                    updateTabs();
                    viewPager.setCurrentItem(selectedIndex, true);
                }

                break;
            case R.id.wrap_tab_tobuy:
                if (selectedIndex != 1) {
                    selectedIndex = 1;
                    updateTabs();
                    viewPager.setCurrentItem(selectedIndex, true);
                }
                break;
            case R.id.wrap_tab_doing:
                if (selectedIndex != 2) {
                    selectedIndex = 2;
                    updateTabs();
                    viewPager.setCurrentItem(selectedIndex, true);
                }
                break;
            case R.id.wrap_tab_done:
                if (selectedIndex != 3) {
                    selectedIndex = 3;
                    updateTabs();
                    viewPager.setCurrentItem(selectedIndex, true);
                }
                break;
            case R.id.right_text:
                // The right-hand question icon opens a dialog with an empty title and a short
                // explanation of what a contract is.
                MessageDialog dialogUtil = new MessageDialog(ContractListActivity.this);
                dialogUtil.setTitle("", 8);
                dialogUtil.setContent("合同说明：合同是用户购买课程的协议。一个合同可以包含多个不同科目的订单，用户可在合同有效期内进行排课上课，换老师，拆分订单等操作", 0);
                dialogUtil.show();
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four tabs to the plain colour and hides their underline views, then highlights
     * the one matching `selectedIndex`. A value outside 0 to 3 leaves every tab plain.
     */
    private void updateTabs(){
        allTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar));
        doingTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar));
        tobuyTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar));
        doneTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar));

        allView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
        tobuyView.setVisibility(View.GONE);
        doingView.setVisibility(View.GONE);

        if(selectedIndex == 0){
            allTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            allView.setVisibility(View.VISIBLE);
        }
        if(selectedIndex == 1){
            tobuyTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            tobuyView.setVisibility(View.VISIBLE);
        }
        if(selectedIndex == 2){
            doingTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            doingView.setVisibility(View.VISIBLE);
        }
        if(selectedIndex == 3){
            doneTabText.setTextColor(getResources().getColor(R.color.redpacket_topbar_selected));
            doneView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Delivered on the main thread, so views can be touched directly. It switches to the
     * in-progress tab (index 2), then refreshes the to-buy page and reloads the in-progress and
     * all pages. The done page has no field and is not refreshed.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onContractListEvent( EventMessage event ) {
        if ( event.getTag().equals( CONTRACT_LIST_ON ) ) {
            if (selectedIndex != 2) {
                selectedIndex = 2;
                updateTabs();
                viewPager.setCurrentItem(selectedIndex, true);
            }
            if(tobuyFragment != null){
                tobuyFragment.refresh();
            }
            if(doingFragment != null){
                doingFragment.reload();
            }
            if(allFragment != null){
                allFragment.reload();
            }
        }
    }
}
