package mobi.zalvabex.magiclocker.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.element.FormattedText;
import mobi.zalvabex.magiclocker.f.a.ThemeFileException;
import mobi.zalvabex.magiclocker.theme.ThemeArchive;
import mobi.zalvabex.magiclocker.theme.ThemeMetadata;

/**
 * The installed themes and the apps the user put into their shortcut slots. One instance per
 * process, made by MagicLockerApplication.getThemeDatabaseHelper(); the static methods use it.
 */
public final class ThemeDatabaseHelper extends SQLiteOpenHelper {
    private static ThemeDatabaseHelper instance;
    private final String ownPackage;

    public ThemeDatabaseHelper(Context context) {
        super(context, "themes.db", null, 1);
        ownPackage = context.getPackageName();
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE themes (file_name TEXT PRIMARY KEY, file_path TEXT, package_name TEXT,"
                + " title TEXT, author TEXT, version TEXT, version_code TEXT, schema_version TEXT,"
                + " description TEXT, theme_id TEXT, paid INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE shortcuts (theme TEXT, shortcut_key TEXT, package_name TEXT,"
                + " class_name TEXT, label TEXT, icon BLOB, PRIMARY KEY (theme, shortcut_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static SQLiteDatabase db() {
        return instance.getWritableDatabase();
    }

    /**
     * Records the archive's theme under its file name; a theme from another package than this
     * app's counts as paid.
     */
    public static synchronized void saveTheme(ThemeArchive archive, String packageName, String filePath)
            throws ThemeFileException {
        ThemeMetadata metadata = archive.loadMetadata();
        if (metadata == null) {
            throw new ThemeFileException(archive.getFileName(), "No metadata element.");
        }
        ContentValues values = new ContentValues();
        values.put("file_name", archive.getFileName());
        values.put("file_path", filePath);
        values.put("package_name", packageName);
        values.put("title", metadata.title);
        values.put("author", metadata.author);
        values.put("version", metadata.version);
        values.put("version_code", metadata.versionCode);
        values.put("schema_version", metadata.schemaVersion);
        values.put("description", metadata.description);
        values.put("theme_id", metadata.id);
        values.put("paid", instance.ownPackage.equals(packageName) ? 0 : 1);
        db().insertWithOnConflict("themes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ThemeRecord readTheme(Cursor c) {
        ThemeRecord record = new ThemeRecord();
        record.fileName = c.getString(0);
        record.filePath = c.getString(1);
        record.packageName = c.getString(2);
        ThemeMetadata metadata = record.metadata;
        metadata.title = c.getString(3);
        metadata.name = metadata.title;
        metadata.author = c.getString(4);
        metadata.version = c.getString(5);
        metadata.versionCode = c.getString(6);
        metadata.schemaVersion = c.getString(7);
        metadata.description = c.getString(8);
        metadata.id = c.getString(9);
        metadata.packageName = record.packageName;
        return record;
    }

    private static List<ThemeRecord> queryThemes(String selection, String[] args) {
        List<ThemeRecord> records = new ArrayList<ThemeRecord>();
        Cursor c = db().query("themes", new String[] { "file_name", "file_path", "package_name", "title",
                "author", "version", "version_code", "schema_version", "description", "theme_id" },
                selection, args, null, null, "file_name");
        try {
            while (c.moveToNext()) {
                records.add(readTheme(c));
            }
        } finally {
            c.close();
        }
        return records;
    }

    public static synchronized List<ThemeRecord> getAllThemes() {
        return queryThemes(null, null);
    }

    public static synchronized ThemeRecord getTheme(String fileName) {
        List<ThemeRecord> records = queryThemes("file_name = ?", new String[] { fileName });
        return records.isEmpty() ? null : records.get(0);
    }

    public static synchronized String getThemeTitle(String fileName) {
        ThemeRecord record = getTheme(fileName);
        return record == null ? null : record.metadata.title;
    }

    public static synchronized String getThemeFilePath(String fileName) {
        ThemeRecord record = getTheme(fileName);
        return record == null ? null : record.filePath;
    }

    public static synchronized List<String> getThemeFileNames() {
        List<String> names = new ArrayList<String>();
        for (ThemeRecord record : queryThemes(null, null)) {
            names.add(record.fileName);
        }
        return names;
    }

    public static synchronized List<String> getThemeFileNamesByPackage(String packageName) {
        List<String> names = new ArrayList<String>();
        for (ThemeRecord record : queryThemes("package_name = ?", new String[] { packageName })) {
            names.add(record.fileName);
        }
        return names;
    }

    public static synchronized void deleteTheme(String fileName) {
        db().delete("themes", "file_name = ?", new String[] { fileName });
    }

    public static synchronized int countPaidThemes() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM themes WHERE paid = ?", new String[] { "1" });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Puts the saved app of each slot of the theme into items, keyed by slot.
     */
    public static synchronized void loadShortcuts(String theme, Map items) {
        Cursor c = db().query("shortcuts", new String[] { "shortcut_key", "package_name", "class_name",
                "label", "icon" }, "theme = ?", new String[] { theme }, null, null, null);
        try {
            while (c.moveToNext()) {
                AppShortcut app = new AppShortcut();
                app.name = theme;
                app.shortcutKey = c.getString(0);
                app.packageName = c.getString(1);
                app.className = c.getString(2);
                app.label = FormattedText.create(c.getString(3), null);
                byte[] icon = c.getBlob(4);
                if (icon != null) {
                    app.icon = new BitmapDrawable(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                }
                items.put(app.shortcutKey, app);
            }
        } finally {
            c.close();
        }
    }

    public static synchronized void saveShortcut(AppShortcut app) {
        ContentValues values = new ContentValues();
        values.put("theme", app.name);
        values.put("shortcut_key", app.shortcutKey);
        values.put("package_name", app.packageName);
        values.put("class_name", app.className);
        values.put("label", app.label.format());
        if (app.icon instanceof BitmapDrawable) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((BitmapDrawable) app.icon).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
        db().insertWithOnConflict("shortcuts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static synchronized void deleteShortcut(String theme, String shortcutKey) {
        db().delete("shortcuts", "theme = ? AND shortcut_key = ?", new String[] { theme, shortcutKey });
    }

    public static synchronized void deleteShortcutsForTheme(String theme) {
        db().delete("shortcuts", "theme = ?", new String[] { theme });
    }
}
