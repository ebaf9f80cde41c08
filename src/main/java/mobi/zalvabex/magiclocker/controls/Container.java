/*
 * Groups child elements so they are painted together: draw paints every registered child in list
 * order, with none of the alpha or press-state filtering that InteractiveElement applies. The
 * parsing, start and clear overrides only delegate to InteractiveElement, and being final they fix
 * that behaviour for every subclass.
 */
package mobi.zalvabex.magiclocker.controls;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class Container extends InteractiveElement {
  public Container() {
  }

  @Override
  public final void draw(long timeMillis, Canvas canvas, Paint p) {
    // A child of ChildrenNode or CollectionNode type is drawn here too, whatever pressState holds.
    List<Integer> children = this.children;
    int n = children.size();
    for (int i = 0; i < n; i++) {
      Element2 e = ElementRegistry.get(children.get(i));
      e.draw(timeMillis, canvas, p);
    }
  }

  @Override
  public final void parseAttributes(Attributes attr)
      throws IllegalAttributeException {
    super.parseAttributes(attr);
  }

  @Override
  public final void start() throws ManifestFormatException {
    super.start();
  }

  @Override
  public final void clear() {
    super.clear();
  }
}
