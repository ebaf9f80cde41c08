package mobi.zalvabex.magiclocker.dao;

import android.view.MotionEvent;

/**
 * The dispatcher checks an area test before the matching consume method, so a consume method is
 * only called for events inside its area.
 */
public abstract interface GestureCallback {
    
    //定义了一组方法，是对各种gesture的不同处理
	abstract boolean isInGestureArea(MotionEvent paramMotionEvent);

	abstract boolean isInTapArea(MotionEvent paramMotionEvent);

	abstract boolean consumesSingleTap(MotionEvent paramMotionEvent);

	abstract boolean consumesDoubleTap(MotionEvent paramMotionEvent);

	abstract boolean consumesFling(float paramFloat1, float paramFloat2);

	abstract boolean consumesLongPress();

	abstract boolean consumesScroll();
}
