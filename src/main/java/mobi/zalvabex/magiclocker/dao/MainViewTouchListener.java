/*
 * One shared listener for the lock screen view's touches. onTouch handles only MagicLockerView
 * events. It waits 32 ms, turns fast refresh on at press and off at release or cancel, and stores
 * press and move positions in DataCenter. It then offers the event to the touch interceptors in
 * the order they were added. If none takes it, the GestureDetector classifies the event and calls
 * back the overridden gesture methods; each of these walks the gesture callbacks in order and
 * stops at the first that takes the gesture.
 */
package mobi.zalvabex.magiclocker.dao;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.view.MagicLockerView;

public final class MainViewTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private static String TAG = "OnMainViewTouchListener";

	private static MainViewTouchListener instance;
	private List touchInterceptors = new ArrayList();
	private List gestureCallbacks = new ArrayList();

	// On the main looper: the first call may come from the theme apply thread, which has none.
	private GestureDetector gestureDetector = new GestureDetector(null, this, new Handler(Looper.getMainLooper()));

	private MainViewTouchListener() {
	}

	/**
	 * Created on the first call; later calls return the same object, so interceptors and callbacks
	 * added from anywhere share these lists until clear.
	 */
	public static MainViewTouchListener getInstance() {
		if (instance == null) {
			instance = new MainViewTouchListener();
		}
		return instance;
	}

	public final void addTouchInterceptor(TouchInterceptor interceptor) {
		touchInterceptors.add(interceptor);
	}

	public final void addGestureCallback(GestureCallback callback) {
		gestureCallbacks.add(callback);
	}

	public final void clear() {
		touchInterceptors.clear();
		gestureCallbacks.clear();
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {

		// Touches on any other view return false and are left unhandled.
		if (view instanceof MagicLockerView) {

			// throttle touch event handling
			try {
				Thread.sleep(32);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			MagicLockerView mainView = (MagicLockerView) view;

			if (motionEvent.getAction() == MotionEvent.ACTION_UP
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				mainView.setFastRefresh(false);
			} else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				mainView.setFastRefresh(true);
			}

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
					|| motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				// Converts view pixels to DataCenter's scale, truncated: with scaleX 2.0, an x of
				// 301 becomes 150.
				DataCenter.updateTouch(
						(int) (motionEvent.getX() / DataCenter.scaleX),
						(int) (motionEvent.getY() / DataCenter.scaleY));
			}

			int size = touchInterceptors.size();

			for (int i = 0; i < size; i++) {
				TouchInterceptor handler = (TouchInterceptor) touchInterceptors
						.get(i);
				// On release, shouldIntercept is skipped, so each interceptor in turn may take the
				// up event.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (handler.consumesTouch(motionEvent)) {
						return true;
					}
				} else {
					if (handler.shouldIntercept(motionEvent)
							&& handler.consumesTouch(motionEvent)) {
						// A consumed event never reaches gestureDetector.
						return true;
					}
				}
			}
			this.gestureDetector.onTouchEvent(motionEvent);
			// Returns true for every event on this view, so the view keeps receiving the rest of
			// each gesture even when nothing consumed it.
			return true;
		}
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		int size = gestureCallbacks.size();
		for (int i = 0; i < size; i++) {
			GestureCallback callback = (GestureCallback) gestureCallbacks
					.get(i);
			if (callback.isInGestureArea(motionEvent)
					&& callback.consumesSingleTap(motionEvent)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent motionEvent) {
		int size = gestureCallbacks.size();
		for (int i = 0; i < size; i++) {
			GestureCallback callback = (GestureCallback) gestureCallbacks
					.get(i);
			if (callback.isInTapArea(motionEvent)
					&& callback.consumesDoubleTap(motionEvent)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent motionEvent,
			MotionEvent motionEvent2, float velocityX, float velocityY) {
		int size = gestureCallbacks.size();
		for (int i = 0; i < size; i++) {
			GestureCallback callback = (GestureCallback) gestureCallbacks
					.get(i);
			// motionEvent is the press that started the fling, so the area test uses where the
			// finger went down.
			if (callback.isInGestureArea(motionEvent)
					&& callback.consumesFling(velocityX, velocityY)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent motionEvent) {
		int size = gestureCallbacks.size();
		for (int i = 0; i < size; i++) {
			GestureCallback callback = (GestureCallback) gestureCallbacks
					.get(i);
			if (callback.isInTapArea(motionEvent)
					&& callback.consumesLongPress()) {
				return;
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent motionEvent,
			MotionEvent motionEvent2, float distanceX, float distanceY) {

		int size = gestureCallbacks.size();
		for (int i = 0; i < size; i++) {
			// As with flings, the area is checked against the first down event, not the current
			// position.
			if (((GestureCallback) gestureCallbacks.get(i))
					.isInTapArea(motionEvent)) {
				if (((GestureCallback) gestureCallbacks.get(i)).consumesScroll()) {
					return true;
				}
			}
		}
		return false;
	}
}
