package mobi.zalvabex.magiclocker.view;

import android.content.Context;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.interprocess.InterProcessMediator;

/**
 * Runs the app as its settings process. The test class must be annotated
 * {@code @LazyApplication(LazyLoad.ON)}, so that the process name is set before the app exists.
 */
final class SettingsProcessSupport {
	static final String MAIN = "mobi.zalvabex.magiclocker";

	static MagicLockerApplication startSettingsProcess() {
		ShadowProcess.setProcessName(MAIN + ":settings");
		MagicLockerApplication app = (MagicLockerApplication) RuntimeEnvironment.getApplication();
		// The host has one process: play the main process's part, which creates the mediator provider
		// under its own name (its onCreate then sets the main side's static), then go back to the
		// settings process, whose static holds the client.
		InterProcessMediator client = MagicLockerApplication.interProcessMediator;
		ShadowProcess.setProcessName(MAIN);
		Robolectric.setupContentProvider(InterProcessMediator.class, "mobi.zalvabex.magiclocker.interproc.authority");
		ShadowProcess.setProcessName(MAIN + ":settings");
		MagicLockerApplication.interProcessMediator = client;
		return app;
	}

	static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(MAIN + "_preferences", Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).commit();
	}

	/** Clicks a preference of the screen the way a tap on its row does. */
	static void clickPreference(Global global, String key) {
		ListView list = global.getListView();
		ListAdapter adapter = list.getAdapter();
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
