/*
 * Implements a drag-to-unlock trigger built from one sprite and one or more target children.
 * parseAttributes must run before start, because start reads movingMode and the begin mode. start
 * sorts the children, checks them, registers the element for touches and resets the gesture state.
 * consumesTouch tracks down, move, up and cancel events. It moves the sprite either along the
 * nearest target's path ("fixed") or with the finger ("free"), sets the states of the sprite and
 * targets, publishes move and gesture state to DataCenter under the formatted name, and calls
 * triggerUnlock on release over a target. draw renders the targets and then the sprite, shifted by
 * the drag offset through a shared off-screen buffer.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.controls.UnpressedOnlyContainer;
import mobi.zalvabex.magiclocker.dao.MainViewTouchListener;
import mobi.zalvabex.magiclocker.dao.TouchInterceptor;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class TriggerElement2 extends Element2 implements
        TouchInterceptor {

    /**
     * The sprite the user drags; if several TriggerSprite children exist, start keeps the last
     * one.
     */
    private TriggerSprite triggerSprite;

    /**
     * Target chosen during the current move; reset clears it, and in free mode it stays null until
     * the sprite's center enters a target.
     */
    private TriggerElement activeTarget;

    /**
     * TriggerElement children in child order; sendMove always measures distance with the first
     * one.
     */
    private List targets = new ArrayList();

    /**
     * Screen-sized buffer shared by every instance, created by the first start and recycled by any
     * clear.
     */
    private static Bitmap screenBitmap = null;

    private static Canvas screenCanvas = null;

    /**
     * Touch-down position in theme coordinates, the origin for the deltas and distances sent to
     * DataCenter.
     */
    private Point startPoint = new Point();

    private Point touchPoint = new Point();

    private Point localPoint = new Point();

    // Gesture lockerstate 0:original point 1:touched point 2:targetpoint 3:trigger success.
    private int state = 0;

    /**
     * State before the current move, so a gesture state is published only when it changes.
     */
    private int previousState;

    /**
     * "fixed" starts a drag only inside the left/top/width/height box; "free" starts on any touch
     * down.
     */
    private String beginMode = "fixed";

    private String movingMode;

    /**
     * How far the sprite is drawn from its own bounds; draw translates by it while dragging.
     */
    private Point dragOffset = new Point();

    private boolean dragging = false;

    private FormattedText spriteName;

    /**
     * Set when the parent is an UnpressedOnlyContainer; a drag can start only while it reports
     * isActive.
     */
    private UnpressedOnlyContainer gateElement;

    /**
     * Index of the target last entered, 0 when none, so vibration fires once per entry rather than
     * on every move.
     */
    private int activeTargetId = 0;

    /**
     * Kept at -1 here, so setTargetsState with it updates every target whose index is not -1.
     */
    private int defaultTargetId = -1;

    /**
     * Sprite bounds captured at touch down, the base for the hit test during moves.
     */
    private Rect triggerRect;

    @Override
    public final void draw(long time, Canvas canvas, Paint paint) {
        if (alpha == null || alpha.resolve().intValue() > 0) {
            paint.reset();
            List list = children;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Element2 element = ElementRegistry.get(((Integer) list.get(i)).intValue());
                // The sprite is skipped here and drawn after the loop so it stays on top of the
                // targets.
                if (!(element instanceof TriggerSprite)) {
                    element.draw(time, canvas, paint);
                }
            }

            if (!dragging) {
                triggerSprite.draw(time, canvas, paint);
            } else {
                // save and restore keep the translation from piling up across frames, and clearing
                // to transparent removes the previous frame's sprite before the buffer is drawn
                // over the screen.
                screenCanvas.save();
                screenBitmap.eraseColor(Color.TRANSPARENT);
                screenCanvas.translate(dragOffset.x,
                        dragOffset.y);
                triggerSprite.draw(time, screenCanvas, paint);
                canvas.drawBitmap(screenBitmap, 0, 0,
                        paint);
                screenCanvas.restore();
            }
        }
    }

    @Override
    public final void start() throws ManifestFormatException {
        super.start();
        /**
         * build graphic tree
         */
        List list = children;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            Element2 child = ElementRegistry.get(((Integer) list.get(i)).intValue());
            // Children may be only sprites or targets; any other child type fails start.
            if (child instanceof TriggerSprite) {
                triggerSprite = ((TriggerSprite) child);
            } else {
                if (child instanceof TriggerElement) {
                    targets.add(child);
                } else {
                    throw new ManifestFormatException("Trigger(line:" + getLineNumber() + "):",
                            "Unknown child element.");
                }
            }
        }

        if (triggerSprite == null || targets.size() == 0) {
            throw new ManifestFormatException("Trigger(line:" + getLineNumber() + "):",
                    "Missing TriggerSprite or TriggerTarget");
        }

        /**
         * check attributes
         */
        if (beginMode.equalsIgnoreCase("fixed")) {
            // A fixed begin mode needs the whole box, because touch down tests against it.
            if (left == null || top == null || width == null
                    || height == null) {
                throw new ManifestFormatException("Trigger(line:"
                        + getLineNumber() + "):", "missed attributes");
            }
        }

        /**
         * set moving path
         */
        if (movingMode.equalsIgnoreCase("fixed")) {
            // In fixed moving mode each target gets a path from this element's left and top.
            len = targets.size();
            for (int i = 0; i < len; i++) {
                ((TriggerElement) targets.get(i)).setPath(left, top);
            }
        } else {
            if (!movingMode.equalsIgnoreCase("free")) {
                throw new ManifestFormatException(
                        "Trigger element(line:" + getLineNumber() + "):", "unknow mode");
            }
        }

        // reset needs spriteName and triggerSprite, so it runs only after both are known, and it
        // publishes the initial state 0.
        MainViewTouchListener.getInstance().addTouchInterceptor(this);
        reset();

        // Sized from DataCenter's screen_width and screen_height in ARGB_8888; later instances
        // reuse it.
        if (screenBitmap == null) {
            screenBitmap = Bitmap.createBitmap(
                    ((Integer) DataCenter.valueMap.get("screen_width")).intValue(),
                    ((Integer) DataCenter.valueMap.get("screen_height")).intValue(),
                    Bitmap.Config.ARGB_8888);
            screenCanvas = new Canvas(screenBitmap);
        }

        if (parentIndex != -1) {
            Element2 element = ElementRegistry.get(parentIndex);
            if (element != null && element instanceof UnpressedOnlyContainer) {
                gateElement = (UnpressedOnlyContainer) element;
            }
        }
    }

    @Override
    public final void parseAttributes(Attributes attrs)
            throws IllegalAttributeException {

        super.parseAttributes(attrs);

        String name = attrs.getValue("name");
        if (name != null) {
            // The name is kept as a FormattedText and formatted each time state is published.
            spriteName = FormattedText.create(name, null);
        }
        if (spriteName == null) {
            throw new IllegalAttributeException(
                    "Trigger.name(line:" + getLineNumber() + "):", "Missed name attribute.");
        }

        // Required because start and consumesTouch call equalsIgnoreCase on it without a null
        // check.
        movingMode = attrs.getValue("movingmode");
        if (movingMode == null) {
            throw new IllegalAttributeException(
                    "Trigger.mode(line:" + getLineNumber() + "):", "Missed movingmode attribute.");
        }

        String beginModeAttr = attrs.getValue("beginmode");
        if (beginModeAttr != null) {
            beginMode = beginModeAttr;
        }

    }

    @Override
    public final boolean consumesTouch(MotionEvent event) {
        // Raw pixels are divided by the scale to get theme coordinates; with scaleX 1.5, a touch
        // at x 720 becomes 480.
        touchPoint.x = (int) (event.getX() / DataCenter.scaleX);
        touchPoint.y = (int) (event.getY() / DataCenter.scaleY);

        synchronized (this) {
            // Only a hit on touch down or a move while tracking goes on to the tracking below.
            switch (event.getAction()) {
                // ACTION_DOWN: a drag starts only when the element is visible, the gate is active
                // and the touch hits the start area.
                case 0:
                    DataCenter.updateTouchBegin(touchPoint.x,
                            touchPoint.y);
                    float touchX = touchPoint.x;
                    float touchY = touchPoint.y;
                    boolean hit = false;
                    if ((alpha == null || alpha.resolve().intValue() > 0) &&
                            (gateElement == null || gateElement.isActive())) {
                        if (beginMode.equalsIgnoreCase("free")) {
                            hit = true;
                        } else if (left.resolve().intValue() == 0 &&
                                top.resolve().intValue() == 0 &&
                                width.resolve().intValue() == 0 &&
                                height.resolve().intValue() == 0) {
                            // An all-zero box never starts a drag.
                            hit = false;
                        } else {
                            // The bounds are strict, so edges miss: with left 100 and width 50, x
                            // 101 to 149 hits while 100 and 150 do not.
                            int boxLeft = left.resolve();
                            int boxTop = getTopPixels();
                            int boxWidth = width.resolve();
                            int boxHeight = height.resolve();
                            if (touchX > boxLeft && touchX < boxLeft + boxWidth &&
                                    touchY > boxTop && touchY < boxTop + boxHeight) {
                                hit = true;
                            } else hit = false;
                        }
                    }
                    // On a hit the gesture moves to state 1 and the break falls through to the
                    // tracking code, so the sprite follows the finger at once.
                    if (hit) {
                        triggerRect = triggerSprite.getBounds();
                        startPoint.set(touchPoint.x, touchPoint.y);
                        dragOffset.set(0, 0);
                        state = 1;
                        DataCenter.updateGestureState(spriteName.format(), state);
                        triggerSprite.setState(state);
                        activeTargetId = 0;
                        setTargetsState(state, defaultTargetId);
                        dragging = true;
                        break;
                    }

                    // A miss leaves state untouched and hands the event on.
                    return false;
                // ACTION_UP: releasing in state 2 sends state 3 and unlocks without calling reset,
                // so dragging stays true.
                case 1:
                    if (state == 2 && activeTarget != null) {
                        DataCenter.updateGestureState(spriteName.format(), 3);
                        triggerSprite.setState(3);
                        activeTarget.triggerUnlock();
                        return false;
                    } else {
                        // Any other release publishes the final position of an active drag and
                        // returns to state 0.
                        if (dragging) {
                            DataCenter.updateUpState(spriteName.format(), touchPoint.x, touchPoint.y);
                        }
                        reset();
                    }
                    return false;
                case 2:
                    // ACTION_MOVE is tracked only in states 1 and 2, so moves after an unlock
                    // (state 3) or without a drag are ignored.
                    if (state != 1 && state != 2) return false;
                    break;
                // ACTION_CANCEL ends the drag like a release that is not over a target.
                case 3:
                    if (dragging) {
                        DataCenter.updateUpState(spriteName.format(), touchPoint.x, touchPoint.y);
                    }
                    reset();
                    return false;
                default:
                    return false;
            }

            Point projected = null;
            Point clamped = null;
            localPoint = triggerSprite.centerAt(touchPoint);

            if (movingMode.equalsIgnoreCase("free")) {
                activeTarget = null;
            } else {
                // Fixed mode chooses the target whose path end is nearest; ties keep the earlier
                // one, so distances 40, 25, 25 pick the second target.
                activeTarget = (TriggerElement) targets.get(0);
                int mindis = activeTarget.distanceFromPathEnd(localPoint);
                TriggerElement target = null;
                int tempdis = 0;
                int len = targets.size();
                for (int i = 1; i < len; i++) {
                    target = (TriggerElement) targets.get(i);
                    tempdis = target.distanceFromPathEnd(localPoint);
                    if (tempdis < mindis) {
                        mindis = tempdis;
                        activeTarget = target;
                    }
                }
            }

            if (activeTarget != null) {
                // When projection returns null, dragOffset keeps its previous value.
                projected = activeTarget.projectPoint(localPoint);
                if (projected != null) {
                    clamped = activeTarget.clampToPath(projected);
                    // The offset moves the sprite's top-left onto the clamped point on the path.
                    dragOffset.x = clamped.x - triggerSprite.getBounds().left;
                    dragOffset.y = clamped.y - triggerSprite.getBounds().top;
                }
            } else {
                if (movingMode.equalsIgnoreCase("free")) {
                    // Free mode lets the sprite's bounds follow the point from centerAt directly.
                    dragOffset.set(localPoint.x - triggerSprite.getBounds().left,
                            localPoint.y - triggerSprite.getBounds().top);
                }
            }

            previousState = state;
            boolean redraw = false;
            int triggerX = 0;
            int triggerY = 0;
            if (activeTarget != null) {
                redraw = true;
                // Hit point is the moved top-left, or its center when hitTestAtCenter is set: with
                // left 10, width 40 and offset x 30, that is 40, or 60 at center.
                triggerX = triggerRect.left + dragOffset.x;
                triggerY = triggerRect.top + dragOffset.y;
                if (MagicLockerApplication.hitTestAtCenter) {
                    triggerX = triggerRect.left + dragOffset.x
                            + triggerRect.width() / 2;
                    triggerY = triggerRect.top + dragOffset.y
                            + triggerRect.height() / 2;
                }
                if (activeTarget.containsPoint(triggerX, triggerY)) {
                    // The entered target gets state 2 and the others state 1; vibration fires only
                    // when a different target is entered.
                    setTargetsState(1, activeTarget.getIndex());
                    activeTarget.setState(2);
                    if (activeTargetId != activeTarget.getIndex()) {
                        MagicLockerApplication.getInstance().vibrate();
                        activeTargetId = activeTarget.getIndex();
                    }
                    redraw = true;
                } else {
                    redraw = false;
                    activeTargetId = 0;
                }
            } else {
                // Free mode always tests the sprite center against each target in order, and the
                // first target that contains it wins.
                if (movingMode.equalsIgnoreCase("free")) {
                    triggerX = triggerRect.left + dragOffset.x
                            + triggerRect.width() / 2;
                    triggerY = triggerRect.top + dragOffset.y
                            + triggerRect.height() / 2;
                    Iterator iterator = targets.iterator();
                    while (iterator.hasNext()) {
                        TriggerElement target = (TriggerElement) iterator
                                .next();
                        if (target.containsPoint(triggerX, triggerY)) {
                            activeTarget = target;
                            activeTarget.setState(2);
                            setTargetsState(1, activeTarget.getIndex());
                            redraw = true;
                            if (activeTargetId != activeTarget.getIndex()) {
                                MagicLockerApplication.getInstance().vibrate();
                                activeTargetId = activeTarget.getIndex();
                            }
                            break;
                        }
                        // Cleared after each miss; a later hit breaks out with its own values.
                        redraw = false;
                        activeTargetId = 0;
                    }

                } else {
                    activeTargetId = 0;
                }
            }

            // Over a target the gesture is in state 2; otherwise it falls back to state 1 with all
            // targets in state 1.
            if (redraw) {
                state = 2;
            } else {
                state = 1;
                setTargetsState(1, defaultTargetId);
            }

            triggerSprite.setState(state);
            String name = spriteName.format();
            if (activeTarget != null) {
                if (movingMode.equalsIgnoreCase("free")) {
                    sendMove(name);
                } else {
                    // Fixed mode reports movement along the clamped path point rather than the raw
                    // finger position.
                    int dis = activeTarget.distance(clamped, startPoint);
                    DataCenter.updateMoveState(name, activeTarget.absDeltaX(clamped, startPoint), activeTarget.absDeltaY(clamped, startPoint), dis);
                    if (previousState != state) {
                        DataCenter.updateGestureState(name, state);
                    }
                }
            } else {
                if (movingMode.equalsIgnoreCase("free")) {
                    sendMove(name);
                }
            }
            return false;
        }
    }

    /**
     * Reports the raw finger deltas from the start point, with distance measured by the first
     * target, and publishes the gesture state only if it changed.
     */
    private void sendMove(String sendName) {
        TriggerElement target = (TriggerElement) targets.get(0);
        float deltaX = TriggerElement.signedDeltaX(touchPoint, startPoint);
        float deltaY = TriggerElement.signedDeltaY(touchPoint, startPoint);
        DataCenter.updateMoveState(sendName, deltaX, deltaY, target.distance(touchPoint, startPoint));
        if (previousState != state) {
            DataCenter.updateGestureState(sendName, state);
        }
    }

    /**
     * Sets every target's state except the one whose index equals exceptId.
     */
    private void setTargetsState(int newstate, int exceptId) {
        int len = targets.size();
        for (int i = 0; i < len; i++) {
            if (((TriggerElement) targets.get(i)).getIndex() != exceptId) {
                ((TriggerElement) targets.get(i)).setState(newstate);
            }
        }

    }

    /**
     * Returns to idle: zero start point, state 0, zero movement published, and the sprite and all
     * targets back to state 0.
     */
    public final void reset() {
        synchronized (this) {
            startPoint.y = startPoint.x = 0;
            state = 0;
            String name = spriteName.format();
            DataCenter.updateMoveState(name, 0.0f, 0.0f, 0.0f);
            DataCenter.updateGestureState(name, state);
            activeTarget = null;
            triggerSprite.setState(state);
            setTargetsState(state, defaultTargetId);
            dragging = false;
        }
    }

    @Override
    public final void clear() {
        super.clear();
        spriteName = null;
        triggerSprite = null;
        targets.clear();
        activeTarget = null;
        startPoint = null;
        touchPoint = null;
        localPoint = null;
        dragOffset = null;
        triggerRect = null;
        // The buffer is static, so recycling it here affects every instance; the next start
        // creates a new one.
        if (screenBitmap != null) {
            screenBitmap.recycle();
        }
        screenBitmap = null;
        screenCanvas = null;
    }

    @Override
    public final boolean shouldIntercept(MotionEvent event) {
        // Returns true for every event, whatever its content.
        return true;
    }
}
