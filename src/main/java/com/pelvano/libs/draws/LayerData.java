/*
 * A lock-guarded list of one layer's shapes with a dirty flag: every mutation marks it changed,
 * and saveChanges clears the flag and then draws a snapshot. The flag starts true, so a new layer
 * is drawn once.
 */
package com.pelvano.libs.draws;

import com.pelvano.libs.draws.shapes.BaseShape;

import java.util.ArrayList;

public class LayerData implements ILayerData {
	private final ArrayList<BaseShape> shapes = new ArrayList<BaseShape>();
	private volatile boolean changed = true;

	@Override
	public synchronized void add(BaseShape shape) {
		shapes.add(shape);
		changed = true;
	}

	@Override
	public synchronized void remove(BaseShape shape) {
		if (shapes.remove(shape)) {
			changed = true;
		}
	}

	@Override
	public synchronized void clear() {
		shapes.clear();
		changed = true;
	}

	@Override
	public synchronized BaseShape[] getShapes() {
		return shapes.toArray(new BaseShape[0]);
	}

	@Override
	public void setChanged() {
		changed = true;
	}

	@Override
	public boolean hasChanged() {
		return changed;
	}

	@Override
	public void saveChanges(ILayer layer) {
		BaseShape[] all;
		// The flag is cleared and the list copied under the lock, but drawing happens outside it;
		// a shape added meanwhile sets changed again and is drawn next time.
		synchronized (this) {
			changed = false;
			all = shapes.toArray(new BaseShape[0]);
		}
		for (BaseShape s : all) {
			s.draw(layer);
		}
	}
}
