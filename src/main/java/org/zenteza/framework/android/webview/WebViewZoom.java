/*
 * A webview zoom as ScreenMapping computes it: the zoom factor, and how many steps of its zoom
 * value it lies from the zoom it started at.
 */
package org.zenteza.framework.android.webview;

/**
 * Webview zoom and zoom step
 * 
 */
public class WebViewZoom {

	/**
	 * Zoom factor
	 */
	private float zoom;

	/**
	 * Steps taken from the starting zoom (negative when zoomed out)
	 */
	private int zoomStep = 0;

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public int getZoomStep() {
		return zoomStep;
	}

	public void setZoomStep(int zoomStep) {
		this.zoomStep = zoomStep;
	}
}
