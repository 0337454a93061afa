package com.pelvano.libs.draws.touchers;

import com.pelvano.libs.draws.IFrameDrawer;

/**
 * Handles the touches of the board: reset and startMove on down, continueMove on each move,
 * endMove on up. drawFrame paints its live preview on the touch frame.
 */
public abstract class BaseToucher implements IFrameDrawer {

	public void reset() {
		innerReset();
	}

	public abstract void startMove(double x, double y);

	public void continueMove(double x, double y) {
		moving(x, y);
	}

	public void endMove() {
		innerEndMove();
	}

	protected abstract void innerReset();

	protected abstract void moving(double x, double y);

	protected abstract void innerEndMove();
}
