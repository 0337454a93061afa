package com.norlebex.myenum;

/** 邀请界面选项列表点击响应事件状态值
 * @ItemClickState_100	点击空白
 * @ItemClickState_1	点击视频邀请
 * @ItemClickState_6	点击选项
 * @ItemClickState_2	点击所有好友
 * @ItemClickState_3	点击组织好友
 * @ItemClickState_4	点击最近联系人
 * @ItemClickState_5	点击我的好友
 * */
public enum ItemClickState {

	ItemClickState_100(100),
	ItemClickState_1(1),
	ItemClickState_2(2),
	ItemClickState_3(3),
	ItemClickState_4(4),
	ItemClickState_5(5),
	ItemClickState_6(6);
	
	private int nCode;

	private ItemClickState(int nCode) {
		this.nCode = nCode;
	}
	
	@Override
	public String toString() {
		
		return String.valueOf(nCode);
	}
	
}
