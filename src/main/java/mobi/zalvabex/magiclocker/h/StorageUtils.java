package mobi.zalvabex.magiclocker.h;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File and external storage helpers. Themes, promoted-theme lists and thumbnails live on the
 * external storage, so every job checks that it is mounted first.
 */
public final class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageReady() {
        return isExternalStorageAvailable();
    }

    public static boolean isStorageReady(Context context) {
        return isExternalStorageAvailable() && context.getExternalFilesDir(null) != null;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The points store is used for Chinese locales, the other store elsewhere.
     */
    public static boolean useAlternativeStore() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
    }

    public static void ensureDir(String path) {
        ensureDir(new File(path));
    }

    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }
}
