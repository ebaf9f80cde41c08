/*
 * Exercises the unlock-method picker, the PIN and pattern choosers and the lock screen's security
 * panel as one flow under Robolectric. Each test opens ChooseLockGeneric, clicks its rows through
 * the list adapter, builds the chooser from the intent the picker started for a result, feeds it
 * input and hands the result back with receiveResult. When a lock already exists,
 * openPickerConfirmingPin first passes the picker's confirmation step. lockScreenPanelFor then
 * starts MagicLockerActivity and triggers a theme action to see whether a PasswordPanel, a
 * PatternPanel or no panel appears.
 */
package mobi.zalvabex.magiclocker.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.action.ActionContext;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.view.MagicLockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the unlock method, and what the lock screen then asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLockTest {

	@Before
	public void noLock() {
		// The app's classes stay loaded between test classes: drop an earlier test's theme
		// (elements, expressions, actions), as a fresh process has none.
		((MagicLockerApplication) RuntimeEnvironment.getApplication()).getThemeManager().unloadTheme();
		// Starts each test with no password or pattern stored.
		LockSettings.clearLock();
		// Off by default, so every action goes through the panel unless a test turns it on.
		LockSettings.setOnlyHomeLaunch(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings' prefSecurity starts the picker by its component. */
	private static ChooseLockGeneric openPicker() {
		return Robolectric.buildActivity(ChooseLockGeneric.class).setup().get();
	}

	/** Clicks the picker's row of that preference, as a tap on the list does. */
	private static void click(PreferenceActivity activity, String key) {
		// Idles first so posted work has filled the preference list before the row is searched.
		idle();
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matched by identity: the adapter's items are the Preference objects themselves.
			if (adapter.getItem(i) == preference) {
				// A null view is enough for performItemClick; position and id come from the
				// adapter.
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row for " + key);
	}

	private static String currentTitle(ChooseLockGeneric picker) {
		// The category title ends with the current method, e.g. None with no lock and PIN once a
		// PIN is set.
		return picker.findPreference("security_picker_category").getTitle().toString();
	}

	private static void enter(Activity chooser, String text) {
		((EditText) chooser.findViewById(R.id.password_entry)).setText(text);
		chooser.findViewById(R.id.next_button).performClick();
	}

	private static void draw(PatternView view, int... cells) {
		// One timestamp for all events: ACTION_DOWN on the first cell, ACTION_MOVE through the
		// rest, then ACTION_UP on the last cell ends the stroke; cells 0, 1, 2, 5 are later
		// checked as the string 0125.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float[] c = view.getCellCenter(cells[i]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, c[0], c[1], 0));
		}
		float[] c = view.getCellCenter(cells[cells.length - 1]);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, c[0], c[1], 0));
	}

	/** Runs a theme action on the lock screen; answers the security panel it shows, or null. */
	private static View lockScreenPanelFor(String target) {
		// Registers both action names the tests trigger, each with a fresh ActionContext.
		ActionRegistry.register("home", new ActionContext());
		ActionRegistry.register("sms.logs", new ActionContext());
		MagicLockerActivity locker = Robolectric.buildActivity(MagicLockerActivity.class).setup().get();
		ActionRegistry.trigger(target);
		idle();
		// The panel is found by its view tag; a panel that is present but not visible counts as
		// none.
		View panel = locker.getWindow().getDecorView().findViewWithTag("TAG_SECURITY_VIEW");
		return panel != null && panel.getVisibility() == View.VISIBLE ? panel : null;
	}

	/** The picker's options, after confirming the current lock (the PIN 1234) first. */
	private static ChooseLockGeneric openPickerConfirmingPin() {
		ChooseLockGeneric picker = openPicker();
		// With a lock set, the picker first starts a confirmation for a result carrying
		// confirm_credentials.
		ShadowActivity.IntentForResult confirm = shadowOf(picker).getNextStartedActivityForResult();
		assertTrue(confirm.intent.getBooleanExtra("confirm_credentials", false));
		ChooseLockPassword confirmer = Robolectric.buildActivity(ChooseLockPassword.class,
				confirm.intent).setup().get();
		// A wrong entry leaves the confirmer open; the right one sets RESULT_OK.
		enter(confirmer, "4321");
		assertFalse(confirmer.isFinishing());
		enter(confirmer, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(confirmer).getResultCode());
		// Feeding the OK result back lets the picker show its options.
		shadowOf(picker).receiveResult(confirm.intent, Activity.RESULT_OK, null);
		idle();
		return picker;
	}

	@Test
	public void pinIsEnteredTwiceAndThenAskedByTheLockScreen() {
		ChooseLockGeneric picker = openPicker();
		assertTrue(currentTitle(picker).endsWith("None"));
		click(picker, "unlock_set_pin");
		ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
		// The PIN row starts ChooseLockPassword with the PIN mode in the password_type extra.
		assertEquals(LockSettings.MODE_PIN,
				started.intent.getIntExtra("mobi.zalvabex.magiclocker.password_type", 0));

		ChooseLockPassword chooser = Robolectric.buildActivity(ChooseLockPassword.class,
				started.intent).setup().get();
		enter(chooser, "1234");
		// The second entry differs, so nothing is saved and the next pair starts again.
		enter(chooser, "1243");
		assertFalse("a mismatch is refused", LockSettings.hasPasswordLock());
		assertFalse(chooser.isFinishing());
		enter(chooser, "1234");
		enter(chooser, "1234");
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(LockSettings.MODE_PIN, LockSettings.getPasswordType());
		assertTrue(new LockSettings().checkPassword("1234"));

		// Handing the result back updates the picker's title.
		shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(currentTitle(picker).endsWith("PIN"));
		// With a PIN set, even a non-home action such as sms.logs brings up the password panel.
		assertTrue(lockScreenPanelFor("sms.logs") instanceof PasswordPanel);
	}

	@Test
	public void patternIsDrawnTwiceAndThenAskedByTheLockScreen() {
		ChooseLockGeneric picker = openPicker();
		click(picker, "unlock_set_pattern");
		Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals("pattern", intent.getStringExtra("key_lock_method"));

		ChooseLockPattern chooser = Robolectric.buildActivity(ChooseLockPattern.class, intent)
				.setup().visible().get();
		idle();
		PatternView view = (PatternView) chooser.findViewById(R.id.pattern_view);
		draw(view, 0, 1, 2, 5);
		draw(view, 0, 1, 2, 4);
		// Two different patterns save nothing.
		assertFalse(LockSettings.isPattern());
		draw(view, 0, 1, 2, 5);
		draw(view, 0, 1, 2, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertTrue(LockSettings.isPattern());
		// The pattern is stored as its cell index digits in drawing order.
		assertTrue(new LockSettings().checkPattern("0125"));
		assertTrue(lockScreenPanelFor("home") instanceof PatternPanel);
	}

	@Test
	public void aSystemPinBringsTheWarningWhoseDoItNowOpensTheSecuritySettings() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// A system PIN with autolock 0 in the secure settings makes the picker show its warning as
		// soon as it opens.
		Settings.Secure.putLong(resolver, "lockscreen.password_type", LockSettings.MODE_PIN);
		Settings.Secure.putInt(resolver, "lock_pattern_autolock", 0);
		ChooseLockGeneric picker = openPicker();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		// The positive button is the do-it-now choice, which starts the system security settings.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_SECURITY_SETTINGS,
				shadowOf(picker).getNextStartedActivity().getAction());
	}

	@Test
	public void noneClearsTheLockAfterItIsConfirmed() {
		LockSettings.setPassword("1234", LockSettings.MODE_PIN);
		ChooseLockGeneric picker = openPickerConfirmingPin();
		assertTrue(currentTitle(picker).endsWith("PIN"));
		// Choosing None after confirmation clears the lock and finishes the picker with RESULT_OK.
		click(picker, "unlock_set_none");
		assertEquals(LockSettings.MODE_NONE, LockSettings.getPasswordType());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(currentTitle(picker).endsWith("None"));
		assertNull(lockScreenPanelFor("home"));
	}

	@Test
	public void onlyHomeLaunchLetsShortcutsPassWithoutThePanel() {
		LockSettings.setPassword("1234", LockSettings.MODE_PIN);
		ChooseLockGeneric picker = openPickerConfirmingPin();
		// The row toggles the flag; while it is on, only the home action asks for the password.
		click(picker, "unlock_set_security_only_home_launch");
		assertTrue(LockSettings.isOnlyHomeLaunch());
		assertNull(lockScreenPanelFor("sms.logs"));
		assertTrue(lockScreenPanelFor("home") instanceof PasswordPanel);

		// A second click turns the flag off again and every action asks once more.
		click(picker, "unlock_set_security_only_home_launch");
		assertFalse(LockSettings.isOnlyHomeLaunch());
		assertTrue(lockScreenPanelFor("sms.logs") instanceof PasswordPanel);
	}
}
