/*
 * Interactive element with no behaviour of its own; its final draw defers to the inherited
 * press-state filtering.
 */
package mobi.zalvabex.magiclocker.controls;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultContainer extends InteractiveElement {
  public DefaultContainer() {
  }

  @Override
  public final void draw(long timeMillis, Canvas canvas, Paint p) {
    super.draw(timeMillis, canvas, p);
  }
}
