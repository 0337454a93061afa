package com.pelvano.libs.im.model.enums;

/**
 * 涂鸦的动作
 */
public enum DrawCommand {
    /**
     * Renaming any constant changes the string name() returns for it.
     */
    trail,//轨迹，"trail"
    undo,//撤消,"undo"
    redo,//重做,"redo"
    clear,//清屏,"clear"
    courware,//课件,"courware"
    picture,//图片
    polygon,//多边形
    ellipse//圆形
}
