package com.pelvano.libs.im.command;

import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;

/**
 * The name shown for a room user: the real name, or the mobile number when there is none.
 */
public class UserNameHelper {

	public static String getDisplayName(RoomUserInfo user) {
		if (user == null)
			return "";
		String realName = user.getRealName();
		if (realName == null || realName.trim().length() == 0 || "null".equals(realName)) {
			return user.getMobileNo() == null ? "" : user.getMobileNo();
		}
		return realName;
	}
}
