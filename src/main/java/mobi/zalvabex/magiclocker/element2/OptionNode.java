/*
 * Holds one label and value pair as formatted text, both required when parsed, and draws nothing.
 * getLabel and getValue format the stored text on each call rather than caching a string, and
 * return empty strings once clear has run.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class OptionNode extends Element2 {
	private FormattedText label;
	private FormattedText value;

	@Override
	public final void draw(long elapsedMillis, Canvas canvas, Paint paint) {
	}

	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}

	@Override
	public final void parseAttributes(Attributes attributes)
			throws IllegalAttributeException {
		super.parseAttributes(attributes);
		String labelValue = attributes.getValue("label");
		// A missing label or value fails parsing with IllegalAttributeException; label is checked
		// first, so a node missing both reports the label.
		if (labelValue == null) {
			throw new IllegalAttributeException("Option Label",
					"no indicated 'label' attribute");
		}
		label = FormattedText.create(labelValue, null);

		String valueValue = attributes.getValue("value");
		if (valueValue == null) {
			throw new IllegalAttributeException("Option Value",
					"no indicated 'value' attribute");
		}
		value = FormattedText.create(valueValue, null);
	}

	@Override
	public final void clear() {
		super.clear();
		label = null;
		value = null;
	}

	public final String getLabel() {
		// Empty string instead of null after clear, so callers need no null check.
		return label == null ? "" : label.format();
	}

	public final String getValue() {
		return value == null ? "" : value.format();
	}
}
