/*
 * Base class for touchable theme elements: it parses a name and persistence flag, and in start
 * collects its GestureEvent children, resolves an interactive parent and registers itself with the
 * MainViewTouchListener singleton. Touches update pressState, which draw uses to choose between
 * ChildrenNode and CollectionNode children. Hit testing maps screen coordinates through DataCenter
 * scale factors and checks the element box, and only while the element and all its interactive
 * ancestors are visible. Gesture callbacks turn each gesture into a numeric code and hand it to
 * the first child event that accepts it. saveState and loadState persist an int under the element
 * name when persistence is nonzero.
 */
package mobi.zalvabex.magiclocker.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.dao.GestureCallback;
import mobi.zalvabex.magiclocker.dao.MainViewTouchListener;
import mobi.zalvabex.magiclocker.dao.TouchInterceptor;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element2.ChildrenNode;
import mobi.zalvabex.magiclocker.element2.CollectionNode;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class InteractiveElement extends Element2 implements GestureCallback, TouchInterceptor {
  protected String elementName;
  /**
   * Filled in start in child order; that order decides which event wins in dispatchEvent.
   */
  protected ArrayList<GestureEvent> events = new ArrayList();
  /**
   * Null when the parent is missing or not interactive; isActive then checks only this element.
   */
  protected InteractiveElement parent = null;
  // 0 = released, 1 = pressed
  protected int pressState = 0;
  /**
   * Updated inside consumesTouch under the instance lock.
   */
  private Point scaledPoint = new Point();
  private Point rawPoint = new Point();
  protected int persistence;

  @Override
  public void draw(long timeMillis, Canvas canvas, Paint p) {
    // A null alpha counts as visible; a ChildrenNode shows only while released and a
    // CollectionNode only while pressed.
    if (alpha == null || alpha.resolve() > 0) {
      List<Integer> children = this.children;
      int n = children.size();
      for (int i = 0; i < n; i++) {
        Element2 e = ElementRegistry.get(children.get(i));
        boolean draw;
        if (e instanceof ChildrenNode) {
          draw = pressState == 0;
        } else if (e instanceof CollectionNode) {
          draw = pressState == 1;
        } else {
          draw = true;
        }
        if (draw) {
          e.draw(timeMillis, canvas, p);
        }
      }
    }
  }

  @Override
  public void parseAttributes(Attributes attr) throws IllegalAttributeException {
    super.parseAttributes(attr);
    elementName = attr.getValue("name");
    String tmp = attr.getValue("persistance");
    if (tmp != null) {
      persistence = Integer.valueOf(tmp);
    } else {
      persistence = 0;
    }
  }

  public final String getName() {
    return elementName;
  }

  @Override
  public void start() throws ManifestFormatException {
    // Only GestureEvent children are collected; other children are reached through the registry
    // when drawing.
    super.start();
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Element2 e = ElementRegistry.get((Integer) children.get(i));
      if (e instanceof GestureEvent) {
        events.add((GestureEvent) e);
      }
    }
    if (parentIndex != -1) {
      Element2 e = ElementRegistry.get(parentIndex);
      if (e instanceof InteractiveElement) {
        parent = (InteractiveElement) e;
      }
    }
    // Each started element registers itself with the touch listener both to intercept touches and
    // to receive gestures.
    MainViewTouchListener.getInstance().addTouchInterceptor(this);
    MainViewTouchListener.getInstance().addGestureCallback(this);
  }

  @Override
  public final boolean shouldIntercept(MotionEvent ev) {
    return hitTest((int) ev.getX(), (int) ev.getY());
  }

  @Override
  public boolean consumesTouch(MotionEvent ev) {
    // Only DOWN sets the pressed state; UP and CANCEL release it, and moves leave it unchanged.
    synchronized (this) {
      rawPoint.x = (int) ev.getX();
      rawPoint.y = (int) ev.getY();
      scaledPoint.x = (int) (ev.getX() / DataCenter.scaleX);
      scaledPoint.y = (int) (ev.getY() / DataCenter.scaleY);
      int action = ev.getAction();
      switch (action) {
        case MotionEvent.ACTION_UP:
          pressState = 0;
          break;
        case MotionEvent.ACTION_DOWN:
          pressState = 1;
          break;
        case MotionEvent.ACTION_CANCEL:
          pressState = 0;
          break;
        default:
          break;
      }
    }

    // Always returns false, so this method only tracks pressState and never claims the touch.
    return false;
  }

  @Override
  public void clear() {
    super.clear();
    scaledPoint = null;
    elementName = null;
    events.clear();
  }

  /**
   * Coordinates are divided by the scale factors before being compared with the resolved layout
   * values.
   */
  private boolean hitTest(int x, int y) {
    boolean result = false;
    if (isActive()) {
      x /= DataCenter.scaleX;
      y /= DataCenter.scaleY;
      if ((left != null) && (top != null) && (width != null) && (height != null)) {
        int x0 = left.resolve();
        int y0 = getTopPixels();
        int w = width.resolve();
        int h = height.resolve();
        // Bounds are strict: with left 10 and width 50, x values 11 to 59 hit, while 10 and 60
        // miss.
        result = (x > x0)
            && (x < x0 + w)
            && (y > y0)
            && (y < y0 + h);
      }
    }
    return result;
  }

  /**
   * Recurses up the parent chain, so a hidden ancestor makes every descendant ignore touches.
   */
  public final boolean isActive() {
    return ((alpha == null) || (alpha.resolve() > 0))
        && ((parent == null) || (parent.isActive()));
  }

  /**
   * Persistence is skipped only when the flag is 0; any other value saves.
   */
  protected final void saveState(final int val) {
    if (persistence != 0) {
      ThemeSettingsManager.broadcastIntValue(elementName, val);
    }
  }

  /**
   * Returns the given value unchanged when not persistent, otherwise uses it as the default for a
   * missing stored value.
   */
  protected final int loadState(final int val) {
    if (persistence != 0) {
      return ThemeSettingsManager.getIntValue(elementName, val);
    } else {
      return val;
    }
  }

  @Override
  public boolean consumesSingleTap(MotionEvent ev) {
    // tap
    return dispatchEvent(0);
  }

  @Override
  public boolean consumesDoubleTap(MotionEvent ev) {
    // double tap
    return dispatchEvent(1);
  }

  @Override
  public final boolean consumesFling(float velocityX, float velocityY) {
    // Each axis is checked on its own, so one fling can fire two events; velocityX 200 with
    // velocityY -50 dispatches 6, then 7.
    boolean consumed = false;
    // slide right
    if ((velocityX > 0) && (dispatchEvent(6))) {
      consumed = true;
    }
    // slide left
    if ((velocityX < 0) && (dispatchEvent(5))) {
      consumed = true;
    }
    // slide down (a positive velocityY moves the finger down)
    if ((velocityY > 0) && (dispatchEvent(8))) {
      consumed = true;
    }
    // slide up
    if ((velocityY < 0) && (dispatchEvent(7))) {
      consumed = true;
    }
    return consumed;
  }

  @Override
  public final boolean consumesLongPress() {
    // long press
    return dispatchEvent(2);
  }

  @Override
  public final boolean consumesScroll() {
    // scroll
    return dispatchEvent(3);
  }

  /**
   * Stops at the first event whose fire accepts the code, so a later event of the same type does
   * not fire.
   */
  private boolean dispatchEvent(int type) {
    boolean consumed = false;
    int n = events.size();
    for (int i = 0; i < n; i++) {
      GestureEvent event = events.get(i);
      if (event.fire(type)) {
        consumed = true;
        break;
      }
    }
    return consumed;
  }

  @Override
  public final boolean isInTapArea(MotionEvent ev) {
    boolean result = false;
    // A tap counts if any pointer lands inside the element.
    int n = ev.getPointerCount();
    for (int i = 0; i < n; i++) {
      if (hitTest((int) ev.getX(i), (int) ev.getY(i))) {
        result = true;
        break;
      }
    }
    return result;
  }

  @Override
  public final boolean isInGestureArea(MotionEvent ev) {
    boolean result = false;
    // Only the last pointer is tested for gestures, unlike the tap check.
    if (ev.getPointerCount() > 0) {
      int i = ev.getPointerCount() - 1;
      result = hitTest((int) ev.getX(i), (int) ev.getY(i));
    }
    return result;
  }
}
