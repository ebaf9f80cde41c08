/*
 * Describes one user-editable theme setting. parseAttributes stores the required name and type and
 * a set of optional fields. start then gathers OptionNode children for list settings, works out
 * the mask size for mask cropping, and registers the element with ThemeSettingsManager. Getters
 * format the stored texts on each call and give defaults for absent ones: "" for most strings, -1
 * for numbers, null for cropping type and mask file.
 */
package mobi.zalvabex.magiclocker.element2;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;

import org.xml.sax.Attributes;

public class SettingElement extends Element2 {
	
	private FormattedText name;	
	private FormattedText type;
	private FormattedText title;
	private FormattedText summary;
	private FormattedText defaultValue;
	private FormattedText optionType;
	private FormattedText maxLength;
	private FormattedText group;
	private IntValue min;
	private IntValue max;
	private FormattedText croppingType;
	private FormattedText maskFile;
	/**
	 * Defaults to 1 when allow_alpha is absent; clear does not reset it.
	 */
	private int allowAlpha = 1;
	private FormattedText colorsList;
	private FormattedText imagePath;
	
	// for list setting type
	private List items;
	
	@Override
	public final void draw(long currentTime, Canvas canvas, Paint paint) {
		// null impl.
	}
	
	/**
	 * Expects parseAttributes to have run first: type is non-null only after a successful parse.
	 */
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
		
		if (type.format().equalsIgnoreCase("list")) {
			if (optionType == null) {
				// A list setting without option_type gets "string" as its option type.
				optionType = FormattedText.create("string", null);
			}
			
			items = new ArrayList();
			
			// Children are looked up by registry id in list order; only OptionNode children become
			// items and any other child is skipped.
			for (int i = 0, N = children.size(); i < N; i++) {
				Element2 child = ElementRegistry.get((Integer) children.get(i));
				
				if (child instanceof OptionNode) {
					items.add((OptionNode) child);
				}
			}
		}
		
		// Mask cropping requires mask_file. The element is registered only if this check passes,
		// so a failure here leaves the setting unregistered.
		if (croppingType != null && croppingType.format().equals("mask")) {
			if (this.maskFile == null) {
				throw new ManifestFormatException(SettingElement.class.getName(), "Missed 'mask_file' attribute.");
			}
			
			// If either width or height is missing, both are replaced by the mask image's real
			// size. For example, a 120x80 mask gives width 120 and height 80.
			if (this.width == null || this.height == null) {
				String maskFile = this.maskFile.format();
				File imgFile = MagicLockerApplication.getInstance().getThemeManager().getAssetFile(maskFile);
				
				//read image size and set width, height.
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes only the image header to fill outWidth and outHeight, without allocating
				// pixel data.
				options.inJustDecodeBounds = true;
				
				try {
					BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
					this.width = IntValue.parse(String.valueOf(options.outWidth));
					this.height = IntValue.parse(String.valueOf(options.outHeight));
				} catch (Exception e) {
					// Any exception thrown in the try block is reported as a
					// ManifestFormatException.
					throw new ManifestFormatException(SettingElement.class.getName(), "Failed to parse mask file width/height.");
				}
			}
		}
		
		// Reached only after the list and mask steps have succeeded.
		ThemeSettingsManager.register(this);
	}

	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException {
		super.parseAttributes(attrs);
		
		String value = null;
		
		if ((value = attrs.getValue("name")) != null) {
			this.name = FormattedText.create(value, null);
		} else {
			throw new IllegalAttributeException("Setting Name", "no indicated 'name' attribute");
		}
		
		if ((value = attrs.getValue("type")) != null) {
			this.type = FormattedText.create(value, null);
		} else {
			throw new IllegalAttributeException("Setting Type", "no indicated 'type' attribute");
		}
		
		if ((value = attrs.getValue("title")) != null) {
			this.title = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("summary")) != null) {
			this.summary = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("default")) != null) {
			this.defaultValue = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("option_type")) != null) {
			this.optionType = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("max_length")) != null) {
			this.maxLength = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("group")) != null) {
			this.group = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("min")) != null) {
			this.min = IntValue.parse(value);
		}
		
		if ((value = attrs.getValue("max")) != null) {
			this.max = IntValue.parse(value);
		}
		
		if ((value = attrs.getValue("cropping_type")) != null) {
			this.croppingType = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("mask_file")) != null) {
			this.maskFile = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("allow_alpha")) != null) {
			// Parsed as a plain integer, so non-numeric text throws NumberFormatException.
			this.allowAlpha = Integer.valueOf(value);
		}
		
		if ((value = attrs.getValue("colors_list")) != null) {
			this.colorsList = FormattedText.create(value, null);
		}
		
		if ((value = attrs.getValue("image_path")) != null) {
			this.imagePath = FormattedText.create(value, null);
		}
	}

	@Override
	public final void clear() {
		super.clear();
		
		// The items list is emptied before the reference is dropped.
		if (items != null) {
			items.clear();
		}
		items = null;
		
		name = null;
		type = null;
		title = null;
		summary = null;
		defaultValue = null;
		optionType = null;
		maxLength = null;
		group = null;
		min = null;
		max = null;
		croppingType = null;
		maskFile = null;
		colorsList = null;
		imagePath = null;
	}
	
	/**
	 * Null unless start ran for a "list" type setting; after clear it is null again.
	 */
	public final List getItems() {
		return this.items;
	}
	
	/**
	 * Calls format() on name and type directly, so both throw NullPointerException after clear or
	 * before a successful parse.
	 */
	public final String getName() {
		return name.format();
	}

	public final String getType() {
		return type.format();
	}
	
	public final String getOptionType() {
		return optionType == null ? "" : optionType.format();
	}
	
	public final String getTitle() {
		return title == null ? "" : title.format();
	}
	
	public final String getSummary() {
		return summary == null ? "" : summary.format();
	}
	
	public final String getGroup() {
		return group == null ? "" : group.format();
	}
	
	public final String getDefaultValue() {
		return defaultValue == null ? "" : defaultValue.format();
	}
	
	/**
	 * Return -1 when width or height is unset, which for a mask setting means start derived no
	 * size.
	 */
	public final int getMaskWidth() {
		return width != null ? width.resolve().intValue() : -1;
	}
	
	public final int getMaskHeight() {
		return height != null ? height.resolve().intValue() : -1;
	}
	
	/**
	 * Unlike the string getters above, these return null rather than "" when the attribute is
	 * absent.
	 */
	public final String getCroppingType() {
		return croppingType != null ? croppingType.format() : null;
	}
	
	public final int getMin() {
		return min != null ? min.resolve().intValue() : -1;
	}
	
	public final int getMax() {
		return max != null ? max.resolve().intValue() : -1;
	}
	
	public final String getMaskFile() {
		return maskFile != null ? maskFile.format() : null;
	}
	
	public final int getAllowAlpha() {
		return allowAlpha;
	}
	
	public final String getColorsList() {
		return colorsList != null ? colorsList.format() : "";
	}
	
	/**
	 * Falls back to "." when image_path was not given.
	 */
	public final String getImagePath() {
		return imagePath != null ? imagePath.format() : ".";
	}
}
