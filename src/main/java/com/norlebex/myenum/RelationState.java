/*
 * Friend-relation states whose toString gives the numeric code as text, for example
 * RelationState_3 gives "3".
 */
package com.norlebex.myenum;

/**是否好友关系
 * 0:是
 * 1:申请
 * 2:提醒
 * 3:否
 * **/
public enum RelationState {

	RelationState_0(0),
	RelationState_1(1),
	RelationState_2(2),
	RelationState_3(3);

	private int nCode;

	private RelationState(int nCode) {
		this.nCode = nCode;
	}
	
	@Override
	public String toString() {
		
		return String.valueOf(nCode);
	}
}
