/*
 * Draws its first child through a scale-and-translate matrix, easing the current zoom and offset
 * toward a target zoom and focus point on each frame. Touches go through dispatchTouchEvent. A
 * one-finger touch either moves the zoom focus (when zoom is enabled and the target is above 1) or
 * is remapped into content coordinates and passed on. A two-finger pinch sets a new target and
 * reaches children as a cancel. dispatchDraw either paints the child's drawing cache once with a
 * matrix supplied through setMatrix, or rebuilds the matrix from zoom and offset and invalidates
 * again, so the easing runs frame by frame.
 */
package com.pelvano.libs.rooms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvano.library.util.Logger;
import com.pelvano.libs.roomUitl.RoomUtil;

/**
 * 双指缩放带动画移动变化
 *
 * */
public class ZoomView extends FrameLayout {
    //缩放
    float zoom = 1;
    //最大的缩放
    float maxZoom = 5;
    //缩放目标
    float targetZoom = 1;
    //x方向上的偏移
    float offsetX;
    //y方向上的偏移
    float offsetY;
    /**
     * Point the view centres on, in view coordinates; zoomTo sets it and dispatchDraw clamps it so
     * the zoomed window stays inside the view.
     */
    float focusX;
    float focusY;
    /**
     * Pointer positions and finger distance from the previous two-pointer event, used to get
     * per-event deltas.
     */
    private float lastTouchX;
    private float lastTouchY;
    private float lastTouchX1;
    private float lastTouchY1;
    private float lastDistance;
    /**
     * Finger distance at pointer-down; a pinch only starts zooming once the distance has moved
     * more than 10 px from it.
     */
    private float startDistance;
    private boolean zooming;
    private boolean zoomEnabled = false;
    /**
     * contentHeight is the board height that single-touch hit tests measure against.
     */
    private int contentWidth = -1, contentHeight = -1;
    private boolean touchHandled;
    /**
     * Margin between the view edge and the board in touch coordinates.
     */
    private float padding = 10;
    private int activePointerId = -1;
    private float pivotX, pivotY;
    private float scratchX, scratchY;

    /**
     * 是否已经更新绘制的矩阵（applyMatrix）
     * */
    boolean matrixDirty = false;

    /**
     * Rebuilt in place each animated frame, replaced outright by setMatrix, and handed to
     * RoomUtil.updateMatrix during a pinch.
     */
    private Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    private String label;
    private long lastTime;
    private Bitmap cacheBitmap;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The next dispatchDraw paints the child's drawing cache with this matrix once and reads zoom
     * back from its scale.
     */
    public void applyMatrix(Matrix matrix) {
        setMatrix(matrix);
        invalidate();
    }

    /**
     * Returns this view's drawing matrix rather than the View transform, and it is the same object
     * dispatchDraw mutates.
     */
    @Override
    public Matrix getMatrix(){
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrixDirty = true;
        this.matrix = matrix;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Values below 1 are ignored, so clamp(1, scale, maxZoom) in zoomTo always has a valid range.
     */
    public void setMaxZoom(float maxZoom) {
        if (maxZoom < 1) return;
        this.maxZoom = maxZoom;
    }

    /**
     * 将视图缩放到焦点（x, y）
     *
     * @param scale 缩放的倍数
     * @param  x  放大的X坐标
     * @param  y  放大的Y坐标
     * */

    public void zoomTo(float scale, float x, float y) {
        // Only sets targets; dispatchDraw animates toward them. With maxZoom 5, a scale of 8 gives
        // 5 and a scale of 0.5 gives 1.
        targetZoom = clamp(1, scale, maxZoom);
        focusX = x;
        focusY = y;
        Logger.log("zoomd","x:"+x+"y"+y+"szoom:"+targetZoom+"zoom:"+scale);
    }

    /**
     * Every event is consumed; pointer counts other than 1 or 2 reach no child and only trigger
     * redraws.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int pointerCount = e.getPointerCount();
        if (pointerCount == 1)
            handleSingleTouch(e);
        if (pointerCount == 2)
            handlePinch(e);
        getRootView().invalidate();
        invalidate();
        return true;
    }


    //处理单个触控事件
    private void handleSingleTouch(MotionEvent e) {

        float x = e.getX();
        float y = e.getY();
        //空间宽度/高度（按视图宽高比换算）
        float w = (float) contentHeight * getWidth() / getHeight();
        float h = contentHeight;
        boolean over = x >= padding && x <= w + padding && y >= padding && y <= h + padding;

        //缩放开启，且触控位置在板子里
        if (zoomEnabled && targetZoom > 1 && over) {
            zoomAtTouch(e);
            super.dispatchTouchEvent(e);
        }
        //缩放未开启或触控位置超越板子
        else
            forwardTouch(e);
    }

    //缩放到触控点
    private void zoomAtTouch(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        float w = (float) contentHeight * getWidth() / getHeight();
        float h = contentHeight;

        //由空间坐标到缩放中心点的坐标
        float xp = (x - padding) / w * getWidth();
        float yp = (y - padding) / h * getHeight();

        //缩放到缩放中心点
        zoomTo(targetZoom, xp, yp);

    }

    //最终的触控到视图的偏移量
    private void forwardTouch(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // Undoes the centring and zoom so children get content coordinates; width 1200, zoom 2,
        // offsetX 600 and x 900 give 750. The event is changed in place.
        e.setLocation((x - getWidth() * .5f) / zoom + offsetX, (y - getHeight() * .5f) / zoom + offsetY);
        float lx = e.getX();
        float ly = e.getY();
        super.dispatchTouchEvent(e);
    }

    /*
     双指触控（根据双指触控的事件对视图实施缩放效果）
    * */
    private void handlePinch(MotionEvent e) {
        // Deltas are taken before the switch, so the stored positions and distance update on every
        // two-pointer event, including pointer-down.
        float cx1 = e.getX(0);
        float mx = cx1 - lastTouchX;
        lastTouchX = cx1;

        float cy1 = e.getY(0);
        float my = cy1 - lastTouchY;
        lastTouchY = cy1;

        float cx2 = e.getX(1);
        float mx1 = cx2 - lastTouchX1;
        lastTouchX1 = cx2;

        float cy2 = e.getY(1);
        float my1 = cy2 - lastTouchY1;
        lastTouchY1 = cy2;

        float d = (float) Math.hypot(cx2 - cx1, cy2 - cy1);
        float md = d - lastDistance;
        lastDistance = d;

        float motionD = Math.abs(d - startDistance);
        final float threshold = 10;

        float a = (float) Math.atan2(cy2 - cy1, cx2 - cx1);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                startDistance = d;
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a pinch passes the threshold it stays zooming until an action other than
                // down or move resets it.
                if (zooming || motionD > threshold) {
                    zooming = true;
                    // d/(d-md) is the ratio of the new to the old distance: 200 to 220 turns zoom
                    // 2 into 2.2. The focus moves against the mean finger motion divided by zoom,
                    // so content follows the fingers.
                    zoomTo(Math.max(1, zoom * d / (d - md)), offsetX - .5f * (mx + mx1) / zoom, offsetY - .5f * (my + my1) / zoom);
                    RoomUtil.updateMatrix(matrix);
                }
                break;
            default:
                zooming = false;
        }
        // Children see the two-finger gesture as a cancel, so they stop tracking it.
        e.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(e);
    }

    //限定值在范围内
    private float clamp(float min, float n, float max) {
        return Math.max(min, Math.min(n, max));
    }

    private float lerp(float a, float b, float amt) {
        return a + amt * (b - a);
    }

    //按步长向目标值靠近
    private float stepToward(float a, float b, float amt) {
        if (Math.abs(b - a) >= amt) a += Math.signum(b - a) * amt;
        else a = b;
        return a;
    }

    // 重新绘制内容
    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean needsDraw = false;
        final View child = getChildAt(0);

        // One-off path for an external matrix; afterwards zoom comes from its X scale, so easing
        // resumes from there.
        if (matrixDirty) {
            child.setDrawingCacheEnabled(true);
            cacheBitmap = child.getDrawingCache();
            canvas.drawBitmap(cacheBitmap, matrix, paint);
            matrixDirty = false;
            float[] m = new float[9];
            matrix.getValues(m);
            float transX = m[Matrix.MTRANS_X];
            float transY = m[Matrix.MTRANS_Y];
            zoom = m[Matrix.MSCALE_X];
        } else {
            final float step = .05f;
            // Step then lerp: zoom 1 toward 2 becomes 1.05, then 1.05 + 0.2*0.95 = 1.24.
            zoom = stepToward(zoom, targetZoom, step);
            zoom = lerp(zoom, targetZoom, .2f);
            // Keeps a window of width/targetZoom around the focus inside the view: width 1200 and
            // targetZoom 2 limit focusX to 300–900.
            focusX = clamp(getWidth() * .5f / targetZoom, focusX, getWidth() - getWidth() * .5f / targetZoom);
            focusY = clamp(getHeight() * .5f / targetZoom, focusY, getHeight() - getHeight() * .5f / targetZoom);
            offsetX = stepToward(offsetX, focusX, .1f);
            offsetX = lerp(offsetX, focusX, .35f);
            offsetY = stepToward(offsetY, focusY, 0.1f);
            offsetY = lerp(offsetY, focusY, .35f);
            // True while any of zoom or offset is still moving toward its target.
            needsDraw = Math.abs(zoom - targetZoom) > 0.0000001f || Math.abs(offsetX - focusX) > 0.0000001f || Math.abs(offsetY - focusY) > 0.0000001f;
            if (this.getChildCount() == 0) return;

            // The pre-calls run in reverse order on a child point: shift by the child's position,
            // subtract the offset, scale, then move to the view centre.
            matrix.setTranslate(getWidth() * .5f, getHeight() * .5f);

            matrix.preScale(zoom, zoom);
            matrix.preTranslate(-clamp(getWidth() * .5f / zoom, offsetX, getWidth() - getWidth() * .5f / zoom), -clamp(getHeight() * .5f / zoom, offsetY, getHeight() - getHeight() * .5f / zoom));
            matrix.preTranslate(child.getLeft(), child.getTop());

            // While animating, the cached child bitmap is drawn, which is cheaper; once settled,
            // the cache is dropped and the child draws itself.
            if (needsDraw && cacheBitmap == null && isAnimationCacheEnabled()) {
                child.setDrawingCacheEnabled(true);
                cacheBitmap = child.getDrawingCache();
            }
            if (needsDraw && isAnimationCacheEnabled() && cacheBitmap != null) {
                paint.setColor(0xffffffff);
                canvas.drawBitmap(cacheBitmap, matrix, paint);
            } else {
                cacheBitmap = null;
                canvas.save();
                canvas.concat(matrix);
                child.draw(canvas);
                canvas.restore();
            }
            // Invalidates on every frame, which keeps the easing loop running.
            invalidate();
        }


    }

}
