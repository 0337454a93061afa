/*
 * Hosts a `ScheduleFragment` as a standalone screen titled "1对1课表", with a back button that closes
 * it and an orange status bar.
 */
package com.pelvano.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.fragment.ScheduleFragment;
import com.pelvano.student.mobile.BaseActivity;

public class CourseListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);

		initViews();
	}

	private void initViews() {
		// `isTab` is static, so setting it false here changes what every `ScheduleFragment` reads
		// from it afterwards, not only the instance created next.
		ScheduleFragment.isTab = false;
		ScheduleFragment fragment = new ScheduleFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.tab_teacher_frame, fragment).commit();
		((TextView) findViewById(R.id.text_title)).setText("1对1课表");
		findViewById(R.id.id_left_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				finish();
			}
		});
		findViewById(R.id.view_top).setVisibility(View.GONE);
		setStatusBarTint(CourseListActivity.this,getResources().getColor(R.color.orange_ff6700));
	}
	
	
	
}
