/*
 * Shows one homework's details to a student and lets them hand in more work. initViews reads the
 * HomeWorkInfo passed in the "homework" extra, binds the views, picks the grid column count and
 * calls loadHomeworkDetail. That method fetches the details from the server, builds a new
 * HomeWorkInfo, stores it in the homeWorkInfo field and then calls showHomework. showHomework
 * fills the texts, parses the JSON message and attachment strings into studentFiles and
 * teacherFiles, and attaches the two grid adapters and their item-click handlers. Tapping the
 * hand-in text opens SubmitHomeWorkActivity for a result, and onActivityResult reloads the details
 * when that screen returns the matching result code.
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
import android.widget.Toast;

import com.android.mc.utils.DateUtil;
import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.student.bean.FileInfo;
import com.pelvano.student.bean.HomeWorkInfo;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.utils.FileOpener;
import com.pelvano.student.mobile.utils.FileStorage;
import com.pelvano.student.mobile.utils.ViewUtils;
import com.pelvano.student.mobile.view.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生补充作业
 */
public class ReplenishHomeWorkActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout backLayout;
    private TextView titleText, lessonStateText, timeText, subjectGradeText,
            teacherNameText, lessonIdText, studentMessageText, teacherMessageText,
            submitTimeText, handInText, evaluateText;
    private GridView teacherGridView;
    private MyGridView studentGridView;
    private LinearLayout evaluateLayout;
    private ImageView evaluateIcon;
    private StudentFileAdapter studentAdapter;
    private TeacherFileAdapter teacherAdapter;
    /**
     * Student and teacher attachment lists are created once in initViews, then cleared and
     * refilled on each showHomework pass. The adapters keep these same list references, so
     * whatever showHomework puts in a list is what its grid shows.
     */
    private List<FileInfo> studentFiles;
    private List<FileInfo> teacherFiles;
    /**
     * Holds the intent extra at first and is replaced by a server-built object after each
     * successful load. Later reloads and the hand-in intent take their lesson id and homework id
     * from whichever object is current.
     */
    private HomeWorkInfo homeWorkInfo;
    private View lessonStateLine;
    /**
     * Set to 6 or 4 in initViews to match the grids' column count. Each adapter divides the screen
     * width by it to size a tile, so it must be set before any grid is drawn.
     */
    private int columnCount;// 每行多少个


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replenish_homework_activity);
        // initViews ends by starting the network request, so the fields on screen stay as the
        // layout left them until showHomework runs from the response callback.
        initViews();
    }

    private void initViews() {
        studentFiles = new ArrayList<FileInfo>();
        teacherFiles = new ArrayList<FileInfo>();
        // The "homework" extra must be present, because the end of this method reads its lesson id
        // to start the first load.
        homeWorkInfo = (HomeWorkInfo) getIntent()
                .getSerializableExtra("homework");
        backLayout = (LinearLayout) findViewById(R.id.id_left_linear);
        titleText = (TextView) findViewById(R.id.text_title);
        //作业类型状态
        lessonStateText = (TextView) findViewById(R.id.id_lesson_state);
        lessonStateLine = (View) findViewById(R.id.id_lesson_state_line);
        //布置时间
        timeText = (TextView) findViewById(R.id.id_time_text);
        //作业科目
        subjectGradeText = (TextView) findViewById(R.id.id_subject_grade_text);
        //老师名称
        teacherNameText = (TextView) findViewById(R.id.id_teacher_name);
        //课程编号
        lessonIdText = (TextView) findViewById(R.id.id_lessonid_text);
        //学生留言
        studentMessageText = (TextView) findViewById(R.id.id_student_meg_text);
        //交作业时间
        submitTimeText = (TextView) findViewById(R.id.id_put_homework_text);
        //学生照片
        studentGridView = (MyGridView) findViewById(R.id.id_student_gridView);
        //老师照片
        teacherGridView = (GridView) findViewById(R.id.id_tea_gridview);
        //老师留言
        teacherMessageText = (TextView) findViewById(R.id.id_teacher_leave_word_text);
        //交作业按钮
        handInText = (TextView) findViewById(R.id.id_handin_tea_text);
        //交作业评价
        evaluateLayout = (LinearLayout) findViewById(R.id.id_evaluate_linear);
        evaluateIcon = (ImageView) findViewById(R.id.id_evaluate_icon);
        evaluateText = (TextView) findViewById(R.id.id_evaluate_text);

        // Both the back area and the hand-in text are handled by this activity's onClick, which
        // tells them apart by view id.
        backLayout.setOnClickListener(this);
        handInText.setOnClickListener(this);
        // A transparent selector removes the pressed highlight from the grid cells; taps are still
        // handled by the item-click listeners set in showHomework.
        studentGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        teacherGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // isSpecialDevice is inherited from BaseActivity. columnCount is kept equal to
        // setNumColumns so that each tile's width, which is screen width divided by columnCount,
        // fills exactly one row slot.
        if (isSpecialDevice) {
            columnCount = 6;
            studentGridView.setNumColumns(6);
            teacherGridView.setNumColumns(6);
        } else {
            columnCount = 4;
            studentGridView.setNumColumns(4);
            teacherGridView.setNumColumns(4);
        }

        // The intent's object only supplies the ids for this request. Everything on screen comes
        // from the server response that replaces it.
        loadHomeworkDetail(homeWorkInfo.getLessonId());
    }

    //展示数据
    private void showHomework() {
        // Clearing first keeps a reload after a submission from appending the same attachments a
        // second time to the lists the adapters share.
        studentFiles.clear();
        teacherFiles.clear();

        titleText.setText(homeWorkInfo.getHomeworkName());
        subjectGradeText.setText(homeWorkInfo.getSubjectName() + "  "
                + homeWorkInfo.getGradeName());
        teacherNameText.setText(homeWorkInfo.getTeacherName() + "布置");
        lessonIdText.setText("课程编号:" + homeWorkInfo.getLessonId());
        //课程状态
        if (homeWorkInfo.getHomeworkType().equals("L")) {
            lessonStateLine.setBackgroundColor(Color.parseColor("#ff944d"));
            lessonStateText.setText("随堂作业");
        } else if (homeWorkInfo.getHomeworkType().equals("P")) {
            lessonStateLine.setBackgroundColor(Color.parseColor("#e36666"));
            lessonStateText.setText("阶段测验");
        }

        // The creation time is formatted three times: as month-day, as a weekday (worked out from
        // a year-month-day form) and as hour:minute. The pieces are joined with two spaces each.
        String requestTime = homeWorkInfo.getCreatedOn();//得到布置作业时间
        String timeStr = DateUtil.formatDate(requestTime, "MM月dd日");
        String weekStr = DateUtil.getWeekDay(DateUtil.formatDate(requestTime, "yyyy-MM-dd"));
        String hmStr = DateUtil.formatDate(requestTime, "HH:mm");
        timeText.setText(timeStr + "  " + weekStr + "  " + hmStr);

        // The hand-in time is shown as month-day and hour:minute, without a weekday.
        String doneOn = homeWorkInfo.getDoneOn();
        Logger.debug("SSSS", "交作业时间==" + homeWorkInfo.getDoneOn());
        String doneTimeStr = DateUtil.formatDate(doneOn, "MM月dd日");
        String doneHmStr = DateUtil.formatDate(doneOn, "HH:mm");
        submitTimeText.setText("交作业时间: " + doneTimeStr + "  " + doneHmStr);

        // A null student comment counts as empty, which hides the rating row. A non-empty value
        // shows the row, but only the three exact strings below change the icon and text; any
        // other value leaves them as the layout had them.
        String isRead = homeWorkInfo.getStudentComment() == null ? "" : homeWorkInfo.getStudentComment();
        if (!isRead.equals("")) {
            evaluateLayout.setVisibility(View.VISIBLE);
            if (isRead.equals("难度正好")) {
                evaluateIcon.setImageResource(R.drawable.smallhappy);
                evaluateText.setText("难度正好");
            } else if (isRead.equals("太简单啦")) {
                evaluateIcon.setImageResource(R.drawable.smallveryhappy);
                evaluateText.setText("太简单啦");
            } else if (isRead.equals("太难啦")) {
                evaluateIcon.setImageResource(R.drawable.smallunhappy);
                evaluateText.setText("太难啦");
            }
        } else {
            evaluateLayout.setVisibility(View.INVISIBLE);
        }

        // studentMessage is a JSON array string whose elements are joined with newlines, so
        // ["a","b"] becomes "a\nb". An empty array hides the view. A parse failure is only
        // printed, and the view keeps its earlier state. Each JSON field has its own try block, so
        // one malformed field does not stop the fields after it.
        try {
            String studentMeg = "";
            JSONArray messageArray = new JSONArray(
                    homeWorkInfo.getStudentMessage());
            if (messageArray.length() > 0) {
                for (int i = 0; i < messageArray.length(); i++) {
                    if (i == 0) {
                        studentMeg = studentMeg + messageArray.get(i);
                    } else {
                        studentMeg = studentMeg + "\n" + messageArray.get(i);
                    }
                }
                studentMessageText.setVisibility(View.VISIBLE);
                studentMessageText.setText(studentMeg);
            } else {
                studentMessageText.setVisibility(View.GONE);
                studentMessageText.setText("");
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Same joining as for the student messages, applied to the teacher's message array.
        try {
            String teacherMeg = "";
            JSONArray messageArray = new JSONArray(
                    homeWorkInfo.getTeacherMessage());
            if (messageArray.length() > 0) {
                for (int i = 0; i < messageArray.length(); i++) {
                    if (i == 0) {
                        teacherMeg = teacherMeg + messageArray.get(i);
                    } else {
                        teacherMeg = teacherMeg + "\n" + messageArray.get(i);
                    }
                }
                teacherMessageText.setVisibility(View.VISIBLE);
                teacherMessageText.setText(teacherMeg);
            } else {
                teacherMessageText.setVisibility(View.GONE);
                teacherMessageText.setText("");
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Each attachment object needs attachmentUrl, attachmentName and attachmentType. A missing
        // key throws inside the loop and ends it, so the files added before that element stay in
        // the list and are shown.
        try {
            JSONArray studentArray = new JSONArray(
                    homeWorkInfo.getStudentAttachment());
            for (int i = 0; i < studentArray.length(); i++) {
                JSONObject contentObject = studentArray.getJSONObject(i);
                FileInfo fileInfo = new FileInfo();
                fileInfo.setShowImageUrl(contentObject
                        .getString("attachmentUrl"));
                fileInfo.setFileName(contentObject.getString("attachmentName"));
                fileInfo.setSuffix(contentObject.getString("attachmentType"));
                studentFiles.add(fileInfo);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Logger.debug("SSSS", "mStudentFileList.size==" + studentFiles.size());
        // With no student attachments, no new adapter or click listener is set up on this pass.
        if (studentFiles.size() > 0) {
            studentAdapter = new StudentFileAdapter(this, studentFiles);
            studentGridView.setAdapter(studentAdapter);
            bindStudentItemClick();
        }
        try {
            JSONArray teacherArray = new JSONArray(
                    homeWorkInfo.getTeacherAttachment());
            // The teacher attachments are parsed the same way. Their suffix later decides between
            // an image preview and a file icon.
            Logger.debug("SSSS", "array==" + teacherArray);
            for (int i = 0; i < teacherArray.length(); i++) {
                JSONObject contentObject = teacherArray.getJSONObject(i);
                FileInfo fileInfo = new FileInfo();
                fileInfo.setShowImageUrl(contentObject
                        .getString("attachmentUrl"));
                fileInfo.setFileName(contentObject.getString("attachmentName"));
                fileInfo.setSuffix(contentObject.getString("attachmentType"));
                teacherFiles.add(fileInfo);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A new adapter is built on each pass that finds teacher files, and the item-click
        // listener is bound right after it.
        if (teacherFiles.size() > 0) {
            teacherAdapter = new TeacherFileAdapter(this,
                    teacherFiles);
            teacherGridView.setAdapter(teacherAdapter);
            bindTeacherItemClick();
        }
    }

    //  事件处理
    @Override
    public void onClick(View v) {
        // Handles the two views registered in initViews: the back area closes the screen, and the
        // hand-in text opens the submit screen.
        switch (v.getId()) {
            case R.id.id_left_linear:
                finish();
                break;
            case R.id.id_handin_tea_text:
                // Adding more work is allowed only while fewer than 10 student files are shown.
                // The submit screen gets the homework id, the current file count as "imagesize"
                // and type 1, and is started with request code 0x1111.
                if (studentFiles.size() >= 10) {
                    Toast.makeText(this,"上传的作业照片已达到上限，不能再补充了",Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, SubmitHomeWorkActivity.class);
                    intent.putExtra("homeworkId", homeWorkInfo.getHomeworkId());
                    intent.putExtra("imagesize", studentFiles.size());
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 0x1111);
                }
                break;
        }
    }

    /**
     * 事件对应处理
     */
    private void bindStudentItemClick() {
        // A tap on a student file picks one of three paths by suffix. An exact "JPG" or "PNG"
        // opens SaveHWImageActivity with style 1. Any other suffix opens the local copy if
        // FileStorage reports a file of that name exists, or else opens FileDownActivity to fetch
        // it. Position indexes studentFiles, the same list the adapter shows.
        studentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // 是否已存在下载的文件
                boolean isExitFile = FileStorage.getInstance().isFileExists(
                        studentFiles.get(position).getFileName());
                // The local path is the storage directory plus "/" plus the stored file name, so
                // this open depends on the file having been saved under that exact name.
                String filePath = FileStorage.getInstance().getDirPath(
                        "/yimi/homework");
                String filename = filePath + "/"
                        + studentFiles.get(position).getFileName();
                File file = new File(filename);
                String suffix = studentFiles.get(position).getSuffix();
                if (suffix.equals("JPG") || suffix.equals("PNG")) {
                    // The outer Intent copies the inner one, so the target class is
                    // SaveHWImageActivity. The FileInfo is passed as a Serializable extra.
                    Intent pictureIntent = new Intent(new Intent(
                            ReplenishHomeWorkActivity.this, SaveHWImageActivity.class));
                    pictureIntent.putExtra("fileInfo", (Serializable) studentFiles.get(position));
                    pictureIntent.putExtra("style", 1);
                    startActivity(pictureIntent);

                } else {
                    if (isExitFile) {
                        FileOpener.getInstance().openFile(ReplenishHomeWorkActivity.this, file);
                    } else {
                        Intent downIntent = new Intent(new Intent(
                                ReplenishHomeWorkActivity.this, FileDownActivity.class));
                        downIntent.putExtra("fileInfo", (Serializable) studentFiles.get(position));
                        startActivity(downIntent);
                    }
                }
            }
        });
    }

    /**
     * Same dispatch as the student grid, but indexes teacherFiles, which backs the teacher grid's
     * adapter.
     */
    private void bindTeacherItemClick() {
        teacherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // 是否已存在下载的文件
                boolean isExitFile = FileStorage.getInstance().isFileExists(
                        teacherFiles.get(position).getFileName());
                String filePath = FileStorage.getInstance().getDirPath(
                        "/yimi/homework");
                String filename = filePath + "/"
                        + teacherFiles.get(position).getFileName();
                File file = new File(filename);
                String suffix = teacherFiles.get(position).getSuffix();
                if (suffix.equals("JPG") || suffix.equals("PNG")) {
                    Intent pictureIntent = new Intent(new Intent(
                            ReplenishHomeWorkActivity.this, SaveHWImageActivity.class));
                    pictureIntent.putExtra("fileInfo", (Serializable) teacherFiles
                            .get(position));
                    pictureIntent.putExtra("style", 1);
                    startActivity(pictureIntent);

                } else {
                    if (isExitFile) {
                        FileOpener.getInstance().openFile(ReplenishHomeWorkActivity.this, file);
                    } else {
                        Intent downIntent = new Intent(new Intent(
                                ReplenishHomeWorkActivity.this, FileDownActivity.class));
                        downIntent.putExtra("fileInfo", (Serializable) teacherFiles.get(position));
                        startActivity(downIntent);
                    }
                }
            }
        });
    }


    /**
     * Caches the two child views in the cell's tag, so recycled cells skip findViewById.
     */
    class FileViewHolder {
        TextView suffixText;
        ImageView homeworkImage;
    }

    /**
     * 学生提交的作业
     */
    class StudentFileAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FileInfo> files;
        private Context context;

        public StudentFileAdapter(Context context, List<FileInfo> files) {
            this.context = context;
            this.files = files;
            inflater = LayoutInflater.from(context);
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
            // Each tile is sized to screen width divided by columnCount, and 6 pixels less in
            // height. For example, a 1080-pixel screen with 4 columns gives 270 by 264.
            FileViewHolder vh = null;
            // A null convertView means the grid has no cell to recycle, so a new one is inflated
            // and its holder stored. Otherwise the holder is read back from the tag.
            if (convertView == null) {
                vh = new FileViewHolder();
                // 通过装载器获得布局文件的view
                convertView = inflater.inflate(R.layout.homework_gridview_item,
                        parent, false);
                // 初始化
                vh.suffixText = (TextView) convertView
                        .findViewById(R.id.id_suffix_text);
                vh.homeworkImage = (ImageView) convertView
                        .findViewById(R.id.id_image_homework);
                convertView.setTag(vh);
            } else {
                vh = (FileViewHolder) convertView.getTag();
            }

            String suffix = studentFiles.get(position).getSuffix();
            // Images load through Glide with a placeholder. For other files Glide.clear cancels
            // any load still pending on a recycled cell, so a picture meant for an earlier
            // position cannot arrive after the icon is set. An unknown suffix clears the image.
            if (suffix.equals("JPG") || suffix.equals("PNG")) {
                Glide.with(ReplenishHomeWorkActivity.this)
                        .load(files.get(position).getShowImageUrl())
                        .placeholder(R.drawable.pic)
                        .into(vh.homeworkImage);
            } else {
                Glide.clear(vh.homeworkImage);
                if (suffix.equals("PPT")) {
                    vh.homeworkImage.setImageResource(R.drawable.ppt);
                } else if (suffix.equals("PDF")) {
                    vh.homeworkImage.setImageResource(R.drawable.pdf);
                } else if (suffix.equals("DOC")) {
                    vh.homeworkImage.setImageResource(R.drawable.doc);
                } else {
                    vh.homeworkImage.setImageDrawable(null);
                }
            }
            // 设置文本
            vh.suffixText.setText(files.get(position).getFileName());
            // 设置宽度和高度
            ViewUtils
                    .getInstance()
                    .setViewSize(vh.homeworkImage,
                            AppContextHolder.getScreenWidth(ReplenishHomeWorkActivity.this) / columnCount,
                            AppContextHolder.getScreenWidth(ReplenishHomeWorkActivity.this) / columnCount - 6);
            return convertView;
        }
    }

    /**
     * Teacher-side twin of StudentFileAdapter with the same cell layout, icon choice and tile
     * size, but it reads every field from its own files list.
     */
    class TeacherFileAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FileInfo> files;
        private Context context;

        public TeacherFileAdapter(Context context, List<FileInfo> files) {
            this.context = context;
            this.files = files;
            inflater = LayoutInflater.from(context);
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
            // The tile size matches the student grid: screen width divided by columnCount, and 6
            // pixels shorter in height.
            FileViewHolder vh = null;
            if (convertView == null) {
                vh = new FileViewHolder();
                // 通过装载器获得布局文件的view
                convertView = inflater.inflate(R.layout.homework_gridview_item,
                        parent, false);
                // 初始化
                vh.suffixText = (TextView) convertView
                        .findViewById(R.id.id_suffix_text);
                vh.homeworkImage = (ImageView) convertView
                        .findViewById(R.id.id_image_homework);
                convertView.setTag(vh);
            } else {
                vh = (FileViewHolder) convertView.getTag();
            }
            String suffix = files.get(position).getSuffix();
            // Suffix matching is case-sensitive and exact, so "jpg" in lower case falls through to
            // the icon branch and ends with no image.
            if (suffix.equals("JPG") || suffix.equals("PNG")) {
                Glide.with(ReplenishHomeWorkActivity.this)
                        .load(files.get(position).getShowImageUrl())
                        .placeholder(R.drawable.pic)
                        .into(vh.homeworkImage);
            } else {
                Glide.clear(vh.homeworkImage);
                if (suffix.equals("PPT")) {
                    vh.homeworkImage.setImageResource(R.drawable.ppt);
                } else if (suffix.equals("PDF")) {
                    vh.homeworkImage.setImageResource(R.drawable.pdf);
                } else if (suffix.equals("DOC")) {
                    vh.homeworkImage.setImageResource(R.drawable.doc);
                } else {
                    vh.homeworkImage.setImageDrawable(null);
                }
            }
            // 设置文本
            vh.suffixText.setText(files.get(position).getFileName());

            // 设置宽度和高度
            ViewUtils
                    .getInstance()
                    .setViewSize(vh.homeworkImage,
                            AppContextHolder.getScreenWidth(ReplenishHomeWorkActivity.this) / columnCount,
                            AppContextHolder.getScreenWidth(ReplenishHomeWorkActivity.this)
                                    / columnCount - 6);
            return convertView;
        }
    }

    /**
     * Only the result code is checked, against 0x1111, the same value the hand-in intent uses as
     * its request code. When it matches, the details are fetched again so that newly submitted
     * files appear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0x1111) {
            // 请求数据---数据请求成功后展示布置的作业和课程信息
            loadHomeworkDetail(homeWorkInfo.getLessonId());
        }
    }

    //==========请求数据================
    private void loadHomeworkDetail(String lessonId) {
        // lessonId is always sent. homeworkId is added only when the lesson id is "0", so the
        // server can find the homework without a lesson.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("lessonId", lessonId);
        if (lessonId.equals("0")) {
            map.put("homeworkId", homeWorkInfo.getHomeworkId());
        }

        ApiClient client = new ApiClient(context);
        client.getHomeworkDetail(map, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("SSSS", "!data!==" + data);
                // Nothing changes unless "result" is "success". Every field except studentComment
                // is read with getString, so a single missing key throws, and the screen keeps its
                // earlier content.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String result = jsonObject.getString("result");
                    if (result.equals("success")) {
                        JSONObject messageObject = jsonObject.getJSONObject("data");
                        HomeWorkInfo homeWorkInfo = new HomeWorkInfo();
                        homeWorkInfo.setSubjectId(messageObject
                                .getString("subjectId"));
                        homeWorkInfo.setSubjectName(messageObject
                                .getString("subjectName"));
                        homeWorkInfo.setGradeName(messageObject
                                .getString("gradeName"));
                        homeWorkInfo.setGradeId(messageObject
                                .getString("gradeId"));
                        homeWorkInfo.setHomeworkId(messageObject
                                .getString("homeworkId"));
                        homeWorkInfo.setStudentName(messageObject
                                .getString("studentName"));
                        homeWorkInfo.setHomeworkName(messageObject
                                .getString("homeworkName"));
                        homeWorkInfo.setHomeworkType(messageObject
                                .getString("homeworkType"));
                        homeWorkInfo.setRequestTime(messageObject
                                .getString("requestTime"));
                        homeWorkInfo.setTeacherAttachment(messageObject
                                .getString("teacherAttachment"));
                        homeWorkInfo.setTeacherMessage(messageObject
                                .getString("teacherMessage"));
                        homeWorkInfo.setStudentAttachment(messageObject
                                .getString("studentAttachment"));
                        homeWorkInfo.setStudentMessage(messageObject
                                .getString("studentMessage"));
                        homeWorkInfo.setStudentId(messageObject
                                .getString("studentId"));
                        homeWorkInfo.setLessonId(messageObject
                                .getString("lessonId"));
                        homeWorkInfo.setTeacherName(messageObject
                                .getString("teacherName"));
                        homeWorkInfo.setCreatedOn(messageObject
                                .getString("createdOn"));
                        homeWorkInfo.setStatus(messageObject.getString("status"));
                        homeWorkInfo.setDoneOn(messageObject
                                .getString("doneOn"));
                        // studentComment is optional. When it is absent, the new object keeps a
                        // null comment and showHomework hides the rating row.
                        if (messageObject.has("studentComment")) {
                            homeWorkInfo.setStudentComment(messageObject.getString("studentComment"));
                        }
                        homeWorkInfo.setIsRead(messageObject
                                .getString("isRead"));

                        // The local variable shadows the field, so the qualified name is needed to
                        // store the new object before showHomework reads it. Nothing is carried
                        // over from the previous object.
                        ReplenishHomeWorkActivity.this.homeWorkInfo = null;
                        ReplenishHomeWorkActivity.this.homeWorkInfo = homeWorkInfo;
                        //更新数据
                        showHomework();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String code, String message) {
                // A failure is only logged. On the first load, this leaves the layout's
                // placeholder content on screen.
                Logger.debug("SSSS", "message==" + message);
            }


        });
    }
}
