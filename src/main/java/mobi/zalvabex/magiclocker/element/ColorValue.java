/*
 * Parses a color attribute either as a literal starting with '#', converted once by
 * Color.parseColor, or as a '$' reference to a setting that resolve reads again on every call.
 */
package mobi.zalvabex.magiclocker.element;

import android.graphics.Color;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;

public final class ColorValue extends Value {
	private int color = 0;
	private String colorRef = null;
	
	private ColorValue(String expr) throws IllegalAttributeException {
		super(expr);
		if (expr.startsWith("#")) {
			try {
				color = Color.parseColor(expr);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// A malformed literal is rethrown under the attribute name color, carrying the
				// parser's message.
				throw new IllegalAttributeException("color", e.getMessage());
			}
		} else if (expr.startsWith("$")) {
			colorRef = DataCenter.normalizeExpression(expr);
		} else {
			throw new IllegalAttributeException("Color", "Invalid color value");
		}
	}
	
	public final static ColorValue parse(String expr) throws IllegalAttributeException {
		return new ColorValue(expr);
	}

	public final Integer resolve() {
		if (colorRef == null) return color;		
		String key = DataCenter.toSettingName(colorRef);
		// A reference with no setting name resolves to 0.
		return key != null ? DataCenter.getSettingInt(key) : 0;
	}

	@Override
	public final Object getValue() {
		return resolve();
	}
}
