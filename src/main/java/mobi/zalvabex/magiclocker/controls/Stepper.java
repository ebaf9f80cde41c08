/*
 * Holds an integer that child trigger elements step up or down between min and max, optionally
 * wrapping around. Parsing requires min, max and stepvalue and reads optional wraps, autorepeat
 * and initvalue. start links the decrement and increment trigger children back to this stepper,
 * restores a saved value and publishes it under the element name. Each step republishes the value
 * and saves it when persistence is on.
 */
package mobi.zalvabex.magiclocker.controls;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class Stepper extends InteractiveElement {

  private IntValue minValue;
  private IntValue maxValue;
  private IntValue stepValue;
  private IntValue wraps;
  public IntValue autoRepeat;
  private StepperDecrementTrigger decrementTrigger;
  private StepperIncrementTrigger incrementTrigger;

  /**
   * Set from initvalue, then possibly replaced in start by the stored value.
   */
  public int value = 0;

  public Stepper() {
  }

  @Override
  public final void clear() {
    super.clear();
    minValue = null;
    maxValue = null;
    stepValue = null;
    wraps = null;
    autoRepeat = null;
    decrementTrigger = null;
    incrementTrigger = null;
  }

  @Override
  public final void start() throws ManifestFormatException {
    super.start();
    List<Integer> children = this.children;
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Element2 e = ElementRegistry.get(children.get(i));
      // If several triggers of one kind are present, the last one in child order is kept, though
      // setStepper is called on each.
      if (e instanceof StepperDecrementTrigger) {
        decrementTrigger = (StepperDecrementTrigger) e;
        decrementTrigger.setStepper(this);
      } else if (e instanceof StepperIncrementTrigger) {
        incrementTrigger = (StepperIncrementTrigger) e;
        incrementTrigger.setStepper(this);
      }
    }

    // The initvalue, or 0, serves as the default when no saved value exists.
    value = loadState(value);

    DataCenter.setControlInt(elementName, value);
  }

  @Override
  public final void draw(long timeMillis, Canvas canvas, Paint p) {
    super.draw(timeMillis, canvas, p);
  }

  @Override
  public final void parseAttributes(Attributes attr)
      throws IllegalAttributeException {
    super.parseAttributes(attr);
    String tmp = attr.getValue("min");
    if (tmp == null) {
      throw new IllegalAttributeException("LMEStepper",
          "missed 'min' attribute");
    }
    minValue = IntValue.parse(tmp);
    tmp = attr.getValue("max");
    if (tmp == null) {
      throw new IllegalAttributeException("LMEStepper",
          "missed 'max' attribute");
    }
    maxValue = IntValue.parse(tmp);
    tmp = attr.getValue("stepvalue");
    if (tmp == null) {
      throw new IllegalAttributeException("LMEStepper",
          "missed 'stepvalue' attribute");
    }
    stepValue = IntValue.parse(tmp);
    // Without wraps or autorepeat the value defaults to "0", so wrapping is off.
    tmp = attr.getValue("wraps");
    if (tmp != null) {
      wraps = IntValue.parse(tmp);
    } else {
      wraps = IntValue.parse("0");
    }
    tmp = attr.getValue("autorepeat");
    if (tmp != null) {
      autoRepeat = IntValue.parse(tmp);
    } else {
      autoRepeat = IntValue.parse("0");
    }
    tmp = attr.getValue("initvalue");
    if (tmp != null) {
      // initvalue is read as a plain integer, not an IntValue expression.
      value = Integer.valueOf(tmp);
    } else {
      value = 0;
    }
  }

  /**
   * With min 0, max 10, step 3 and wraps on, value 1 becomes -2, then wraps to 10 - (0 - (-2)) =
   * 8; with wraps off it clamps to 0.
   */
  public final void decrement() {
    // without wrapping, nothing to do at the lower bound
    if ((wraps.resolve() == 0) && (value == minValue.resolve())) {
      return;
    }
    value -= stepValue.resolve();
    int min = minValue.resolve();
    if (value < min) {
      if (wraps.resolve() == 0) {
        value = min;
      } else {
        value = maxValue.resolve() - (min - value);
      }
    }
    DataCenter.setControlInt(elementName, value);
    saveState(value);
  }

  /**
   * With min 0, max 10, step 3 and wraps on, value 9 becomes 12, then 12 - 10 + 0 = 2; with wraps
   * off it clamps to 10.
   */
  public final void increment() {
    // without wrapping, nothing to do at the upper bound
    if ((wraps.resolve() == 0) && (value == maxValue.resolve())) {
      return;
    }
    value += stepValue.resolve();
    int max = maxValue.resolve();
    if (value > max) {
      if (wraps.resolve() == 0) {
        value = max;
      } else {
        value -= max;
        value += minValue.resolve();
      }
    }
    DataCenter.setControlInt(elementName, value);
    saveState(value);
  }
}
