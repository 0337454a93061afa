package com.pelvano.libs.draws;

/**
 * Draws on the touch frame on each redraw of the canvas (banners, previews, warnings).
 */
public interface IFrameDrawer {
	void drawFrame(IFrame frame);
}
