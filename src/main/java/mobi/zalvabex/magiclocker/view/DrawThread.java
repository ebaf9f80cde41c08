/*
 * Runs the lock screen's render loop on its own thread: while running is true, each pass locks the
 * surface canvas, clears it, applies the status bar offset and the scale, paces to the view's
 * frameInterval and draws the element chain from ElementRegistry. The loop writes the frame timing
 * into fields of MagicLockerView on every pass. setRunning(false) ends the loop after the current
 * pass.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.SurfaceHolder;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;

final class DrawThread extends Thread {
	final MagicLockerView view;
	boolean running = false;
	SurfaceHolder holder;
	Context context;
	Handler handler;

	public DrawThread(MagicLockerView view, SurfaceHolder surfaceHolder,
			Context context, Handler handler) {
		super();
		this.view = view;
		this.holder = surfaceHolder;
		this.context = context;
		this.handler = handler;
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public final void run() {
		// With 0, the first frameTime equals the current clock value, far above any frameInterval.
		view.lastFrameTime = 0; // reset to avoid unnecessary wait
		while (running) {
			// Idle while drawing is suspended
			if (view.active) {
				// If this sleep is interrupted, the loop goes on to draw a frame in that pass.
				try {
					sleep(800);
					continue;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(null);
				synchronized (holder) {
					// lockCanvas returns null while the surface is unavailable; continue still
					// runs the finally block, which then skips unlocking.
					if (canvas == null) {
						continue;
					}

					// CLEAR mode wipes the previous frame to fully transparent pixels instead of
					// blending over it.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

					canvas.save();
					// Offset the status bar height when drawing with canvas
					canvas.translate(0, -DataCenter.getStatusBarHeight());

					canvas.setDrawFilter(view.drawFilter);

					// Scale the canvas if necessary
					if (DataCenter.scaleX != 1f || DataCenter.scaleY != 1f) {
						canvas.scale(DataCenter.scaleX, DataCenter.scaleY);
					}

					// First element to draw
					Element2 head = ElementRegistry.getFirst();

					// time since the previous frame
					view.startTime = System.currentTimeMillis();
					view.frameTime = view.startTime - view.lastFrameTime;

					if (head != null) {
						// Pacing example: a frameInterval of 33 and a frameTime of 20 give a 13 ms
						// sleep, while a frameTime of 33 or more draws at once.
						if (view.frameTime < view.frameInterval) {
							long interval = view.frameInterval - view.frameTime;
							try {
								Thread.sleep(interval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// The time is read again after the sleep, so elements draw with the moment
						// they are actually drawn.
						view.startTime = System.currentTimeMillis();
						DataCenter.updateSeconds();
						head.draw(view.startTime, canvas, view.paint);
					} else {
						try {
							// With no elements registered, the loop polls every 500 ms without
							// drawing.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// restore undoes the translate and scale applied after save(), so they do not
					// pile up on the canvas.
					canvas.restore();
					view.lastFrameTime = view.startTime;
				}
			} finally {
				if (canvas != null) {
					// Posting in finally releases the surface lock even when drawing throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}

		}
	}

	public static void reset() {
	}

	public static boolean shouldSkipFrame() {
		return false;
	}
}
