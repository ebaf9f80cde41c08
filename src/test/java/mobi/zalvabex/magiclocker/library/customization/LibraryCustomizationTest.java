/*
 * Drives the theme customisation screens and the customization content provider end to end under
 * Robolectric, on the bundled classic.ml theme that setUp installs and applies before every test.
 * Screens are launched through start, which addresses them by component with the theme file and
 * host package extras and first checks that the manifest resolves them. idle drains the main
 * looper so posted work, dialog handling and broadcasts land before an assertion. Edits are made
 * either through screen widgets or straight through the provider, and the effect is checked in
 * DataCenter, ThemeSettingsManager, the application or the provider's query rows. The field more
 * and the helpers open, ok and views serve only the last test.
 */
package mobi.zalvabex.magiclocker.library.customization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.action.SettingShortcut;
import mobi.zalvabex.magiclocker.library.customization.widgets.ImageListPreference;
import mobi.zalvabex.magiclocker.library.customization.widgets.NumberPicker;
import mobi.zalvabex.magiclocker.library.customization.widgets.TextStyleEditor;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;
import mobi.zalvabex.magiclocker.theme.ThemeMetadata;
import mobi.zalvabex.magiclocker.view.IconPreference;

/**
 * The customisation screens on the bundled theme, started by component as a theme package starts
 * them, talking to the app through the customization provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCustomizationTest {
	/**
	 * Theme file name passed as an extra to every screen and as the selection argument to provider
	 * updates and queries; generalSettingsGoThroughTheProvider shows an update without it throws
	 * IllegalArgumentException.
	 */
	static final String THEME = "classic.ml";

	/**
	 * Set afresh in setUp from Robolectric's application for each test.
	 */
	MagicLockerApplication app;

	@Before
	public void setUp() throws Exception {
		// Marks external storage mounted before the themes are installed, so code that checks the
		// storage state sees it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		ThemeLoader.installAllThemes(app);
		// Applying the theme must return null, which the tests take as success; every later check
		// relies on Classic being the current theme.
		assertNull(app.getThemeManager().execute(THEME, true));
	}

	static <T extends Activity> T start(MagicLockerApplication app, Class<T> screen) {
		// Builds an explicit intent as a theme package would, carrying the theme file name and the
		// host package name in the magiclocker.cc extras.
		Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), screen.getName()))
				.putExtra("magiclocker.cc.extra_themefilename", THEME)
				.putExtra("magiclocker.cc.extra_themepackagename", app.getPackageName());
		// Fails with the class name when no manifest entry resolves the component, instead of
		// letting Robolectric build an undeclared activity.
		assertNotNull(screen.getName(), app.getPackageManager().resolveActivity(intent, 0));
		// setup() takes the activity through create, start and resume, so its preferences and
		// views exist when it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() {
		// Runs every task queued on the main looper, so posted dismissals, handler messages and
		// broadcast deliveries happen before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		// Throws ClassCastException or NullPointerException if the id is not a TextView on that
		// screen.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void eachScreenShowsTheBundledThemesRows() throws Exception {
		ThemeCustomizationShortcutsActivity shortcuts = start(app, ThemeCustomizationShortcutsActivity.class);
		assertEquals("Classic", shortcuts.getTitle().toString());
		// Guards the loop below against passing with nothing to check on an empty item map.
		assertTrue(app.appConfig.getItems().size() > 0);
		for (Object key : app.appConfig.getItems().keySet()) {
			// Each slot key from appConfig must map to an IconPreference titled with that slot's
			// label.
			IconPreference slot = (IconPreference) shortcuts.findPreference((String) key);
			assertEquals(app.appConfig.getLabel((String) key), slot.getTitle().toString());
		}

		ThemeCustomizationMoreActivity more = start(app, ThemeCustomizationMoreActivity.class);
		// Same guard as above for the setting keys.
		assertTrue(ThemeSettingsManager.settingKeys.size() > 0);
		for (Object key : ThemeSettingsManager.settingKeys) {
			assertNotNull((String) key, more.findPreference((String) key));
		}
		ListPreference color = (ListPreference) more.findPreference("text_color");
		// The list keeps the colour as the decimal string of the int setting, so the int is
		// compared through String.valueOf.
		assertEquals(String.valueOf(DataCenter.getSettingInt("text_color")), color.getValue());
		// The Clock group holds exactly three preferences on this theme.
		assertEquals(3, ((PreferenceGroup) more.findPreference("Clock")).getPreferenceCount());
		assertNotNull(more.findPreference("reset_pref_key"));

		// The badge preference carries a ready-made intent for the cropping screen; it is built
		// directly from that intent instead of clicking, which would only record the start.
		Intent crop = more.findPreference("badge").getIntent();
		ThemeImageCroppingActivity cropping = Robolectric.buildActivity(ThemeImageCroppingActivity.class, crop).setup().get();
		// The size label ends with width*height of the crop target, 40*40 for the badge.
		assertTrue(text(cropping, R.id.image_size_text).endsWith("40*40"));

		ThemeMetadata metadata = app.getThemeManager().getTheme();
		// the host's package manager knows no icons until it is told them
		Drawable icon = app.getDrawable(R.drawable.icon);
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
		ThemeDetailInformation details = start(app, ThemeDetailInformation.class);
		// The metadata comes from the applied theme, so its title must already be Classic.
		assertEquals(metadata.title, "Classic");
		assertTrue(text(details, R.id.theme_name_version).contains("Classic"));
		assertTrue(text(details, R.id.theme_name_version).endsWith(metadata.version));
		assertTrue(text(details, R.id.theme_author).endsWith(metadata.author));
		assertTrue(text(details, R.id.theme_description).endsWith(metadata.description));
		// the theme package's icon over the default background (no partner package)
		assertSame(icon, ((ImageView) details.findViewById(R.id.theme_icon)).getDrawable());
		// getCreatedFromResId proves the background was loaded from the default resource, not from
		// some other drawable.
		assertEquals(R.drawable.theme_detail_bg_default, shadowOf(((ImageView) details.findViewById(R.id.theme_background)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void themeDetailsOfTheCurrentThemeAndNoFileOutsideTheTheme() throws Exception {
		// buildSettingUri addresses a named row of the customization provider; theme_details needs
		// no selection and yields the current theme's metadata in one row.
		Cursor row = app.getContentResolver().query(ThemeCustomizationActivity.buildSettingUri("theme_details"), null, null, null, null);
		assertTrue(row.moveToFirst());
		ThemeMetadata metadata = app.getThemeManager().getTheme();
		assertEquals(metadata.title, row.getString(row.getColumnIndex("theme_name")));
		assertEquals(metadata.version, row.getString(row.getColumnIndex("theme_version")));
		assertEquals(metadata.author, row.getString(row.getColumnIndex("theme_author")));
		assertEquals(metadata.description, row.getString(row.getColumnIndex("theme_description")));
		row.close();

		// a theme image opens; a path that climbs out of the theme does not
		String icon = app.appConfig.getSetting((String) app.appConfig.getItems().keySet().iterator().next()).iconName.format();
		// Opens and closes the default image of the first slot's icon, proving the provider serves
		// a file inside the theme.
		app.getContentResolver().openInputStream(ThemeCustomizationActivity.buildSettingUri(ThemeCustomizationUtil.defaultImagePathPrefix() + icon)).close();
		try {
			// The .. segments lead two levels up to the theme's metadata.xml; the provider must
			// answer FileNotFoundException, and fail() catches a stream opened instead.
			app.getContentResolver().openInputStream(Uri.parse(ThemeCustomizationUtil.contentUri + "/list_setting/list_image_path/../../metadata.xml"));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void generalSettingsGoThroughTheProvider() throws Exception {
		Uri general = ThemeCustomizationActivity.buildSettingUri("general");
		ContentValues values = new ContentValues();
		// Option indexes go in as strings in ContentValues and come back as ints from the cursor.
		values.put("dateformat_opt_idx", "2");
		// update reports one changed row; the selection argument carries the theme file name.
		assertEquals(1, app.getContentResolver().update(general, values, THEME, null));
		values = new ContentValues();
		// A false boolean reads back as 0 in the query row.
		values.put("sound_effect_enabled", false);
		app.getContentResolver().update(general, values, THEME, null);
		Cursor row = app.getContentResolver().query(general, null, THEME, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(2, row.getInt(row.getColumnIndex("dateformat_opt_idx")));
		assertEquals(0, row.getInt(row.getColumnIndex("sound_effect_enabled")));
		row.close();
		// The update reaches the application's clock date formatter, not just the stored value.
		assertEquals(2, app.getClockDateFormatter().getPatternIndex());

		values = new ContentValues();
		values.put("dateformat_opt_idx", "0");
		app.getContentResolver().update(general, values, THEME, null);
		assertEquals(0, app.getClockDateFormatter().getPatternIndex());
		try {
			// With a null selection there is no theme name, and update throws
			// IllegalArgumentException.
			app.getContentResolver().update(general, values, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Clicks the slot and waits for the chooser that the loader thread hands to the screen. */
	private static AlertDialog chooser(ThemeCustomizationShortcutsActivity shortcuts, Preference slot) throws Exception {
		// Calls the click listener the screen registered directly; the chooser arrives later from
		// the loader thread.
		slot.getOnPreferenceClickListener().onPreferenceClick(slot);
		// While the latest dialog is still the screen's progress dialog the chooser has not been
		// handed over; polls every 10 ms at most 500 times, about five seconds, draining the
		// looper so the handoff posted to the main thread can run.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == shortcuts.progressDialog; i++) {
			Thread.sleep(10);
			idle();
		}
		// After the time limit this returns whatever dialog is latest.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void shortcutPickGoesThroughTheProviderToTheTheme() throws Exception {
		// The first slot key of the theme; its label before any pick is the theme default.
		String key = (String) app.appConfig.getItems().keySet().iterator().next();
		String defaultLabel = app.appConfig.getLabel(key);
		ThemeCustomizationShortcutsActivity shortcuts = start(app, ThemeCustomizationShortcutsActivity.class);
		Preference slot = shortcuts.findPreference(key);

		AlertDialog dialog = chooser(shortcuts, slot);
		int index = -1;
		// Starts at 1 because entry 0 is the restore-default row used below, so only app rows are
		// searched; the last match wins.
		for (int i = 1; i < shortcuts.appList.size(); i++) {
			if (app.getPackageName().equals(((ListItem) shortcuts.appList.get(i)).packageName)) {
				index = i;
			}
		}
		assertTrue(index > 0);
		// Picking the host app's own row stores an AppShortcut for the slot and retitles the
		// preference with that row's title.
		shadowOf(dialog).clickOnItem(index);
		AppShortcut picked = (AppShortcut) app.appConfig.getItem(key);
		assertEquals(app.getPackageName(), picked.packageName);
		assertEquals(((ListItem) shortcuts.appList.get(index)).title, slot.getTitle().toString());
		// The provider's shortcut row reports is_app 1 for an app pick and still gives the theme
		// default label.
		Cursor row = app.getContentResolver().query(ThemeCustomizationActivity.buildSettingUri("shortcut"), null, THEME, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(row.getColumnIndex("is_app")));
		assertEquals(defaultLabel, row.getString(row.getColumnIndex("default_label")));
		row.close();

		// entry 0 gives the slot its theme default back
		shadowOf(chooser(shortcuts, slot)).clickOnItem(0);
		// The theme default for this slot is a SettingShortcut, not an app.
		assertTrue(app.appConfig.getItem(key) instanceof SettingShortcut);
		assertEquals(defaultLabel, slot.getTitle().toString());
	}

	@Test
	public void settingEditGoesThroughTheProviderAndResetRestoresIt() throws Exception {
		ThemeCustomizationMoreActivity more = start(app, ThemeCustomizationMoreActivity.class);
		// Kept to prove that reset brings the theme's value back.
		int defaultColor = DataCenter.getSettingInt("date_color");
		// the colour list dialog reports the picked colour as an int
		Preference color = more.findPreference("date_color");
		color.performClick(more.getPreferenceScreen());
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The pick shows both in DataCenter and in the per-theme SharedPreferences that
		// ThemeSettingsManager keeps under the theme file name.
		assertEquals(0xFFFFEB3B, DataCenter.getSettingInt("date_color"));
		assertEquals(0xFFFFEB3B, ThemeSettingsManager.getPreferences(THEME).getInt("date_color", 0));

		Preference reset = more.findPreference("reset_pref_key");
		// Reset asks for confirmation first; only the positive button performs it.
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the reset's posted work run, after which the screen finishes itself.
		idle();
		assertTrue(more.isFinishing());
		assertEquals(defaultColor, DataCenter.getSettingInt("date_color"));
	}

	@Test
	public void wallpaperBroadcastsReachTheReceiverThatTheApplicationRegisters() throws Exception {
		Uri general = ThemeCustomizationActivity.buildSettingUri("general");
		ContentValues values = new ContentValues();
		// Option 2 is chosen through the provider before the picked-image broadcast is sent.
		values.put("wallpaper_opt_idx", "2");
		app.getContentResolver().update(general, values, THEME, null);
		// Three known bytes make the copy checkable byte for byte.
		File picked = new File(app.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// No screen is started: the receiver for this action is the one the application registers.
		app.sendBroadcast(new Intent("mobi.zalvabex.magiclocker.broadcast.userpref_wallpaper_changed").putExtra("extra_data_user_picked_image_path", picked.getPath()));
		idle();
		// The receiver copies the picked file into the app's files directory as
		// user_perfer_bg.jpg.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(app.getFilesDir(), "user_perfer_bg.jpg").toPath()));
		Cursor row = app.getContentResolver().query(general, null, THEME, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("2", row.getString(row.getColumnIndex("wallpaper_opt_idx")));
		// After the copy the provider reports wallpaper_is_separate_exist as 1 while the option
		// index stays 2.
		assertEquals(1, row.getInt(row.getColumnIndex("wallpaper_is_separate_exist")));
		row.close();

		// the theme's wallpaper is decoded again
		Bitmap shown = ThemeSettingsManager.wallpaperBitmap;
		app.sendBroadcast(new Intent("mobi.zalvabex.magiclocker.broadcast.refresh_current_wallpaper"));
		idle();
		assertNotNull(ThemeSettingsManager.wallpaperBitmap);
		// assertNotSame proves a new Bitmap object replaced the earlier one, not merely that one
		// is present.
		assertNotSame(shown, ThemeSettingsManager.wallpaperBitmap);
	}

	/**
	 * Used by open for the last test only; null until that test assigns it.
	 */
	private ThemeCustomizationMoreActivity more;

	/**
	 * Clicks a dialog preference and returns its AlertDialog; performClick takes the screen as the
	 * preference's parent. Any other preference type throws ClassCastException here.
	 */
	private AlertDialog open(String key) {
		Preference pref = more.findPreference(key);
		pref.performClick(more.getPreferenceScreen());
		return (AlertDialog) ((DialogPreference) pref).getDialog();
	}

	/**
	 * Presses the positive button, then idles so the preference's posted handling of the result
	 * runs.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first collection of every view of the given type, root first, then children in index
	 * order; this order is why get(1) of the colour dialog's SeekBars is the red bar.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		// The loop condition also ends at once for a plain View, which has no children.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** The More screen's picker for each other setting type: its edit reaches the theme through the provider. */
	@Test
	public void eachSettingTypeHasItsPickerAndItsEditReachesTheTheme() throws Exception {
		// Assigned to the field so open can reach the screen.
		more = start(app, ThemeCustomizationMoreActivity.class);

		// boolean: a click unchecks the box
		more.findPreference("show_seconds").performClick(more.getPreferenceScreen());
		// 0 means the box was checked before the click.
		assertEquals(0, DataCenter.getSettingInt("show_seconds"));

		AlertDialog dialog = open("greeting");
		((EditTextPreference) more.findPreference("greeting")).getEditText().setText("Hi");
		ok(dialog);
		assertEquals("Hi", DataCenter.getSettingString("greeting"));

		// integer: "+" steps 28 to 29
		dialog = open("text_size");
		// The third child of the first NumberPicker in the dialog is the control that steps the
		// value up.
		views(dialog.getWindow().getDecorView(), NumberPicker.class).get(0).getChildAt(2).performClick();
		ok(dialog);
		assertEquals(29, DataCenter.getSettingInt("text_size"));

		// the host does not run the dismiss that ListPreference posts to the dialog's window
		dialog = open("text_color");
		shadowOf(dialog).clickOnItem(1);
		// Dismissing by hand runs the dialog-closed path that saves the chosen entry.
		dialog.dismiss();
		idle();
		// The expected int is the value behind entry 1 of this theme's colour list.
		assertEquals(-5317, DataCenter.getSettingInt("text_color"));

		// image list: each row shows its option's theme image, the current one checked
		dialog = open("knob_style");
		assertTrue(more.findPreference("knob_style") instanceof ImageListPreference);
		ListView list = dialog.getListView();
		// getView(0) builds row 0 straight from the adapter, enough to inspect its image and check
		// mark without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		assertTrue(((CheckedTextView) row.findViewById(R.id.text)).isChecked());
		shadowOf(dialog).clickOnItem(1);
		idle();
		// Entry 1 stores its option's file name as the string setting.
		assertEquals("knob_touched.png", DataCenter.getSettingString("knob_style"));

		// free colour: the red bar to 0 (bars: alpha, red, green, blue)
		dialog = open("glow_color");
		views(dialog.getWindow().getDecorView(), SeekBar.class).get(1).setProgress(0);
		ok(dialog);
		// Only the red byte becomes 00; alpha FF and the green and blue bytes CA and F9 are kept,
		// giving 0xFF00CAF9.
		assertEquals(0xFF00CAF9, DataCenter.getSettingInt("glow_color"));

		// font: bold and size 12 + 20 in the style editor, shown in its preview
		dialog = open("clock_font");
		// The first CheckBox under the editor is bold and its first SeekBar the size offset.
		TextStyleEditor editor = views(dialog.getWindow().getDecorView(), TextStyleEditor.class).get(0);
		views(editor, CheckBox.class).get(0).setChecked(true);
		views(editor, SeekBar.class).get(0).setProgress(20);
		List<TextView> texts = views(editor, TextView.class);
		// The last TextView under the editor is taken as the preview; it turns bold before OK is
		// pressed.
		assertEquals(Typeface.BOLD, texts.get(texts.size() - 1).getTypeface().getStyle());
		ok(dialog);
		// Stored as semicolon-separated name:value pairs; size 32 is the base 12 plus the progress
		// 20, and the flags are written as 1 or 0.
		assertEquals("name:DEFAULT;size:32;isBold:1;isItalic:0", DataCenter.getSettingString("clock_font"));
	}
}
