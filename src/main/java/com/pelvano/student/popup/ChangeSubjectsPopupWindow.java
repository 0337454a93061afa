/*
 * A full-screen popup holding a grid of subjects and a shade area. setSubjects replaces the list
 * and the selected id, then redraws. A tap on a cell records its id as selected, redraws so the
 * cell shows its selected icon and colour, and reports the id and name to the listener. A tap on
 * the shade only tells the listener; the popup does not dismiss itself. The grid adapter reads the
 * popup's subjects and selectedId fields directly.
 */
package com.pelvano.student.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.student.bean.SearchImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the schedule's subject filter: a grid of the subjects the server lists, each with
 * its normal or selected icon. A pick reports the subject's id and name.
 */
public class ChangeSubjectsPopupWindow extends PopupWindow {

    public interface ChangeSubjectsListener {
        /**
         * position carries the subject's id as text, not its place in the grid.
         */
        void onSelectClick(String position, String subName);

        void onChangeSubjectsDismissClick();
    }

    private Context context;
    private ChangeSubjectsListener listener;
    /**
     * Starts empty so the grid can be drawn before setSubjects is called.
     */
    private List<SearchImageInfo> subjects = new ArrayList<>();
    /**
     * -1 means no subject is selected. The adapter compares this value, as text, with each
     * subject's id.
     */
    private int selectedId = -1;
    private SubjectGridAdapter adapter;

    public ChangeSubjectsPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_change_subjects, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        View view = getContentView();
        GridView grid = (GridView) view.findViewById(R.id.subject_grid);
        adapter = new SubjectGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SearchImageInfo info = subjects.get(position);
                // The id must be numeric text. A non-numeric id throws here, before the listener
                // is told.
                selectedId = Integer.parseInt(info.getId());
                // Redraws every cell so the previously selected one loses its selected icon and
                // colour.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectClick(info.getId(), info.getSubjectName());
                }
            }
        });
        view.findViewById(R.id.popup_shade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChangeSubjectsDismissClick();
                }
            }
        });
    }

    public void setListener(ChangeSubjectsListener listener) {
        this.listener = listener;
    }

    public void setSubjects(List<SearchImageInfo> subjects, int selectedId) {
        // The list is kept by reference, so later changes to it show on the next redraw.
        this.subjects = subjects;
        this.selectedId = selectedId;
        adapter.notifyDataSetChanged();
    }

    private class SubjectGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subjects.size();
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
                convertView = LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false);
            }
            SearchImageInfo info = subjects.get(position);
            // The comparison is done as strings. A selectedId of 5 matches an id of "5" but not
            // "05".
            boolean selected = String.valueOf(selectedId).equals(info.getId());
            ImageView icon = (ImageView) convertView.findViewById(R.id.subject_icon);
            TextView name = (TextView) convertView.findViewById(R.id.subject_name);
            name.setText(info.getSubjectName());
            // Colour and icon are set in both cases because a recycled cell may still carry
            // another subject's selected look.
            name.setTextColor(selected ? context.getResources().getColor(R.color.screen_sure_button) : Color.BLACK);
            Glide.with(context).load(selected ? info.getSelectImage() : info.getNorImage()).into(icon);
            return convertView;
        }
    }
}
