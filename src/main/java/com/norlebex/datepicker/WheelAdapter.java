package com.norlebex.datepicker;

/**
 * wheelView记录接口
 */

public interface WheelAdapter {
    /**
     * 获取项目值，位置
     * 
     * @param index 这个项目的位置
     * @return 这个项目的值
     */
    String getItem(int index);

    /**
     *获取项目数
     * @return 项目计数
     */
    int getItemsCount();

    /**
     * 获取最长字符串的长度
     * @return 最长字符串的长度
     */
    int getMaximumLength();
}
