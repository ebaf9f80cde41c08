package mobi.zalvabex.magiclocker.security;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import mobi.zalvabex.magiclocker.R;

/**
 * Controls a {@link KeyboardView} and the logic for switching between different
 * levels/presentations using several instances of {@link PasswordKeyboard}.
 * This will handle implementing
 * {@link KeyboardView.OnKeyboardActionListener} and send the typed keys as key
 * events to the anchor view.
 * 
 * This class is not thread-safe.
 * 
 */
public final class PasswordKeyboardController implements
		KeyboardView.OnKeyboardActionListener {
	
	private Context context;
	private KeyboardView keyboardView;
	
	/**
	 * the view which shall receive input events
	 */
	private View anchorView;

	/**
	 * Numeric layout.
	 */
	private PasswordKeyboard numericKeyboard;

	/**
	 * A basic qwerty layout (layout, shift, alt).
	 */
	private PasswordKeyboard qwertyKeyboard;

	/**
	 * A basic qwerty layout with shift depressed.
	 */
	private PasswordKeyboard qwertyShiftedKeyboard;

	/**
	 * Symbols and digits layout.
	 */
	private PasswordKeyboard symbolsKeyboard;

	/**
	 * Symbols and digits with shift depressed.
	 */
	private PasswordKeyboard symbolsShiftKeyboard;

	/**
	 * The current mode, as set by {@link #setMode(int)}.
	 */
	private int mode = 0;
	private long[] vibratePattern;
	private Vibrator vibrator;
	private int shiftState = 0;

	/**
	 * All five layouts are built up front, so switching only swaps references. onKey and
	 * cycleShift tell layouts apart by identity.
	 */
	public PasswordKeyboardController(Context context,
			KeyboardView keyboardView, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		this.keyboardView = keyboardView;

		numericKeyboard = new PasswordKeyboard(this.context,
				R.xml.password_kbd_numeric);

		qwertyKeyboard = new PasswordKeyboard(this.context,
				R.xml.password_kbd_qwerty, R.id.mode_normal);
		qwertyKeyboard.lockLayout();
		qwertyShiftedKeyboard = new PasswordKeyboard(this.context,
				R.xml.password_kbd_qwerty_shifted, R.id.mode_normal);
		qwertyShiftedKeyboard.lockLayout();
		// The shifted layouts start shifted so their key caps match the shift state.
		qwertyShiftedKeyboard.setShifted(true);

		symbolsKeyboard = new PasswordKeyboard(this.context,
				R.xml.password_kbd_symbols);
		symbolsKeyboard.lockLayout();
		symbolsShiftKeyboard = new PasswordKeyboard(this.context,
				R.xml.password_kbd_symbols_shift);
		symbolsShiftKeyboard.lockLayout();
		symbolsShiftKeyboard.setShifted(true);

		this.keyboardView.setOnKeyboardActionListener(this);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Handles a key from the keyboard view.
	 * 
	 * @param primaryCode
	 *            The unicode of the key being pressed. If the touch is not on a
	 *            valid key, the value will be zero.
	 */
	@Override
	public void onKey(int primaryCode, int[] codes) {
		// Delete has no character, so it goes to the root view as a down/up KEYCODE_DEL pair
		// sharing one timestamp.
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			long when = SystemClock.uptimeMillis();
			View view = anchorView.getRootView();
			view.dispatchKeyEvent(new KeyEvent(when, when, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
			view.dispatchKeyEvent(new KeyEvent(when, when, KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			cycleShift();
		} else if (primaryCode != Keyboard.KEYCODE_CANCEL) {
			if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE
					&& keyboardView != null) {
				Keyboard current = keyboardView.getKeyboard();
				PasswordKeyboard next;
				// Mode change toggles between the qwerty and symbols families and always lands
				// unshifted, hence shift state 0. From the numeric layout nothing happens.
				if (current == qwertyKeyboard || current == qwertyShiftedKeyboard) {
					next = symbolsKeyboard;
				} else if (current == symbolsKeyboard
						|| current == symbolsShiftKeyboard) {
					next = qwertyKeyboard;
				} else {
					next = null;
				}
				if (next != null) {
					keyboardView.setKeyboard(next);
					shiftState = 0;
				}
			} else {
				// Space and newline pass through unchanged while shifted. Every other code is
				// upper-cased.
				if (keyboardView.isShifted() && primaryCode != ' '
						&& primaryCode != '\n') {
					primaryCode = Character.toUpperCase(primaryCode);

				}
				sendCharacter(primaryCode);

				// State 1 is a one-shot shift. Forcing state 2 makes cycleShift drop to state 0
				// and the unshifted layout after one character.
				if (shiftState == 1) {
					shiftState = 2;
					cycleShift();
				}
			}
		}
	}

	/**
	 * Sends a character to anchor's view via
	 * {@link View#dispatchKeyEvent(android.view.KeyEvent)}
	 * 
	 * @param unicode
	 *            character to be sent
	 */
	private void sendCharacter(int unicode) {
		View root = anchorView.getRootView();
		KeyCharacterMap kcm = KeyCharacterMap
				.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		// The cast keeps only 16 bits of the code. getEvents gives null when the virtual keyboard
		// map cannot produce the character, and then nothing is sent.
		KeyEvent[] events = kcm.getEvents(new char[] { (char) unicode });
		if (events != null) {
			final int N = events.length;
			for (int i = 0; i < N; i++) {
				KeyEvent event = events[i];
				// changeFlags returns a new event, marked as soft keyboard input that keeps touch
				// mode.
				event = KeyEvent.changeFlags(event, event.getFlags()
						| KeyEvent.FLAG_SOFT_KEYBOARD
						| KeyEvent.FLAG_KEEP_TOUCH_MODE);
				root.dispatchKeyEvent(event);
			}
		}
	}

	@Override
	public void onPress(int primaryCode) {
		if (vibratePattern != null) {
			// A repeat index of -1 plays the pattern once per key press.
			vibrator.vibrate(vibratePattern, -1);
		}
	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}

	/**
	 * @param mode
	 *            0 for the qwerty layout, 1 for the numeric layout
	 */
	public void setMode(int mode) {
		// Any other value leaves the keyboard unchanged but is still stored as the mode.
		switch (mode) {
		case 1:
			keyboardView.setKeyboard(numericKeyboard);
			shiftState = 0;
			keyboardView.setPreviewEnabled(false);
			break;
		case 0:
			keyboardView.setKeyboard(qwertyKeyboard);
			shiftState = 0;
			
			// Qwerty key previews follow the system show-password setting and default to on when
			// it is unset. The numeric layout never previews.
			boolean showPW = Settings.System.getInt(context
					.getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD, 1) != 0;
	        keyboardView.setPreviewEnabled(showPW);
			break;
		}
		this.mode = mode;
	}

	/**
	 * Cycles the shift state: off, on, locked and back to off. On the symbols
	 * layouts shift goes straight from off to locked.
	 */
	private void cycleShift() {
		if (keyboardView != null) {
			Keyboard current = keyboardView.getKeyboard();
			PasswordKeyboard next;
			boolean isQwerty = current == qwertyKeyboard
					|| current == qwertyShiftedKeyboard;
			if (shiftState == 0) {
				// state 0 (shift off) -> go to 1 (shift on) on the qwerty
				// layouts, and 2 (shift locked) on the symbols layouts.
				shiftState = isQwerty ? 1 : 2;
				next = isQwerty ? qwertyShiftedKeyboard
						: symbolsShiftKeyboard;
			} else if (shiftState == 1) {
				// State 1 (shift on) -> shift locked (state 2) next time shift
				// is pressed.
				shiftState = 2;
				next = isQwerty ? qwertyShiftedKeyboard
						: symbolsShiftKeyboard;
			} else if (shiftState == 2) {
				// state 2 (shift locked) -> go to shift off (state 0) if shift
				// is pressed.
				shiftState = 0;
				next = isQwerty ? qwertyKeyboard : symbolsKeyboard;
			} else {
				next = null;
			}
			if (next != null) {
				// Going from state 1 to 2 stays on the shifted layout, so the keyboard is swapped
				// only when it actually changes.
				if (next != current) {
					keyboardView.setKeyboard(next);
				}
				// The lock flag is set after the swap so it applies to the layout now shown.
				next.setShiftLocked(shiftState == 2);
				keyboardView.setShifted(shiftState != 0);
			}
		}
	}

	public void setVibrationEnabled(boolean enabled) {
		vibratePattern = null;

		if (enabled) {
			// Timings in ms: wait 0, vibrate 10, pause 20, vibrate 30.
			vibratePattern = new long[4];
			vibratePattern[0] = 0;
			vibratePattern[1] = 10;
			vibratePattern[2] = 20;
			vibratePattern[3] = 30;
		}
	}
}
