/*
 * Drives MjpegView against the MJPEG camera at localhost and draws onto BitmapHolder, an in-memory
 * 800x480 bitmap, so posted frames can be inspected. A test starts playback, hands the view's
 * drawing thread the holder, then fires the surface callbacks by hand. It waits for posts through
 * the holder's monitor. Cases: successive frames and the FPS overlay, ending a thread that waits
 * for a surface, scaling for each display mode, and a stream that fails.
 */
package org.zenteza.framework.android.mjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegViewTest {

    /** The surface's stand-in: an 800x480 bitmap, a copy of which is kept at each post. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * Same size as getSurfaceFrame reports and as play() passes to surfaceChanged, so layout
         * maths and pixel checks agree.
         */
        final Bitmap surface = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Bitmap posted;
        int frames;

        public Canvas lockCanvas() {
            return new Canvas(surface);
        }

        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // The drawing thread keeps painting into surface after posting, so a copy freezes the
            // frame as it was at this post.
            posted = surface.copy(Bitmap.Config.ARGB_8888, false);
            frames++;
            // Wakes any await. Both methods are synchronized, so frames and posted are read
            // consistently.
            notifyAll();
        }

        /** Waits, for ten seconds at most, for more frames to be posted, and gives the last one. */
        synchronized Bitmap await(int more) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // The target is counted from the frames posted when await is called, so await(1) means
            // the next post after the call. On the ten-second deadline it returns whatever was
            // posted last, which is null if nothing was.
            for (int until = frames + more; frames < until && System.currentTimeMillis() < end; ) {
                // Gives up the monitor so the drawing thread can post, and wakes at least every
                // second to check the deadline.
                wait(1000);
            }
            return posted;
        }

        /**
         * The rest of SurfaceHolder does nothing here, because play() fires surfaceCreated and
         * surfaceChanged itself instead of through callbacks.
         */
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
        public Surface getSurface() { return null; }
    }

    /**
     * Field initializers run for each test instance, so every test gets a fresh activity and an
     * empty holder.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final BitmapHolder holder = new BitmapHolder();

    /**
     * Order matters: getThread is read after startPlayback, and the holder is swapped in before
     * the surface callbacks, so the thread draws onto the bitmap from its first frame.
     */
    private MjpegView play(String url) {
        MjpegView view = new MjpegView(activity);
        view.setActivityClass(activity);
        // This class is what the failure test expects to be started, with an "Error" extra, when
        // the stream breaks.
        view.setBackActivityClass(Activity.class);
        view.startPlayback(MjpegUtilsTest.camera(url));
        view.getThread().setSurfaceHolder(holder);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        return view;
    }

    @Test
    public void playsTheStreamUntilStopped() throws Exception {
        MjpegView view = play("http://localhost/camera.mjpg");
        Bitmap first = holder.await(1);
        Bitmap next = holder.await(1);
        // The camera changes colour with every frame, so two successive posts must differ at the
        // centre.
        assertTrue(first.getPixel(400, 240) != next.getPixel(400, 240));
        Thread.sleep(1100);
        // after the refresh period the FPS count shows in the lower right corner, on black
        assertTrue(view.getThread().getFps().matches("\\d+fps"));
        // After the fps text has appeared, the bottom-right corner pixel is expected to be black.
        assertEquals(Color.BLACK, holder.await(1).getPixel(799, 479));
        view.stopPlayback();
        // stopPlayback must return only after the drawing thread has ended.
        assertFalse(view.getThread().isAlive());
    }

    /**
     * The timeout fails the test instead of hanging if the waiting thread never ends.
     */
    @Test(timeout = 10000)
    public void aDestroyedSurfaceEndsTheThreadThatWaitsForIt() throws Exception {
        MjpegView view = new MjpegView(activity);
        view.setActivityClass(activity);
        // No holder is handed over and surfaceCreated is never fired, so the thread has no surface
        // to draw on.
        view.startPlayback(MjpegUtilsTest.camera("http://localhost/camera.mjpg"));
        // Gives the thread time to start and be waiting when the surface is destroyed.
        Thread.sleep(1500);
        view.surfaceDestroyed(view.getHolder());
        assertFalse(view.getThread().isAlive());
    }

    private static boolean frameAt(Bitmap shown, int x, int y) {
        // Outside the frame the view is expected to leave white, so any other colour counts as
        // frame.
        return shown.getPixel(x, y) != Color.WHITE;
    }

    @Test
    public void scalesEachFrameToTheDisplayMode() throws Exception {
        MjpegView view = play("http://localhost/camera.mjpg");
        view.setShowFps(false);
        // SIZE_STANDARD centres the 320x240 frame unscaled: left is (800-320)/2 = 240 and top is
        // (480-240)/2 = 120, so the frame covers x 240..559 and y 120..359.
        view.setDisplayMode(MjpegView.SIZE_STANDARD);
        // The first post after a mode change may have been drawn before the change, so it is
        // skipped.
        holder.await(1);
        Bitmap shown = holder.await(1);
        assertTrue(frameAt(shown, 240, 120) && frameAt(shown, 559, 359));
        assertFalse(frameAt(shown, 239, 120) || frameAt(shown, 560, 359));
        // SIZE_BEST_FIT scales 4:3 up to the full height: 480 high gives 640 wide, left is
        // (800-640)/2 = 80, so x runs 80..719.
        view.setDisplayMode(MjpegView.SIZE_BEST_FIT);
        holder.await(1);
        shown = holder.await(1);
        assertTrue(frameAt(shown, 80, 0) && frameAt(shown, 719, 479));
        assertFalse(frameAt(shown, 79, 0) || frameAt(shown, 720, 479));
        // SIZE_FULLSCREEN stretches the frame over all 800x480, corner to corner.
        view.setDisplayMode(MjpegView.SIZE_FULLSCREEN);
        holder.await(1);
        shown = holder.await(1);
        assertTrue(frameAt(shown, 0, 0) && frameAt(shown, 799, 479));
        view.stopPlayback();
    }

    @Test
    public void aStreamThatFailsStartsTheBackActivityOnceAndIsClosed() throws Exception {
        // The file holds a marker pair with one byte between that does not decode, then a 32x24
        // JPEG. A new BufferedImage is all zero, so that JPEG is black. After it the stream ends.
        File stream = File.createTempFile("one-frame", ".mjpg");
        FileOutputStream out = new FileOutputStream(stream);
        // a frame that does not decode is skipped; the one after it shows
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 0, (byte) 0xFF, (byte) 0xD9});
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
        // A plain file path, which StreamUtils also opens, as StreamUtilsTest shows.
        MjpegView view = play(stream.getPath());
        view.getThread().join(10000);
        assertFalse(view.getThread().isAlive());
        // A black centre means the valid second frame was drawn after the broken first one was
        // skipped.
        assertEquals(Color.BLACK, holder.posted.getPixel(400, 240));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("Connexion Error", back.getStringExtra("Error"));
        // No second start is queued, so the back activity was started exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Lists this process's open descriptors on Linux. None may point to the temp file, so the
        // stream must have been closed.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(stream.getCanonicalPath(), descriptor.getCanonicalPath());
        }
    }
}
