package com.pelvano.libs.myenum;

/**
 * 用户在教室中的状态
 */
public enum UserEnterState {
	UserEnterState_0, // 等待进入
	UserEnterState_1, // 已进入
	UserEnterState_2  // 已退出
}
