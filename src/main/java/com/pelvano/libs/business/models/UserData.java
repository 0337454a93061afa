package com.pelvano.libs.business.models;

/**
 * 登录用户 (TeacherWebQuery / StudentWebQuery.login)
 */
public class UserData {
	public int userId;
	public String userName;
	public String headPicture;
	public String ucUserName;
	public String ucPassword;
	/** the raw login reply */
	public String data;
}
