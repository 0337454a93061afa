/*
 * Binds schedule lessons to rows through a ViewHolder and attaches click handlers for courseware
 * and recordings. The state text is computed at bind time from the lesson's status and remaining
 * seconds, so it changes on screen only when the list is redrawn. A recordings tap first registers
 * a result callback on the fragment, then sends the request through RequestTask. The callback
 * parses the reply and opens the list screen. setData does not redraw; the caller must call
 * notifyDataSetChanged.
 */
package com.pelvano.student.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.norlebex.R;
import com.pelvano.libs.business.models.LessonItem;
import com.pelvano.library.model.domain.VoiceInfo;
import com.pelvano.student.activity.CheckCoursewareActivity;
import com.pelvano.student.activity.RecordedListActivity;
import com.pelvano.student.fragment.ScheduleFragment;
import com.pelvano.student.net.RequestTask;
import com.pelvano.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the schedule: title, subject and grade, teacher, time and the lesson's state. A lesson
 * still to come counts down its remaining seconds (the fragment lowers them each second); a lesson
 * with courseware ("hasDoc" 1) opens it in CheckCoursewareActivity; one with recordings ("hasRecord" 1) fetches
 * their list through the fragment ("getRecordedList") and opens it in RecordedListActivity.
 */
public class ScheduleAdapter extends BaseAdapter {
    private Context context;
    private List<LessonItem> lessons;
    /**
     * It may be null for the courseware path, which falls back to context. openRecorded uses it
     * without a check, so recordings need a non-null fragment.
     */
    private ScheduleFragment fragment;

    public ScheduleAdapter(Context context, List<LessonItem> lessons, ScheduleFragment fragment) {
        this.context = context;
        this.lessons = lessons;
        this.fragment = fragment;
    }

    public void setData(List<LessonItem> lessons) {
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is inflated. Recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.schedule_title);
            holder.state = (TextView) convertView.findViewById(R.id.schedule_state);
            holder.subject = (TextView) convertView.findViewById(R.id.schedule_subject);
            holder.teacher = (TextView) convertView.findViewById(R.id.schedule_teacher);
            holder.time = (TextView) convertView.findViewById(R.id.schedule_time);
            holder.courseware = (TextView) convertView.findViewById(R.id.schedule_courseware);
            holder.recorded = (TextView) convertView.findViewById(R.id.schedule_recorded);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LessonItem lesson = lessons.get(position);
        holder.title.setText(lesson.getTitle());
        holder.subject.setText(lesson.getSubjectName() + "  " + lesson.getGradeName());
        holder.teacher.setText("老师：" + lesson.getTeacherName());
        holder.time.setText(lesson.getStartTime() + " - " + lesson.getEndTime());
        holder.state.setText(stateText(lesson));
        // Prefixing "" turns a number or a string into text, so both 1 and "1" match. A null value
        // becomes "null" and hides the button.
        if ("1".equals("" + lesson.getHasDoc())) {
            holder.courseware.setVisibility(View.VISIBLE);
            holder.courseware.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CheckCoursewareActivity.class);
                    intent.putExtra("lesson", "" + lesson.getLessonId());
                    // Launches through the fragment while it is attached, otherwise through the
                    // adapter's context.
                    if (fragment != null && fragment.isAdded()) {
                        fragment.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Hidden explicitly, so a recycled row from a lesson with courseware does not keep its
            // button.
            holder.courseware.setVisibility(View.GONE);
        }
        if ("1".equals("" + lesson.getHasRecord())) {
            holder.recorded.setVisibility(View.VISIBLE);
            holder.recorded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecorded(lesson);
                }
            });
        } else {
            // The recordings button is hidden the same way for lessons without recordings.
            holder.recorded.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The callback is registered before the request goes out, so it is in place when the fragment
     * receives the "getRecordedList" reply from /lesson/getStuRecordList. Each tap registers a
     * callback bound to the lesson that was tapped.
     */
    private void openRecorded(final LessonItem lesson) {
        fragment.setOnRecordedClickLitener(new ScheduleFragment.RecordedItemClickListener() {
            @Override
            public void onRecordedItemClick(String result) {
                try {
                    // Expects a reply of the form {"data":[...]}, whose array becomes a VoiceInfo
                    // list. Bad JSON or a missing "data" throws JSONException, which is printed,
                    // and no screen opens.
                    List<VoiceInfo> voices = (List<VoiceInfo>) JsonParser.fromJson(
                            new JSONObject(result).getJSONArray("data").toString(),
                            new TypeToken<List<VoiceInfo>>() {
                            }.getType());
                    Intent intent = new Intent(context, RecordedListActivity.class);
                    // The list travels as a Serializable extra together with the lesson id,
                    // teacher and subject.
                    intent.putExtra("datas", (Serializable) voices);
                    intent.putExtra("lessonId", "" + lesson.getLessonId());
                    intent.putExtra("teacherName", lesson.getTeacherName());
                    intent.putExtra("subjectName", lesson.getSubjectName());
                    fragment.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lessonId", "" + lesson.getLessonId());
        new RequestTask(fragment, "getRecordedList").request("/lesson/getStuRecordList", params);
    }

    // "1" taught; otherwise a countdown to the start, then "in class" for the lesson's length
    private String stateText(LessonItem lesson) {
        // Any status other than "1", null included, falls through to the time checks.
        if ("1".equals("" + lesson.getLessonStatus())) {
            return "已完成";
        }
        int remaining = lesson.getRemaining();
        if (remaining > 0) {
            // 3725 seconds remaining gives 1 h, 2 min, 5 s, shown as "距上课01:02:05".
            int h = remaining / 3600;
            int m = remaining % 3600 / 60;
            int s = remaining % 60;
            // 90000 seconds gives 25 h, shown as "距上课1天". Days are rounded down.
            if (h >= 24) {
                return "距上课" + (h / 24) + "天";
            }
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "距上课%02d:%02d:%02d", h, m, s);
        }
        // At zero or below, -remaining is the number of seconds since the start. With a
        // 2700-second lesson, -600 gives "上课中" and -3000 gives "已结束".
        if (-remaining < lesson.getLessonSecondCount()) {
            return "上课中";
        }
        return "已结束";
    }

    /**
     * Holds one row's views and is stored as the row's tag, so findViewById runs only at
     * inflation.
     */
    static class ViewHolder {
        TextView title;
        TextView state;
        TextView subject;
        TextView teacher;
        TextView time;
        TextView courseware;
        TextView recorded;
    }
}
