/*
 * Binds each homework to a two-line row. The row shows its name, a "to do" or "handed in" state,
 * the subject, grade and assigning teacher, the creation time, and a "新" mark for unread items.
 * Both the status flag and the read flag are compared as strings.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.student.bean.HomeWorkInfo;

import java.util.List;

/**
 * Rows of the homework list: name, subject and grade, teacher and date, state (status 0 to do,
 * otherwise handed in) and an unread mark.
 */
public class HomeWorkAdapter extends BaseAdapter {
    private Context context;
    private List<HomeWorkInfo> homeWorks;

    public HomeWorkAdapter(Context context, List<HomeWorkInfo> homeWorks) {
        this.context = context;
        this.homeWorks = homeWorks;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return homeWorks == null ? 0 : homeWorks.size();
    }

    @Override
    public Object getItem(int position) {
        return homeWorks.get(position);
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
        // "0".equals(...) is used so a null status or isRead does not throw. A null status shows
        // as handed in, and a null isRead hides the mark. With subject "Math", grade "G7" and
        // teacher "T", the middle line reads "Math  G7  T布置".
        HomeWorkInfo info = homeWorks.get(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(info.getHomeworkName());
        ((TextView) convertView.findViewById(R.id.item_right)).setText(
                "0".equals(info.getStatus()) ? "待完成" : "已提交");
        ((TextView) convertView.findViewById(R.id.item_text)).setText(
                info.getSubjectName() + "  " + info.getGradeName() + "  " + info.getTeacherName() + "布置");
        ((TextView) convertView.findViewById(R.id.item_note)).setText(info.getCreatedOn());
        TextView badge = (TextView) convertView.findViewById(R.id.item_badge);
        badge.setText("新");
        // The mark shows only when isRead is exactly "0". It is set GONE otherwise, so recycled
        // rows drop it.
        badge.setVisibility("0".equals(info.getIsRead()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
