/*
 * Builds a keyboard from an XML layout, makes every key a PasswordKey, and remembers the shift key
 * so callers can latch it or set its shown state.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * A password keyboard layout whose keys are PasswordKeys. The shift key can latch, which shows
 * the locked shift state.
 */
public final class PasswordKeyboard extends Keyboard {
	/** How far the space bar's hit area reaches up, in pixels (PasswordKey.isInside). */
	static int spaceOffset = 0;

	private Key shiftKey;

	public PasswordKeyboard(Context context, int xmlLayoutResId) {
		this(context, xmlLayoutResId, 0);
	}

	public PasswordKeyboard(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
		// Static, so the newest keyboard's density sets it for all keys: 4 dp, e.g. 8 px at
		// density 2.0.
		spaceOffset = (int) (4 * context.getResources().getDisplayMetrics().density);
		// The last key whose first code is shift wins; with no such key shiftKey stays null and
		// both shift methods do nothing.
		for (Key key : getKeys()) {
			if (key.codes.length > 0 && key.codes[0] == KEYCODE_SHIFT) {
				shiftKey = key;
			}
		}
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		return new PasswordKey(res, parent, x, y, parser);
	}

	/** Lets the shift key latch: each release flips its pressed state. */
	void lockLayout() {
		if (shiftKey instanceof PasswordKey) {
			((PasswordKey) shiftKey).enableToggleOnRelease();
		}
	}

	void setShiftLocked(boolean locked) {
		if (shiftKey != null) {
			shiftKey.on = locked;
		}
	}
}
