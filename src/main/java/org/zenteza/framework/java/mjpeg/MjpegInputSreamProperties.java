/*
 * Properties of one MJPEG stream: where MjpegInputStream reads it from.
 */
package org.zenteza.framework.java.mjpeg;

/**
 * Mjpeg stream properties
 * 
 */
public class MjpegInputSreamProperties {

	/**
	 * Stream url (or any content that StreamUtils opens)
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
