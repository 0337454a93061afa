package com.pelvano.libs.roomUitl;

import android.graphics.Matrix;
import android.view.ViewParent;

import com.pelvano.libs.rooms.CloudBoardView;
import com.pelvano.libs.rooms.ZoomView;

/**
 * Board view helpers for the student classroom.
 */
public class BoardHelper {

	public static void refresh(CloudBoardView board) {
		if (board != null) {
			board.redraw(true);
		}
	}

	/**
	 * Shows the teacher's zoom: through the ZoomView the board sits in, or else by scaling and
	 * moving the board view itself.
	 */
	public static void applyMatrix(CloudBoardView board, Matrix matrix) {
		if (board == null || matrix == null)
			return;
		ViewParent parent = board.getParent();
		if (parent instanceof ZoomView) {
			((ZoomView) parent).applyMatrix(matrix);
			return;
		}
		float[] v = new float[9];
		matrix.getValues(v);
		board.setPivotX(0);
		board.setPivotY(0);
		board.setScaleX(v[Matrix.MSCALE_X]);
		board.setScaleY(v[Matrix.MSCALE_Y]);
		board.setTranslationX(v[Matrix.MTRANS_X]);
		board.setTranslationY(v[Matrix.MTRANS_Y]);
	}
}
