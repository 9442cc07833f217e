/*
 * A SurfaceView that plays an MJPEG stream by handing all reading and drawing to a
 * MjpegViewThread. startPlayback registers the view as its surface's callback and starts a new
 * thread. That thread loops while the shared running flag is true, and it draws only while
 * surfaceDone, set by the surface callbacks, is true. Display mode, size, overlay settings and the
 * back activity live here and are read by the thread on every frame. The activity must be set
 * before playback, because the thread posts UI work to it.
 */
package org.zenteza.framework.android.mjpeg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import org.zenteza.framework.java.mjpeg.MjpegInputSreamProperties;

public final class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * The drawing thread reads these bits: bit 1 picks the top edge and bit 8 picks the left edge.
	 * So 9 is top-left, 3 is top-right, 12 is bottom-left and 2 is bottom-right.
	 */
	public final static int POSITION_UPPER_LEFT  = 9;
	public final static int POSITION_UPPER_RIGHT = 3;
	public final static int POSITION_LOWER_LEFT  = 12;
	public final static int POSITION_LOWER_RIGHT = 2;

	/**
	 * destinationRect checks these by equality. Standard centres the frame unscaled, best fit
	 * scales it keeping its aspect ratio, and fullscreen stretches it over the whole view.
	 */
	public final static int SIZE_STANDARD = 0;
	public final static int SIZE_BEST_FIT = 18;
	public final static int SIZE_FULLSCREEN = 19;

	private int overlayPosition;
	private int overlayTextColor;
	private int overlayBackgroundColor;
	private int displayMode;
	private int displayWidth;
	private int displayHeight;

	private MjpegViewThread thread;
	private MjpegInputSreamProperties siteProperties = null;
	/**
	 * Volatile because the surface callbacks write it on the UI thread and the drawing thread
	 * reads it.
	 */
	private volatile boolean surfaceDone = false;
	private Paint overlayPaint;
	private TextView errorArea;
	private Activity activity;
	private Class<? extends Activity> backActivityClass;
	private boolean showFps = true;
	/**
	 * This is the drawing thread's loop condition. It is cleared to stop playback, and the thread
	 * clears it itself after an open or read failure.
	 */
	private volatile boolean running = false;

	private static final int TEXT_SIZE = 12;

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MjpegView(Context context) {
		super(context);
		init();
	}

	protected void init() {
		setFocusable(true);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		setOverlayPaint(p);
		getOverlayPaint().setTextAlign(Paint.Align.LEFT);
		getOverlayPaint().setTextSize(TEXT_SIZE);
		getOverlayPaint().setTypeface(Typeface.DEFAULT);
		setOverlayTextColor(Color.WHITE);
		setOverlayBackgroundColor(Color.BLACK);
		setOverlayPosition(POSITION_LOWER_RIGHT);
		this.displayMode = SIZE_FULLSCREEN;
		// These are 0 before layout, so the real size comes from surfaceChanged.
		this.displayWidth = getWidth();
		this.displayHeight = getHeight();
	}

	/**
	 * Starts playback of a given mjpeg stream.
	 * 
	 * @param siteProperties
	 *            the properties of the mjpeg stream to read
	 */
	public void startPlayback(MjpegInputSreamProperties siteProperties) {
		this.setSiteProperties(siteProperties);
		startPlayback();
	}

	public void startPlayback() {
		// Without properties nothing happens. An existing thread is stopped and joined first, so
		// its loop ends before a new one starts.
		if (getSiteProperties() != null) {
			if (thread != null) {
				stopPlayback();
			}

			SurfaceHolder holder = getHolder();
			// Surface callbacks arrive only after this registration, so surfaceChanged can rely on
			// thread being set.
			holder.addCallback(this);
			thread = new MjpegViewThread(this, holder, getContext());

			// The flag must be true before start, or run would leave its loop at once.
			setRunning(true);
			thread.start();
		}
	}

	/**
	 * Stops playback of a mjpeg stream
	 */
	public void stopPlayback() {
		// Clearing the flag lets the loop finish its current pass; join then waits until the
		// thread has closed its stream. An interrupt ends the wait without joining.
		setRunning(false);
		if (thread != null) {
			boolean retry = true;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setSurfaceDone(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Drawing is disabled before the join, so the loop stops locking the canvas of the
		// destroyed surface.
		setSurfaceDone(false);
		stopPlayback();
	}

	public Activity getActivity() {
		return this.activity;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public TextView getErrorArea() {
		return errorArea;
	}

	public int getOverlayBackgroundColor() {
		return overlayBackgroundColor;
	}

	public Paint getOverlayPaint() {
		return overlayPaint;
	}

	public int getOverlayPosition() {
		return overlayPosition;
	}

	public int getOverlayTextColor() {
		return overlayTextColor;
	}

	public MjpegInputSreamProperties getSiteProperties() {
		return siteProperties;
	}

	public MjpegViewThread getThread() {
		return thread;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isShowFps() {
		return showFps;
	}

	public boolean isSurfaceDone() {
		return surfaceDone;
	}

	/**
	 * Stores the activity on whose UI thread the drawing thread clears this view's background. It
	 * must be set before playback starts.
	 */
	public void setActivityClass(Activity activity) {
		this.activity = activity;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public void setErrorArea(TextView errorArea) {
		this.errorArea = errorArea;
	}

	public void setOverlayBackgroundColor(int overlayBackgroundColor) {
		this.overlayBackgroundColor = overlayBackgroundColor;
	}

	public void setOverlayPaint(Paint overlayPaint) {
		this.overlayPaint = overlayPaint;
	}

	public void setOverlayPosition(int overlayPosition) {
		this.overlayPosition = overlayPosition;
	}

	public void setOverlayTextColor(int overlayTextColor) {
		this.overlayTextColor = overlayTextColor;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setShowFps(boolean showFps) {
		this.showFps = showFps;
	}

	public void setSiteProperties(MjpegInputSreamProperties siteProperties) {
		this.siteProperties = siteProperties;
	}

	public void setSurfaceDone(boolean surfaceDone) {
		this.surfaceDone = surfaceDone;
	}

	public void setThread(MjpegViewThread thread) {
		this.thread = thread;
	}

	/**
	 * The drawing thread starts this activity when reading a frame fails.
	 */
	public void setBackActivityClass(Class<? extends Activity> backActivityClass) {
		this.backActivityClass = backActivityClass;
	}
	
	public Class<? extends Activity> getBackActivityClass() {
		return backActivityClass;
	}
}
