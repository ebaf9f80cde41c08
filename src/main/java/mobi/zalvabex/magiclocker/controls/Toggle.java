/*
 * Two-state switch that draws one of four child state containers, chosen by its on/off state and
 * whether it is pressed. The state comes either from a bound "checked" expression, read again on
 * every draw, or from taps that flip it. start finds the state children, restores a saved state
 * when it is not bound, and publishes the state under the element name. Taps republish and save
 * the state, then dispatch the element's own tap events.
 */
package mobi.zalvabex.magiclocker.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class Toggle extends InteractiveElement {
  /**
   * When set, it drives toggleState and taps no longer flip it.
   */
  protected IntValue checkedValue;
  protected UnpressedOffState unpressedOffState;
  protected PressedOffState pressedOffState;
  protected UnpressedOnState unpressedOnState;
  protected PressedOnState pressedOnState;
  // 0 = off, 1 = on
  protected int toggleState = 0;

  public Toggle() {
  }

  @Override
  public final void parseAttributes(Attributes attr) throws IllegalAttributeException {
    super.parseAttributes(attr);
    String tmp = attr.getValue("checked");
    if (tmp != null) {
      checkedValue = IntValue.parse(tmp);
    }
    tmp = attr.getValue("initstate");
    if (tmp != null) {
      toggleState = Integer.valueOf(tmp);
    }
  }

  @Override
  public final void start() throws ManifestFormatException {
    super.start();
    List<Integer> children = this.children;
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Element2 e = ElementRegistry.get(children.get(i));
      if (e instanceof UnpressedOffState) {
        unpressedOffState = (UnpressedOffState) e;
      } else if (e instanceof PressedOffState) {
        pressedOffState = (PressedOffState) e;
      } else if (e instanceof UnpressedOnState) {
        unpressedOnState = (UnpressedOnState) e;
      } else if (e instanceof PressedOnState) {
        pressedOnState = (PressedOnState) e;
      }
    }
    // A bound state is never loaded from storage, since draw overwrites it anyway.
    if (checkedValue == null) {
      toggleState = loadState(toggleState);
    }
    DataCenter.setControlInt(elementName, toggleState);
  }

  @Override
  public final void draw(long timeMillis, Canvas canvas, Paint p) {
    int alphaVal = 1;
    if (alpha != null) {
      alphaVal = alpha.resolve();
    }
    if (alphaVal != 0) {
      if (checkedValue != null) {
        // The bound expression is read again on every frame.
        toggleState = checkedValue.resolve();
      }
      // Only states 0 and 1 are matched; any other resolved value draws nothing.
      if (pressState == 0 && toggleState == 0) {
        unpressedOffState.draw(timeMillis, canvas, p);
      } else if (pressState == 1 && toggleState == 0) {
        pressedOffState.draw(timeMillis, canvas, p);
      } else if (pressState == 0 && toggleState == 1) {
        unpressedOnState.draw(timeMillis, canvas, p);
      } else if (pressState == 1 && toggleState == 1) {
        pressedOnState.draw(timeMillis, canvas, p);
      }
    }
  }

  @Override
  public final boolean consumesSingleTap(MotionEvent event) {
    // With a bound state the tap still republishes and saves the current value unchanged.
    if (checkedValue == null) {
      toggleState = toggleState == 0 ? 1 : 0;
    }
    DataCenter.setControlInt(elementName, toggleState);
    saveState(toggleState);
    return super.consumesSingleTap(event);
  }

  @Override
  public final void clear() {
    super.clear();
    checkedValue = null;
    unpressedOffState = null;
    pressedOffState = null;
    unpressedOnState = null;
    pressedOnState = null;
  }
}
