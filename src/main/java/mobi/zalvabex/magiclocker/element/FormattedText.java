/*
 * Holds text attributes whose placeholders are filled when formatted: create expands @string
 * references and localized strings, then returns a FormattedText if the text has a %d-style, %s or
 * setting placeholder, and otherwise a PlainText that skips formatting.
 */
package mobi.zalvabex.magiclocker.element;

import java.util.regex.Pattern;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.manager.StringsLoader;

public class FormattedText extends Value {
	/**
	 * Matches any text with a '%' followed later by a 'd', such as "%02d".
	 */
	private static Pattern formatPattern = Pattern.compile(".*\\%.*d.*");
	private String args;
	
	protected FormattedText(String origin) {
		super(origin);
		value = DataCenter.normalizeExpression(origin);
		value = expandResource(value);
	}

	private FormattedText(String origin, String args) {
		super(origin);
		value = DataCenter.normalizeExpression(origin);
		value = expandResource(value);
		// args is normalized as a key, not as an expression.
		this.args = DataCenter.normalizeKey(args);
	}
	
	public static FormattedText create(String expr, String args) {
		if (expr == null) {
			return null;
		}

		// process resource reference
		String origin = expandResource(expr);
		StringsLoader.getInstance(null);
		origin = StringsLoader.getString(origin);

		if (formatPattern.matcher(origin).matches() || 
			origin.contains("%s") || DataCenter.settingPattern.matcher(origin).matches()) {
			if (args == null) {
				return new FormattedText(origin);
			} else {
				return new FormattedText(origin, args);
			}
		} else {
			return new PlainText(origin);
		}
	}
	
	public String format() {
		return DataCenter.formatExpression(value, args);
	}
	
	@Override
	public String toString() {
		return value;
	}

	private static String expandResource(String expr) {
		if (expr.contains("@string")) {
			// For "Hi @string/title", name is "title" and macro is "@string/title"; a name with no
			// resource id leaves the text unchanged.
			String name = expr.substring(expr.indexOf("/") + 1);
			String macro = expr.substring(expr.indexOf("@"));
			MagicLockerApplication app = MagicLockerApplication.getInstance();
			int id = app.getBaseContext().getResources().getIdentifier(name, "string", app.getBaseContext().getPackageName());
			if (id != 0) {
				// replaceFirst treats macro as a regular expression.
				expr = expr.replaceFirst(macro, app.getBaseContext().getString(id));
			}
		}
		return expr;
	}

	@Override
	public final Object getValue() {
		return format();
	}
}
