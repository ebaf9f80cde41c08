/*
 * A TriggerElement whose constructor sets left, top, width and height to zero, giving it an empty
 * box at the origin; a parse failure is only printed.
 */
package mobi.zalvabex.magiclocker.element2;

import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

public class DefaultElement extends TriggerElement {

    public DefaultElement() {
        try {
            left = IntValue.parse(new String("0"));
            top = IntValue.parse(new String("0"));
            width = IntValue.parse(new String("0"));
            height = IntValue.parse(new String("0"));
        } catch (IllegalAttributeException ex) {
            ex.printStackTrace();
        }
    }
}
