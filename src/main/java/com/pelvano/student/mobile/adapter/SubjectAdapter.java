/*
 * Backs a list of Subject items. getCount treats a null list as empty, and getView reuses or
 * inflates a two-line row, writes the subject's name, and colours and marks the row from isSelect.
 * The adapter reads the caller's list directly, so a changed selection shows only when the list
 * next redraws its rows.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.Subject;

import java.util.List;

/**
 * The subjects the student can wish for; chosen ones are marked and shown in orange.
 */
public class SubjectAdapter extends BaseAdapter {
    private Context context;
    private List<Subject> subjects;

    public SubjectAdapter(Context context, List<Subject> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list never calls getItem or getView on it.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        Subject subject = subjects.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.item_title);
        name.setText(subject.getSubjectName());
        // Both colours are set explicitly because a recycled row may come from a selected subject
        // and would otherwise keep its orange.
        name.setTextColor(subject.isSelect() ? context.getResources().getColor(R.color.main_orange) : Color.BLACK);
        TextView mark = (TextView) convertView.findViewById(R.id.item_action);
        // GONE rather than INVISIBLE means the mark takes no space on unselected rows. The check
        // text is written on every row either way.
        mark.setVisibility(subject.isSelect() ? View.VISIBLE : View.GONE);
        mark.setText("✓");
        return convertView;
    }
}
