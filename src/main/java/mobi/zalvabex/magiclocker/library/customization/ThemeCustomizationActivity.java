package mobi.zalvabex.magiclocker.library.customization;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the theme customization screens. The theme file name of the extras is the selection of
 * every query and update sent to the customization provider.
 */
public class ThemeCustomizationActivity extends PreferenceActivity {

	String themeName;
	String themeFileName;
	String themePackageName;
	String selection;
	ContentResolver contentResolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentResolver = getContentResolver();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			themeFileName = extras.getString("magiclocker.cc.extra_themefilename");
			themePackageName = extras.getString("magiclocker.cc.extra_themepackagename");
		}
		selection = themeFileName;
		// The screens are titled with the theme's name.
		Cursor details = queryTheme("theme_details", null);
		if (details != null) {
			if (details.moveToFirst()) {
				themeName = details.getString(details.getColumnIndex("theme_name"));
			}
			details.close();
		}
	}

	/**
	 * Without a package extra the theme is taken to be in this app's own package.
	 */
	void verifyPackageName() {
		if (themePackageName == null) {
			themePackageName = getPackageName();
		}
	}

	Cursor queryTheme(String path, String[] selectionArgs) {
		return contentResolver.query(buildSettingUri(path), null, themeFileName, selectionArgs, null);
	}

	static Uri buildSettingUri(String path) {
		return Uri.withAppendedPath(ThemeCustomizationUtil.contentUri, path);
	}
}
