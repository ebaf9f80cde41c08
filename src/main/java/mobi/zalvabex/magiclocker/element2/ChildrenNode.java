/*
 * Groups child elements and draws them in listed order, looking each child id up in
 * ElementRegistry on every draw. Parsing, start and clear add nothing to the Element2 behaviour.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ChildrenNode extends Element2 {
    @Override
    public final void draw(long elapsedMillis, Canvas canvas, Paint paint) {
        List children = this.children;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element2 element = ElementRegistry.get(((Integer) children.get(i)).intValue());
            // Every child gets the same canvas and paint, so a child drawn later paints over
            // earlier ones and sees any paint setting an earlier child did not restore.
            element.draw(elapsedMillis, canvas, paint);
        }
    }

    @Override
    public final void parseAttributes(Attributes attributes)
            throws IllegalAttributeException {
        super.parseAttributes(attributes);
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
