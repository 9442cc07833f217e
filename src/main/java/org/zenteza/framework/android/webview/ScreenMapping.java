/*
 * Chooses a webview zoom and a scroll offset so that a chosen image area fills the screen. The
 * zoom is reached by whole steps of ZOOM_VALUE from the current zoom. A caller typically grows a
 * Rect with makeRectangleIncludePoint and pads it with addMargin. It then passes the Rect to
 * getZoom and the resulting zoom to getScroll.
 */
package org.zenteza.framework.android.webview;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Screen mapping static utilities
 * 
 */
public class ScreenMapping {

	/**
	 * Zoom constant for each zoom step
	 */
	private final static float ZOOM_VALUE = 1.25f;

	/**
	 * Get the scroll point position to display area of given image
	 * 
	 * @param imageAreaToShow
	 * @param zoom
	 * @return
	 */
	public static Point getScroll(Rect imageAreaToShow, WebViewZoom zoom) {
		Point result = new Point();
		if (!imageAreaToShow.isEmpty()) {
			// Image coordinates scale linearly with the zoom: left 100 and top 40 at zoom 1.5 give
			// a scroll of (150, 60). An empty area leaves (0, 0).
			result.set((int) (imageAreaToShow.left * zoom.getZoom()),
					(int) (imageAreaToShow.top * zoom.getZoom()));
		}
		return result;
	}

	/**
	 * Get the optimal webview zoom to display all given image area on whole
	 * webview screen.
	 * 
	 * @param screen
	 *            screen area
	 * @param image
	 *            image area
	 * @param imageAreaToShow
	 *            current image area to show
	 * @param actualZoom
	 *            current zoom
	 * @return optimal zoom
	 */
	public static WebViewZoom getZoom(Rect screen, Rect image,
			Rect imageAreaToShow, float actualZoom) {
		WebViewZoom result = new WebViewZoom();
		result.setZoom(actualZoom);
		if (!imageAreaToShow.isEmpty()) {
			// trim imageArea to real image
			imageAreaToShow.intersect(image);

			// compute optimal zoom
			float zoomWidth = (float) screen.width()
					/ (float) imageAreaToShow.width();
			float zoomHeight = (float) screen.height()
					/ (float) imageAreaToShow.height();
			float optimalZoom;
			// The smaller ratio is taken so that both sides fit. A 480x800 screen and a 240x200
			// area give 2 and 4, so the fit is 2.
			if (zoomWidth > zoomHeight) {
				optimalZoom = zoomHeight;
			} else {
				optimalZoom = zoomWidth;
			}

			// apply this optimal zoom to webview if not too far
			if (result.getZoom() * ZOOM_VALUE < optimalZoom) {
				while (result.getZoom() < optimalZoom) {
					result.setZoom(result.getZoom() * ZOOM_VALUE);
					result.setZoomStep(result.getZoomStep() + 1);
				}
			} else {
				while (result.getZoom() / ZOOM_VALUE > optimalZoom) {
					result.setZoom(result.getZoom() / ZOOM_VALUE);
					result.setZoomStep(result.getZoomStep() - 1);
				}
			}
		}
		return result;
	}

	/**
	 * Make given rectangle include the point
	 * 
	 * @param r
	 * @param p
	 */
	public static void makeRectangleIncludePoint(Rect r, Point p) {
		// An all-zero Rect counts as unset, because a plain union would also keep the origin. From
		// unset, point (5,7) gives (5,7,5,7), and then point (10,3) widens it to (5,3,10,7).
		if (r.left == 0 && r.top == 0 && r.right == 0 && r.bottom == 0) {
			r.left = p.x;
			r.top = p.y;
			r.right = p.x;
			r.bottom = p.y;
		} else {
			r.union(p.x, p.y);
		}
	}

	/**
	 * Add a margin to a rectangle
	 * 
	 * @param r
	 * @param margin
	 */
	public static void addMargin(Rect r, int margin) {
		// Every side moves outward, and a negative margin shrinks the Rect instead. (10,10,20,20)
		// with a margin of 5 gives (5,5,25,25).
		r.left = r.left - margin;
		r.top = r.top - margin;
		r.right = r.right + margin;
		r.bottom = r.bottom + margin;
	}
}
