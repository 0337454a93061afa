/*
 * Switches one frame between two child screens, a hot-teacher list and a schedule, under two text
 * tabs whose colors mark the active one. Both child fragments live in the activity's fragment
 * manager under fixed tags, so initViews reuses any that survived a recreation instead of adding
 * duplicates. selectTab hides one child and shows the other in a single transaction, requires a
 * logged-in user for the schedule tab, and defers the switch through pendingTab when called before
 * this fragment is added. onResume applies any deferred tab, and falls back to tab 0 if the
 * schedule tab is selected without a login.
 */
package com.pelvano.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.mobile.BaseFragment;

public class TabTeacherFragment extends BaseFragment implements View.OnClickListener {
    private MainFragmentActivity mActivity;
    private TextView tvTeacher;
    private TextView tvCourse;
    private Fragment hotTeacherFragment;
    private Fragment scheduleFragment;
    /**
     * 0 for the hot-teacher tab, 1 for the schedule tab.
     */
    private int tabSelect = 0;
    /**
     * Tab requested while this fragment was not added, or -1 for none; onResume consumes it once.
     */
    private int pendingTab = -1;
    private static final String HOT_TEACHER_TAG = "hot_teacher";
    private static final String SCHEDULE_TAG = "schedule";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_tab_teacher, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        Logger.d("tabTeahcer", "onResume, tabSelect= " + tabSelect);
        if(pendingTab >= 0) {
            // Cleared before selectTab runs, so the request is applied only once.
            int tab = pendingTab;
            pendingTab = -1;
            selectTab(getActivity(), tab);
        }
        // selectTab records tab 1 before its login check. So returning from LoginActivity without
        // logging in lands here and reverts to tab 0.
        if(tabSelect == 1 && !isLogin()) {
            selectTab(getActivity(), 0);
        }
        super.onResume();
    }

    private void initViews(View view) {
        Logger.d("tabTeahcer", "View");
        tvTeacher = (TextView) view.findViewById(R.id.tv_teahcer);
        tvCourse = (TextView) view.findViewById(R.id.tv_course);
        tvTeacher.setOnClickListener(this);
        tvCourse.setOnClickListener(this);
        // Looking up by tag first keeps a recreated fragment from stacking a second hot-teacher
        // fragment in the frame.
        Fragment existing = getActivity().getSupportFragmentManager().findFragmentByTag(HOT_TEACHER_TAG);
        if(existing != null) {
            hotTeacherFragment = existing;
        }else {
            hotTeacherFragment = new HotTeacherFragment();
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.tab_teacher_frame, hotTeacherFragment, HOT_TEACHER_TAG).commit();
        }
        // The schedule fragment is created on the first selection of tab 1, so null here means it
        // has not been added yet.
        scheduleFragment = getActivity().getSupportFragmentManager().findFragmentByTag(SCHEDULE_TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof MainFragmentActivity) {
            mActivity = (MainFragmentActivity) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_teahcer:
                selectTab(getActivity(), 0);
                break;
            case R.id.tv_course:
                selectTab(getActivity(), 1);
                break;
        }
    }

    public void selectTab(final FragmentActivity activity, final int tab) {
        // Before the fragment is added, its views and resources are not usable, so the requested
        // tab is only remembered.
        if(!isAdded()) {
            pendingTab = tab;
        }else {
            this.tabSelect = tab;
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if(tab == 0) {
                tvTeacher.setTextColor(getResources().getColor(R.color.white));
                tvTeacher.setBackgroundColor(getResources().getColor(R.color.main_orange));
                tvCourse.setTextColor(getResources().getColor(R.color.main_orange));
                tvCourse.setBackgroundResource(R.drawable.tabteachert_top_right);
                if(scheduleFragment != null)
                    transaction.hide(scheduleFragment);
                // Hide and show run no lifecycle callbacks, so the hot-teacher fragment's onResume
                // is invoked directly each time this tab is shown.
                hotTeacherFragment.onResume();
                transaction.show(hotTeacherFragment);
            }else {
                // Without a login, this opens LoginActivity and returns before committing, so the
                // highlighted tab and the visible fragment stay unchanged.
                if(!isLogin()) {
                    this.startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                tvTeacher.setTextColor(getResources().getColor(R.color.main_orange));
                tvTeacher.setBackgroundResource(R.drawable.tabteachert_top_left);
                tvCourse.setTextColor(getResources().getColor(R.color.white));
                tvCourse.setBackgroundColor(getResources().getColor(R.color.main_orange));
                transaction.hide(hotTeacherFragment);
                // The first visit adds a new schedule fragment under its tag; later visits only
                // show it.
                if(scheduleFragment == null) {
                    scheduleFragment = new ScheduleFragment();
                    transaction.add(R.id.tab_teacher_frame, scheduleFragment, SCHEDULE_TAG);
                }else {
                    transaction.show(scheduleFragment);
                }
            }
            transaction.commit();
        }
    }

    /**
     * Logged in means a current user exists and carries a non-null token.
     */
    private boolean isLogin() {
        return UserInfo.getUser() != null && UserInfo.getUser().getToken() != null;
    }
}
