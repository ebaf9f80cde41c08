/*
 * Draws nothing of its own: on each frame it looks up every child id in ElementRegistry and draws
 * the children in list order with the same time, canvas and paint, so later children paint over
 * earlier ones.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;

public class GroupElement extends Element2 {
  @Override
  public final void draw(long currentTime, Canvas canvas, Paint defaultPaint) {
    List<Integer> list = this.children;
    int count = list.size();
    for (int i = 0; i < count; i++) {
      Element2 element = ElementRegistry.get(list.get(i));
      element.draw(currentTime, canvas, defaultPaint);
    }
  }

}
