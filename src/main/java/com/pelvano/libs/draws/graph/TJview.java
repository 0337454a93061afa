/*
 * A custom View that lets the user place and edit one shape: a two-point line, a triangle or a
 * quadrilateral built from corner handle squares, or a rotatable ellipse described by an unrotated
 * bounding box. onGlobalLayout records the view size and calls setupShape once after each
 * setDrawType, which seeds the corners or the ellipse box. onTouchEvent, helped by a
 * GestureDetector and a ScaleGestureDetector, moves single corners, drags or pinches the whole
 * shape, or resizes and turns the ellipse through its side handles, then invalidates. onDraw draws
 * the shape for the current type, then OK and close bitmaps near it and dashed guide lines through
 * the handle being dragged. Tapping those bitmaps reports the result through ResultListener.
 */
package com.pelvano.libs.draws.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.mc.util.DisplayUtil;
import com.pelvano.libs.android.R;

import java.util.ArrayList;
import java.util.List;

public class TJview extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final String TAG = "CircualNetView";

    private Paint redPaint;
    private Paint orangePaint;
    private Paint fillPaint;
    private Paint circlePaint;
    private Paint clearPaint;
    private Paint selectedPaint;

    private int viewWidth;       // 控件宽度
    private int viewHeight;      // 控件高度
    private int viewLeft;        // 控件左边位置
    private int viewTop;         // 控件顶部位置
    /**
     * Its rotation, in degrees as passed to canvas.rotate, drives ellipse drawing and hit testing;
     * its bounds are only set by updateHandles and logged.
     */
    RotateRectF shape = new RotateRectF();
    private int pointCount = 4;

    private GestureDetector gestureDetector = null;
    private ScaleGestureDetector scaleDetector = null;

    /**
     * Clamped to the range minScale..maxScale at the start of every onDraw and stepped by 0.99 or
     * 1.01 in scaleRects.
     */
    float scaleFactor = 1f;
    private float minScale = 1f; // 最小缩放比例
    private float maxScale = 5f; // 最大缩放比例

    // 用于存储所有的点和矩形
    private List<PointF> points = new ArrayList<>();
    /**
     * Ordered corner squares for the polygon types: two for LINE, three for TRIANGLE, four for
     * RECTANGLE. setupShape adds the cornerOne to cornerFour objects themselves, so the list and
     * those fields point at the same rects and moving one moves the other.
     */
    private List<RotateRectF> rects = new ArrayList<>();
    /**
     * Selects the setup, drawing and touch behaviour; replaced through setDrawType, which also
     * makes setupShape run again on the next layout pass.
     */
    private String drawType = "Line";

    /**
     * Handle squares centred on the polygon vertices; their centers are the vertices that get
     * drawn, that place the buttons, and that the listener receives through rects.
     */
    private RotateRectF cornerOne = new RotateRectF();
    private RotateRectF cornerTwo = new RotateRectF();
    private RotateRectF cornerThree = new RotateRectF();
    private RotateRectF cornerFour = new RotateRectF();

    /**
     * Unrotated bounding box of the ellipse in view pixels; the ellipse center is computed
     * everywhere as (shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2), and rotation is
     * applied about that point.
     */
    private float shapeLeft = 0, shapeTop = 0; // 图形外接矩形的左上角坐标
    /**
     * viewWidth is still 0 when field initializers run, so both sizes start at 0 until setupShape
     * assigns 400.
     */
    private float shapeWidth = viewWidth / 5, shapeHeight = viewWidth / 5; // 图形的宽高
    /**
     * Side length of the touch squares; setupShape and drawRotatedShape set 50 and drawHandles
     * sets 60, so the value updateHandles uses depends on which of these ran last.
     */
    private float handleSize = 40.0f;    // 手柄的尺寸

    /**
     * Side handles of the ellipse in its unrotated frame, placed by updateHandles on the edge
     * midpoints of the box; touch points are rotated back to this frame instead of rotating the
     * handles.
     */
    private RotateRectF topHandle = new RotateRectF();
    private RotateRectF leftHandle = new RotateRectF();
    private RotateRectF rightHandle = new RotateRectF();
    private RotateRectF bottomHandle = new RotateRectF();

    /**
     * One of "TOP", "BOTTOM", "LEFT", "RIGHT" or empty; set by hitSideHandle, cleared on
     * ACTION_UP, and read by resizeBySide, drawRotatedShape and drawGuideLines.
     */
    private String selectedSide = "";

    /**
     * Hit areas of the confirm and cancel bitmaps, rebuilt by every drawButtons call; they stay
     * null until the first draw, and onTouchEvent checks for that before testing them.
     */
    RectF okRect;
    RectF closeRect;
    private Bitmap okBitmap = null;
    private Bitmap closeBitmap = null;
    /**
     * Cleared by setDrawType and set by onGlobalLayout, so setupShape runs on the first layout
     * pass after each type change and not on later ones.
     */
    boolean initialized = false;

    /**
     * Angles from Geometry.angleBetween at the previous and current rotation step; their
     * difference is added to the shape's rotation on each move.
     */
    private float originalAngle = 0;
    private float angleDelta = 0;

    private int unusedCount = 0;

    /**
     * On ACTION_DOWN it holds the touch point rotated back into the ellipse's unrotated frame for
     * hit testing; during rotation moves it holds the last raw move point, used as the previous
     * distance from the center.
     */
    private PointF touchAnchor = new PointF(0, 0);    // 上一次的触摸参考点

    // 旋转
    PointF lastTouch = new PointF(0, 0);
    PointF spareTouch = new PointF(0, 0);
    /**
     * Previous point of a rotation step; ACTION_DOWN makes it the same object as lastTouch, and
     * each rotating move sets it to the current point.
     */
    PointF rotateRef = new PointF(0, 0);
    /**
     * dragging moves the whole shape, rotating turns and resizes the ellipse through a side
     * handle, multiTouch marks that a second pointer went down; ACTION_UP clears all three.
     */
    boolean dragging = false;
    boolean rotating = false;
    boolean multiTouch = false;

    int spareSize = 10;

    /**
     * Distance between the first two pointers, recorded by pinchSpan on ACTION_POINTER_DOWN.
     */
    float startDistance = 0;

    /**
     * Also assigned in initView, so it is set whichever constructor runs; drawButtons needs it for
     * bitmap decoding and the dp conversion.
     */
    private Context context;

    /**
     * Every constructor ends in initView, which builds the detectors and paints and registers the
     * layout listener.
     */
    public TJview(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TJview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TJview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    private ResultListener resultListener;
    /**
     * Set this before the user can tap the buttons: onTouchEvent calls the listener without a null
     * check, so a null listener throws a NullPointerException on the first OK or close tap.
     */
    public void setResultInterface(ResultListener l) {
        this.resultListener = l;
    }

    /**
     * Called from the constructors, before layout, so getWidth() still returns 0 here; the real
     * size arrives in onGlobalLayout.
     */
    public void initView(Context context) {
        this.context = context;

        // onTouchEvent feeds every event to both detectors; their callbacks are ScaleListener and
        // GestureListener below.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        // 创建各个 Paint 对象
        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        redPaint.setColor(Color.RED);
        // drawRotatedShape switches this paint to black before using it, so the resource color
        // lasts only until the first ellipse draw.
        orangePaint.setColor(getResources().getColor(R.color.orange));
        orangePaint.setStrokeWidth(2);
        orangePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(Color.parseColor("#E57315"));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(4);

        // Handle squares drawn with this transparent paint leave nothing visible; the visible
        // handle marks are the rings.
        clearPaint.setColor(Color.TRANSPARENT);

        selectedPaint.setColor(Color.parseColor("#E57315"));
        selectedPaint.setStrokeWidth(4);
        selectedPaint.setStyle(Paint.Style.STROKE);

        // 控制手柄
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.parseColor("#E57315"));

        // Registering here makes onGlobalLayout run after each layout pass, which is where the
        // size becomes known and the shape is seeded.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        Log.i("dyc", "mWidth:" + getWidth() + "mHegit:" + getWidth());
    }

    /**
     * 设置绘制形状的种类
     *
     * @param type 绘制形状的方式类别：线、矩形、三角形、圆形（椭圆）
     */
    public void setDrawType(String type) {
        // Clearing initialized makes the next onGlobalLayout call setupShape for the new type, so
        // the new shape appears only after a global layout pass; clearing actionHandled re-enables
        // the OK and close buttons, which answer one tap each.
        Log.i("dyc", "setDrawType");
        this.initialized = false;
        this.actionHandled = false;
        this.drawType = type;
    }

    /**
     * Resizes the ellipse box symmetrically about its center: the delta is added twice to the size
     * and once, opposite, to the origin. Example for BOTTOM with deltaY 10: shapeTop drops by 10
     * and shapeHeight grows by 20, so the center y is unchanged. RIGHT and LEFT both take deltaX,
     * which onTouchEvent passes as the change of the finger's distance from the center.
     */
    private void resizeBySide(float deltaX, float deltaY) {
        if (selectedSide.equals("RIGHT")) {
            shapeLeft -= deltaX;
            shapeWidth += 2 * deltaX;  // 以中心点对称缩放
        } else if (selectedSide.equals("LEFT")) {
            shapeLeft -= deltaX;
            shapeWidth += 2 * deltaX;
        } else if (selectedSide.equals("TOP")) {
            shapeTop += deltaY;
            shapeHeight -= 2 * deltaY;
        } else if (selectedSide.equals("BOTTOM")) {
            shapeTop -= deltaY;
            shapeHeight += 2 * deltaY;
        }
    }

    /**
     * Recomputes shape and the four side handles from the box fields; call it after any change to
     * shapeLeft, shapeTop, shapeWidth or shapeHeight so hit tests and buttons follow. Example: box
     * at (100,100) sized 400 by 400 with handleSize 50 puts topHandle at (275,75)-(325,125).
     */
    private void updateHandles() {
        // shape's right and bottom are placed half the box size past the origin.
        shape.left = shapeLeft;
        shape.top = shapeTop;
        shape.right = shapeLeft + shapeWidth / 2;
        shape.bottom = shapeTop + shapeHeight / 2;
        topHandle.left = shapeLeft + shapeWidth / 2 - handleSize / 2;
        topHandle.top = shapeTop - handleSize / 2;
        topHandle.right = shapeLeft + shapeWidth / 2 + handleSize / 2;
        topHandle.bottom = shapeTop + handleSize / 2; // 上方手柄
        bottomHandle.left = shapeLeft + shapeWidth / 2 - handleSize / 2;
        bottomHandle.top = shapeTop + shapeHeight - handleSize / 2;
        bottomHandle.right = shapeLeft + shapeWidth / 2 + handleSize / 2;
        bottomHandle.bottom = shapeTop + shapeHeight + handleSize / 2; // 下方手柄
        leftHandle.left = shapeLeft - handleSize / 2;
        leftHandle.top = shapeTop + shapeHeight / 2 - handleSize / 2;
        leftHandle.right = shapeLeft + handleSize / 2;
        leftHandle.bottom = shapeTop + shapeHeight / 2 + handleSize / 2; // 左侧手柄
        rightHandle.left = shapeLeft + shapeWidth - handleSize / 2;
        rightHandle.top = shapeTop + shapeHeight / 2 - handleSize / 2;
        rightHandle.bottom = shapeTop + shapeHeight / 2 + handleSize / 2;
        rightHandle.right = shapeLeft + shapeWidth + handleSize / 2; // 右侧手柄
        Log.d("dyc", "移动后矩形：" + shape.toString());
    }

    // 初始化
    private void setupShape() {
        // 初始化图形的左上角坐标和手柄尺寸
        shapeLeft = viewWidth / 2 - 200;
        // The OVAL box starts at center minus 200, which centers a 400 box: a 1080 by 1920 view
        // gives origin (340,760) and center (540,960). The polygon branches move the origin to
        // center minus 100.
        shapeTop = viewHeight / 2 - 200;
        handleSize = 50.0f;
        // 初始化多边形的宽高
        shapeWidth = viewWidth / 5;
        shapeHeight = viewHeight / 5;
        // The view-relative sizes just computed are overwritten, so every type starts from a 400
        // by 400 box.
        shapeWidth = 400;
        shapeHeight = 400;
        // LINE: two handles at (left, top) and (left + 400, top); in a 1080 by 1920 view these are
        // (440,860) and (840,860).
        if (drawType.equals(DrawType.LINE)) {
            // Clearing first keeps rects at exactly two, three or four entries when setup runs
            // again with the same corner objects.
            rects.clear();
            shapeLeft = viewWidth / 2 - 100;
            shapeTop = viewHeight / 2 - 100;
            points.add(new PointF(shapeLeft, shapeTop));
            points.add(new PointF(shapeWidth + shapeLeft, shapeTop));

            cornerOne.set(shapeLeft - handleSize/2.0f, shapeTop - handleSize/2.0f, shapeLeft + handleSize/2.0f, shapeTop + handleSize/2.0f);
            cornerTwo.set(shapeLeft - handleSize/2.0f + shapeWidth, shapeTop - handleSize/2.0f, shapeLeft + handleSize/2.0f + shapeWidth, shapeTop + handleSize/2.0f);
            rects.add(cornerOne);
            rects.add(cornerTwo);
        } else if (drawType.equals(DrawType.TRIANGLE)) {
            rects.clear();
            shapeLeft = viewWidth / 2 - 100;
            shapeTop = viewHeight / 2 - 100;

            cornerOne.set(shapeLeft - handleSize/2.0f, shapeTop - handleSize/2.0f, shapeLeft + handleSize/2.0f, shapeTop + handleSize/2.0f);
            cornerTwo.set(shapeLeft - handleSize/2.0f + shapeWidth, shapeTop - handleSize/2.0f, shapeLeft + handleSize/2.0f + shapeWidth, shapeTop + handleSize/2.0f);
            cornerThree.set(shapeLeft - handleSize/2.0f + shapeWidth/2.0f, shapeTop - handleSize/2.0f + shapeHeight, shapeLeft + handleSize/2.0f + shapeWidth/2.0f, shapeTop + handleSize/2.0f + shapeHeight);

            rects.add(cornerOne);
            rects.add(cornerTwo);
            rects.add(cornerThree);
        } else if (drawType.equals(DrawType.RECTANGLE)) {
            rects.clear();
            shapeLeft = viewWidth / 2 - 100;
            shapeTop = viewHeight / 2 - 100;
            cornerOne.set(shapeLeft - handleSize/2.0f, shapeTop - handleSize/2.0f, shapeLeft + handleSize/2.0f, shapeTop + handleSize/2.0f);
            cornerTwo.set(shapeLeft - handleSize/2.0f + shapeWidth, shapeTop - handleSize/2.0f, shapeLeft + handleSize/2.0f + shapeWidth, shapeTop + handleSize/2.0f);
            cornerThree.set(shapeLeft - handleSize/2.0f + shapeWidth, shapeTop - handleSize/2.0f + shapeHeight, shapeLeft + handleSize/2.0f + shapeWidth, shapeTop + handleSize/2.0f + shapeHeight);
            cornerFour.set(shapeLeft - handleSize/2.0f, shapeTop - handleSize/2.0f + shapeHeight, shapeLeft + handleSize/2.0f, shapeTop + handleSize/2.0f + shapeHeight);

            rects.add(cornerOne);
            rects.add(cornerTwo);
            rects.add(cornerThree);
            rects.add(cornerFour);
        } else {
            // 初始化控制手柄的位置
            updateHandles();
        }
    }

    /**
     * 点击的是否为手柄
     * @param point 点击位置
     * @return 是否点击到手柄
     */
    Boolean hitSideHandle(PointF point) {
        Log.d("dyc", "oval坐标：" + shape.toString());
        Log.d("dyc", "recx:" + shapeLeft + "recY:" + shapeTop);
        // Copies the shape's rotation onto each handle before testing with containsUnrotated;
        // callers pass a point already rotated back by the shape's rotation. Tests run top,
        // bottom, left, right, so where handles overlap on a small box the earlier one wins.
        topHandle.setRotation(shape.getRotation());
        bottomHandle.setRotation(shape.getRotation());
        leftHandle.setRotation(shape.getRotation());
        rightHandle.setRotation(shape.getRotation());
        boolean result = false;
        if (topHandle.containsUnrotated(point.x, point.y)) {
            result = true;
            selectedSide = "TOP";
        } else if (bottomHandle.containsUnrotated(point.x, point.y)) {
            result = true;
            selectedSide = "BOTTOM";
        } else if (leftHandle.containsUnrotated(point.x, point.y)) {
            result = true;
            selectedSide = "LEFT";
        } else if (rightHandle.containsUnrotated(point.x, point.y)) {
            result = true;
            selectedSide = "RIGHT";
        } else {
            // Clearing the side on a miss ends the highlight in drawRotatedShape and the guide
            // lines in drawGuideLines.
            selectedSide = "";
        }
        return result;
    }

    // -----------------------------------------------绘制-----------------------------------------------

    /**
     * 绘制直线和矩形
     * @param canvas 画布
     */
    private void drawLinesAndHandles(Canvas canvas) {
        // The three polygon routines used by onDraw draw the same edges and then the handles; they
        // differ only in where save and restore sit, and neither drawPolyline nor drawHandles
        // changes the canvas matrix.
        canvas.save();
        drawPolyline(canvas);
        canvas.restore();
        drawHandles(canvas);
    }

    /**
     * Joins the handle centers in order and closes the loop for three or four corners. The count
     * comes from rects.size() but the endpoints come from the cornerOne to cornerFour fields, so
     * both must refer to the same objects; with zero, one or more than four entries no edge is
     * drawn.
     */
    private void drawPolyline(Canvas canvas) {
        // 绘制直线
        if (rects.size() == 2) {
            canvas.drawLine(
                    cornerOne.getCenter().x, cornerOne.getCenter().y,
                    cornerTwo.getCenter().x, cornerTwo.getCenter().y,
                    fillPaint);
        } else if (rects.size() == 3){
            canvas.drawLine(cornerOne.getCenter().x, cornerOne.getCenter().y, cornerTwo.getCenter().x, cornerTwo.getCenter().y, fillPaint);
            canvas.drawLine(cornerTwo.getCenter().x, cornerTwo.getCenter().y, cornerThree.getCenter().x, cornerThree.getCenter().y, fillPaint);
            canvas.drawLine(cornerThree.getCenter().x, cornerThree.getCenter().y, cornerOne.getCenter().x, cornerOne.getCenter().y, fillPaint);
        } else if (rects.size() == 4) {
            canvas.drawLine(cornerOne.getCenter().x, cornerOne.getCenter().y, cornerTwo.getCenter().x, cornerTwo.getCenter().y, fillPaint);
            canvas.drawLine(cornerTwo.getCenter().x, cornerTwo.getCenter().y, cornerThree.getCenter().x, cornerThree.getCenter().y, fillPaint);
            canvas.drawLine(cornerThree.getCenter().x, cornerThree.getCenter().y, cornerFour.getCenter().x, cornerFour.getCenter().y, fillPaint);
            canvas.drawLine(cornerFour.getCenter().x, cornerFour.getCenter().y, cornerOne.getCenter().x, cornerOne.getCenter().y, fillPaint);
        }
    }

    private void drawWithHandles(Canvas canvas) {
        canvas.save();
        drawPolyline(canvas);
        drawHandles(canvas);
        canvas.restore();
    }

    private void drawPolylineThenHandles(Canvas canvas) {
        canvas.save();
        drawPolyline(canvas);
        canvas.restore();
        drawHandles(canvas);
    }

    /**
     * Draws a 10 px ring at every vertex, gated by rects.size() for the third and fourth, and a
     * second ring in selectedPaint over the corner being dragged.
     */
    private void drawHandles(Canvas canvas) {
        canvas.save();

        // These squares are drawn with the transparent paint, so they mark nothing on screen; they
        // still serve as the touch areas.
        canvas.drawRect(cornerOne, clearPaint);
        canvas.drawRect(cornerTwo, clearPaint);
        if (rects.size() > 2) {
            canvas.drawRect(cornerThree, clearPaint);
        }
        if (rects.size() > 3) {
            canvas.drawRect(cornerFour, clearPaint);
        }

        // This handleSize affects later updateHandles calls, not these corner squares, whose size
        // was fixed in setupShape.
        handleSize = 60.0f;

        circlePaint.setColor(Color.BLACK);
        circlePaint.setStrokeWidth(2);
        canvas.drawCircle(cornerOne.getCenter().x, cornerOne.getCenter().y, 10, circlePaint);
        canvas.drawCircle(cornerTwo.getCenter().x, cornerTwo.getCenter().y, 10, circlePaint);

        if (rects.size() >= 3) {
            canvas.drawCircle(cornerThree.getCenter().x, cornerThree.getCenter().y, 10, circlePaint);
        }

        if (rects.size() >= 4) {
            canvas.drawCircle(cornerFour.getCenter().x, cornerFour.getCenter().y, 10, circlePaint);
        }

        // slotIndex was stored on the rect by findSelectedRect, so it indexes rects directly.
        if (selectedRect != null) {
            PointF center = rects.get(selectedRect.slotIndex).getCenter();
            canvas.drawCircle(center.x, center.y, 10, selectedPaint);
        }
        canvas.restore();
    }

    /**
     * Decodes both button bitmaps once and reuses them, then places the buttons above and right of
     * the shape: OK starts 150 px right of the rightmost vertex and 30 px above the topmost one,
     * and close sits imgSize + 50 px further left. The hit rects are rebuilt every frame, so taps
     * match the drawn positions.
     */
    private void drawButtons(Canvas canvas) {
        if (okBitmap == null) {
            okBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cr_btn_graph_ok);
        }

        if (closeBitmap == null) {
            closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cr_btn_graph_close);
        }

        canvas.save();

        PointF recCenter = new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);  // 矩形框中心

        ArrayList<PointF> shapePoints = new ArrayList<>();

        // For the ellipse the extreme points are the side handle centers rotated about the box
        // center into screen space; polygons use their vertex centers.
        if (drawType.equals(DrawType.OVAL)) {
            shapePoints.add(Geometry.rotatePoint(leftHandle.getCenter(), recCenter, shape.getRotation()));//将原来的坐标进行旋转
            shapePoints.add(Geometry.rotatePoint(topHandle.getCenter(), recCenter, shape.getRotation()));
            shapePoints.add(Geometry.rotatePoint(rightHandle.getCenter(), recCenter, shape.getRotation()));
            shapePoints.add(Geometry.rotatePoint(bottomHandle.getCenter(), recCenter, shape.getRotation()));
        } else {
            shapePoints.add(cornerOne.getCenter());
            shapePoints.add(cornerTwo.getCenter());
            if (drawType.equals(DrawType.TRIANGLE) || drawType.equals(DrawType.RECTANGLE)) {
                shapePoints.add(cornerThree.getCenter());
            }
            if (drawType.equals(DrawType.RECTANGLE)) {
                shapePoints.add(cornerFour.getCenter());
            }
        }

        // 保存最大最小点的变量，并初始化为第一个点
        float maxX = shapePoints.get(0).x;
        float minY = shapePoints.get(0).y;

        // 遍历所有点，更新最大最小值
        for (PointF p : shapePoints) {
            maxX = maxX < p.x ? p.x : maxX; // 更新最大x值
            minY = minY > p.y ? p.y : minY; // 更新最小y值
        }
        Log.d("dyc", "maxX:" + maxX + "minY:" + minY);

        int imgSize = DisplayUtil.dpToPx(context, 30.0f);
        Log.d("dyc", "imgSize:" + imgSize);

        // Example: with a 1080 px wide view, imgSize 90 and maxX 900, okLeft 1050 would end at
        // 1140, so it is pulled back to 990; minY 40 gives okTop 10, which stays because it is not
        // above 60.
        float okLeft = maxX + 150;
        if (okLeft + imgSize >= viewWidth) {
            okLeft = viewWidth - imgSize;
        }
        float okTop = minY - 30;

        // Keeps the buttons from starting above the top of the view.
        if (okTop <= 0) {
            okTop = 0;
        }

        // 距离顶部较远时，再向上移动一些
        if (okTop > 60) {
            // Far from the top the buttons rise another 30 px: minY 200 gives okTop 170, then 140.
            okTop = okTop - 30;
        }

        this.okRect = new RectF(okLeft, okTop, okLeft + imgSize, okTop + imgSize);
        // Close is the same size as OK, with a 50 px gap to its left.
        closeRect = new RectF(okLeft - imgSize - 50, okTop, okLeft - 50, okTop + imgSize);

        canvas.drawBitmap(okBitmap, okLeft, okTop, null);
        canvas.drawBitmap(closeBitmap, okLeft - imgSize - 50, okTop, null);

        canvas.restore();
    }

    /**
     * Draws a dashed vertical and horizontal line across the whole view through the handle being
     * dragged: a side handle center for the ellipse, or a corner center for polygons, the corner
     * taking precedence when both are set.
     */
    private void drawGuideLines(Canvas canvas) {
        canvas.save();

        PointF guideCenter = new PointF();
        switch (selectedSide) {
            case "TOP": guideCenter = topHandle.getCenter(); break;
            case "RIGHT": guideCenter = rightHandle.getCenter(); break;
            case "LEFT": guideCenter = leftHandle.getCenter(); break;
            case "BOTTOM": guideCenter = bottomHandle.getCenter(); break;

            default: break;
        }

        PointF recCenter = new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);  // 矩形框中心
        // Side handle centers are stored unrotated, so they are turned about the box center to
        // match where drawRotatedShape shows them.
        guideCenter = Geometry.rotatePoint(guideCenter, recCenter, shape.getRotation());

        if (selectedRect != null) {
            switch (selectedRect.slotIndex) {
                case 0: guideCenter = cornerOne.getCenter(); break;
                case 1: guideCenter = cornerTwo.getCenter(); break;
                case 2: guideCenter = cornerThree.getCenter(); break;
                case 3: guideCenter = cornerFour.getCenter(); break;
                default: break;
            }
        }

        if (selectedSide != "" || selectedRect != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
            Path path = new Path();

            path.moveTo(guideCenter.x, 0);
            path.lineTo(guideCenter.x, viewHeight);
            // Intervals 5,5,5,5 with phase 1 give 5 px dashes separated by 5 px gaps.
            paint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
            canvas.drawPath(path, paint);

            path.moveTo(0, guideCenter.y);
            path.lineTo(viewWidth, guideCenter.y);
            paint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
            canvas.drawPath(path, paint);
        }

        canvas.restore();
    }

    /**
     * Draws in a canvas frame translated to the box center and rotated by the shape's rotation, so
     * coordinates below are relative to the center and unrotated. The side markers are rings at
     * (0, ±h/2) and (±w/2, 0); the -20 / 2 literals are integer math, giving ±10.
     */
    private void drawRotatedShape(Canvas canvas) {
        canvas.save();

        Log.d("dyc", "mScaleFactor:" + scaleFactor);
        // 移动画布到 oval 的中心点
        canvas.translate(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);

        // 旋转画布
        canvas.rotate(shape.getRotation());
        // Resetting this here feeds the handle size that the next updateHandles uses for hit
        // testing.
        handleSize = 50.0f;
        // 绘制椭圆形状
        canvas.drawOval(new RectF(-shapeWidth / 2, -shapeHeight / 2, shapeWidth / 2, shapeHeight / 2), selectedPaint);

        // 绘制上下左右控制手柄
        canvas.drawRect(new RectF(-handleSize / 2, -handleSize / 2 - shapeHeight / 2, handleSize / 2, handleSize / 2 - shapeHeight / 2), clearPaint);
        canvas.drawRect(new RectF(-handleSize / 2, -handleSize / 2 + shapeHeight / 2, handleSize / 2, handleSize / 2 + shapeHeight / 2), clearPaint);
        canvas.drawRect(new RectF(-handleSize / 2 - shapeWidth / 2, -handleSize / 2, handleSize / 2 - shapeWidth / 2, handleSize / 2), clearPaint);
        canvas.drawRect(new RectF(-handleSize / 2 + shapeWidth / 2, -handleSize / 2, handleSize / 2 + shapeWidth / 2, handleSize / 2), clearPaint);

        //设置外框黑圈
        orangePaint.setColor(Color.BLACK);
        // orangePaint was just switched to black, so these four outer rings are black.
        canvas.drawOval(new RectF(-20 / 2, -20 / 2 - shapeHeight / 2, 20 / 2, 20 / 2 - shapeHeight / 2), orangePaint);
        canvas.drawOval(new RectF(-20 / 2, -20 / 2 + shapeHeight / 2, 20 / 2, 20 / 2 + shapeHeight / 2), orangePaint);
        canvas.drawOval(new RectF(-20 / 2 - shapeWidth / 2, -20 / 2, 20 / 2 - shapeWidth / 2, 20 / 2), orangePaint);
        canvas.drawOval(new RectF(-20 / 2 + shapeWidth / 2, -20 / 2, 20 / 2 + shapeWidth / 2, 20 / 2), orangePaint);
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(4);
        paint2.setColor(Color.parseColor("#E57315"));
        // Both rings of the touched axis are highlighted, because resizing one side moves the
        // opposite side by the same amount.
        if (selectedSide.equals("RIGHT") || selectedSide.equals("LEFT")) {
            canvas.drawOval(new RectF(-20 / 2 - shapeWidth / 2, -20 / 2, 20 / 2 - shapeWidth / 2, 20 / 2), paint2);
            canvas.drawOval(new RectF(-20 / 2 + shapeWidth / 2, -20 / 2, 20 / 2 + shapeWidth / 2, 20 / 2), paint2);
        } else if (selectedSide.equals("TOP") || selectedSide.equals("BOTTOM")) {
            canvas.drawOval(new RectF(-20 / 2, -20 / 2 - shapeHeight / 2, 20 / 2, 20 / 2 - shapeHeight / 2), paint2);
            canvas.drawOval(new RectF(-20 / 2, -20 / 2 + shapeHeight / 2, 20 / 2, 20 / 2 + shapeHeight / 2), paint2);
        }


        canvas.restore();
    }

    /**
     * Clamps scaleFactor, draws the shape for the current type, then draws the buttons and guide
     * lines over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 检查缩放倍数
        if (scaleFactor <= minScale) {
            scaleFactor = minScale;
        } else if (scaleFactor >= maxScale) {
            scaleFactor = maxScale;
        }

        // drawType holds one value, so at most one of these runs; a type matching none of them
        // draws only the buttons and guides.
        if (drawType.equals(DrawType.LINE)) {
            drawLinesAndHandles(canvas);
        }

        if (drawType.equals(DrawType.TRIANGLE)) {
            drawWithHandles(canvas);
        }

        if (drawType.equals(DrawType.RECTANGLE)) {
            drawPolylineThenHandles(canvas);
        }

        if (drawType.equals(DrawType.OVAL)) {
            drawRotatedShape(canvas);
        }

        drawButtons(canvas);

        drawGuideLines(canvas);
    }

    /**
     * Runs on every global layout pass: the size fields are refreshed each time, but setupShape
     * runs only once per setDrawType, so a later size change keeps the shape where it is.
     */
    @Override
    public void onGlobalLayout() {
        Log.i("dyc", "onGlobalLayout");
        viewWidth = getWidth();     // 控件宽度
        viewHeight = getHeight();   // 控件高度
        viewLeft = getLeft();       // 控件左边位置
        viewTop = getTop();         // 控件顶部位置

        if (!initialized) {
            initialized = true;
            setupShape();
        }
    }

    private boolean isLocked() {
        return false;
    }

    /**
     * Tests (dx/a)² + (dy/b)² ≤ 1 against the unrotated box, so callers must first rotate the
     * point back by the shape's rotation. Example: box (100,100) sized 400 by 200 has center
     * (300,200), a 200, b 100; point (450,250) gives 0.5625 + 0.25 = 0.8125, inside. A zero width
     * or height yields infinity or NaN, and the test is false for every point.
     */
    boolean isInsideEllipse(PointF point) {
        PointF center = new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);
        double a = (double) shapeWidth / 2;
        double b = (double) shapeHeight / 2;

        // 计算点相对于中心点的坐标
        PointF relativePoint = new PointF(point.x - center.x, point.y - center.y);

        // 归一化坐标
        double normalizedX = relativePoint.x / a;
        double normalizedY = relativePoint.y / b;

        // 检查是否在椭圆内
        return (Math.pow(normalizedX, 2) + Math.pow(normalizedY, 2)) <= 1;
    }

    /**
     * 查找选中的角点
     * @param x 点击坐标
     * @param y 点击坐标
     * @return 返回选中的角点矩形，未选中返回 null
     */
    private RotateRectF findSelectedRect(float x, float y) {
        // Returns the first rect in list order accepted by containsUnrotated, so with overlapping
        // handles the lower index wins; it stores the index on the rect for drawHandles,
        // drawGuideLines and ACTION_MOVE, and clears selectedRect on a miss.
        for (int i = 0; i < rects.size(); i++) {
            if (rects.get(i).containsUnrotated(x, y)) {
                selectedRect = rects.get(i);
                selectedRect.slotIndex = i;
                Log.d("dd", "选中第" + i + "个点");
                return selectedRect;
            }
        }
        selectedRect = null;
        return null;
    }

    /**
     * 偏移所有角点矩形
     * @param moveX x方向的偏移
     * @param moveY y方向的偏移
     */
    private void offsetAllRects(float moveX, float moveY) {
        RotateRectF uboundary = new RotateRectF(0, 0, viewWidth, viewHeight);
        RotateRectF boundRect = new RotateRectF();
        // Moves every corner by the same delta, so the polygon keeps its shape; the corner fields
        // are reassigned to the list entries so both keep pointing at the same objects.
        for (int i = 0; i < rects.size(); i++) {
            rects.get(i).offset(moveX, moveY);
            if (i == 0) {
                cornerOne = rects.get(0);
            }
            if (i == 1) {
                cornerTwo = rects.get(1);
            }
            if (i == 2) {
                cornerThree = rects.get(2);
            }
            if (i == 3) {
                cornerFour = rects.get(3);
            }
        }
    }
    /**
     * Returns the box enclosing both LINE handles; for any other type every side stays 0.
     */
    private RotateRectF getBorderDashedRect() {
        float minLeft = 0;
        float minTop = 0;
        float maxBottom = 0;
        float maxRight = 0;
        if (drawType.equals(DrawType.LINE)) {
            minLeft = cornerOne.left > cornerTwo.left ? cornerTwo.left : cornerOne.left;
            minTop = cornerOne.top > cornerTwo.top ? cornerTwo.top : cornerOne.top;
            maxBottom = cornerOne.bottom > cornerTwo.bottom ? cornerOne.bottom : cornerTwo.bottom;
            maxRight = cornerOne.right > cornerTwo.right ? cornerOne.right : cornerTwo.right;
        }
        return new RotateRectF(minLeft, minTop, maxRight, maxBottom);
    }

    /**
     * Latches after the first OK or close tap, so the listener fires once until setDrawType clears
     * it.
     */
    boolean actionHandled = false;
    private RotateRectF selectedRect = null;
    /**
     * Feeds both detectors first, then handles the raw action: down decides what the gesture will
     * do (tap a button, pick a corner, hit a side handle, start a drag), move applies it, up ends
     * it. Returns true on every event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 将手势事件传递给手势检测器
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        Log.d("dyc", "event.getX():" + event.getX() + "event.getY()" + event.getY());

        switch (event.getActionMasked()) {
            // No break: a second finger stops any drag or rotation, sets multiTouch, then runs the
            // ACTION_DOWN code, where event.getX() reads pointer index 0, not the new finger.
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("test", "事件顺序：ACTION_POINTER_DOWN");
                dragging = false;
                rotating = false;
                multiTouch = true;

                startDistance = pinchSpan(event);

                // 继续执行按下时的处理
            case MotionEvent.ACTION_DOWN:
                Log.d("test", "事件顺序：ACTION_DOWN");
                downX = event.getX();
                downY = event.getY();

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                lastTouch.set(event.getX(), event.getY());
                // rotateRef now refers to the lastTouch object itself rather than to a copy.
                rotateRef = lastTouch;

                // The buttons are tested before the shape, and either button requires
                // resultListener to be set.
                if (closeRect != null && !actionHandled && closeRect.contains(event.getX(), event.getY())) {
                    actionHandled = true;
                    resultListener.onCancel();
                }

                if (okRect != null && !actionHandled && okRect.contains(event.getX(), event.getY())) {
                    actionHandled = true;
                    // The ellipse reports its unrotated box, size and rotation in degrees and then
                    // resets the rotation to 0; polygons pass the rects list itself.
                    if (drawType.equals(DrawType.OVAL)) {
                        resultListener.onConfirmRect(shapeLeft, shapeTop, shapeWidth, shapeHeight, shape.getRotation());
                        shape.setRotation(0);
                    } else {
                        resultListener.onConfirmRects(rects);
                    }
                }

                // Polygons: touching a corner selects it, anything else starts a whole-shape drag
                // applied by onScroll. Ellipse: the touch is rotated back by -rotation about the
                // center so the handles and the ellipse can be tested unrotated; a side handle
                // starts rotation, a point inside the ellipse starts a drag, and a second pointer
                // never starts one.
                if (!drawType.equals(DrawType.OVAL)) {
                    RotateRectF rect = findSelectedRect(downX, downY);
                    if (rect == null) {
                        dragging = true;
                    }
                } else {
                    PointF ps = Geometry.rotatePoint(lastTouch, new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2), -this.shape.getRotation());
                    Log.d("dyc", "原始角度：" + originalAngle);
                    touchAnchor.set(ps.x, ps.y);
                    if (hitSideHandle(touchAnchor)) {
                        Log.d("dyc", "选中的" + selectedSide);
                        rotating = true;
                    } else {
                        if (!multiTouch) {
                            if (isInsideEllipse(ps)) {
                                dragging = true;
                            }
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("test", "事件顺序：ACTION_MOVE" + "ismoving:" + dragging);
                // 获取当前移动的坐标
                moveX = (int) event.getX();
                moveY = (int) event.getY();

                // The previous and current points in the ellipse's unrotated frame; their y
                // difference is the TOP and BOTTOM resize delta.
                PointF downPoint = Geometry.rotatePoint(new PointF(downX, downY),
                        new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2),
                        -this.shape.getRotation());
                PointF movePoint = Geometry.rotatePoint(new PointF(moveX, moveY),
                        new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2),
                        -this.shape.getRotation());

                // 计算移动的差值
                float deltaX = movePoint.x - downPoint.x;
                float deltaY = movePoint.y - downPoint.y;

                // Corner drag: the selected rect is offset by the step and then re-centered on the
                // finger with offsetTo, so the handle follows the touch exactly.
                if (selectedRect != null && !multiTouch) {
                    float offsetX = moveX - downX;
                    float offsetY = moveY - downY;
                    int slotIndex = selectedRect.slotIndex;
                    rects.get(slotIndex).offset(offsetX, offsetY);
                    if (slotIndex == 0) {
                        cornerOne.offsetTo(moveX - cornerOne.width() / 2, moveY - cornerOne.height() / 2);
                    } else if (slotIndex == 1) {
                        cornerTwo.offsetTo(moveX - cornerTwo.width() / 2, moveY - cornerTwo.height() / 2);
                    } else if (slotIndex == 2) {
                        cornerThree.offsetTo(moveX - cornerThree.width() / 2, moveY - cornerThree.height() / 2);
                    } else if (slotIndex == 3) {
                        cornerFour.offsetTo(moveX - cornerFour.width() / 2, moveY - cornerFour.height() / 2);
                    }
                } else if (rotating) {
                    lastTouch = new PointF(event.getX(), event.getY());
                    PointF center = new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);
                    originalAngle = Geometry.angleBetween(center.x, center.y, rotateRef.x, rotateRef.y);
                    float currentAngle = Geometry.angleBetween(center.x, center.y, moveX, moveY);
                    Log.d("dyc", "新角度：" + currentAngle);

                    angleDelta = currentAngle - originalAngle;
                    rotateRef.set(new PointF(event.getX(), event.getY()));
                    Log.d("dyc", "增加了多少度：" + angleDelta);

                    float oldDistance = distanceBetween(touchAnchor,
                            new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2));
                    float currentDistance = distanceBetween(new PointF(moveX, moveY),
                            new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2));
                    float distance = currentDistance - oldDistance;
                    Log.d("dyc", "移动的距离为：" + distance);
                    shape.setRotation(shape.getRotation() + angleDelta);
                    resizeBySide(distance, deltaY);
                    updateHandles();

                    touchAnchor.set(moveX, moveY);
                } else if (dragging) {
                    float x = moveX - downX;
                    float y = moveY - downY;

                    // 移动椭圆的位置
                    if (drawType.equals(DrawType.OVAL)) {
                        shapeLeft += x;
                        shapeTop += y;
                        updateHandles();
                        Log.d("dyc", "移动前矩形：" + shape.toString());
                    }

                    updateHandles();
                }

                // 更新按下时的坐标
                downX = event.getX();
                // downX and downY become the last seen point, so each delta above is per event,
                // not measured from the start of the gesture.
                downY = event.getY();

                // 触发绘制
                postInvalidate();
                break;
            // Lifting the last finger ends every mode and selection and falls through to
            // ACTION_OUTSIDE's break. ACTION_POINTER_UP has no case, so multiTouch stays set until
            // this point.
            case MotionEvent.ACTION_UP:
                upRawX = (int) event.getRawX();
                upRawY = (int) event.getRawY();

                dragging = false;
                rotating = false;
                multiTouch = false;

                selectedSide = "";
                selectedRect = null;
                // 触发绘制
                postInvalidate();
            case MotionEvent.ACTION_OUTSIDE:

                break;
        }
        return true;
    }

    /**
     * 两点距离
     * @param p1 p1
     * @param p2 p2
     * @return 距离
     */
    private float distanceBetween(PointF p1, PointF p2) {
        float deltaX = p1.x - p2.x;
        float deltaY = p1.y - p2.y;
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Distance between pointers 0 and 1 when the pointer with id 1 sits at an index above 0;
     * otherwise 0. findPointerIndex returns -1 for an id that is absent. Example: (0,0) and
     * (30,40) give 50.
     */
    private float pinchSpan(MotionEvent event) {
        float result = 0;
        if (event.findPointerIndex(1) > 0) {
            float x = (event.getX(0) - event.getX(1));
            float y = (event.getY(0) - event.getY(1));
            result = (float)Math.sqrt(x * x + y * y);
        }

        return result;
    }

    /**
     * View-space coordinates of the previous event, updated at the end of every ACTION_MOVE.
     */
    private float downX = 0, downY = 0; // 按下的坐标
    private float moveX = 0, moveY = 0; // 移动的坐标
    private float downRawX = 0, downRawY = 0; // 按下的屏幕坐标
    private float upRawX = 0, upRawY = 0; // 抬起的屏幕坐标

    // 定义一个监听器接口
    public interface ResultListener {
        // 确认后返回各角点矩形
        void onConfirmRects(List<RotateRectF> recs);

        /**
         * Ellipse result: unrotated box origin and size in view pixels, plus rotation in degrees
         * about the box center.
         */
        void onConfirmRect(float left, float top, float width, float height, float currentAngle);

        /**
         * Sent when the close button is tapped; the shape stays as it is.
         */
        void onCancel();
    }

    /**
     * Steps scaleFactor by 1% and scales each corner square's top-left and bottom-right about a
     * pivot: cornerOne to cornerThree use the given focus, cornerFour the view center. Only the
     * direction of s matters; any s below 1 gives 0.99.
     */
    void scaleRects(float s, float focusX, float focusY) {
        float scaleFactor = s < 1.0f ? 0.99f : 1.01f;
        this.scaleFactor *= scaleFactor;
        PointF pt = scalePoint(cornerOne.getTopLeft().x, cornerOne.getTopLeft().y, focusX, focusY, scaleFactor);
        PointF pt2 = scalePoint(cornerOne.getBottomRight().x, cornerOne.getBottomRight().y, focusX, focusY, scaleFactor);
        cornerOne.set(pt.x, pt.y, pt2.x, pt2.y);

        pt = scalePoint(cornerTwo.getTopLeft().x, cornerTwo.getTopLeft().y, focusX, focusY, scaleFactor);
        pt2 = scalePoint(cornerTwo.getBottomRight().x, cornerTwo.getBottomRight().y, focusX, focusY, scaleFactor);
        cornerTwo.set(pt.x, pt.y, pt2.x, pt2.y);

        pt = scalePoint(cornerThree.getTopLeft().x, cornerThree.getTopLeft().y, focusX, focusY, scaleFactor);
        pt2 = scalePoint(cornerThree.getBottomRight().x, cornerThree.getBottomRight().y, focusX, focusY, scaleFactor);
        cornerThree.set(pt.x, pt.y, pt2.x, pt2.y);

        pt = scalePoint(cornerFour.getTopLeft().x, cornerFour.getTopLeft().y, viewWidth / 2, viewHeight / 2, scaleFactor);
        pt2 = scalePoint(cornerFour.getBottomRight().x, cornerFour.getBottomRight().y, viewWidth / 2, viewHeight / 2, scaleFactor);
        cornerFour.set(pt.x, pt.y, pt2.x, pt2.y);

        postInvalidate();
    }

    /**
     * The matrix translates by (x,y) and then scales about (px,py), so its translation part is the
     * scaled point px + (x - px)·s. Example: x 200, pivot 100, s 1.01 gives 201.
     */
    protected PointF scalePoint(float x, float y, float px, float py, float scaleFactor) {
        Matrix m = new Matrix();
        m.preTranslate(x, y);
        m.postScale(scaleFactor, scaleFactor, px, py);
        float[] f = new float[9];
        m.getValues(f);

        return new PointF(f[Matrix.MTRANS_X], f[Matrix.MTRANS_Y]);
    }

    /**
     * Scales the box by 2% about the origin, then shifts it back so its center stays put. Example:
     * box (100,100) sized 400 becomes (102,102) sized 408 with center 306, so 6 is subtracted,
     * ending at (96,96) with center 300.
     */
    void zoomIn() {
        PointF p1 = new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);
        shapeLeft = shapeLeft * 1.02f;
        shapeTop = shapeTop * 1.02f;
        shapeWidth = shapeWidth * 1.02f;
        shapeHeight = shapeHeight * 1.02f;
        PointF p2 = new PointF(shapeLeft + shapeWidth/2, shapeTop + shapeHeight/2);
        float fx = p1.x - p2.x;
        float fy = p1.y - p2.y;

        shapeLeft += fx;
        shapeTop += fy;
        updateHandles();
    }

    /**
     * Same as zoomIn but dividing by 1.02, so a zoomIn followed by a zoomOut returns the box to
     * its start up to float rounding.
     */
    void zoomOut() {
        PointF p1 = new PointF(shapeLeft + shapeWidth / 2, shapeTop + shapeHeight / 2);
        shapeLeft = shapeLeft / 1.02f;
        shapeTop = shapeTop / 1.02f;
        shapeWidth = shapeWidth / 1.02f;
        shapeHeight = shapeHeight / 1.02f;
        PointF p2 = new PointF(shapeLeft + shapeWidth/2, shapeTop + shapeHeight/2);
        float fx = p1.x - p2.x;
        float fy = p1.y - p2.y;

        shapeLeft += fx;
        shapeTop += fy;
        updateHandles();
    }

    /**
     * Scales the polygon about the average of its corner centers by moving each square by its
     * offset from that center times (factor - 1); the squares keep their size. Example: centers at
     * x 0 and 100 with factor 1.02 move by -1 and +1. Skipped for OVAL.
     */
    private void scaleCorners(float factor) {
        if (drawType.equals(DrawType.OVAL)) {
            return;
        }
        float cx = 0, cy = 0;
        for (RotateRectF r : rects) {
            PointF c = r.getCenter();
            cx += c.x;
            cy += c.y;
        }
        cx /= rects.size();
        cy /= rects.size();
        for (RotateRectF r : rects) {
            PointF c = r.getCenter();
            r.offset((c.x - cx) * (factor - 1), (c.y - cy) * (factor - 1));
        }
    }

    /**
     * Pinch handling: each onScale compares the current span with the span at the start of the
     * pinch and steps both the ellipse box and the polygon corners by 2% in that direction, so the
     * total zoom depends on how many callbacks arrive, not on the ratio itself.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float startSpan = 0;
        float focusX = 0;
        float focusY = 0;
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startSpan = detector.getCurrentSpan();
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            Log.d("dyc", "开始放大：" + detector.toString());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: span 300 at the start and 360 now give 1.2, a zoom-in step; any ratio at or
            // below 1, including exactly 1, zooms out.
            float scale = detector.getCurrentSpan()/startSpan;
            Log.d("dyc", "放大倍数：" + scale + "mScaleFactor:" + scaleFactor);
            if (scale > 1) {
                zoomIn();
            } else {
                zoomOut();
            }

            scaleCorners(scale > 1 ? 1.02f : 1 / 1.02f);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // One more step when the pinch ends, only while multiTouch is still set.
            if (multiTouch) {
                float scale = detector.getCurrentSpan()/startSpan;
                Log.d("dyc", "放大结束：" + scale + "mScaleFactor:" + scaleFactor);
                if (scale > 1) {
                    zoomIn();
                } else {
                    zoomOut();
                }

                scaleCorners(scale > 1 ? 1.02f : 1 / 1.02f);
            }
        }
    }

    /**
     * onScroll moves all polygon corners when ACTION_DOWN started a drag; its distances are
     * previous minus current, hence negated. The false return has no effect on onTouchEvent, which
     * ignores what the detector reports.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 滑动事件，设置偏移量
            if (dragging) {
                if (!drawType.equals(DrawType.OVAL)) {
                    offsetAllRects(-distanceX, -distanceY);
                }
            }

            return false;
        }
    }

}
