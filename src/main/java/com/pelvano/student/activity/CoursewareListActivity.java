/*
 * Shows a list of `LessonDoc` items passed in the "datas" extra. Tapping an item returns its
 * position to the caller with result code 4369 and closes. Tapping the root layout closes without
 * setting a result.
 */
package com.pelvano.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norlebex.R;
import com.pelvano.libs.business.models.LessonDoc;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.CoursewareAdapter;

import java.util.List;

public class CoursewareListActivity extends BaseActivity {

	private ListView listView;
	private LinearLayout rootLayout;
	private List<LessonDoc> lessonDocs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursewarelist_activity);
		
		initViews();
		
		// Set after `initViews`, because that is where `listView` and `lessonDocs` are assigned.
		listView.setAdapter(new CoursewareAdapter(CoursewareListActivity.this, lessonDocs));
	}
	
	private void initViews(){
		// Unchecked cast: the extra must be a serializable `List` of `LessonDoc`. Without it,
		// `lessonDocs` is null when handed to the adapter.
		lessonDocs = (List<LessonDoc>) getIntent().getSerializableExtra("datas");
		listView = (ListView)findViewById(R.id.id_listView);
		rootLayout = (LinearLayout) findViewById(R.id.linear_father);
		
		rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
				// The result goes back to whichever activity started this one for a result. The
				// class named in the `Intent` does not route it; the caller reads only the
				// "position" extra.
				Intent intent = new Intent(CoursewareListActivity.this, CheckCoursewareActivity.class);
				intent.putExtra("position", position);
				setResult(4369,intent);
				finish();
			}
		});
	}
}
