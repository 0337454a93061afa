/*
 * Invite states exchanged as plain strings inside messages, where each constant's toString yields
 * its wire code.
 */
package com.norlebex.myenum;

/** 邀请状态 
 * 
 *  Invite_invite			邀请
 * 	Invite_cancleInvite		取消邀请
 * 	Invite_agreeInvite		同意邀请
 * 	Invite_refuseInvite		拒绝邀请
 * 	Invite_busy				太忙  
 * 	Invite_ucsLogin			登录
 * 	Invite_ucsQuit		退出账号
 *  Invite_isNotFriend 		不是好友
 * 
 * */
public enum InviteState {

	Invite_invite("invite"),
	Invite_cancleInvite("cancleInvite"),
	Invite_agreeInvite("agreeInvite"),
	Invite_refuseInvite("refuseInvite"),
	Invite_busy("busy"),
	Invite_ucsLogin("ucsLogin"),
	Invite_ucsQuit("ucsQuit"),
	Invite_isNotFriend("isNotFriend");
	
	
	private String nCode;

	private InviteState(String nCode) {
		this.nCode = nCode;
	}
	
	/**
	 * Maps a received code back to a constant; ucsLogin, ucsQuit, null and any unknown code all
	 * return null, so callers must handle null.
	 */
	public static InviteState getInviteState(String code){
		return "invite".equals(code) ? Invite_invite :  
			"cancleInvite".equals(code) ? Invite_cancleInvite : 
			"agreeInvite".equals(code) ? Invite_agreeInvite : 
			"refuseInvite".equals(code) ? Invite_refuseInvite : 
			"busy".equals(code) ? Invite_busy : 
			"isNotFriend".equals(code) ? Invite_isNotFriend : null;
	}
	
	@Override
	public String toString() {
		return this.nCode;
	}
	
}
