/*
 * Lists subject names in a popup built from the same picker layout as the address picker, under a
 * fixed title, and reports the tapped name with its row. setSubjects must run before any tap can
 * happen, because the list view has no adapter until then. The click handler reads the same list
 * the adapter shows, so row and list index always agree.
 */
package com.pelvano.student.widget;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker of one subject out of a list of names; reports the name and its position.
 */
public class SubjectPopupWindow extends PopupWindow {

    public interface OnSubjectSelectListener {
        void onSubjectSelected(String subject, int position);
    }

    private Context context;
    private ListView listView;
    /**
     * The adapter is handed this very list object, so a row position is an index into it.
     */
    private List<String> subjects = new ArrayList<String>();
    private OnSubjectSelectListener listener;

    public SubjectPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.picker_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.picker_title)).setText("选择科目");
        listView = (ListView) view.findViewById(R.id.picker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismissed before the listener runs, so the listener sees the popup closed.
                dismiss();
                if (listener != null) {
                    listener.onSubjectSelected(subjects.get(position), position);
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
        // A transparent background (colour 0) together with focusable lets the popup close on the
        // back key and on outside touches.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnSubjectSelectListener(OnSubjectSelectListener listener) {
        this.listener = listener;
    }

    public void setSubjects(List<String> subjects) {
        // No copy is made: the field and the adapter share the caller's list.
        this.subjects = subjects;
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, subjects));
    }
}
