package com.norlebex.myenum;

/**未读信息标识
 * @add 0加新消息
 * @add 1接受邀请
 * @add 2不是好友
 * @add 3查团队
 * @add 4未接来电
 * @add 5加好友
 * **/
public enum MessageIsRead {

	MessageIsRead_0(0),
	MessageIsRead_1(1),
	MessageIsRead_2(2),
	MessageIsRead_3(3),
	MessageIsRead_4(4),
	MessageIsRead_5(5);
	
	private int nCode;
	private MessageIsRead(int _nCode){
		this.nCode = _nCode;
	}
	
	@Override
	public String toString() {
		return String.valueOf(nCode);
	}
}
