package mobi.zalvabex.magiclocker.interprocess;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.service.MagicLockerService;

public class InterProcessMediator extends ContentProvider {
	private boolean isMainProcess = true;

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final Uri authorityUri = Uri
			.parse("content://mobi.zalvabex.magiclocker.interproc.authority");

	private static final String[] projection = { "update_key_1" };

	public InterProcessMediator() {
	}

	private ContentResolver contentResolver = null;

	public InterProcessMediator(Context context) {
		isMainProcess = MagicLockerApplication.getInstance().isMainProcess;
		assert (!isMainProcess);
		contentResolver = context.getContentResolver();
	}

	@Override
	public boolean onCreate() {
		isMainProcess = MagicLockerApplication
				.isMainProcess(getContext());
		assert (isMainProcess);
		MagicLockerApplication.interProcessMediator = this;

		uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority", "locked", 0);
		uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
				"inUseThemeFileName", 1);
		uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
				"inUseThemePackageName", 2);
		uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
				"inUseThemeTitle", 3);
		uriMatcher.addURI(
				"mobi.zalvabex.magiclocker.interproc.authority",
				"succeedToLoadTheme", 4);
		uriMatcher.addURI(
				"mobi.zalvabex.magiclocker.interproc.authority",
				"currentThemeIsCustomizable", 5);
		uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
				"hasSoundEffect", 6);
		uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
				"magicLockerServiceIsRunning", 7);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
                "easyMode", 8);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
                "defaultHomeApp", 9);
        uriMatcher.addURI("mobi.zalvabex.magiclocker.interproc.authority",
                "statusBarHide", 10);

		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public final void unlock() {
		updateValue("locked", false);
	}

    public final void setEasyMode(boolean enabled) {
        updateValue("easyMode", enabled);
    }

	@Override
	public Cursor query(Uri uri, String[] requestedProjection, String selection,
			String[] selectionArgs, String sortOrder) {
		assert (isMainProcess);

		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] rowData = null;
		if (!MagicLockerApplication.ready) {
			return cursor;
		}

		rowData = new Object[1];
		switch (uriMatcher.match(uri)) {
		case 1: {
			String themeFileName = MagicLockerApplication.getInstance()
					.getThemeManager().getCurrentThemeName();
			rowData[0] = themeFileName;
			break;
		}
		case 2: {
			String themePackageName = MagicLockerApplication.getInstance()
					.getThemeManager().getThemePackage();
			rowData[0] = themePackageName;
			break;
		}
		case 3: {
			String themeTitle = MagicLockerApplication.getInstance()
					.getThemeManager().getThemeTitle();
			rowData[0] = themeTitle;
			break;
		}
		case 4: {
			int succeedToLoadTheme = MagicLockerApplication.getInstance()
					.getThemeManager().getLoadState();
			rowData[0] = succeedToLoadTheme;
			break;
		}
		// Booleans are stored as 0/1 so the reader can use getInt().
		case 5: {
			boolean currentThemeIsCustomizable = MagicLockerApplication
					.getInstance().settingsCache.isCustomizable();
			rowData[0] = currentThemeIsCustomizable ? 1 : 0;
			break;
		}
		case 6: {
			rowData[0] = MagicLockerApplication.getInstance().settingsCache
					.hasSoundEffect() ? 1 : 0;
			break;
		}
		case 7: {
			rowData[0] = MagicLockerService.isRunning() ? 1 : 0;
			break;
		}
		default: {
			rowData = null;
		}
		}

		if (rowData != null) {
			cursor.addRow(rowData);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		case 0: {
			boolean pending = values.getAsBoolean("update_key_1");
			MagicLockerService.setSystemDialogPending(pending);
			break;
        }
        case 8: {
            boolean enabled = values.getAsBoolean("update_key_1");
            MagicLockerApplication.enableVolumeRockerWakeUp = enabled;
            break;
        }
        case 9: {
            String packageName = values.getAsString("update_key_1");
            String className = values.getAsString("update_key_2");
            MagicLockerApplication.getInstance().setHomeApp(packageName, className);
            break;
        }
        case 10: {
            boolean enabled = values.getAsBoolean("update_key_1");
            MagicLockerApplication.enableHideStatusBar = enabled;
            DataCenter.updateScreenSize(getContext());
            break;
        }
		default: {
			throw new IllegalArgumentException("An unsupported content updating");
		}
		}
		return 1;
	}

	public final int getThemeLoadState() {
		return ((Integer) queryValue("succeedToLoadTheme", MagicLockerApplication
				.getInstance().getThemeManager().getLoadState())).intValue();
	}

	public final String getInUseThemeFileName() {
		return (String) queryValue("inUseThemeFileName", "");
	}

	public final String getInUseThemePackageName() {
		return (String) queryValue("inUseThemePackageName", "");
	}

	public final String getInUseThemeTitle() {
		return (String) queryValue("inUseThemeTitle", "");
	}

	public final boolean isCurrentThemeCustomizable() {
		return ((Boolean) queryValue("currentThemeIsCustomizable", Boolean.valueOf(false))).booleanValue();
	}

	public final boolean hasSoundEffect() {
		return ((Boolean) queryValue("hasSoundEffect", Boolean.valueOf(false)))
				.booleanValue();
	}

	public final boolean isServiceRunning() {
		return ((Boolean) queryValue("magicLockerServiceIsRunning", Boolean.valueOf(false)))
				.booleanValue();
	}

    public final void setDefaultHomeApp(String packageName, String className) {
        updateValue("defaultHomeApp", packageName, className);
    }

    public final void setStatusBarHide(boolean hide) {
        updateValue("statusBarHide", hide);
    }

	private Object queryValue(String key, Object defaultValue) {
		if (isMainProcess) {
			throw new IllegalStateException();
		}

		Uri uri = Uri.withAppendedPath(authorityUri, key);
		Cursor cursor = null;
		Object value = null;
		try {
			cursor = contentResolver.query(uri, null, null, null, null);
			if (cursor == null)
				return defaultValue;

			if (!cursor.moveToFirst())
				return defaultValue;

			if (defaultValue instanceof Boolean) {
				value = cursor.getInt(0) != 0;
			} else if (defaultValue instanceof String) {
				value = cursor.getString(0);
			} else if (defaultValue instanceof Integer) {
				value = cursor.getInt(0);
			} else {
				value = defaultValue;
				assert (false);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	private void updateValue(String key, Object... params) {
		if (isMainProcess) {
			throw new IllegalStateException();
		}

		ContentValues values = new ContentValues();

		int count = 1;
		for (Object param : params) {
			String fieldKey = "update_key_1";

			if (count == 2) {
				fieldKey = "update_key_2";
			}
			if (param instanceof Boolean) {
				values.put(fieldKey, (Boolean) param);
			} else if (param instanceof String) {
				values.put(fieldKey, (String) param);
			} else if (param instanceof Integer) {
				values.put(fieldKey, (Integer) param);
			} else {
				throw new IllegalArgumentException("Error type of argument");
			}
			count++;
		}

		Uri uri = Uri.withAppendedPath(authorityUri, key);
		contentResolver.update(uri, values, null, null);
	}
}
