package com.pelvano.libs.roomUitl;

import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.im.ImManager;
import com.pelvano.libs.im.model.domain.UserMessageInfo;

/**
 * The users of the current lesson (UserInfo.getRoomUserInfo()) as the IM messages name them.
 */
public class RoomHelper {

	/** The teacher or student of the lesson with this id, or null. */
	public static RoomUserInfo getUser(String userId) {
		RoomUserInfo room = UserInfo.getRoomUserInfo();
		if (room == null || userId == null)
			return null;
		if (room.getTeacher() != null && userId.equals(String.valueOf(room.getTeacher().getId()))) {
			return room.getTeacher();
		}
		if (room.getStudent() != null) {
			for (RoomUserInfo u : room.getStudent()) {
				if (userId.equals(String.valueOf(u.getId()))) {
					return u;
				}
			}
		}
		return null;
	}

	public static boolean isTeacher(UserMessageInfo message) {
		RoomUserInfo room = UserInfo.getRoomUserInfo();
		return room != null && room.getTeacher() != null && message.getUserId() != null
				&& message.getUserId().equals(String.valueOf(room.getTeacher().getId()));
	}

	public static boolean isSelf(UserMessageInfo message) {
		return UserInfo.getUser() != null && message.getUserId() != null
				&& message.getUserId().equals(String.valueOf(UserInfo.getUser().getId()));
	}

	/** Leaves the room and closes the connection. */
	public static void exitRoom() {
		ImManager.getInstance().getClient().leaveRoom();
		ImManager.getInstance().getClient().stop();
	}
}
