/*
 * Shows one icon preference for each shortcut row that the theme provider returns for "shortcut",
 * and lets the user point a shortcut at a launchable app or back to its theme default. onCreate
 * fills shortcutMap, keyed by shortcut name, alongside the preferences. loadLauncherApps collects
 * launcher activities for the picker. onClick, as the dialog listener, applies the choice for
 * selectedKey to its preference and writes it to the provider. App shortcuts take their icons from
 * the package manager, and default shortcuts take theirs from the provider through loadIcon.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.zalvabex.magiclocker.resources.Resource;
import mobi.zalvabex.magiclocker.view.IconPreference;

public class ThemeCustomizationShortcutsActivity extends
		ThemeCustomizationActivity implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Maps shortcut name to ShortcutInfo; onClick looks up the default label and icon here when
	 * restoring a shortcut.
	 */
	HashMap shortcutMap = new HashMap();
	List appList = new ArrayList();

	ShortcutListAdapter appAdapter;

	/**
	 * Key of the shortcut being edited; onClick uses it for both the preference lookup and the
	 * shortcutMap lookup, so it must be set before the dialog reports a choice.
	 */
	String selectedKey;

	ProgressDialog progressDialog;
	PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(Resource.ResourceIds.themeCustomizationShortcuts);

		if (themeName != null) {
			setTitle(themeName);
		} else {
			setTitle(Resource.Str.shortcutsTitle);
		}

		verifyPackageName();
		

		progressDialog = new ProgressDialog(this);

		this.shortcutMap.clear();

		PreferenceScreen root = this.getPreferenceScreen();
		
		packageManager = this.getPackageManager();
		Cursor cursor = this.queryTheme("shortcut",
				null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				ShortcutInfo shortcut = new ShortcutInfo();

				shortcut.name = cursor.getString(cursor
						.getColumnIndex("name"));
				shortcut.label = cursor.getString(cursor
						.getColumnIndex("label"));
				shortcut.defaultLabel = cursor
						.getString(cursor
								.getColumnIndex("default_label"));
				shortcut.defaultImageName = cursor
						.getString(cursor
								.getColumnIndex("default_imagename"));
				shortcut.appClassName = cursor
						.getString(cursor
								.getColumnIndex("app_classname"));
				shortcut.appPackageName = cursor
						.getString(cursor
								.getColumnIndex("app_pakcagename"));

				// Any positive is_app value marks the row as pointing at an app.
				boolean isApp = cursor
						.getInt(cursor
								.getColumnIndex("is_app")) > 0;

				Drawable drawable = null;

				if (isApp) {
					// If the app component is not found, the icon stays null and the preference is
					// still added without an icon.
					try {
						drawable = packageManager.getActivityIcon(new ComponentName(shortcut.appPackageName, shortcut.appClassName));
					
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					String imageName = cursor.getString(cursor
							.getColumnIndex("default_imagename"));

					drawable = loadIcon(imageName);
					
					// Only default shortcuts cache defaultIcon here; for app shortcuts onClick
					// loads it the first time the default is chosen.
					shortcut.defaultIcon = drawable;
				}

				// A repeated name replaces the earlier map entry, though both preferences are
				// still added.
				shortcutMap.put(shortcut.name, shortcut);

				IconPreference pref = new IconPreference(this, drawable);

				pref.setKey(shortcut.name);
				pref.setTitle(shortcut.label);
				pref.setSummary(Resource.Str.shortcutSummary);

				pref.setOnPreferenceClickListener(itemClickListener);

				root.addPreference(pref);
			} while (cursor.moveToNext());
		} else {
			Preference pref = new Preference(this);

			pref.setTitle(Resource.Str.noShortcutsTitle);
			pref.setSummary(Resource.Str.noShortcutsSummary);
			pref.setEnabled(false);

			root.addPreference(pref);
		}

	}

	/**
	 * Reads a drawable from the provider at the default image prefix plus imageName. It returns
	 * null for a null or empty name, or when opening or reading fails with an IOException.
	 */
	final Drawable loadIcon(String imageName) {
		Drawable drawable = null;

		if (imageName != null && imageName.length() != 0) {

			StringBuffer sb = new StringBuffer();

			sb.append(ThemeCustomizationUtil.defaultImagePathPrefix()).append(
					imageName);

			Uri uri = Uri.withAppendedPath(ThemeCustomizationUtil.contentUri,
					sb.toString());

			try {
				InputStream stream = getContentResolver().openInputStream(uri);

				drawable = Drawable.createFromStream(stream, null);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return drawable;
	}

	// fills the list with all launchable activities
	static void loadLauncherApps(ThemeCustomizationShortcutsActivity activity, List list) {
		// Reads activity.packageManager, which onCreate sets, so this must run after onCreate. The
		// list is cleared first so repeated calls do not duplicate entries.
		list.clear();

		for (ResolveInfo info : activity.packageManager.queryIntentActivities(launcherIntent, 0)) {
			ListItem item = new ListItem();

			item.title = info.activityInfo.loadLabel(activity.packageManager).toString();
			item.packageName = info.activityInfo.packageName;
			item.className = info.activityInfo.name;
			item.icon = info.loadIcon(activity.packageManager);

			list.add(item);
		}
	}

	/**
	 * Index 0 restores the shortcut's default label and icon. Any other index takes the app item
	 * at that position in appAdapter.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		Uri uri = Uri.withAppendedPath(ThemeCustomizationUtil.contentUri,
				"shortcut");
		ContentValues values = new ContentValues();

		Preference pref = this.findPreference(selectedKey);

		if (which == 0) {

			ShortcutInfo shortcut = (ShortcutInfo) this.shortcutMap
					.get(selectedKey);

			pref.setTitle(shortcut.defaultLabel);

			// load the icon
			if (shortcut.defaultIcon == null) {
				shortcut.defaultIcon = this.loadIcon(shortcut.defaultImageName);
			}

			((IconPreference) pref).setIcon(shortcut.defaultIcon);

			// Restoring the default writes only is_app and name, leaving the stored app columns as
			// they were.
			values.put("is_app", false);
			values.put("name", selectedKey);
		} else {
			ListItem item = (ListItem) this.appAdapter.getItem(which);

			pref.setTitle(item.title);
			((IconPreference) pref).setIcon(item.icon);

			values.put("is_app", true);
			values.put("app_pakcagename", item.packageName);
			values.put("app_classname", item.className);
			values.put("name", selectedKey);

			values.put("label", item.title);
		}

		// The theme file name is the selection, as in the other customization screens.
		contentResolver.update(uri, values, themeFileName, null);

	}

	private Preference.OnPreferenceClickListener itemClickListener = new ShortcutPreferenceClickListener(this);
	
	Handler handler = new ShortcutHandler(this);
	
	/**
	 * MAIN plus LAUNCHER matches the activities a home screen would list; the same Intent object
	 * is shared by every call to loadLauncherApps.
	 */
	static final Intent launcherIntent = new Intent(
			Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

}
