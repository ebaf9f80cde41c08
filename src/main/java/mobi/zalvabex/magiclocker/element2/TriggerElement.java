/*
 * A touch target for an unlock gesture that shows one of four children according to its state:
 * idle, pressed, released or unlocking. start assigns the children by type, and setState switches
 * state, calling release on the entered state's child once per entry. Optional path geometry
 * clamps, projects and measures touch points. triggerUnlock fires the action named by the target
 * binding, either at once or after a delay through UnlockTask on a Timer.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;
import java.util.Timer;

import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;
import mobi.zalvabex.magiclocker.e.PointGeometry;

import org.xml.sax.Attributes;

public class TriggerElement extends Element2 {

    /**
     * Filled from the children in start; the first matching type in the instanceof chain decides,
     * and a later child of the same type replaces an earlier one.
     */
    protected ChildrenNode idleElement;
    protected SequenceNode releaseElement;
    protected CollectionNode pressElement;
    protected GroupElement lockElement;
    protected ResourceBinding target;
    protected PathNode path;
    // 0 idle, 1 pressed, 2 released, 3 unlocking
    private int state = 0;
    /**
     * Delay in milliseconds before the unlock action fires; null means fire immediately.
     */
    private IntValue unlockDelay = null;
    private Timer unlockTimer = null;
    /**
     * Reused by clampToPath and returned to the caller, so each call overwrites the point returned
     * before.
     */
    protected Point touchPoint = new Point();
    /**
     * Each flag marks that its state's child has already been released, so repeated setState calls
     * with the same state do not release it again.
     */
    protected boolean releaseFlag = false;
    protected boolean pressFlag = false;
    protected boolean idleFlag = false;
    
    @Override
    public final void draw(long time, Canvas c, Paint invalidator) {
        if (state == 0 && idleElement != null) {
            idleElement.draw(time, c, invalidator);
        } else if (state == 1 && pressElement != null) {
            pressElement.draw(time, c, invalidator);
        } else if (state == 2 && releaseElement != null) {
            releaseElement.draw(time, c, invalidator);
        } else if (state == 3 && lockElement != null) {
            lockElement.draw(time, c, invalidator);
        }
    }

    @Override
    public final void parseAttributes(Attributes attr) throws IllegalAttributeException {
        super.parseAttributes(attr);
        String attrValue = attr.getValue("unlock_delay");
        if (attrValue != null) {
            unlockDelay = IntValue.parse(attrValue);
        }
    }

    @Override
    public final void start() throws ManifestFormatException {
        super.start();
        List<Integer> ch = children;
        int count = ch.size();
        for (int i = 0; i < count; i++) {
            Element2 e = ElementRegistry.get(ch.get(i));
            if (e instanceof ChildrenNode) {
                idleElement = (ChildrenNode) e;
            } else if (e instanceof CollectionNode) {
                pressElement = (CollectionNode) e;
            } else if (e instanceof SequenceNode) {
                releaseElement = (SequenceNode) e;
            } else if (e instanceof GroupElement) {
                lockElement = (GroupElement) e;
            } else if (e instanceof PathNode) {
                path = (PathNode) e;
            } else if (e instanceof ResourceBinding) {
                target = (ResourceBinding) e;
            } else {
                // Any other child type aborts loading the theme.
                throw new ManifestFormatException("TriggerTarget(line " + getLineNumber() + "):", "Unknown child element: " + e.getClass());
            }
        }
        // With no binding child the action target defaults to "home".
        if (target == null) {
            target = new ResourceBinding("home");
        }
    }

    public final void setPath(IntValue startX, IntValue startY) {
        // Replaces any path child with one built from startX, startY and this element's left and top.
        path = new PathNode(startX, startY, getLeft(), getTop());
    }

    /**
     * Entering state 3 changes no flags, so the previous state's flag stays set; for example 1,
     * then 3, then 1 does not release pressElement a second time.
     */
    public final void setState(int newState) {
        this.state = newState;
        if (!idleFlag && newState == 0) {
            if (idleElement != null) {
                idleElement.release();
            }
            idleFlag = true;
            releaseFlag = false;
            pressFlag = false;
        } else if (!pressFlag && newState == 1) {
            if (pressElement != null) {
                pressElement.release();
            }
            pressFlag = true;
            idleFlag = false;
            releaseFlag = false;
        } else if (!releaseFlag && newState == 2) {
            if (releaseElement != null) {
                releaseElement.release();
            }
            releaseFlag = true;
            pressFlag = false;
            idleFlag = false;
        }
    }

    /**
     * Inclusive bounds in pixels, with y measured from getTopPixels; left 100 and width 50 accept
     * x from 100 to 150.
     */
    public final boolean containsPoint(float x, float y) {
        return x >= this.left.resolve().intValue()
                && x <= this.left.resolve().intValue()
                + this.width.resolve().intValue()
                && y >= getTopPixels()
                && y <= getTopPixels() + this.height.resolve().intValue();
    }

    /**
     * With a delay, state 3 shows immediately and the action fires after that many milliseconds on
     * this target's Timer thread, which clear cancels. Without one it fires synchronously. State 3
     * is entered only if a lock element exists.
     */
    public final void triggerUnlock() {
        if (this.unlockDelay != null) {
            if (this.lockElement != null) {
                setState(3);
            }
            // One Timer is reused for this element; each call schedules a further task, so
            // repeated calls fire the action repeatedly.
            if (this.unlockTimer == null) {
                this.unlockTimer = new Timer();
            }
            this.unlockTimer.schedule(new UnlockTask(this), this.unlockDelay.resolve().intValue());
        } else {
            if (this.lockElement != null) {
                setState(3);
            }
            // Runs on the calling thread before triggerUnlock returns.
            ActionRegistry.trigger(this.target.getName().format());
        }
    }

    /**
     * A closed path gives null; with no path the point is returned unchanged.
     */
    public final Point projectPoint(Point pt) {
        if (path != null) {
            if (path.isClosed()) {
                return null;
            }
            return PointGeometry.interpolatePoint(path.getStartPoint(), path.getEndPoint(), pt);
        }
        return pt;
    }
    
    /**
     * Clamps x and y separately into the box spanned by the path's start and end. With start
     * (0,100), end (300,100) and touch (350,80), the result is (300,100).
     */
    public final Point clampToPath(Point pt) {
        if (path != null) {
            touchPoint.set(pt.x, pt.y);
            Point startPoint = path.getStartPoint();
            Point endPoint = path.getEndPoint();
            if (touchPoint.x > startPoint.x && touchPoint.x > endPoint.x) {
                touchPoint.x = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
            }
            if (touchPoint.x < startPoint.x && touchPoint.x < endPoint.x) {
                touchPoint.x = startPoint.x > endPoint.x ? endPoint.x : startPoint.x;
            }
            if (touchPoint.y > startPoint.y && touchPoint.y > endPoint.y) {
                touchPoint.y = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;
            }
            if (touchPoint.y < startPoint.y && touchPoint.y < endPoint.y) {
                touchPoint.y = startPoint.y > endPoint.y ? endPoint.y : startPoint.y;
            }
            return touchPoint;
        }
        return pt;
    }

    /**
     * Returns 0 when there is no path.
     */
    public final int distanceFromPathEnd(Point pt) {
        if(path==null){
            return 0;
        }else{
            return (int) PointGeometry.distance(path.getEndPoint(), pt);
        }
    }
    
    /**
     * With a path, pt2 is ignored and the distance is measured from the path's start point;
     * absDeltaX and absDeltaY follow the same rule.
     */
    public final int distance(Point pt1, Point pt2) {
        if (pt1 == null || pt2 == null) {
            return 0;
        }
        if (path == null) {
            return (int) PointGeometry.distance(pt1, pt2);
        }
        return (int) PointGeometry.distance(pt1, path.getStartPoint());
    }

    public final int absDeltaX(Point pt1, Point pt2) {
        if (pt1 == null || pt2 == null) {
            return 0;
        }
        if (path == null) {
            return Math.abs(pt1.x - pt2.x);
        }
        return Math.abs(pt1.x - path.getStartPoint().x);
    }

    public final int absDeltaY(Point pt1, Point pt2) {
        if (pt1 == null || pt2 == null) {
            return 0;
        }
        if (path == null) {
            return Math.abs(pt1.y - pt2.y);
        }
        return Math.abs(pt1.y - path.getStartPoint().y);
    }
    
    /**
     * Static and independent of any path; a null point gives 0.
     */
    public static int signedDeltaX(Point pt1, Point pt2) {
        if (pt1 == null || pt2 == null) {
            return 0;
        }
        return pt1.x - pt2.x;
    }
    
    public static int signedDeltaY(Point pt1, Point pt2) {
        if (pt1 == null || pt2 == null) {
            return 0;
        }
        return pt1.y - pt2.y;
    }

    @Override
    public final void clear() {
        super.clear();
        touchPoint = null;
        idleElement = null;
        releaseElement = null;
        pressElement = null;
        lockElement = null;
        path = null;
        target = null;
        if (unlockTimer != null) {
            unlockTimer.cancel();
            unlockTimer = null;
        }
    }
}
