/*
 * Models one gesture binding declared as a child of a named InteractiveElement. Parsing maps the
 * type text to a numeric code and reads optional toggle values, an action and a persistence flag.
 * start builds the "parent.name" key, publishes the starting toggle value through DataCenter
 * (restored from ThemeSettingsManager when persistence is 1) and registers the action. The
 * parent's dispatchEvent then calls fire with a gesture code; a matching event advances the toggle
 * cycle and broadcasts its action Intent. The event paints nothing itself, only its children.
 */
package mobi.zalvabex.magiclocker.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class GestureEvent extends Element2 {

  protected int persistence; // 0 no persistence, 1 save persistence
  private String name;
  /**
   * Set in start as "parent.name"; key for DataCenter and for stored settings.
   */
  private String fullName;
  private int type;
  /**
   * Null when no togglevalues attribute is given; fire and start skip the cycle then.
   */
  private ArrayList<Integer> toggleValues;
  /**
   * Index into toggleValues; start may move it to a restored value, and fire advances it.
   */
  private int toggleIndex = 0; // position of the index in togglevalues
  // arraylist
  private FormattedText action;

  public GestureEvent() {
  }

  @Override
  public final void clear() {
    super.clear();
    fullName = null;
    name = null;
    action = null;
    if (toggleValues != null) {
      toggleValues.clear();
    }
    toggleValues = null;
  }

  @Override
  public final void draw(final long timeMillis, final Canvas canvas,
      final Paint p) {
    // Without an alpha expression the children are drawn; only a resolved alpha of exactly 0 hides
    // them.
    int alphaVal = 1;
    if (alpha != null) {
      alphaVal = alpha.resolve();
    }
    if (alphaVal == 0) {
      return;
    }
    List<Integer> children = this.children;
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Element2 e = ElementRegistry.get(children.get(i));
      e.draw(timeMillis, canvas, p);
    }
  }

  @Override
  public final void parseAttributes(final Attributes attr)
      throws IllegalAttributeException {
    super.parseAttributes(attr);
    String tmp;
    name = attr.getValue("name");
    tmp = attr.getValue("type");
    if (tmp == null) {
      throw new IllegalAttributeException("type",
          "<Event> element must have a type attribute");
    } else if (tmp.equalsIgnoreCase("tap")) {
      type = 0;
    } else if (tmp.equalsIgnoreCase("doubletap")) {
      type = 1;
    } else if (tmp.equalsIgnoreCase("longpress")) {
      type = 2;
    } else if (tmp.equalsIgnoreCase("scroll")) {
      type = 3;
    } else if (tmp.equalsIgnoreCase("slideleft")) {
      type = 5;
    } else if (tmp.equalsIgnoreCase("slideright")) {
      type = 6;
    } else if (tmp.equalsIgnoreCase("slideup")) {
      type = 7;
    } else if (tmp.equalsIgnoreCase("slidedown")) {
      type = 8;
    } else {
      throw new IllegalAttributeException("type",
          "It's an illegal event type attribute.");
    }
    tmp = attr.getValue("togglevalues");
    if (tmp != null) {
      // The attribute is expanded as formatted text before splitting, so "1, 5,9" yields 1, 5, 9;
      // any piece that is not an integer aborts parsing.
      FormattedText f = FormattedText.create(tmp, null);
      toggleValues = new ArrayList<Integer>();
      String[] vals = f.format().split(",");

      for (String val : vals) {
        try {
          toggleValues.add(Integer.valueOf(val.trim()));
        } catch (Exception e) {
          throw new IllegalAttributeException("Event",
              "The togglevalue attribute mustn't include non-number.");
        }
      }
    }
    tmp = attr.getValue("action");
    if (tmp != null) {
      action = FormattedText.create(tmp, null);
    }
    tmp = attr.getValue("persistance");
    if (tmp != null) {
      // Only the value 1 enables saving and restoring in start and fire; other values behave like
      // 0 here.
      persistence = Integer.valueOf(tmp);
    } else {
      persistence = 0;
    }
  }

  @Override
  public final void start() throws ManifestFormatException {
    super.start();
    String parentName = null;
    // The parent must be an InteractiveElement with a name, otherwise the manifest is rejected.
    Element2 e = ElementRegistry.get(parentIndex);
    if (e instanceof InteractiveElement) {
      InteractiveElement ie = (InteractiveElement) e;
      parentName = ie.getName();
    }
    if (parentName == null) {
      throw new ManifestFormatException("LMEEvent", "invalid parent name");
    }
    StringBuffer buf = new StringBuffer();
    // For example parent "btn" and name "ev" give "btn.ev".
    buf.append(parentName).append(".").append(name);
    fullName = buf.toString();

    // With persistence 1 the first toggle value is the default for the stored lookup; a stored
    // value not in the list resets the index to 0 and publishes nothing.
    if ((toggleValues != null) && (toggleValues.size() != 0)) {
      int value = toggleValues.get(toggleIndex);
      if (persistence == 1) {
        int storedValue = ThemeSettingsManager.getIntValue(fullName,
            value);
        toggleIndex = toggleValues.indexOf(storedValue);
        if (toggleIndex == -1) {
          toggleIndex = 0;
        } else {
          DataCenter.setControlInt(fullName,
              storedValue);
        }
      } else {
        DataCenter.setControlInt(fullName, value);
      }
    }

    if (action != null) {
      // The action text is formatted once here; fire formats it again when it broadcasts.
      ActionRegistry.register(action.format(), null);
    }
  }

  /**
   * Returns true whenever the type matches, even with no toggle values and no action, which stops
   * the parent's search for other events.
   */
  public final boolean fire(int type) {
    boolean consumed = false;
    if (this.type == type) {
      consumed = true;
      if ((toggleValues != null) && (toggleValues.size() != 0)) {
        // Cycles through the list: with values 1,5,9 and index 2 (value 9), a fire wraps to index
        // 0 and publishes 1.
        toggleIndex++;
        if (toggleIndex >= toggleValues.size()) {
          toggleIndex = 0;
        }
        int value = toggleValues.get(toggleIndex);
        DataCenter.setControlInt(fullName, value);
        if (persistence == 1) {
          ThemeSettingsManager.broadcastIntValue(fullName,
              value);
        }
      }
      if (action != null) {
        // The formatted action name travels as an extra, sent through the application's base
        // context.
        final Intent actionIntent = new Intent(
            "mobi.zalvabex.magiclocker.control_action");
        actionIntent.putExtra("mobi.zalvabex.magiclocker.control_action.name",
            action.format());
        final Context ctx = MagicLockerApplication.getInstance().getBaseContext();
        ctx.sendBroadcast(actionIntent);
      }
    }
    return consumed;
  }

}
