/*
 * A toucher that, when a move ends, asks its subclass for shapes, resets itself and adds each
 * shape to the room's current board. setRoom must be called before the first move ends.
 */
package com.pelvano.libs.draws.shapes;

import com.pelvano.libs.draws.touchers.BaseToucher;
import com.pelvano.libs.rooms.CloudRoom;

public abstract class BaseShapeBuilder extends BaseToucher {
	private CloudRoom room;
	public CloudRoom getRoom() {
		return room;
	}
	public void setRoom(CloudRoom room) {
		this.room = room;
	}
	
	@Override
	protected void innerEndMove(){
		BaseShape[] ss = buildShapes();
		// buildShapes has already read the collected input, so resetting here cannot lose the
		// shapes being added.
		this.reset();
		
		if(ss != null && ss.length > 0){
			for(BaseShape s: ss){
				this.room.getCurrentBoard().addLocal(s);
			}
		}
	}
	
	protected abstract BaseShape[] buildShapes();
}
