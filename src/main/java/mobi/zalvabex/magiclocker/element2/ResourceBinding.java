/*
 * Registers a named action with ActionRegistry as soon as its attributes are parsed, pairing the
 * name with a uri, formatted together with the args attribute, and an optional uri_type used as
 * the scheme; it draws nothing. The string constructor registers the name with a null context.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.action.ActionContext;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ResourceBinding extends Element2 {
    protected FormattedText name;
    protected FormattedText uri;
    protected FormattedText uriType = null;

    public ResourceBinding() {
    }

    public ResourceBinding(String name) {
        this.name = FormattedText.create(name, null);
        ActionRegistry.register(name, null);
    }

    @Override
    public final void draw(long elapsedMillis, Canvas canvas, Paint paint) {
    }

    @Override
    public final void parseAttributes(Attributes attributes)
            throws IllegalAttributeException {
        super.parseAttributes(attributes);

        String temp = attributes.getValue("name");
        if (temp != null) {
            name = FormattedText.create(temp, null);
        }
        temp = attributes.getValue("uri");
        if (temp != null) {
            uri = FormattedText.create(temp, attributes.getValue("args"));
        }
        temp = attributes.getValue("uri_type");
        if (temp != null) {
            uriType = FormattedText.create(temp, null);
        }

        // name is required; the check follows reading uri and uri_type, so a missing name still
        // fails before anything is registered.
        if (name == null) {
            throw new IllegalAttributeException("Action Name", "no indicated 'name' attribute");
        }
        ActionContext actionContext = new ActionContext();
        actionContext.uri = uri;
        actionContext.scheme = uriType;
        // The name is formatted once here, so the registry key is fixed at parse time.
        ActionRegistry.register(name.format(), actionContext);
    }

    @Override
    public final void start() throws ManifestFormatException {
        super.start();
    }

    @Override
    public final void clear() {
        super.clear();
        // Only name is dropped; the registered ActionContext keeps its own references to uri and
        // scheme.
        name = null;
    }

    public final FormattedText getName() {
        return name;
    }
}
