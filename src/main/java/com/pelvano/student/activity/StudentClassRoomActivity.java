/*
 * Runs a full-screen classroom screen: it keeps the display on, hides the status bar and wires
 * click handling to the toolbar images. onClick opens an ImagePopupWindow for the picture and
 * eraser buttons, passing TOOL_PEN or TOOL_ERASER. The popup reports the user's choice back
 * through the ToolListener callbacks implemented here. The full-screen button toggles both bars
 * and flips isShowBar, so the bars and the flag always change together. The other registered
 * buttons reach the default branch, and the pen, pointer and picture callbacks have empty bodies.
 * Only the two eraser callbacks change the icons.
 */
package com.pelvano.student.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.R;
import com.pelvano.libs.rooms.CloudBoardView;
import com.pelvano.student.popup.ImagePopupWindow;
import com.pelvano.student.popup.ImagePopupWindow.ToolListener;
import com.pelvano.student.mobile.BaseActivity;

public class StudentClassRoomActivity extends BaseActivity implements OnClickListener, ToolListener
{

    /**
     * Tool codes passed to ImagePopupWindow; the picture button passes TOOL_PEN, not a value of
     * its own.
     */
    public static final int TOOL_PEN = 1, TOOL_ERASER = 2;
    // 顶部和底部栏
    private LinearLayout topLayout, bottomLayout;
    // WhiteBoard
    private CloudBoardView cloudBoard;
    // 显示老师头像
    private ImageView teacherHeadImage;
    // 显示双方人员头像
    private ImageView studentAHeadImage, studentBHeadImage;
    // 显示双方人员姓名
    private TextView studentANameText, studentBNameText;
    // 显示课程名称
    private TextView classTitleText;
    // 麦克风
    private ImageView microphoneImage;
    // 退出教室
    private ImageView exitImage;
    // 图片
    private ImageView pictureImage;
    // 表情
    private ImageView expressionImage;
    // 橡皮擦
    private ImageView eraserImage;
    // 指针
    private ImageView pointerImage;
    // 全屏
    private ImageView fullScreenImage;
    // 上一页
    private ImageView previousPageImage;
    // 当前页号
    private EditText currentPageEdit;
    // 总页数
    private TextView totalPageText;
    // 下一页
    private ImageView nextPageImage;
    /** 橡皮擦、画笔、图片 */
    private ImagePopupWindow toolPopup;
    /** 是否显示栏目 */
    private boolean isShowBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Passing the same value as flag and mask turns the flag on without touching other flags;
        // here it keeps the screen awake while the window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same call pattern hides the status bar so the classroom fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 页面初始化
        setContentView(R.layout.student_classroom);
        this.initViews();
    }

    /**
     * 初始化界面控件
     * */
    private void initViews()
    {
        topLayout = (LinearLayout) findViewById(R.id.linear_top);
        bottomLayout = (LinearLayout) findViewById(R.id.linear_bottom);
        teacherHeadImage = (ImageView) findViewById(R.id.teacher_head_image);
        studentAHeadImage = (ImageView) findViewById(R.id.studentA_head_image);
        studentANameText = (TextView) findViewById(R.id.studentA_name_text);
        studentBHeadImage = (ImageView) findViewById(R.id.studentB_head_image);
        studentBNameText = (TextView) findViewById(R.id.studentB_name_text);
        classTitleText = (TextView) findViewById(R.id.class_title_text);
        microphoneImage = (ImageView) findViewById(R.id.microphone_image);
        exitImage = (ImageView) findViewById(R.id.exit_image);
        pictureImage = (ImageView) findViewById(R.id.pictuer_image);
        expressionImage = (ImageView) findViewById(R.id.expression_image);
        eraserImage = (ImageView) findViewById(R.id.eraser_image);
        pointerImage = (ImageView) findViewById(R.id.pointer_image);
        fullScreenImage = (ImageView) findViewById(R.id.full_screen);
        previousPageImage = (ImageView) findViewById(R.id.previous_page_image);
        currentPageEdit = (EditText) findViewById(R.id.current_page_num_edit);
        totalPageText = (TextView) findViewById(R.id.total_page_num_text);
        nextPageImage = (ImageView) findViewById(R.id.next_page_image);

        // Nine views are registered, but onClick has cases for only three ids.
        microphoneImage.setOnClickListener(this);
        exitImage.setOnClickListener(this);
        pictureImage.setOnClickListener(this);
        expressionImage.setOnClickListener(this);
        eraserImage.setOnClickListener(this);
        pointerImage.setOnClickListener(this);
        fullScreenImage.setOnClickListener(this);
        previousPageImage.setOnClickListener(this);
        nextPageImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pictuer_image:
                showToolPopup(v, TOOL_PEN);
                break;
            case R.id.eraser_image:
                showToolPopup(v, TOOL_ERASER);
                break;
            case R.id.full_screen:
                // Starting from true, the first tap hides both bars and sets the flag to false,
                // and the next tap shows them again.
                if (isShowBar)
                {
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                } else
                {
                    topLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                isShowBar = !isShowBar;
                break;

            // Microphone, exit, expression, pointer and page buttons reach this branch and have no
            // effect.
            default:
                break;
        }
    }

    // 选择画笔
    @Override
    public void onPenSelected()
    {
    }

    // 选择指针
    @Override
    public void onPointerSelected()
    {
    }

    // 选择图片
    @Override
    public void onPictureSelected()
    {
    }

    // 小橡皮擦
    @Override
    public void onSmallEraserSelected()
    {
        // Both eraser callbacks reset the pointer icon to blackpen and mark the chosen eraser size
        // on the eraser button.
        pointerImage.setImageResource(R.drawable.blackpen);
        eraserImage.setImageResource(R.drawable.clearsmallselected);
    }

    // 选中大橡皮擦
    @Override
    public void onBigEraserSelected()
    {
        pointerImage.setImageResource(R.drawable.blackpen);
        eraserImage.setImageResource(R.drawable.clearbigselected);
    }

    private void showToolPopup(View view, int type)
    {
        // Each tap builds a new popup sized from the tapped view's width and replaces the old
        // reference. The listener is attached before init and show.
        toolPopup = new ImagePopupWindow(StudentClassRoomActivity.this, view.getWidth(), type);
        toolPopup.setToolListener(this);
        toolPopup.init();
        toolPopup.show();
        view.getLocationOnScreen(new int[2]);
    }

}
