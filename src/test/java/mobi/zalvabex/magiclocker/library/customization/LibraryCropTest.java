/*
 * Walks image settings of the bundled theme through the customization screens. The settings screen
 * starts the cropping screen for a result. That screen starts a pick for a result, then starts
 * CropImage, and CropImage's result flows back through the cropping screen to the settings screen,
 * which stores the saved path through the provider. Results are delivered by hand with
 * receiveResult, in the order the activities expect them. Before each test every bundled theme is
 * installed and LibraryCustomizationTest.THEME is applied.
 */
package mobi.zalvabex.magiclocker.library.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.library.customization.imagecrop.CropImage;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;

/**
 * An image setting of the bundled theme: pick, crop to the setting's size, save, and the new path
 * stored through the provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCropTest {
	MagicLockerApplication app;

	@Before
	public void setUp() throws Exception {
		// Themes install to external storage, so it is marked mounted before anything is
		// installed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		ThemeLoader.installAllThemes(app);
		assertNull(app.getThemeManager().execute(LibraryCustomizationTest.THEME, true));
	}

	@Test
	public void cropWritesAnImageOfTheAskedSizeAndTheThemeTakesItsPath() throws Exception {
		ThemeCustomizationMoreActivity more = LibraryCustomizationTest.start(app, ThemeCustomizationMoreActivity.class);
		android.preference.Preference badge = more.findPreference("badge");
		// Calling the preference's click listener directly starts the cropping screen for a
		// result, and that request is read back next.
		badge.getOnPreferenceClickListener().onPreferenceClick(badge);
		ShadowActivity.IntentForResult toCropping = shadowOf(more).getNextStartedActivityForResult();
		// The cropping screen is built from the intent the settings screen sent, so it carries
		// that screen's extras, including the saving path.
		ThemeImageCroppingActivity cropping = Robolectric.buildActivity(ThemeImageCroppingActivity.class, toCropping.intent).setup().get();

		cropping.findViewById(R.id.select_image_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(cropping).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick, after which the cropping screen starts CropImage for a result.
		pickRedPhoto(cropping, pick);

		ShadowActivity.IntentForResult toCrop = shadowOf(cropping).getNextStartedActivityForResult();
		CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop.intent).setup().get();
		ViewGroup body = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		// Clicks the second child of the crop screen's root view, which saves here, as the
		// RESULT_OK below shows.
		body.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The crop is written to the path the settings screen put on the cropping intent.
		String saved = toCropping.intent.getStringExtra("key_theme_image_saving_path");
		Bitmap result = BitmapFactory.decodeFile(saved);
		// The 300x200 photo comes back cut down to the setting's 40x40, and red at its centre.
		assertEquals(40, result.getWidth());
		assertEquals(40, result.getHeight());
		assertEquals(Color.RED, result.getPixel(20, 20));

		// The crop's result goes to the cropping screen, which then finishes with OK. Its result
		// then goes to the settings screen, which stores the saved path.
		shadowOf(cropping).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertTrue(cropping.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropping).getResultCode());
		shadowOf(more).receiveResult(toCropping.intent, Activity.RESULT_OK, shadowOf(cropping).getResultIntent());
		assertEquals(saved, ThemeSettingsManager.getSettingValue("badge", null));
	}

	/** Answers the cropping screen's pick with a red 300*200 photo. */
	private void pickRedPhoto(ThemeImageCroppingActivity cropping, ShadowActivity.IntentForResult pick) throws Exception {
		// The photo is written as a PNG to the cache folder and returned to the pick request as a
		// file URI in the result's data.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File picked = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picked);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(cropping).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** Picks a red 300*200 photo on the setting's cropping screen, and saves its crop. */
	private Bitmap cropOf(ThemeCustomizationMoreActivity more, String key) throws Exception {
		// Starts the cropping screen from the preference's own intent rather than its click
		// listener.
		ThemeImageCroppingActivity cropping = Robolectric.buildActivity(ThemeImageCroppingActivity.class, more.findPreference(key).getIntent()).setup().get();
		cropping.findViewById(R.id.select_image_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(cropping).getNextStartedActivityForResult();
		pickRedPhoto(cropping, pick);
		Intent toCrop = shadowOf(cropping).getNextStartedActivityForResult().intent;
		CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
		((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// The crop is read back from the path of the output URI that the cropping screen handed to
		// CropImage.
		return BitmapFactory.decodeFile(((Uri) toCrop.getParcelableExtra("output")).getPath());
	}

	@Test
	public void circleAndMaskCropsLeaveTheCornersClear() throws Exception {
		ThemeCustomizationMoreActivity more = LibraryCustomizationTest.start(app, ThemeCustomizationMoreActivity.class);
		// the masked setting takes its size from the 40*40 mask
		for (String key : new String[] { "round_badge", "masked_badge" }) {
			// Both results are 40 wide, transparent at corner pixel 1,1 and red at the centre,
			// 20,20.
			Bitmap result = cropOf(more, key);
			assertEquals(key, 40, result.getWidth());
			assertEquals(key, 0, Color.alpha(result.getPixel(1, 1)));
			assertEquals(key, Color.RED, result.getPixel(20, 20));
		}
	}

	@Test
	public void resetAsksAndGivesTheSettingItsDefaultImageBack() throws Exception {
		// An image of the user's own, set as the badge's current value through the provider so the
		// reset has something to remove.
		File mine = new File(app.getCacheDir(), "mine.png");
		FileOutputStream out = new FileOutputStream(mine);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues values = new ContentValues();
		values.put("name", "badge");
		values.put("type", "image");
		values.put("current_value", mine.getPath());
		// The setting URI is built for the more screen, and the theme name is passed as the
		// selection.
		app.getContentResolver().update(ThemeCustomizationActivity.buildSettingUri("more"), values, LibraryCustomizationTest.THEME, null);
		ThemeCustomizationMoreActivity more = LibraryCustomizationTest.start(app, ThemeCustomizationMoreActivity.class);
		android.preference.Preference badge = more.findPreference("badge");
		badge.getOnPreferenceClickListener().onPreferenceClick(badge);
		ShadowActivity.IntentForResult toCropping = shadowOf(more).getNextStartedActivityForResult();
		ThemeImageCroppingActivity cropping = Robolectric.buildActivity(ThemeImageCroppingActivity.class, toCropping.intent).setup().get();
		// The preview shows the badge's current image when the screen opens.
		assertNotNull(((ImageView) cropping.findViewById(R.id.image_preview)).getDrawable());

		// cancel keeps the screen; OK returns 2 and the theme's default comes back
		cropping.findViewById(R.id.reset_button).performClick();
		// The negative button dismisses the dialog and the screen stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LibraryCustomizationTest.idle();
		assertFalse(cropping.isFinishing());
		cropping.findViewById(R.id.reset_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LibraryCustomizationTest.idle();
		assertTrue(cropping.isFinishing());
		assertEquals(2, shadowOf(cropping).getResultCode());
		shadowOf(more).receiveResult(toCropping.intent, 2, shadowOf(cropping).getResultIntent());
		// After a reset the setting holds this fixed marker instead of a file path.
		assertEquals("IMAGE_SETTING_USE_DEFAULT_je72ftg0f", ThemeSettingsManager.getSettingValue("badge", null));
		// The reset also deletes the user's image file.
		assertFalse(mine.exists());

		// the default image shows, read through the provider
		cropping = Robolectric.buildActivity(ThemeImageCroppingActivity.class, badge.getIntent()).setup().get();
		// Opening the screen again still shows a preview, now of the theme's default image.
		assertNotNull(((ImageView) cropping.findViewById(R.id.image_preview)).getDrawable());
	}
}
