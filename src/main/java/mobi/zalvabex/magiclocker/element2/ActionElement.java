/*
 * Declares a named action slot from theme markup. parseAttributes reads the required name, plus an
 * optional default action, image, text and size limits, then builds a SettingShortcut and adds it
 * to the application's config. That registration happens while the attributes are parsed, not in
 * start. Drawing does nothing, so the registered shortcut is this element's only effect.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.Canvas;
import android.graphics.Paint;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.action.SettingShortcut;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class ActionElement extends Element2 {

	private FormattedText name;
	private FormattedText defaultAction;
	private FormattedText defaultText;
	private IntValue maxWidth;
	private IntValue maxHeight;
	private IntValue maxTextLength;
	
	@Override
	public final void draw(long currentTime, Canvas canvas, Paint paint) {
		// null impl.
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException {
		super.parseAttributes(attrs);
		
		String value = null;
		
		if ((value = attrs.getValue("name")) != null) {
			name = FormattedText.create(value, null);
		}
		// Thrown whenever name is still null after the lookup, for example when the attribute is
		// absent, because name.format() below supplies the shortcut key.
		if (name == null) {
			throw new IllegalAttributeException("Name", "Cannot find 'Name' attribute.");
		}
		
		if ((value = attrs.getValue("default_action")) != null) {
			defaultAction = FormattedText.create(value, attrs.getValue("action_args"));
		}
		
		if ((value = attrs.getValue("default_image")) != null) {
			// Stored in the inherited src field, which later becomes the shortcut's icon name.
			src = FormattedText.create(value, attrs.getValue("image_args"));
		}
		
		if ((value = attrs.getValue("default_text")) != null) {
			defaultText = FormattedText.create(value, attrs.getValue("text_args"));
		}
		
		if ((value = attrs.getValue("max_width")) != null) {
			maxWidth = IntValue.parse(value);
		}
		
		if ((value = attrs.getValue("max_height")) != null) {
			maxHeight = IntValue.parse(value);
		}
		
		if ((value = attrs.getValue("max_text_length")) != null) {
			maxTextLength = IntValue.parse(value);
		}
		
		SettingShortcut shortcut = new SettingShortcut();
		shortcut.shortcutKey = name.format();
		shortcut.value = defaultAction;
		shortcut.label = defaultText;
		shortcut.iconName = src;
		
		// Each optional limit resolves to its value, or to -1 when its attribute was not given.
		// For example, without max_width the shortcut gets maxWidth -1.
		if (maxWidth != null)
			shortcut.maxWidth = maxWidth.resolve();
		else
			shortcut.maxWidth = -1;
		
		if (maxHeight != null)
			shortcut.maxHeight = maxHeight.resolve();
		else 
			shortcut.maxHeight = -1;
		
		// width and height are inherited fields and are not read from attributes in this method.
		if (width != null)
			shortcut.width = width.resolve();
		else
			shortcut.width = -1;
		
		if (height != null)
			shortcut.height = height.resolve();
		else
			shortcut.height = -1;
		
		if (maxTextLength != null)
			shortcut.maxLength = maxTextLength.resolve();
		else
			shortcut.maxLength = -1;
		
		// Every call to parseAttributes adds a new shortcut to appConfig.
		MagicLockerApplication.getInstance().appConfig.addSetting(shortcut);
	}

	/**
	 * Only name, defaultAction and defaultText are reset here; the IntValue limits keep their
	 * values until a later parse sets them again.
	 */
	@Override
	public final void clear() {
		super.clear();
		
		name = null;
		defaultAction = null;
		defaultText = null;
	}
	
}
