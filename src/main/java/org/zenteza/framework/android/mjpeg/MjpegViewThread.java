/*
 * Runs the read, decode and draw loop for a MjpegView. run opens the stream from the view's
 * properties. While the view's running flag holds, it locks the canvas, and under the holder's
 * lock it draws one frame placed by destinationRect, plus an FPS overlay if enabled. An
 * IOException stops playback and opens the view's back activity. setSurfaceSize takes the same
 * lock, so the dimensions do not change in the middle of a frame. On exit the thread frees the
 * overlay and closes the stream.
 */
package org.zenteza.framework.android.mjpeg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.zenteza.framework.java.mjpeg.MjpegInputStream;

public class MjpegViewThread extends Thread {
	private static final int LAYOUT_CONSTANT = 8;
	private static final int FPS_REFRESH_TIME = 1000;

	/**
	 * Start of the current one-second FPS window, in epoch milliseconds.
	 */
	private long start;
	private String fps = "";
	private int frameCounter = 0;
	private SurfaceHolder surfaceHolder;
	/**
	 * The FPS label bitmap is rebuilt once per window and drawn on the frames that follow.
	 */
	private Bitmap overlay = null;
	private MjpegView mjpegView;
	private Context context;
	private final PorterDuffXfermode mode;

	public MjpegViewThread(MjpegView mjpegView, SurfaceHolder surfaceHolder, Context context) {
		this.mjpegView = mjpegView;
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		// DST_OVER draws new pixels behind the ones already there.
		this.mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
	}

	/**
	 * Updates the view size
	 */
	public void setSurfaceSize(int width, int height) {
		synchronized (surfaceHolder) {
			mjpegView.setDisplayWidth(width);
			mjpegView.setDisplayHeight(height);
		}
	}

	/**
	 * Other display modes yield null.
	 */
	private Rect destinationRect(int bmw, int bmh) {
		Rect rect = null;
		if (mjpegView.getDisplayMode() == MjpegView.SIZE_STANDARD) {
			int tempx;
			int tempy;

			// Example: a 320x240 frame on an 800x480 view gives tempx 400-160=240 and tempy
			// 240-120=120, so the rect is (240,120,560,360).
			tempx = (mjpegView.getDisplayWidth() / 2) - (bmw / 2);
			tempy = (mjpegView.getDisplayHeight() / 2) - (bmh / 2);
			rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
		} else if (mjpegView.getDisplayMode() == MjpegView.SIZE_BEST_FIT) {
			// Example: a 640x480 frame on an 800x480 view has aspect 1.333. Width-first gives
			// 800x600, which is too tall, so the height is clamped to 480 and the width becomes
			// 640. The rect is (80,0,720,480).
			float bmasp = (float) bmw / (float) bmh;
			bmw = mjpegView.getDisplayWidth();
			bmh = (int) (mjpegView.getDisplayWidth() / bmasp);
			if (bmh > mjpegView.getDisplayHeight()) {
				bmh = mjpegView.getDisplayHeight();
				bmw = (int) (mjpegView.getDisplayHeight() * bmasp);
			}
			int tempx;
			int tempy;
			tempx = (mjpegView.getDisplayWidth() / 2) - (bmw / 2);
			tempy = (mjpegView.getDisplayHeight() / 2) - (bmh / 2);
			rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
		} else if (mjpegView.getDisplayMode() == MjpegView.SIZE_FULLSCREEN) {
			rect = new Rect(0, 0, mjpegView.getDisplayWidth(),
					mjpegView.getDisplayHeight());
		}
		return rect;
	}

	/**
	 * Builds a bitmap exactly the size of the text bounds and fills it with the background colour.
	 * The text is shifted by -left so it starts at x 0, with its baseline at height minus descent.
	 * The paint is left set to the text colour.
	 */
	private Bitmap makeFpsOverlay(Paint p) {
		Rect b = new Rect();
		p.getTextBounds(fps, 0, fps.length(), b);
		Bitmap bm = Bitmap.createBitmap(b.width(), b.height(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		p.setColor(mjpegView.getOverlayBackgroundColor());
		c.drawRect(0, 0, b.width(), b.height(), p);
		p.setColor(mjpegView.getOverlayTextColor());
		c.drawText(fps, -b.left, b.bottom - b.top - p.descent(), p);
		return bm;
	}

	@Override
	public void run() {
		start = System.currentTimeMillis();
		MjpegInputStream mjpegInputStream = null;
		try {
			mjpegInputStream = MjpegInputStream.readUrl(mjpegView.getSiteProperties());
		} catch (Exception exception) {
			mjpegView.setRunning(false);
			Log.e("ERROR", "read error", exception);
			return;
		}
		Canvas c = null;
		Paint p = new Paint();
		boolean started = false;
		while (mjpegView.isRunning()) {
			// While no surface exists the loop spins without drawing, until the surface appears or
			// running is cleared.
			if (mjpegView.isSurfaceDone()) {
				try {
					c = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						try {
							drawCanvas(c, p, mjpegInputStream);
						} catch (IOException e) {
							// A read failure ends playback and opens the back activity with an "Error"
							// extra.
							mjpegView.setRunning(false);
							Log.e("Error", "probl\u00e8me de connexion", e);
							// Renvoi à l'activité précédente
							Intent myIntent = new Intent(context, mjpegView.getBackActivityClass());
							Bundle bundle = new Bundle();
							bundle.putString("Error", "Connexion Error");
							myIntent.putExtras(bundle);
							context.startActivity(myIntent);
						}
					}
				} finally {
					// lockCanvas returns null when no surface is available. finally posts a locked
					// canvas even when drawing throws.
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
			// This runs once, after the first pass, even if nothing has been drawn yet. The
			// activity set on the view must be non-null here.
			if (!started) {
				started = true;
				// View methods must run on the UI thread, so the background change is posted
				// there.
				mjpegView.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mjpegView.setBackgroundColor(Color.TRANSPARENT);
					}
				});

			}
		}
		// Each frame bitmap is recycled in drawCanvas, so only the last overlay and the stream are
		// left to free here.
		if (overlay != null) {
			overlay.recycle();
		}
		try {
			mjpegInputStream.close();
		} catch (IOException e) {
			Log.e("ERROR", "close error", e);
		}
	}

	public void drawCanvas(Canvas c, Paint p, MjpegInputStream mjpegInputStream) throws IOException {
		Bitmap bm = BitmapFactory.decodeStream(mjpegInputStream.readMjpegStream());
		// A frame that does not decode is skipped.
		if (bm == null) {
			return;
		}
		Rect destRect = destinationRect(bm.getWidth(), bm.getHeight());
		// Couleur de background
		c.drawColor(Color.WHITE);

		// Draw bitmap
		c.drawBitmap(bm, null, destRect, p);

		// Check if we should overlay the FPS count
		if (mjpegView.isShowFps()) {
			p.setXfermode(mode);

			// No overlay exists until the first one-second window ends, so the label first appears
			// after about a second.
			if (overlay != null) {
				// Bit 1 of the position selects the upper edge
				int overlayTop = 0;
				// With the default position 2, both bit tests fail, so the overlay sits with its
				// bottom-right corner on the frame's bottom-right corner.
				if ((mjpegView.getOverlayPosition() & 1) == 1) {
					overlayTop = destRect.top;
				} else {
					overlayTop = destRect.bottom - overlay.getHeight();
				}

				// Bit 8 of the position selects the left edge
				int overlayLeft = 0;
				if ((mjpegView.getOverlayPosition() & LAYOUT_CONSTANT) == LAYOUT_CONSTANT) {
					overlayLeft = destRect.left;
				} else {
					overlayLeft = destRect.right - overlay.getWidth();
				}

				c.drawBitmap(overlay, overlayLeft, overlayTop, null);
			}

			p.setXfermode(null);

			// Frames are counted only while the overlay is on. Example: 24 frames drawn in a
			// window lasting 1003 ms set fps to "24fps", restart the window and rebuild the
			// overlay.
			frameCounter++;
			if (System.currentTimeMillis() - start >= FPS_REFRESH_TIME) {
				fps = frameCounter + "fps";
				frameCounter = 0;
				start = System.currentTimeMillis();

				overlay = makeFpsOverlay(mjpegView.getOverlayPaint());
			}
		}

		bm.recycle();
	}

	public Context getContext() {
		return context;
	}

	public String getFps() {
		return fps;
	}

	public int getFrameCounter() {
		return frameCounter;
	}

	public MjpegView getMjpegView() {
		return mjpegView;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public long getStart() {
		return start;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setFps(String fps) {
		this.fps = fps;
	}

	public void setFrameCounter(int frameCounter) {
		this.frameCounter = frameCounter;
	}

	public void setMjpegView(MjpegView mjpegView) {
		this.mjpegView = mjpegView;
	}

	public void setSurfaceHolder(SurfaceHolder mSurfaceHolder) {
		this.surfaceHolder = mSurfaceHolder;
	}

	public void setStart(long start) {
		this.start = start;
	}
}
