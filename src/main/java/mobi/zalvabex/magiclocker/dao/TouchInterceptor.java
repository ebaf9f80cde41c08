package mobi.zalvabex.magiclocker.dao;

import android.view.MotionEvent;

/** TouchInterceptor是个接口，内部封装了2个方法声明
 *  shouldIntercept 和 consumesTouch
 *  
 *  因此TouchInterceptor其实只是个用来声明 需要用户提供什么功能的接口，
 *  但是实现这个接口的任务，就交给别的类来完成。
 *  
 *  总之，touch这个事件，首先得判断是否要拦截，然后判断，若拦截了，是否要处理，若要处理，
 *  就返回true，不处理就返回false。
 * */
public interface TouchInterceptor {
	
    boolean shouldIntercept(MotionEvent event);

	/**
	 * Called after shouldIntercept returns true, or directly on ACTION_UP; returning true ends
	 * dispatch of that event.
	 */
	boolean consumesTouch(MotionEvent event);
}
