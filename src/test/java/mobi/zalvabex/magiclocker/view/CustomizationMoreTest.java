/*
 * Drives the customization tab, ThemeCustomizationAgent, as a user would and then checks what the
 * lock screen shows. setUp starts the app through SettingsProcessSupport.startWithBundledTheme,
 * and each test opens the tab with openTab. It acts through preference clicks and dialogs, then
 * calls reloadOnTheLockScreen so ThemeManager.loadTheme rebuilds state from what was stored.
 * Assertions then read the static holders DataCenter and ThemeSettingsManager. The main looper is
 * idled after clicks because dialogs and posted work run there.
 */
package mobi.zalvabex.magiclocker.view;

import static mobi.zalvabex.magiclocker.view.SettingsProcessSupport.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.library.customization.ThemeImageCroppingActivity;
import mobi.zalvabex.magiclocker.library.customization.widgets.NumberPicker;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.service.SoundManager;

/**
 * The customization tab's other jobs on the bundled theme, in the settings process: wallpaper,
 * date format, sound effects, the theme's own settings and the points store. The main process's
 * lock screen loads the theme again from what was stored (loadTheme), and shows the change.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CustomizationMoreTest {
	private MagicLockerApplication app;

	@Before
	public void setUp() throws Exception {
		app = SettingsProcessSupport.startWithBundledTheme();
	}

	private static ThemeCustomizationAgent openTab() {
		// setup runs the activity through create, start and resume, so its preferences are built
		// from the theme already loaded.
		return Robolectric.buildActivity(ThemeCustomizationAgent.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of a list preference, as the user does. */
	private static void choose(ThemeCustomizationAgent agent, String key, int index) {
		// The click opens a list dialog; idling lets it show before getLatestAlertDialog reads it,
		// and index counts items from 0.
		clickPreference(agent, key);
		idle();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private void reloadOnTheLockScreen() {
		// loadTheme(true, null) returns true when the stored theme loads; a false result fails the
		// test at once.
		assertTrue(app.getThemeManager().loadTheme(true, null));
	}

	@Test
	public void wallpaperFromTheThemeTheSystemOrAPickedPictureIsWhatTheLockScreenShows() throws Exception {
		// the bundled theme with a wallpaper that the user may choose
		File layout = new File(app.getThemeManager().getAssetsDir(), "layout.xml");
		String xml = new String(Files.readAllBytes(layout.toPath()), "UTF-8");
		Files.write(layout.toPath(), xml.replace("<wallpaper type=\"0\"/>", "<wallpaper type=\"1\"/>").getBytes("UTF-8"));
		reloadOnTheLockScreen();
		ThemeCustomizationAgent agent = openTab();

		// Item 1 uses the system wallpaper (no bitmap) and item 0 the theme's own.
		choose(agent, "opt_assign_wallpaper", 1);
		assertTrue(ThemeSettingsManager.usesWallpaper());
		assertNull(ThemeSettingsManager.wallpaperBitmap);
		choose(agent, "opt_assign_wallpaper", 0);
		assertFalse(ThemeSettingsManager.usesWallpaper());
		assertNotNull(ThemeSettingsManager.wallpaperBitmap);

		// no picture yet: the gallery is asked for one cropped to the screen
		choose(agent, "opt_assign_wallpaper", 2);
		// The picker request wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT, and its outputY
		// asks for the display's height.
		ShadowActivity.IntentForResult pick = shadowOf(agent).getNextStartedActivityForResult();
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals(agent.getWindowManager().getDefaultDisplay().getHeight(), get.getIntExtra("outputY", 0));
		// No gallery runs, so the picture is written straight to the requested output file before
		// RESULT_OK is delivered.
		File cropped = new File(((Uri) get.getParcelableExtra("output")).getPath());
		Files.copy(new File(app.getFilesDir(), "classic.ml/resources/wallpaper/standard/wallpaper.jpg").toPath(), cropped.toPath());
		shadowOf(agent).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// The received picture is kept as user_perfer_bg.jpg and loaded 800 pixels high.
		assertTrue(new File(app.getFilesDir(), "user_perfer_bg.jpg").exists());
		assertEquals(800, ThemeSettingsManager.wallpaperBitmap.getHeight());

		// the lock screen's next load draws the picture, not the theme's wallpaper
		reloadOnTheLockScreen();
		assertEquals(800, ThemeSettingsManager.wallpaperBitmap.getHeight());
		// Checks instances: the drawn bitmap is the user's picture, not the theme's wallpaper
		// object.
		assertNotSame(app.getThemeManager().getWallpaper(), ThemeSettingsManager.wallpaperBitmap);
	}

	@Test
	public void dateFormatChosenHereIsTheLockScreenDateText() {
		ThemeCustomizationAgent agent = openTab();
		// the tab is headed by the theme's info
		assertEquals("Classic", agent.findPreference("theme_customization_info").getTitle());
		// Item 4 gives the pattern "MMMM d, EEEE" and item 0 gives "EEEE, d MMMM", each formatting
		// today's date.
		choose(agent, "opt_assign_dateformat", 4);
		reloadOnTheLockScreen();
		// the date element of the bundled theme is customizable: it shows this text
		assertEquals(new SimpleDateFormat("MMMM d, EEEE").format(new Date()), app.getClockDateFormatter().getDateText());

		choose(agent, "opt_assign_dateformat", 0);
		reloadOnTheLockScreen();
		assertEquals(new SimpleDateFormat("EEEE, d MMMM").format(new Date()), app.getClockDateFormatter().getDateText());
	}

	@Test
	public void soundEffectsOffReleaseTheSoundsAndOnLoadThemAgain() throws Exception {
		// soundPool is private, so reflection reads it to see whether sounds are loaded.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ThemeCustomizationAgent agent = openTab();
		assertNotNull(pool.get(app.soundManager));

		// Turning effects off releases the pool at once, and the stored off value keeps it null
		// across a reload.
		clickPreference(agent, "prefEnableSoundEffect");
		assertNull(pool.get(app.soundManager));
		reloadOnTheLockScreen();
		assertNull(pool.get(app.soundManager));

		clickPreference(agent, "prefEnableSoundEffect");
		assertNotNull(pool.get(app.soundManager));
	}

	@Test
	public void themeSettingsOfTheOtherTypesReachTheLockScreen() throws Exception {
		ThemeCustomizationAgent agent = openTab();
		// Clicking the checkbox flips show_seconds; it then reads 0.
		clickPreference(agent, "show_seconds");

		// Opening the dialog, typing and pressing the positive button is what commits an
		// EditTextPreference value.
		clickPreference(agent, "greeting");
		EditTextPreference greeting = (EditTextPreference) agent.findPreference("greeting");
		greeting.getEditText().setText("Hi");
		((AlertDialog) greeting.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		clickPreference(agent, "text_size");
		AlertDialog size = (AlertDialog) ((DialogPreference) agent.findPreference("text_size")).getDialog();
		((NumberPicker) shadowOf(size).getView()).getChildAt(2).performClick();
		size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// mirrored at once, then what the lock screen loads
		for (int load = 0; load < 2; load++) {
			assertEquals(0, DataCenter.getSettingInt("show_seconds"));
			assertEquals("Hi", DataCenter.getSettingString("greeting"));
			assertEquals(29, DataCenter.getSettingInt("text_size"));
			reloadOnTheLockScreen();
		}

		// an image: the cropping screen saves the picked picture where it was told
		clickPreference(agent, "badge");
		ShadowActivity.IntentForResult toCropping = shadowOf(agent).getNextStartedActivityForResult();
		ThemeImageCroppingActivity cropping = Robolectric.buildActivity(ThemeImageCroppingActivity.class, toCropping.intent).setup().get();
		cropping.findViewById(R.id.select_image_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(cropping).getNextStartedActivityForResult();
		File logo = new File(app.getThemeManager().getAssetsDir(), "logo.png");
		// The theme's own logo.png stands in as the picked picture, delivered as a file URI.
		shadowOf(cropping).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
		ShadowActivity.IntentForResult crop = shadowOf(cropping).getNextStartedActivityForResult();
		String saved = toCropping.intent.getStringExtra("key_theme_image_saving_path");
		// No crop app runs, so the picture is copied to the saving path before the crop result
		// arrives.
		Files.copy(logo.toPath(), new File(saved).toPath());
		shadowOf(cropping).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// The cropping activity's result intent is handed back to the tab as its own activity
		// result.
		shadowOf(agent).receiveResult(toCropping.intent, Activity.RESULT_OK, shadowOf(cropping).getResultIntent());

		assertEquals(96, ThemeSettingsManager.getCachedImage("badge").getWidth());
		// a second pick starts from this picture
		assertEquals(saved, agent.findPreference("badge").getIntent().getStringExtra("key_theme_image_old"));
	}

	@Test
	public void pointsStoreHasNoPointsSoARowClickSpendsNothing() {
		Locale locale = Locale.getDefault();
		// The default locale is switched to zh for this test and always restored in finally, so
		// later tests keep theirs.
		Locale.setDefault(new Locale("zh"));
		try {
			ThemeCustomizationAgent agent = openTab();
			clickPreference(agent, "theme_rewards");
			idle();
			AlertDialog rewards = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(0, agent.rewardPoints);
			shadowOf(rewards).clickOnItem(0);
			idle();
			// With 0 points, choosing a row only shows the not-enough toast, and the reward stays
			// locked.
			assertEquals(app.getString(R.string.reward_gold_not_enough), ShadowToast.getTextOfLatestToast());
			assertFalse(PurchaseManager.isUnlocked(app.getPackageName() + "shortcuts"));

			// the offer wall, where points are earned, has no offers
			rewards.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertNull(shadowOf(agent).getNextStartedActivity());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
