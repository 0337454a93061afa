package com.pelvano.libs.draws.graph;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/**
 * 旋转矩形
 */
public class RotateRectF extends RectF{
    //所属笔画索引
    public int slotIndex = -1;

    //旋转角度
    private float rotation = 0;


    /**
     * Constructors without a rotation argument leave it at 0, so contains behaves like plain
     * RectF.
     */
    public RotateRectF() {

    }

    public RotateRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public RotateRectF(float left, float top, float right, float bottom, float rotation) {
        super(left, top, right, bottom);
        this.rotation = rotation;
    }

    public RotateRectF(Rect r) {
        super(r);
    }

    public RotateRectF(Rect r,float rotation) {
        super(r);
        this.rotation = rotation;
    }

    public RotateRectF(RectF r) {
        super(r);
    }

    public RotateRectF(RectF r,float rotation) {
        super(r);
        this.rotation = rotation;
    }

    /**
     * 设置旋转角度
     * @param rotation 角度
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * 获取旋转角度
     * @return
     */
    public float getRotation() {
        return rotation;
    }

    /** 传坐标 判断当前是否在矩形内部
     *
     * @param x
     * @param y
     * @return
     */
    @Override
    public boolean contains(float x, float y) {
        float dx = x;
        float dy = y;
        //旋转角度近似为0时直接判断，否则先把坐标反向旋转
        float angle = rotation % 360;
        // Rotation is reduced modulo 360 and keeps its sign, so 370 gives 10, -370 gives -10, and
        // 720 counts as unrotated.
        if(angle < 5e-06 && angle > -5e-06){
            return super.contains(x, y);
        }else{
            Log.d("dyc", "旋转前坐标X："+dx+"Y"+dy);
            // The point is turned back by -angle about the center into the unrotated frame, where
            // the plain bounds test applies.
            PointF point= Geometry.rotatePoint(new PointF(dx,dy),getCenter(),-angle);
            Log.d("dyc", "旋转后坐标："+point.toString()+"旋转角度："+angle);
            return super.contains(point.x, point.y);
        }
    }

    /**
     * 根据传入的点坐标判断是否在矩形内部 不考虑旋转角度问题
     * @param x
     * @param y
     * @return
     */
    public boolean containsUnrotated(float x,float y){
        return super.contains(x,y);
    }

    /**
     * 根据传入的点坐标判断是否在矩形内部 不考虑旋转角度问题
     * @param point
     * @return
     */
    public boolean containsUnrotatedPoint(PointF point){
        return super.contains(point.x,point.y);
    }

    /**
     * 根据传入的RectF矩形判断是否在矩形内部 不考虑旋转角度问题
     * @param rect
     * @return
     */
    public boolean containsUnrotatedRect(RectF rect){
        return super.contains(rect);
    }

    /**
     * 判断点传入的点是否在 根据旋转角度旋转后的矩形内部
     * @param x
     * @param y
     * @return
     */
    public boolean containsByRotatedBounds(float x,float y){
        /**
         * 先根据矩形宽 高 和旋转角度来获取对应的 X Y坐标
         */
        PointF pointA = new PointF(left,top);
        // Only two opposite corners are rotated. The new rect takes their sorted coordinates as
        // left/top and right/bottom, since RectF.contains is false whenever left >= right or top
        // >= bottom.
        pointA = Geometry.rotatePoint(pointA,getCenter(),rotation);

        PointF pointB = new PointF(right,bottom);
        pointB = Geometry.rotatePoint(pointB,getCenter(),rotation);

        RotateRectF r2 = new RotateRectF(Math.min(pointA.x, pointB.x), Math.min(pointA.y, pointB.y),
                Math.max(pointA.x, pointB.x), Math.max(pointA.y, pointB.y));
        Log.d("dyc", "获取旋转后矩形的坐标2："+r2.toString()+"|"+r2.containsUnrotated(x, y));

        return r2.containsUnrotated(x, y);
    }


    /**
     * 获取矩形宽 （不考虑旋转问题）
     * @return
     */
    public float getWidth(){
        // Absolute value, so this is never negative, unlike RectF.width().
        return Math.abs(right - left);
    }

    /**
     * 获取矩形高 （不考虑旋转问题）
     * @return
     */
    public float getHeight(){
        return Math.abs(bottom - top);
    }

    /**
     * 获取矩形中心坐标
     * @return
     */
    public PointF getCenter(){
        PointF cen = new PointF();
        // Equals the true midpoint only when left <= right and top <= bottom.
        cen.x = left + getWidth() / 2;
        cen.y = top + getHeight() / 2;
        return cen;
    }

    /**
     * The corner names refer to the unrotated rect; each corner is returned turned by rotation
     * about the center.
     */
    public PointF getTopLeft() {
        return Geometry.rotatePoint(new PointF(left, top),getCenter(),rotation);
    }

    public PointF getBottomLeft() {
        return Geometry.rotatePoint(new PointF(left, bottom),getCenter(),rotation);
    }

    public PointF getTopRight() {
        return Geometry.rotatePoint(new PointF(right, top),getCenter(),rotation);
    }

    public PointF getBottomRight() {
        return Geometry.rotatePoint(new PointF(right, bottom),getCenter(),rotation);
    }

    /*
    * 判断一个矩形是否在此矩形内 Retangle 相对于水平线的旋转
    * */
    @Override
    public boolean contains(float left, float top, float right, float bottom) {
        float angle = rotation % 360;
        if(angle < 5e-06 && angle > -5e-06){
            return super.contains(left, top, right, bottom);
        }else{
            // All four corners of the given rect are turned back into this rect's frame, and their
            // bounds get the plain containment test.
            PointF point1= Geometry.rotatePoint(new PointF(left, top),getCenter(),-angle);
            PointF point2= Geometry.rotatePoint(new PointF(right, bottom),getCenter(),-angle);
            PointF point3= Geometry.rotatePoint(new PointF(right, top),getCenter(),-angle);
            PointF point4= Geometry.rotatePoint(new PointF(left, bottom),getCenter(),-angle);
            return super.contains(Math.min(Math.min(point1.x, point2.x), Math.min(point3.x, point4.x)),
                    Math.min(Math.min(point1.y, point2.y), Math.min(point3.y, point4.y)),
                    Math.max(Math.max(point1.x, point2.x), Math.max(point3.x, point4.x)),
                    Math.max(Math.max(point1.y, point2.y), Math.max(point3.y, point4.y)));
        }

    }

    /*
    * 判断一个矩形是否在此矩形内 Retangle 相对于水平线的旋转
    * */
    @Override
    public boolean contains(RectF r) {
        // Delegates so a RectF argument gets the same rotation handling.
        return contains(r.left, r.top, r.right, r.bottom);
    }

}
