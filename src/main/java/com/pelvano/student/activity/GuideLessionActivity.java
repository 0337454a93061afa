/*
 * Shows a three-page full-screen introduction in a ViewPager, with a skip button and a next button
 * that closes the screen from the last page. onCreate wires the buttons in initViews, then
 * initPages inflates phone or tablet layouts chosen by PhoneUtils.isPad and attaches them to the
 * pager. pageIndex is shared between the click handler and the page-change listener: the next
 * button advances it and scrolls the pager, while the listener resets it to whichever page is
 * shown, including pages reached by swiping.
 */
package com.pelvano.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.mc.util.PhoneUtils;
import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;
import com.norlebex.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * <p>导读页</p>
 */
public class GuideLessionActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private List<View> pages;
    /**
     * The page-change listener keeps this in step with the pager, so a swipe followed by a next
     * tap moves on from the page actually shown, not from a stale count.
     */
    private int pageIndex = 0;  //当前页码
    private ImageView skipButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_lession);
        initViews();
        // This must run after initViews, because it uses viewPager, skipButton and nextButton,
        // which are assigned there.
        initPages();
    }

    /***
     * 初始化界面
     */
    private void initViews() {
        skipButton = (ImageView) findViewById(R.id.guide_skip_iv);
        nextButton = (ImageView) findViewById(R.id.guide_next_iv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Both buttons use the activity as their listener, and onClick tells them apart by view
        // id.
        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_skip_iv:
                //跳过
                finish();
                break;
            case R.id.guide_next_iv:
                // Index 2 is the last of the three pages added in initPages. If pages are
                // added or removed, update this and the cases in onPageSelected.
                if (2 == pageIndex) {
                    //进入课表，关闭当前界面
                    finish();
                } else {
                    // setCurrentItem makes the pager call onPageSelected, which writes the same
                    // value back; for example, a tap on page 0 sets 1 here, and the listener then
                    // sets 1 and keeps the phone or tablet next image.
                    pageIndex++;
                    //滑动到下一页
                    viewPager.setCurrentItem(pageIndex);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 设置数据集
     */
    private void initPages() {
        pages = new ArrayList<>();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Computed once and final so the anonymous listener below can pick button images that
        // match the inflated layouts.
        final boolean isPad = PhoneUtils.isPad(this);
        // Pages are added in the order the onPageSelected cases assume: 0, then 1, then 2.
        if (isPad) pages.add(layoutInflater.inflate(R.layout.item_guide_lession_page0_pad, null));
        else pages.add(layoutInflater.inflate(R.layout.item_guide_lession_page0, null));
        if (isPad) pages.add(layoutInflater.inflate(R.layout.item_guide_lession_page1_pad, null));
        else pages.add(layoutInflater.inflate(R.layout.item_guide_lession_page1, null));
        if (isPad) pages.add(layoutInflater.inflate(R.layout.item_guide_lession_page2_pad, null));
        else pages.add(layoutInflater.inflate(R.layout.item_guide_lession_page2, null));
        viewPager.setAdapter(new GuidePagerAdapter(pages));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    // Pages 0 and 1 give the same button state, so swiping back from page 2 brings
                    // back the skip button and the plain next image.
                    case 0:
                        skipButton.setVisibility(View.VISIBLE);
                        if (isPad) nextButton.setImageResource(R.drawable.btn_xinkebiao_next_pad);
                        else nextButton.setImageResource(R.drawable.btn_xinkebiao_next);
                        pageIndex = 0;
                        break;
                    case 1:
                        skipButton.setVisibility(View.VISIBLE);
                        if (isPad) nextButton.setImageResource(R.drawable.btn_xinkebiao_next_pad);
                        else nextButton.setImageResource(R.drawable.btn_xinkebiao_next);
                        pageIndex = 1;
                        break;
                    case 2:
                        skipButton.setVisibility(View.GONE);
                        //修改下一步按钮为“GO”
                        if (isPad) nextButton.setImageResource(R.drawable.btn_xinkebiao_go_pad);
                        else nextButton.setImageResource(R.drawable.btn_xinkebiao_go);
                        pageIndex = 2;
                        break;
                    // Any other position leaves pageIndex and both buttons unchanged.
                    default:
                        break;
                }
            }
        });
    }
}
