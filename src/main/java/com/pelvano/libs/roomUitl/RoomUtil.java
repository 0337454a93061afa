package com.pelvano.libs.roomUitl;

import android.graphics.Matrix;

import com.pelvano.libs.im.command.ImControl;
import com.pelvano.libs.im.model.enums.ControlCommand;

/**
 * The board's zoom: keeps the current matrix and sends it to the room (ControlCommand.zoomInOut),
 * so the other side shows the same part of the board.
 */
public class RoomUtil {
	private static final Matrix matrix = new Matrix();

	public static void updateMatrix(Matrix m) {
		float[] values = new float[9];
		synchronized (matrix) {
			matrix.set(m);
			matrix.getValues(values);
		}
		ImControl.sendCommand(ControlCommand.zoomInOut.name(), values);
	}

	public static Matrix getMatrix() {
		synchronized (matrix) {
			return new Matrix(matrix);
		}
	}
}
