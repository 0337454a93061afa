package com.pelvano.libs.draws.touchers;

import com.pelvano.libs.draws.IFrame;
import com.pelvano.libs.rooms.CloudRoom;

/**
 * Swipe to turn the page: a horizontal drag of at least a fifth of the board goes to the previous
 * page (to the right) or the next page (to the left).
 */
public class PageScroller extends BaseToucher {
	private CloudRoom room;
	private double startX, startY, endX, endY;

	public void setRoom(CloudRoom room) {
		this.room = room;
	}

	@Override
	public void startMove(double x, double y) {
		startX = endX = x;
		startY = endY = y;
	}

	@Override
	protected void innerReset() {
		startX = startY = endX = endY = 0;
	}

	@Override
	protected void moving(double x, double y) {
		endX = x;
		endY = y;
	}

	@Override
	protected void innerEndMove() {
		double dx = endX - startX;
		double dy = endY - startY;
		int width = room.getCanvas().getTouchLayer().getWidth();
		if (Math.abs(dx) < width / 5 || Math.abs(dx) < Math.abs(dy))
			return;
		if (dx > 0) {
			room.setPreBoardPage();
		} else {
			room.setNextBoardPage();
		}
		room.getCanvas().redraw(true);
	}

	@Override
	public void drawFrame(IFrame frame) {
	}
}
