package com.pelvano.libs.roomUitl;

import com.pelvano.libs.android.Events;
import com.pelvano.libs.rooms.CloudRoom;

/**
 * Shared state between ClassService and the classroom screen. ClassService fires
 * enevetCloudRoomInfo with the new room, so the screen can give it its board view.
 */
public class ContorlState {
	private static ContorlState instance;

	public final Events<CloudRoom> enevetCloudRoomInfo = new Events<CloudRoom>();

	/** the running room, null when no class runs */
	public CloudRoom room;

	public static synchronized ContorlState getInstances() {
		if (instance == null) {
			instance = new ContorlState();
		}
		return instance;
	}
}
