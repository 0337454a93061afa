package com.norlebex.datepicker;

/**
 * 定义需要侦听滚轮滚动动作接口
 */

public interface OnWheelScrollListener {
    /**
     *发送通知时，滚轮滚动开始滚动
     * @param wheel 滚动的滚轮
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 通知与滚轮时滚动完成动画
     * @param wheel 滚动的滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
