/*
 * Every BaseToucher callback and drawFrame is empty, so gestures change no state and paint no
 * preview.
 */
package com.pelvano.libs.draws.touchers;

import com.pelvano.libs.draws.IFrame;

/**
 * Ignores touches (no drawing right).
 */
public class EmptyToucher extends BaseToucher {
	@Override
	public void startMove(double x, double y) {
	}

	@Override
	protected void innerReset() {
	}

	@Override
	protected void moving(double x, double y) {
	}

	@Override
	protected void innerEndMove() {
	}

	@Override
	public void drawFrame(IFrame frame) {
	}
}
