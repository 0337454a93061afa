/*
 * Lets the user pick subjects from the server's list, with the subjects passed in already ticked,
 * and returns the choice to the caller. initViews splits the comma-separated "subject" extra into
 * initialSubjects. loadSubjects then fetches the list, marks each Subject whose name matches an
 * entry, and sets a SubjectAdapter on the list view. Taps toggle each Subject's select flag. The
 * back arrow and the Back key both go through returnSelection, which joins the ticked names with
 * commas and returns them under "name" with result code 0x6666.
 */
package com.pelvano.student.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.api.ResponseCallback;
import com.pelvano.api.ApiClient;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.Subject;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.adapter.SubjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目界面
 */
public class PersonSubjectActivity extends BaseActivity {

    /**
     * Rebuilt from empty on every returnSelection call, so it only holds the names ticked at that
     * moment.
     */
    private String selectedNames = "";
    private ListView listView;              //科目listview
    private List<Subject> subjects;
    private SubjectAdapter subjectAdapter;

    private String subjectExtra;
    /**
     * Matched by name, not id: a subject starts ticked when its subjectName equals one of these
     * entries exactly, including case and spaces.
     */
    private String[] initialSubjects;         //接收上一个界面的值

    private LinearLayout leftLinear;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_subject_activity);
        // initViews must run first: the request callback reads initialSubjects and listView, which
        // it sets up.
        initViews();
        loadSubjects();
    }

    private void initViews() {
        subjects = new ArrayList<Subject>();
        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.id_listview);

        // Example: "Math,English" becomes {"Math","English"}, and an empty extra gives a single ""
        // entry. The caller must supply this extra, because getStringExtra returns null when it is
        // absent.
        initialSubjects = getIntent().getStringExtra("subject").split(",");

        titleText.setText(getString(R.string.personal_subjects));

        // The back arrow returns the current selection through returnSelection instead of only
        // finishing.
        leftLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the model flag is toggled here. The adapter redraws from it, and returnSelection
                // later reads these flags.
                if (subjects.get(position).isSelect()) {
                    subjects.get(position).setSelect(false);
                } else {
                    subjects.get(position).setSelect(true);
                }
                subjectAdapter.notifyDataSetChanged();
            }
        });

        setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
    }

    private void loadSubjects() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The request's only parameter is a fixed "appVersion" of "2.4".
        params.put("appVersion", "2.4");
        ApiClient client = new ApiClient(this);
        client.getSubjects(params, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "data==" + data);
                JSONObject object = null;
                try {
                    object = new JSONObject(data);
                    if (object.getString("result").equals("success")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Subject subject = new Subject();
                            subject.setSubjectId(jsonObject.getString("subjectId"));
                            String subName = jsonObject.getString("subjectName");
                            subject.setSubjectName(subName);
                            // Compares this name against every preselected entry; a duplicate
                            // entry just sets the same flag again.
                            for (int j = 0; j < initialSubjects.length; j++) {
                                if (subName.equals(initialSubjects[j])) {
                                    subject.setSelect(true);
                                }
                            }
                            subjects.add(subject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is built outside the try block, so it is set even when the result is
                // not "success" or parsing stops part-way. The list then shows whatever subjects
                // were added before that point, possibly none.
                subjectAdapter = new SubjectAdapter(PersonSubjectActivity.this, subjects);
                listView.setAdapter(subjectAdapter);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // On failure no adapter is set and subjects stays empty, so returnSelection would
                // hand back an empty string.
                Logger.log("SSSS", "errorEvent==" + errorEvent);
                Logger.log("SSSS", "message==" + message);
            }
        });
    }

    private void returnSelection() {
        selectedNames = "";
        // Example: with Math and Physics ticked, the first match sets "Math" and the next appends
        // ",Physics", giving "Math,Physics" with no leading comma. The order follows the server
        // list, not the order of taps.
        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i).isSelect()) {
                if (selectedNames.equals("")) {
                    selectedNames = subjects.get(i).getSubjectName();
                } else {
                    selectedNames = selectedNames + "," + subjects.get(i).getSubjectName();
                }
            }
        }
        Intent intent = new Intent(PersonSubjectActivity.this, PersonalManageActivity.class);
        intent.putExtra("name", selectedNames);
        // The caller receives 0x6666 as the result code. The intent's target class plays no part
        // in delivering a result.
        setResult(0x6666, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, so the Back key returns the selection just
        // as the arrow does.
        returnSelection();
        super.onBackPressed();
    }
}
