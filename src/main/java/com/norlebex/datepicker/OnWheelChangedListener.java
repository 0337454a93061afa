package com.norlebex.datepicker;

/**
 * 滚轮改变侦听器接口定义用户的消息时，滚轮改变采用界面
 */

public interface OnWheelChangedListener {
    /**
     * 在滚轮改变处理
     * @param wheel 滚轮它已经改变了对象
     * @param oldValue旧值
     * @param newValue新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
