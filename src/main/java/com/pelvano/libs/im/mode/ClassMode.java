package com.pelvano.libs.im.mode;

import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;

/**
 * The kind of the current class: "half to half" is one teacher with one student; more students
 * make a group class.
 */
public class ClassMode {

	public static boolean isHalfToHalf() {
		RoomUserInfo room = UserInfo.getRoomUserInfo();
		return room == null || room.getStudent() == null || room.getStudent().size() <= 1;
	}
}
