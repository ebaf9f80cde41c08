/*
 * Draws the lock screen on a transparent SurfaceView placed above its window; the drawing is done
 * by a DrawThread that is created and started each time the surface is created and told to stop
 * when it is destroyed. frameInterval holds the frame pacing value, 35 until setFastRefresh or
 * setActive replace it with one of DataCenter's intervals, and setActive(false) also resets the
 * first registered element and its triggers.
 */
package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;

public class MagicLockerView extends SurfaceView implements SurfaceHolder.Callback {

    private DrawThread renderThread;
    private Context context;
    Paint paint = new Paint();
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    long frameTime;
    long lastFrameTime = 0;
    long startTime = 0;

    // frame rate control
    protected long frameInterval = 35;

    boolean active = false;

    public MagicLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        // Placed on top with a transparent format so anything not drawn shows the window behind
        // it.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // renderThread exists here because the holder calls surfaceCreated before surfaceChanged.
        renderThread.reset();
        setFocusable(true);
        requestFocus();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread for every surface; the old one is only told to stop running.
        renderThread = new DrawThread(this, holder, context, new LockerViewHandler(this));
        renderThread.setRunning(true);
        renderThread.start();
        setFocusable(true);
        requestFocus();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.setRunning(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the touch counts as handled comes from the draw thread's shouldSkipFrame.
        return renderThread.shouldSkipFrame();
    }

    public final void setFastRefresh(boolean fast) {
        frameInterval = fast ? DataCenter.touchedFrameInterval : DataCenter.normalFrameInterval;
    }

    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            // With no elements registered, only the frame interval is reset.
            Element2 firstElement = ElementRegistry.getFirst();
            if (firstElement != null) {
                firstElement.update();
                firstElement.release();
                // the unlock sprites leave the success state an unlock left them in
                ElementRegistry.refreshTriggers();
            }
            frameInterval = DataCenter.normalFrameInterval;
        }
    }
}
