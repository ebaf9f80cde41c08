/*
 * Keyboard key that can be removed from touch hit testing, can flip its pressed state on release
 * instead of the normal release handling, and moves the touch point for shift, delete and space
 * keys before the base class hit test.
 */
package mobi.zalvabex.magiclocker.security;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

final class PasswordKey extends Keyboard.Key {
	private boolean hitTestEnabled = true;
	private boolean toggleOnRelease;
	public PasswordKey(Resources res, Keyboard.Row parent, int x, int y,
			XmlResourceParser parser) {
		super(res, parent, x, y, parser);
		// An empty popupCharacters string clears popupResId, so the key keeps no popup keyboard
		// resource.
		if (popupCharacters != null && popupCharacters.length() == 0) {
			// If there is a keyboard with no keys specified in popupCharacters
			popupResId = 0;
		}
	}

	final void disableHitTest() {
		hitTestEnabled = false;
	}

	final void enableToggleOnRelease() {
		toggleOnRelease = true;
	}

	@Override
	public final void onReleased(boolean inside) {
		if (toggleOnRelease) {
			// A toggle key stays down after one tap and comes up on the next.
			pressed = !pressed;
		} else {
			super.onReleased(inside);
		}
	}

	@Override
	public final boolean isInside(int x, int y) {
		if (!hitTestEnabled)
			return false;
		int code = codes[0];
		if (code == Keyboard.KEYCODE_SHIFT || code == Keyboard.KEYCODE_DELETE) {
			// Shift and delete move the test point up a tenth of the key height and sideways a
			// sixth of its width, shift to the right and delete to the left; on a 60x50 shift key
			// the point moves by (+10, -5).
			y -= height / 10;
			if (code == Keyboard.KEYCODE_SHIFT)
				x += width / 6;
			if (code == Keyboard.KEYCODE_DELETE)
				x -= width / 6;
		} else if (code == ' ') {
			// Space is tested at a point moved down by the static PasswordKeyboard.spaceOffset.
			y += PasswordKeyboard.spaceOffset;
		}
		return super.isInside(x, y);
	}
}
