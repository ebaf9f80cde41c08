/*
 * Installs theme files into the theme database. listPendingThemes takes the theme asset names that
 * ThemeManager.filterThemeFiles accepts and drops those ThemeDatabaseHelper already knows.
 * installAllThemes copies each pending asset to the app's external files directory, opens it as a
 * ThemeArchive and saves it under the app's own package name. installThemes does the same for a
 * semicolon-separated list of paths and a given package. Both return how many themes were saved,
 * and each archive is closed whether saving succeeds or fails.
 */
package mobi.zalvabex.magiclocker.theme;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.f.a.ThemeFileException;
import mobi.zalvabex.magiclocker.h.StorageUtils;

public final class ThemeLoader {
    /**
     * A failed asset copy is skipped without being counted. An IOException skips the file. A
     * ThemeFileException from saveTheme is not caught, so it ends the loop and propagates.
     */
    public static int installAllThemes(Context context) throws ThemeFileException {
        int installedCount = 0;
        for (String filename : (List<String>) listPendingThemes(context)) {
            File assetCopy = copyThemeAsset(context, filename);
            if (assetCopy != null) {
                ThemeArchive archive = new ThemeArchive();
                try {
                    archive.open(assetCopy);
                    MagicLockerApplication.getInstance().getThemeDatabaseHelper();
                    ThemeDatabaseHelper.saveTheme(archive, context.getPackageName(), assetCopy.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // continue skips the count for this file, but the finally block still closes
                    // the archive first.
                    continue;
                } finally {
                    archive.close();
                }
                installedCount++;
            }
        }
        return installedCount;
    }

    /**
     * Every path is tried, and each failure is printed and skipped, so the count covers successes
     * only. "a.ml;b.ml" gives two attempts. An empty string splits to one empty path, which fails
     * to open, so the count is 0.
     */
    public static int installThemes(String targetPackage, String filenames) {
        int installedCount = 0;
        String[] files = filenames.split(";");
        int fileCount = files.length;
        int i = 0;
        while (i < fileCount) {
            File themeFile = new File(files[i]);
            ThemeArchive archive = new ThemeArchive();
            try {
                archive.open(themeFile);
                MagicLockerApplication.getInstance().getThemeDatabaseHelper();
                ThemeDatabaseHelper.saveTheme(archive, targetPackage, files[i]);
                installedCount++;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ThemeFileException e) {
                e.printStackTrace();
            } finally {
                archive.close();
            }
            i++;
        }
        return installedCount;
    }

    /**
     * Also true when the asset folder cannot be listed, because listPendingThemes then returns an
     * empty list.
     */
    public static boolean hasNoThemes(Context context) {
        return listPendingThemes(context).size() == 0;
    }

    private static List listPendingThemes(Context context) {
        List themeFiles = new ArrayList();
        String[] assetNames;
        try {
            assetNames = context.getResources().getAssets().list("themes");
        } catch (IOException e) {
            e.printStackTrace();
            return themeFiles;
        }
        themeFiles = ThemeManager.filterThemeFiles(assetNames);
        if (themeFiles.size() != 0) {
            MagicLockerApplication.getInstance().getThemeDatabaseHelper();
            // Names are matched by exact string equality, and one occurrence is removed for each
            // name the database returns.
            for (String themeName : (List<String>) ThemeDatabaseHelper.getThemeFileNames()) {
                int index = themeFiles.indexOf(themeName);
                if (index >= 0) {
                    themeFiles.remove(index);
                }
            }
        }
        return themeFiles;
    }

    /**
     * Returns the copied file, or null on any open or copy failure, so callers must check for
     * null.
     */
    private static File copyThemeAsset(Context context, String filename) {
        InputStream in;
        try {
            in = context.getAssets().open("themes/" + filename);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        File assetFile = new File(context.getExternalFilesDir(null), filename);
        // Any copy left from an earlier run is deleted, so the file is always written fresh from
        // the asset.
        if (assetFile.exists()) {
            assetFile.delete();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(assetFile);
            StorageUtils.copyStream(in, out);
            return assetFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
