/*
 * Contract for a drawing surface built from a touch frame and a stack of layers, with an area,
 * forced or normal redraws, registered frame drawers, one active toucher, per-layer data and
 * effects.
 */
package com.pelvano.libs.draws;

import com.pelvano.libs.draws.touchers.BaseToucher;

public interface ICanvas {
	IFrame getTouchLayer();
	ILayer[] getLayers();
	
	void setArea(int x, int y, int width, int height);
	void redraw(boolean isForce);
	void addFrameDrawer(IFrameDrawer drawer);
	void removeFrameDrawer(IFrameDrawer drawer);

	/*
	 * ToucherManager
	 */
	BaseToucher getToucher();
	void setToucher(BaseToucher v);
	
	/*
	 * LayersData
	 */
	void setLayersData(ILayerData[] ls);
	ILayerData[] getLayersData();
	
	/*
	 * Animation Effects
	 */
	void startEffect(ILayerData[] ls, int layer);
}
