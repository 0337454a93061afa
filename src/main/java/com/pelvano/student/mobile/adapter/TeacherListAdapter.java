/*
 * Adapts a list of TeacherInfo to rows. getView inflates a row only when none is recycled, then
 * fills the avatar, nickname, a subject line and a tag line from the teacher at that position. A
 * null list shows as empty. The avatar goes through Glide with a circle transform, so the image
 * can arrive after the row is returned.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.image.CircleTransform;
import com.pelvano.student.bean.TeacherInfo;

import java.util.List;

/**
 * Rows of the home page's hot teachers: round avatar, nickname, subject, grade and teaching
 * years, and the teacher's tags.
 */
public class TeacherListAdapter extends BaseAdapter {
    private Context context;
    private List<TeacherInfo> teachers;

    public TeacherListAdapter(Context context, List<TeacherInfo> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView assume the list is not null.
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher, parent, false);
        }
        TeacherInfo teacher = teachers.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.teacher_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.teacher_name);
        TextView subject = (TextView) convertView.findViewById(R.id.teacher_subject);
        TextView tags = (TextView) convertView.findViewById(R.id.teacher_tags);
        name.setText(teacher.getNickName());
        // Joins subject, grade and years with two spaces between them. For example, subject 数学,
        // grade 初二 and 3 years gives "数学  初二  教龄3年". A null part prints as "null".
        subject.setText(teacher.getSubjectName() + "  " + teacher.getGradeName() + "  教龄"
                + teacher.getTeachExperience() + "年");
        List<String> tagList = teacher.getPersonalTag();
        // A null tag list clears the text, which a recycled row would otherwise keep from its
        // previous teacher. Tags are joined with two spaces.
        tags.setText(tagList == null ? "" : TextUtils.join("  ", tagList));
        // A load is started on every bind, so a recycled row's avatar is replaced by this
        // teacher's.
        Glide.with(context).load(teacher.getHeadPicture())
                .transform(new CircleTransform(context)).into(avatar);
        return convertView;
    }
}
