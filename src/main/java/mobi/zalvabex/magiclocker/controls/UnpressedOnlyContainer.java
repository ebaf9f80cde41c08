/*
 * Interactive element with no behaviour of its own; draw is final and defers to the inherited
 * press-state filtering.
 */
package mobi.zalvabex.magiclocker.controls;

import android.graphics.Canvas;
import android.graphics.Paint;

public class UnpressedOnlyContainer extends InteractiveElement {
    @Override
    public final void draw(final long timeMillis, final Canvas canvas, final Paint p) {
        super.draw(timeMillis, canvas, p);
    }

  public UnpressedOnlyContainer() {
  }

}
