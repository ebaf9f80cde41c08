/*
 * Gesture handlers that MainViewTouchListener asks in order: isInGestureArea gates single taps and
 * flings, isInTapArea gates double taps, long presses and scrolls, and a true consumes result
 * stops the search.
 */
package mobi.zalvabex.magiclocker.dao;

import android.view.MotionEvent;

public interface GestureCallback {
    
    //定义了一组方法，是对各种gesture的不同处理
	boolean isInGestureArea(MotionEvent event);

	boolean isInTapArea(MotionEvent event);

	boolean consumesSingleTap(MotionEvent event);

	boolean consumesDoubleTap(MotionEvent event);

	boolean consumesFling(float velocityX, float velocityY);

	boolean consumesLongPress();

	boolean consumesScroll();
}
