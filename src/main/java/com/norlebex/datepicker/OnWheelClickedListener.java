package com.norlebex.datepicker;

/**
 * 定义需要侦听滚轮点击事件接口
 */

public interface OnWheelClickedListener {
    /**
     * 在项目点击处理
     * @param wheel 这个滚轮它被点击
     * @param itemIndex 点击的项目索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
