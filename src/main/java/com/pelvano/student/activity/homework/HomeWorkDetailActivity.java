/*
 * Shows one homework item from the "homework" extra, including its type, subject, teacher, times,
 * the teacher's message and a grid of teacher attachments. If the item is unread, markAsRead
 * reports it to the server. On success it sets result code 4369 carrying the list position.
 * Tapping an image attachment opens SaveHWImageActivity. Other attachments open from the local
 * "/yimi/homework" folder when present, otherwise through FileDownActivity, which downloads into
 * that same folder. The hand-in button opens SubmitHomeWorkActivity. onResume checks the shared
 * AppFlags.homeworkSubmitted flag to hand off to ReplenishHomeWorkActivity.
 */
package com.pelvano.student.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mc.utils.DateUtil;
import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.libs.ucpaas.common.AppFlags;
import com.pelvano.student.bean.FileInfo;
import com.pelvano.student.bean.HomeWorkInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.FileOpener;
import com.pelvano.student.mobile.utils.FileStorage;
import com.pelvano.student.mobile.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 作业详情
 */
public class HomeWorkDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout leftLinear;
    private TextView titleText;
    private TextView stateText;
    private View stateLine;
    private TextView timeText;
    private TextView subjectGradeText;
    private TextView teacherNameText;
    private TextView lessonIdText;
    private GridView gridView;
    private TextView dateText;
    private TextView putTimeText;
    private TextView leaveWordText;
    private LinearLayout handInLinear;

    private HomeWorkInfo homeWorkInfo;
    private FileGridAdapter adapter;
    /**
     * Holds 6 or 4 to match the grid; the adapter divides the screen width by it to size each
     * cell.
     */
    private int columns;
    /**
     * Index of this item in the calling list, or -1 when the caller passed none; it is sent back
     * with result code 4369.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_work_detail_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppFlags.homeworkSubmitted is static state, checked each time this screen returns to the
        // front. When it is true, the screen reports its position, opens ReplenishHomeWorkActivity
        // with the same homework, and finishes. The flag is not reset here.
        if (AppFlags.homeworkSubmitted) {
            Intent in = new Intent(this, HomeWorkListActivity.class);
            in.putExtra("position", position);
            setResult(4369, in);
            startActivity(new Intent(this, ReplenishHomeWorkActivity.class).putExtra("homework", homeWorkInfo));
            finish();
        }
    }

    private void initViews() {
        homeWorkInfo = (HomeWorkInfo) getIntent().getSerializableExtra("homework");
        position = getIntent().getIntExtra("position", -1);
        leftLinear = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        stateText = (TextView) findViewById(R.id.id_lesson_state);
        stateLine = (View) findViewById(R.id.id_lesson_state_line);
        timeText = (TextView) findViewById(R.id.id_time_text);
        subjectGradeText = (TextView) findViewById(R.id.id_subject_grade_text);
        teacherNameText = (TextView) findViewById(R.id.id_teacher_name);
        lessonIdText = (TextView) findViewById(R.id.id_lessonid_text);
        gridView = (GridView) findViewById(R.id.id_gridView);
        dateText = (TextView) findViewById(R.id.id_date_text);
        putTimeText = (TextView) findViewById(R.id.id_time_put_text);
        leaveWordText = (TextView) findViewById(R.id.id_teacher_leave_word_text);
        handInLinear = (LinearLayout) findViewById(R.id.id_hand_in_linear);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // isSpecialDevice comes from BaseActivity and chooses 6 grid columns instead of 4.
        if (isSpecialDevice) {
            columns = 6;
            gridView.setNumColumns(6);
        } else {
            columns = 4;
            gridView.setNumColumns(4);
        }
        if (homeWorkInfo != null) {
            titleText.setText(homeWorkInfo.getHomeworkName());
            // Only types "L" and "P" get a label and a line colour; any other type leaves both as
            // the layout defines them.
            if (homeWorkInfo.getHomeworkType().equals("L")) {
                stateText.setText("随堂作业");
            } else if (homeWorkInfo.getHomeworkType().equals("P")) {
                stateText.setText("阶段测验");
            }
            // Only an explicit "0" triggers the server call; a null or any other value is treated
            // as already read.
            if (homeWorkInfo.getIsRead() != null && homeWorkInfo.getIsRead().equals("0")) {
                markAsRead();
            }
            subjectGradeText.setText(homeWorkInfo.getSubjectName() + "  " + homeWorkInfo.getGradeName());
            teacherNameText.setText(homeWorkInfo.getTeacherName() + "布置");
            lessonIdText.setText("课程编号:" + homeWorkInfo.getLessonId());
            if (homeWorkInfo.getHomeworkType().equals("L")) {
                stateLine.setBackgroundColor(Color.parseColor("#ff944d"));
            } else if (homeWorkInfo.getHomeworkType().equals("P")) {
                stateLine.setBackgroundColor(Color.parseColor("#e36666"));
            }
            // The same timestamp string is formatted three times, as day, weekday (worked out from
            // a yyyy-MM-dd form) and time, then joined with two spaces.
            String createdOn = homeWorkInfo.getCreatedOn();
            String dayTime = DateUtil.format(createdOn, "MM月dd日");
            String week = DateUtil.getWeek(DateUtil.format(createdOn, "yyyy-MM-dd"));
            String exactTime = DateUtil.format(createdOn, "HH:mm");
            timeText.setText(dayTime + "  " + week + "  " + exactTime);

            String requestTime = homeWorkInfo.getRequestTime();
            String dayTime2 = DateUtil.format(requestTime, "MM月dd日");
            String week2 = DateUtil.getWeek(DateUtil.format(requestTime, "yyyy-MM-dd"));
            String exactTime2 = DateUtil.format(requestTime, "HH:mm");
            dateText.setText(dayTime2 + "(" + week2 + ")");
            putTimeText.setText(exactTime2);

            JSONArray jsonArray = null;
            try {
                String teacherWords = "";
                // The teacher message is a JSON array joined with newlines behind one leading
                // space. For example, ["a","b"] becomes " a\nb". A parse error only leaves this
                // text unset; the rest of the setup still runs.
                jsonArray = new JSONArray(homeWorkInfo.getTeacherMessage());
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (teacherWords.equals("")) {
                        teacherWords = teacherWords + jsonArray.get(i);
                    } else {
                        teacherWords = teacherWords + "\n" + jsonArray.get(i);
                    }
                }
                leaveWordText.setText(" " + teacherWords);
            } catch (JSONException E) {
                E.printStackTrace();
            }
            // The back and hand-in listeners are attached only when a homework was passed, so
            // hand-in never runs with a null homeWorkInfo.
            leftLinear.setOnClickListener(this);
            handInLinear.setOnClickListener(this);
            try {
                // files is created before parsing, so hand-in can read its size even if the
                // attachment JSON fails. A failure partway through keeps the entries already
                // added, but then no adapter is set.
                files = new ArrayList<FileInfo>();
                JSONArray objUrl = new JSONArray(homeWorkInfo.getTeacherAttachment());
                Logger.log("SSSS", "url==" + objUrl);
                for (int i = 0; i < objUrl.length(); i++) {
                    // Each entry must have attachmentName, attachmentType and attachmentUrl. A
                    // missing key throws JSONException and ends the loop.
                    JSONObject _object = objUrl.getJSONObject(i);
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileName(_object.getString("attachmentName"));
                    fileInfo.setSuffix(_object.getString("attachmentType"));
                    fileInfo.setShowImageUrl(_object.getString("attachmentUrl"));
                    files.add(fileInfo);
                }

                // The adapter and the click handling are installed only when at least one
                // attachment was parsed.
                if (files.size() > 0) {
                    adapter = new FileGridAdapter(this, files);
                    gridView.setAdapter(adapter);
                    setItemClickListener();
                }
            } catch (JSONException E) {
                E.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_linear:
                finish();
                break;
            case R.id.id_hand_in_linear:
                // "imagesize" carries the number of teacher attachments, not student photos, and
                // "type" 0 is passed unchanged.
                startActivity(new Intent(this, SubmitHomeWorkActivity.class).putExtra("homeworkId", homeWorkInfo.getHomeworkId())
                        .putExtra("imagesize", files.size()).putExtra("type", 0));
                break;
            default:
                break;
        }
    }

    private List<FileInfo> files;

    private void setItemClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A file counts as local only if FileStorage reports it by name and its path
                // resolves inside the homework folder. A name like "../x.pdf" fails the second
                // check and goes to download instead.
                boolean tag = FileStorage.getInstance().exists(files.get(position).getFileName());
                String homeworkDir = FileStorage.getInstance().getPath("/yimi/" + "homework");
                String startImagePath = homeworkDir + "/" + files.get(position).getFileName();
                final File file = new File(startImagePath);
                tag = tag && isInsideDir(homeworkDir, file);
                String hw_suffix = files.get(position).getSuffix();
                // Images skip the local check and always go to SaveHWImageActivity with style 1.
                if (hw_suffix.equals("JPG") || hw_suffix.equals("PNG")) {
                    Intent fileDown = new Intent(new Intent(HomeWorkDetailActivity.this, SaveHWImageActivity.class));
                    fileDown.putExtra("fileInfo", (Serializable) files.get(position));
                    fileDown.putExtra("style", 1);
                    startActivity(fileDown);
                } else {
                    // Other types open the local copy through FileOpener, or go to
                    // FileDownActivity, which downloads into the same "/yimi/homework" folder, so
                    // the next tap finds the file.
                    if (tag) {
                        //打开本地文件,ppt，word，excel，pdf
                        FileOpener.getInstance().openFile(HomeWorkDetailActivity.this, file);
                    } else {
                        //下载到本地，然后打开
                        Intent fileDown = new Intent(new Intent(HomeWorkDetailActivity.this, FileDownActivity.class));
                        fileDown.putExtra("fileInfo", (Serializable) files.get(position));
                        startActivity(fileDown);
                    }
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test. The added separator rejects
     * sibling folders that merely share the prefix. An IOException counts as outside.
     */
    private boolean isInsideDir(String dir, File file) {
        try {
            String basePath = new File(dir).getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shares the activity's files list, so both index the same FileInfo objects.
     */
    class FileGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FileInfo> files;
        private Context context;

        public FileGridAdapter(Context context, List<FileInfo> files) {
            super();
            this.context = context;
            this.files = files;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and reused through the ViewHolder stored in the tag, so
            // every field set below must be reset for each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.homework_gridview_item, parent, false);
                holder.suffixText = (TextView) convertView.findViewById(R.id.id_suffix_text);
                holder.homeworkImage = (ImageView) convertView.findViewById(R.id.id_image_homework);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String suffix = files.get(position).getSuffix();
            if (suffix.equals("JPG") || suffix.equals("PNG")) {
                Glide.with(HomeWorkDetailActivity.this).load(files.get(position).getShowImageUrl()).placeholder(R.drawable.pic).into(holder.homeworkImage);
            }else {
                // Clearing cancels any pending image load on a recycled cell, so a late image
                // cannot replace the icon set next.
                Glide.clear(holder.homeworkImage);
                if (suffix.equals("PPT")) {
                    holder.homeworkImage.setImageResource(R.drawable.ppt);
                } else if (suffix.equals("PDF")) {
                    holder.homeworkImage.setImageResource(R.drawable.pdf);
                } else if (suffix.equals("DOC")) {
                    holder.homeworkImage.setImageResource(R.drawable.doc);
                } else {
                    // An unknown suffix clears the image, so a recycled cell does not keep the
                    // previous file's picture.
                    holder.homeworkImage.setImageDrawable(null);
                }
            }

            holder.suffixText.setText(files.get(position).getFileName());
            // The image width is the screen width divided by columns, and the height is 6 pixels
            // less. For example, a width of 1080 with 4 columns gives 270 by 264.
            ViewUtils.getInstance().setSize(holder.homeworkImage, AppContextHolder.getScreenWidth(HomeWorkDetailActivity.this) / columns, (AppContextHolder.getScreenWidth(HomeWorkDetailActivity.this) / columns) - 6);
            return convertView;

        }
    }

    class ViewHolder {
        TextView suffixText;
        ImageView homeworkImage;
    }

    /**
     * Posts the homeworkId to the server. On a "success" result it marks the local copy read, and
     * a server failure is ignored. Any other result, or a JSON error, changes nothing.
     */
    private void markAsRead() {
        HashMap<String, String> params = new HashMap<>();
        params.put("homeworkId", homeWorkInfo.getHomeworkId());
        new ApiClient(this).readHomework(params, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                Logger.log("SSSS", "!!data==" + data);
                try {
                    JSONObject object0 = new JSONObject(data);
                    if (object0.getString("result").equals("success")) {
                        homeWorkInfo.setIsRead("1");
                        // The result is set only when the caller passed a position, so the list
                        // can update that row; with -1 no result is set.
                        if (position != -1) {
                            Intent in = new Intent(HomeWorkDetailActivity.this, HomeWorkListActivity.class);
                            in.putExtra("position", position);
                            setResult(4369, in);
                        }
                    }
                } catch (JSONException E) {
                    E.printStackTrace();
                }
            }

            @Override
            public void onFailure(String code, String message) {

            }

        });
    }
}
