package com.pelroria.zoomableimageview;

/**
 * Told of each zoom or pan step the user makes on an {@link ImageViewTouch}; steps made by code
 * through scrollBy and zoomTo are not reported, so views can mirror each other without a loop.
 */
public interface OnTransformListener
{
	/**
	 * The image was moved by x, y pixels.
	 */
	void onScroll(float x, float y);

	/**
	 * The image was zoomed to scale (1 = fitted to the view) around the view point focusX, focusY.
	 */
	void onZoom(float scale, float focusX, float focusY);
}
