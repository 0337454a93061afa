/*
 * Lists a lesson's courseware documents, one row per LessonDoc, showing the document name and, on
 * the right, its number of child pages followed by "页".
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.libs.business.models.LessonDoc;

import java.util.List;

/**
 * The lesson's courseware documents: name and page count.
 */
public class CoursewareAdapter extends BaseAdapter {
    private Context context;
    private List<LessonDoc> lessonDocs;

    public CoursewareAdapter(Context context, List<LessonDoc> lessonDocs) {
        this.context = context;
        this.lessonDocs = lessonDocs;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a crash.
        return lessonDocs == null ? 0 : lessonDocs.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem does not check the list for null, so it is only safe for positions below
        // getCount.
        return lessonDocs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in, and both texts are rewritten
        // below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_two_line, parent, false);
        }
        LessonDoc doc = lessonDocs.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(doc.getDocName());
        // Missing child docs count as zero pages, so a document with null children shows "0页", and
        // one with three children shows "3页".
        int pages = doc.getChildDocs() == null ? 0 : doc.getChildDocs().size();
        ((TextView) convertView.findViewById(R.id.item_right)).setText(pages + "页");
        return convertView;
    }
}
