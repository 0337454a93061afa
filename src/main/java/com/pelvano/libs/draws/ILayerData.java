package com.pelvano.libs.draws;

import com.pelvano.libs.draws.shapes.BaseShape;

/**
 * The shapes of one layer. The canvas clears the layer and calls saveChanges when hasChanged.
 */
public interface ILayerData {
	void add(BaseShape shape);

	void remove(BaseShape shape);

	void clear();

	BaseShape[] getShapes();

	void setChanged();

	boolean hasChanged();

	/**
	 * Draws every shape, in the order added, onto the layer and clears the changed flag.
	 */
	void saveChanges(ILayer layer);
}
