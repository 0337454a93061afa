/*
 * Lists grade names in a single-choice list and reports the name and id of the tapped grade.
 * setGrades keeps the given list and builds an adapter of names in the same order, so a position
 * in the list view indexes straight into grades in the click handler. It also checks the row whose
 * id equals the given id. A tap dismisses the window and then reports, while the cancel button
 * only dismisses. Until setGrades runs, the list has no adapter and shows nothing.
 */
package com.pelvano.student.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.GradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker of the profile's grade, from the server's grade list.
 */
public class GradePicker extends PopupWindow {

    public interface OnGradeSelectedListener {
        void onGradeSelected(String gradeName, String gradeId);
    }

    private Context context;
    private ListView listView;
    /**
     * setGrades replaces this with the caller's list by reference, and the click handler reads
     * from that list.
     */
    private List<GradeInfo> grades = new ArrayList<GradeInfo>();
    private OnGradeSelectedListener listener;

    public GradePicker(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.picker_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.picker_title)).setText("年级");
        listView = (ListView) view.findViewById(R.id.picker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes grades because the adapter was built from it in the same
                // order.
                GradeInfo grade = grades.get(position);
                dismiss();
                if (listener != null) {
                    listener.onGradeSelected(grade.getGradeName(), grade.getGradeId());
                }
            }
        });
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setFocusable(true);
        // A transparent background, since the inflated layout draws the visible content.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the grades with the current one (by id) checked. */
    public void setGrades(List<GradeInfo> grades, String selectedGradeId) {
        this.grades = grades;
        List<String> names = new ArrayList<String>();
        for (GradeInfo grade : grades) {
            names.add(grade.getGradeName());
        }
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < grades.size(); i++) {
            // Grades with a null id are skipped, and a null selectedGradeId matches none, so
            // nothing is checked in either case.
            if (grades.get(i).getGradeId() != null && grades.get(i).getGradeId().equals(selectedGradeId)) {
                listView.setItemChecked(i, true);
            }
        }
    }
}
