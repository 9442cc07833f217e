/*
 * Decodes frames from the MJPEG camera at localhost, both through MjpegUtils.getBitmap and by
 * reading MjpegInputStream directly. Robolectric's native graphics mode lets BitmapFactory decode
 * the JPEGs into real pixels, and each frame's colour identifies its number.
 */
package org.zenteza.framework.android.mjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.zenteza.framework.java.mjpeg.MjpegInputSreamProperties;
import org.zenteza.framework.java.mjpeg.MjpegInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegUtilsTest {

    static MjpegInputSreamProperties camera(String url) {
        MjpegInputSreamProperties properties = new MjpegInputSreamProperties();
        properties.setUrl(url);
        return properties;
    }

    /** Asserts that a pixel has the colour of the stand-in's frame n, give or take JPEG's loss. */
    static void assertFrameColour(int n, int pixel) {
        // Frame 0 is expected as red 0, green 255, blue 0, and frame 1 as red 40, green 215. Each
        // channel may be off by up to 7, and a failure prints the pixel in hex.
        int red = 40 * n % 256;
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - red) < 8
                && Math.abs(Color.green(pixel) - (255 - red)) < 8 && Color.blue(pixel) < 8);
    }

    @Test
    public void getBitmapReadsOneFrame() {
        // getBitmap is expected to give a connection's first frame at full size, 320x240, so its
        // centre pixel has frame 0's colour.
        Bitmap frame = MjpegUtils.getBitmap(camera("http://localhost/camera.mjpg"));
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());
        assertFrameColour(0, frame.getPixel(160, 120));
    }

    @Test
    public void successiveReadsGiveSuccessiveFrames() throws Exception {
        // Two reads on one stream give frame 0 and then frame 1, so each readMjpegStream call
        // continues after the end marker of the frame before it.
        MjpegInputStream stream = MjpegInputStream.readUrl(camera("http://localhost/camera.mjpg"));
        assertFrameColour(0, BitmapFactory.decodeStream(stream.readMjpegStream()).getPixel(0, 0));
        assertFrameColour(1, BitmapFactory.decodeStream(stream.readMjpegStream()).getPixel(0, 0));
        stream.close();
    }

    @Test
    public void getBitmapGivesNullWhereNothingAnswers() {
        // Nothing listens on port 9 here, and getBitmap must return null rather than throw.
        assertNull(MjpegUtils.getBitmap(camera("http://localhost:9/camera.mjpg")));
    }
}
