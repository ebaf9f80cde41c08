/*
 * Steps through images. Each ValueFrame child holds a source text and an index. Because this
 * animation is not elementwise, the current frame's Value objects reach computeValue unchanged
 * until the next frame's time point. computeValue formats the text and picks the image source by
 * prefix: shortcut icons from the app config, setting images from the cached theme settings, and
 * anything else as a theme slot bitmap loaded with the index.
 */
package mobi.zalvabex.magiclocker.element.frame;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.element.IntValue;
import mobi.zalvabex.magiclocker.f.a.IllegalAttributeException;
import mobi.zalvabex.magiclocker.f.a.ManifestFormatException;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;

import org.xml.sax.Attributes;

public class ValueAnimation extends FrameAnimation {
	private FormattedText delayFrame;

	@Override
	protected final Object computeValue(Object cover, Object[] values) {

		Object result = null;
		// Slot 1 is the IntValue index and slot 0 the FormattedText source. Both are still
		// wrapped, because this mode skips getValue.
		int i = ((IntValue) values[1]).resolve();
		String text = ((FormattedText) values[0]).format();
		// Prefixes are checked in order. Text matching neither prefix goes to loadSlotBitmap
		// together with the index.
		if(text.startsWith("shortcut.")){
			result = MagicLockerApplication.getInstance().appConfig.getIcon(DataCenter.toShortcutName(text));
		} else if(text.startsWith("setting.")){
			result = ThemeSettingsManager.getCachedImage(DataCenter.toSettingName(text));
		} else {
			result = MagicLockerApplication.getInstance().getThemeManager()
			.loadSlotBitmap(text, i);	
		}
		return result;
	}

	@Override
	protected final Object getDelayedValue() {
		if (delayFrame != null) {
			// The delay image is loaded with this animation's own index, not with a frame's index.
			return MagicLockerApplication.getInstance().getThemeManager()
					.loadSlotBitmap(delayFrame.format(), index);
		} else
			return null;
	}

	public ValueAnimation() {
		super(false);
	}

	@Override
	protected final Class getFrameClass() {
		return ValueFrame.class;
	}
	
	@Override
	public final void parseAttributes(Attributes attrs) throws IllegalAttributeException{
		super.parseAttributes(attrs);

		String str;
		str = attrs.getValue("delay_frame"); 
		if (str != null) {
			delayFrame = FormattedText.create(str, attrs
					.getValue("args"));
		}
	}
	
	@Override
	public final void start() throws ManifestFormatException {
		super.start();
	}
	
	@Override
	protected final AnimationFrame createFrame() {
		if(children.size() != 0){
			int i = index;
			int j = 0;
			// The default frame reuses the first child's source text. Its index is 100 times this
			// element's index plus 10000, so index 3 gives 10300.
			String s = ElementRegistry.get(((Integer)children.get(0)).intValue()).getSrc().format();
			return new ValueFrame(s, i * 100 + 10000 + j);
		} else return null;
	}
	

	@Override
	public final void clear() {
		super.clear();
	}
}
