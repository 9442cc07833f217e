/*
 * Fetches one frame from the MJPEG source described by the properties and decodes it into a
 * Bitmap. Any exception is logged and null is returned, as it is when BitmapFactory cannot decode
 * the bytes.
 */
package org.zenteza.framework.android.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.zenteza.framework.java.mjpeg.MjpegInputSreamProperties;
import org.zenteza.framework.java.mjpeg.MjpegInputStream;

public class MjpegUtils {
	
	public static Bitmap getBitmap(MjpegInputSreamProperties properties) {
		Bitmap bm = null;
		try {
			ByteArrayInputStream bis = MjpegInputStream.readUrl(properties).readMjpegStream();
			bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
        	Log.e("ERROR", "read error", e);
        }
        return bm;
	}
}
