/*
 * Helpers shared by the settings tests, all of which run in one Robolectric process made to look
 * like the app's ":settings" process. startSettingsProcess has to come first: the other helpers
 * either call it or need the app it returns. It leaves the process name set to the settings name.
 * The other helpers write shared preferences, prepare storage and themes, add home activities,
 * click rows of a PreferenceActivity, and poll the main looper.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.interprocess.ApplyingThemeHolder;
import mobi.zalvabex.magiclocker.interprocess.InterProcessMediator;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;

/**
 * Runs the app as its settings process. The test class must be annotated
 * {@code @LazyApplication(LazyLoad.ON)}, so that the process name is set before the app exists.
 */
final class SettingsProcessSupport {
	/**
	 * The package name, which is also the main process's name. The settings process name and the
	 * preferences file name are both built from it.
	 */
	static final String MAIN = "mobi.zalvabex.magiclocker";

	static MagicLockerApplication startSettingsProcess() {
		ShadowProcess.setProcessName(MAIN + ":settings");
		// Getting the application here is what creates it, under the settings name set on the line
		// above. Its interProcessMediator static is saved next because setting up the provider
		// overwrites it.
		MagicLockerApplication app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		// The host has one process: play the main process's part, which creates the mediator provider
		// under its own name (its onCreate then sets the main side's static), then go back to the
		// settings process, whose static holds the client.
		InterProcessMediator client = MagicLockerApplication.interProcessMediator;
		ShadowProcess.setProcessName(MAIN);
		Robolectric.setupContentProvider(InterProcessMediator.class, "mobi.zalvabex.magiclocker.interproc.authority");
		ShadowProcess.setProcessName(MAIN + ":settings");
		// Puts back the client that was saved before the provider's onCreate replaced the static.
		MagicLockerApplication.interProcessMediator = client;
		return app;
	}

	/** The settings process with storage mounted and the bundled theme installed and applied. */
	static MagicLockerApplication startWithBundledTheme() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MagicLockerApplication app = startSettingsProcess();
		ThemeLoader.installAllThemes(app);
		// The bundled theme has to install, and execute must return null for classic.ml.
		assertNull(app.getThemeManager().execute("classic.ml", true));
		return app;
	}

	static void putBoolean(Context context, String key, boolean value) {
		// Writes to the default preferences file, the same one the app's preferences are read from
		// in these tests. commit writes synchronously, so the value is in place before the next
		// activity is built.
		context.getSharedPreferences(MAIN + "_preferences", Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).commit();
	}

	/**
	 * The settings process as the theme list tab finds it: storage mounted, past the first run,
	 * no tab state or cached lists, and the main process answering apply requests with its theme
	 * engine.
	 */
	static MagicLockerApplication startForThemeList() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MagicLockerApplication app = startSettingsProcess();
		putBoolean(app, "firstRunPref", false);
		Setting.instance = null;
		Setting.themePath = null;
		Setting.packageName = null;
		ThemeListCache.clearThemeList();
		AppListCache.clearAppList();
		// Connects the apply holder's load listener to the app's theme manager, so that apply
		// requests reach the theme engine in this same JVM.
		new ApplyingThemeHolder(app, true).applyingTheme.setLoadListener(app.getThemeManager());
		return app;
	}

	/** Runs the main looper until done holds, for at most 30 s. */
	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms, running the main looper between checks, and fails once 30 s have
		// passed while done is still false.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Installs two home apps, com.example.homea and com.example.homeb. */
	static void addHomeApps(Context app) {
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// Each package gets a ".Launcher" activity with a MAIN/HOME/DEFAULT filter, so
		// home-activity queries return both.
		for (String pkg : new String[] { "com.example.homea", "com.example.homeb" }) {
			ComponentName cn = new ComponentName(pkg, pkg + ".Launcher");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, home);
		}
	}

	/** Clicks a preference of the screen the way a tap on its row does. */
	static void clickPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		// Finds the row by its position in the adapter and passes that position as both the
		// position and the id, with no view. A key that is not on the screen throws AssertionError
		// instead of passing silently.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}
}
