/*
 * For each of the three tab buttons, clicks the button, builds the tab's activity from the current
 * tab spec's intent with Setting as parent, and puts that child's decor view into Setting's tab
 * content. It then measures, lays out and draws Setting's whole window at display size into an
 * ARGB bitmap, writes the bitmap to target as a PNG and prints the visible texts. Storage is
 * mounted and the first run is marked done, so the launch opens the tabs rather than the wizard.
 */
package mobi.zalvabex.magiclocker.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;

/**
 * The settings screen's start command: starts the launcher activity in the settings process, shows
 * each tab, saves it as target/settings-<tab>.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenshots {

	@Test
	public void showEachTab() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MagicLockerApplication app = SettingsProcessSupport.startSettingsProcess();
		SettingsProcessSupport.putBoolean(app, "firstRunPref", false);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Setting setting = Robolectric.buildActivity(Setting.class, launch).setup().get();
		ViewGroup content = setting.findViewById(android.R.id.tabcontent);
		// These two arrays run in parallel: index i pairs a tab button with the name used in its
		// file and its log line.
		int[] buttons = { R.id.general_setting, R.id.slide_show, R.id.customization };
		String[] names = { "general", "themes", "customization" };
		for (int i = 0; i < buttons.length; i++) {
			setting.findViewById(buttons[i]).performClick();
			// The host's part, which Robolectric's TabHost leaves out: start the tab's activity as a
			// child of Setting and put its window into the tab content.
			Intent tab = shadowOf(shadowOf(setting.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(tab.getComponent().getClassName());
			ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, tab);
			shadowOf(child.get()).setParent(setting);
			// visible() is not called here. Instead the child's decor view is shown by adding it
			// to Setting's tab content.
			child.create().start().postCreate(null).resume();
			// Removes the previous tab's view, so that only the current tab is drawn.
			content.removeAllViews();
			content.addView(child.get().getWindow().getDecorView());
			shadowOf(android.os.Looper.getMainLooper()).idle();

			View root = setting.getWindow().getDecorView();
			DisplayMetrics dm = setting.getResources().getDisplayMetrics();
			// Explicit EXACTLY measurement and layout give the view tree the display's size before
			// drawing, independent of any window attachment.
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
			Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The target directory has to exist already, since FileOutputStream does not create
			// parent directories.
			File file = new File("target", "settings-" + names[i] + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== tab " + names[i] + " (" + cls.getSimpleName() + "): " + file.getAbsolutePath());
			printTexts(root);
		}
	}

	/**
	 * Walks depth first and stops at any view that is not VISIBLE, so everything under a hidden or
	 * gone view is skipped. Empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
