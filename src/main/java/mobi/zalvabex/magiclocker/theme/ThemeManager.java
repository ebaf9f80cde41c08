/*
 * Manages theme state. It finds extracted themes in the app's private files directory, unpacks an
 * archive when a theme is applied, picks layout, wallpaper and asset paths for the screen size,
 * parses the layout, and serves decoded bitmaps from caches. Applying goes from execute to
 * applyTheme, then unpackTheme, updateLayoutPaths and loadLayout. loadLayout wipes every cache and
 * global registry through clearCaches before parseLayout rebuilds them. During a load,
 * pendingThemeName and pendingTheme take precedence over currentTheme and loadedTheme, so resource
 * lookups made while parsing resolve against the incoming theme. loadState goes NONE, LOADING,
 * LOADED, and any failure returns it to NONE.
 */
package mobi.zalvabex.magiclocker.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.dao.MainViewTouchListener;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.element.ElementRegistry;
import mobi.zalvabex.magiclocker.element.Element2;
import mobi.zalvabex.magiclocker.h.StorageUtils;
import mobi.zalvabex.magiclocker.interprocess.InterProcessWorker;
import mobi.zalvabex.magiclocker.f.MetadataHandler;
import mobi.zalvabex.magiclocker.f.ManifestHandler;
import mobi.zalvabex.magiclocker.f.a.ThemeFileException;
import mobi.zalvabex.magiclocker.f.a.ManifestException;
import mobi.zalvabex.magiclocker.f.a.GenericManifestException;
import mobi.zalvabex.magiclocker.manager.SettingRegistry;
import mobi.zalvabex.magiclocker.manager.StringsLoader;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.manager.TypefaceCache;
import mobi.zalvabex.magiclocker.service.MusicController;

import org.xml.sax.SAXException;

/**
 * Implements InterProcessWorker through execute, which hands a failure back as a return value
 * instead of throwing it.
 */
public final class ThemeManager implements InterProcessWorker {

    /**
     * Matches the first digits-dash-digits run in a directory name, e.g. "720-1280";
     * updateLayoutPaths splits the match at the dash into width and height.
     */
    private final static Pattern sizePattern = Pattern.compile("\\d+-\\d+");

    /**
     * 状态: 未加载任何主题
     */
    public static final int LOAD_STATE_NONE = 0;

    /**
     * 状态: 主题正在应用
     */
    public static final int LOAD_STATE_LOADING = 1;

    /**
     * 状态: 应用完成
     */
    public static final int LOAD_STATE_LOADED = 2;

    /**
     * Supplies the private files directory (getFilesDir, fileList, deleteFile) and the package
     * manager; every theme is read from getFilesDir()/<theme file name>.
     */
    private Context context;

    // 当前应用的主题
    private String currentTheme;

    // 先缓存,应用以后,才update
    private String pendingThemeName;

    // 当前应用的主题
    private ThemeRecord loadedTheme;

    // 先缓存,应用以后,才update
    private ThemeRecord pendingTheme;

    /**
     * Paths relative to the theme directory, chosen by updateLayoutPaths; every load recomputes
     * them before loadLayout reads layoutPath.
     */
    private String layoutPath;

    /**
     * Read lazily by getWallpaper and resolved with the standard wallpaper path as fallback.
     */
    private String wallpaperPath;

    /**
     * Set to poster/poster.jpg by every branch of updateLayoutPaths.
     */
    private String posterPath;

    // path for drawable assets
    private String assetsPrefix;

    // cache bitmap here for reuse.
    private HashMap bitmapCache = null;

    /**
     * Maps an asset path to the number of slot indexes holding it; when a count reaches zero,
     * loadSlotBitmap recycles that path's bitmap and evicts it from bitmapCache.
     */
    private HashMap refCounts = null;

    /**
     * Maps a boxed slot index to the one asset path that slot holds, so filling a slot again
     * releases its previous path.
     */
    private HashMap slotKeys = null;

    // assets
    private HashMap assetCache = null;

    // cache wallpaper bitmap here for reuse.
    private Bitmap wallpaperBitmap = null;

    /**
     * Written only inside synchronized load and unload paths; getLoadState reads it without the
     * lock.
     */
    private int loadState = LOAD_STATE_NONE;

    /**
     * Initialized after each successful layout parse and released by unloadTheme.
     */
    public TypefaceCache resourceCache = new TypefaceCache();

    /**
     * 主题解析错误信息
     */
    private static String lastError = "";

    /**
     * Seeds the paths with no theme name, so they follow the screen size alone until a theme
     * loads; the bitmap maps stay null until loadLayout creates them.
     */
    public ThemeManager(Context context) {
        this.context = context;
        updateLayoutPaths(null);
    }

    /**
     * Holds the text of the last exception raised in parseLayout and is cleared after a successful
     * parse; static, so shared by every instance.
     */
    public final static String getLastError() {
        return lastError;
    }

    /**
     * 加载本地第一个可用的主题
     */
    public final synchronized boolean loadTheme(boolean forceReload, ThemeRecord theme) {
        // With a theme already current and no forced reload, nothing happens and true is returned.
        // Otherwise this loads from already extracted files and never unpacks an archive.
        if (forceReload || currentTheme == null) {
            // fileList names the entries of the private files directory; filterThemeFiles keeps
            // only names ending in .ml.
            String[] fileNames = context.fileList();
            List themeNames = filterThemeFiles(fileNames);
            if (themeNames == null) {
                return false;
            }
            // 过滤掉已删除的主题,跳过
            List invalidNames = new ArrayList();
            // Names are gathered first and removed after the loop, since removing inside a
            // for-each over the same list would throw ConcurrentModificationException.
            for (String name : (List<String>) themeNames) {
                MagicLockerApplication.getInstance().getThemeDatabaseHelper();
                String title = ThemeDatabaseHelper.getThemeTitle(name);
                // A null title means the file has no database row, so it is treated as a deleted
                // theme.
                if (title == null) {
                    invalidNames.add(name);
                }
            }
            themeNames.removeAll(invalidNames);
            // A record names its own extracted file, which may have no database row (a debug copy).
            if (theme != null && theme.fileName != null) {
                themeNames.add(0, theme.fileName);
            }
            // Example: files a.ml and b.ml with only b.ml in the database leave [b.ml]; if a
            // record for c.ml is also passed, the list becomes [c.ml, b.ml] and c.ml is loaded.
            if (themeNames.size() == 0) {
                return false;
            }

            try {
                // 同时只加载一个主题
                String fileName = (String) themeNames.get(0);
                if (fileName == null) {
                    return false;
                }

                // Setting pendingThemeName first makes getCurrentThemeName, and through it
                // findResourceFile and decodeBitmap, resolve against this theme while its layout
                // parses.
                loadState = LOAD_STATE_LOADING;
                pendingThemeName = fileName;

                // lazy load theme metadata when necessary
                if (theme != null) {
                    pendingTheme = theme;
                } else {
                    MagicLockerApplication.getInstance().getThemeDatabaseHelper();
                    pendingTheme = ThemeDatabaseHelper.getTheme(fileName);
                    // Without a row or metadata the load is abandoned; the finally block resets
                    // the state to NONE whatever is assigned here.
                    if (pendingTheme == null || pendingTheme.metadata == null) {
                        loadState = LOAD_STATE_LOADING;
                        pendingThemeName = null;
                        return false;
                    } else {
                        // A record whose metadata lacks a package name has its metadata re-read
                        // from the extracted metadata.xml.
                        if (pendingTheme.metadata.packageName == null
                                || pendingTheme.metadata.packageName.length() == 0) {
                            pendingTheme.metadata = readMetadata(fileName);
                        }
                    }
                }

                // Paths are recomputed from this theme's own resource directories before the
                // layout file is looked up.
                updateLayoutPaths(fileName);
                // loadLayout clears all caches and registries before parsing, so a failed load
                // also leaves the previous theme's state gone; finally then marks nothing as
                // loaded.
                if (!loadLayout(fileName)) {
                    return false;
                }

                loadedTheme = pendingTheme;

                // hax
                if (loadedTheme != null) {
                    // Static flags compare the schema version against fixed thresholds. A
                    // non-numeric version makes parseInt throw NumberFormatException, which passes
                    // through the finally block to the caller.
                    MagicLockerApplication.themeVersionAtLeast11 = Integer.parseInt(loadedTheme.metadata.schemaVersion) >= 11;
                    MagicLockerApplication.themeVersionAtLeast35 = Integer.parseInt(loadedTheme.metadata.schemaVersion) >= 35;
                    MagicLockerApplication.themeVersionAtLeast52 = Integer.parseInt(loadedTheme.metadata.schemaVersion) >= 52;
                }

                // LOADED is set only after every step succeeded, and that is the condition the
                // finally block tests.
                loadState = LOAD_STATE_LOADED;
                currentTheme = fileName;
            } catch (ThemeFileException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every exit, including the early returns inside try, so the getters fall
                // back to currentTheme and loadedTheme afterwards.
                pendingThemeName = null;
                pendingTheme = null;
                if (loadState != LOAD_STATE_LOADED) {
                    loadState = LOAD_STATE_NONE;
                    currentTheme = null;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 检查包对应的主题文件中是否包含当前主题
     */
    public final synchronized boolean containsTheme(String packageName) {
        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        // Compares every archive name registered for the package with the current theme, ignoring
        // case; with nothing loaded, equalsIgnoreCase(null) is false, so the result is false.
        List fileNames = ThemeDatabaseHelper.getThemeFileNamesByPackage(packageName);
        String fileName;
        for (Iterator i = fileNames.iterator(); i.hasNext();) {
            fileName = (String) i.next();
            if (fileName.equalsIgnoreCase(currentTheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手动回收主题资源
     */
    public final synchronized void unloadTheme() {
        // State drops to NONE before clearCaches recycles the bitmaps; cleanOtherThemes(null) then
        // deletes every extracted theme and .ml file in the private directory.
        loadState = LOAD_STATE_NONE;
        clearCaches();
        currentTheme = null;
        pendingThemeName = null;
        loadedTheme = null;
        pendingTheme = null;
        cleanOtherThemes(null);
        resourceCache.release();
    }

    /**
     * 获取当前主题的metadata
     */
    public final synchronized ThemeMetadata getTheme() {
        if (loadedTheme == null || loadedTheme.metadata == null) {
            return null;
        }
        return loadedTheme.metadata;
    }

    /**
     * Title of the current theme, null when none is loaded.
     */
    public final synchronized String getThemeTitle() {
        return loadedTheme == null || loadedTheme.metadata == null ? null : loadedTheme.metadata.title;
    }

    /**
     * Not synchronized, so it can be polled while another thread holds the lock during a load.
     */
    public final int getLoadState() {
        return loadState;
    }

    /**
     * 应用主题.
     */
    private synchronized void applyTheme(String fileName, boolean force) 
                throws ThemeFileException, ManifestException, GenericManifestException {
        ThemeRecord theme;

        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        // The database row gives the schema version checked below and the metadata object that
        // unpackTheme later replaces.
        theme = ThemeDatabaseHelper.getTheme(fileName);
        // 判断theme schema是否支持
        if (MagicLockerApplication.versionCode < Integer.parseInt(theme.metadata.schemaVersion)) {
            throw new GenericManifestException();
        }
        // force reload or theme changed
        if (force || currentTheme == null || !currentTheme.equalsIgnoreCase(fileName)
                || !loadedTheme.metadata.schemaVersion.equals(theme.metadata.schemaVersion)) {

            // This work runs only when forced, when nothing is loaded, when another file is
            // requested, or when the same file's schema version changed; otherwise the call does
            // nothing.
            loadState = LOAD_STATE_LOADING;
            pendingThemeName = fileName;

            try {
                // unpackTheme deletes any previous extracted copy, extracts the archive and
                // returns metadata read from it, replacing the metadata of the database record.
                theme.metadata = unpackTheme(fileName);
                pendingTheme = theme;

                // pendingThemeName equals fileName here; the paths must be set before loadLayout
                // looks up layoutPath.
                updateLayoutPaths(pendingThemeName);
                // If loadLayout returns false, the state never reaches LOADED and the finally
                // block unloads everything.
                if (loadLayout(fileName)) {
                    loadedTheme = theme;

                    // hax
                    MagicLockerApplication.themeVersionAtLeast11 = Integer
                            .parseInt(loadedTheme.metadata.schemaVersion) >= 11;
                    MagicLockerApplication.themeVersionAtLeast35 = Integer
                            .parseInt(loadedTheme.metadata.schemaVersion) >= 35;
                    MagicLockerApplication.themeVersionAtLeast52 = Integer
                            .parseInt(loadedTheme.metadata.schemaVersion) >= 52;

                    currentTheme = fileName;
                    loadState = LOAD_STATE_LOADED;
                }
            } finally {
                // 根据加载状态判断是否清除所有主题
                if (loadState == LOAD_STATE_LOADED) {
                    // After success every other extracted theme is deleted, so only one theme
                    // occupies the private directory.
                    cleanOtherThemes(fileName);
                } else {
                    // On any failure, including a thrown exception, unloadTheme wipes all state
                    // and deletes every extracted theme, including the one just unpacked.
                    unloadTheme();
                }
                pendingThemeName = null;
                pendingTheme = null;
            }
        }
    }

    /**
     * 应用主题入口
     */
    @Override
    public final Exception execute(String fileName, boolean force) {
        // Null means the theme was applied or was already current; any exception from applyTheme
        // is logged and returned instead of thrown.
        Exception ret = null;
        try {
            applyTheme(fileName, force);
        } catch (ManifestException e) {
            ret = e;
            e.printStackTrace();
        } catch (ThemeFileException e) {
            ret = e;
            e.printStackTrace();
        } catch (GenericManifestException e) {
            ret = e;
            e.printStackTrace();
        } catch (Exception e) {
            ret = e;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取安装的主题列表
     */
    public final synchronized List getInstalledThemes() {
        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        List dbRecords = ThemeDatabaseHelper.getAllThemes();
        List availableThemes = new ArrayList();

        // With storage unavailable, an empty list is returned and no record is pruned.
        if (!StorageUtils.isStorageReady()) {
            return availableThemes;
        }

        // A record is kept only if its file exists and its package is installed. A record whose
        // file is gone is removed from the database along with its shortcuts and preferences.
        for (Iterator i = dbRecords.iterator(); i.hasNext();) {
            ThemeRecord record = (ThemeRecord) i.next();
            String filePath = record.filePath;
            File file = new File(filePath);
            // 判断文件是否存活
            if (file.exists()) {
                try {
                    PackageManager pm = context.getPackageManager();
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed; control then falls through to the directory cleanup below.
                    ApplicationInfo info = pm.getApplicationInfo(record.packageName,
                            PackageManager.GET_META_DATA);
                    if (info != null) {
                        availableThemes.add(record);
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 不做任何处理...
                }
                // 不存在的主题清除应该清除其文件所在的目录

                // 清除主题所在目录
                File dir = file.getParentFile();
                // Only directories whose path contains the theme package prefix are deleted,
                // checking the file's parent and grandparent. The record stays for now; on a later
                // call its file is gone, so the record is deleted then.
                if (dir != null) {
                    if (dir.getPath().contains("mobi.zalvabex.magiclocker.theme.")) {
                        StorageUtils.deleteRecursively(dir);
                    }
                    // 清除上一级目录
                    File extractDir = dir.getParentFile();
                    if (extractDir.getPath().contains("mobi.zalvabex.magiclocker.theme.")) {
                        StorageUtils.deleteRecursively(extractDir);
                    }
                } else {
                    // 不存在目录就删除文件完事
                    file.delete();
                }
            } else {
                // 如果已经没有压缩包在，那么清除之前记录数据
                ThemeDatabaseHelper.deleteTheme(record.fileName);
                // Shortcuts and per-theme preferences are keyed by the same file name as the
                // record.
                ThemeDatabaseHelper.deleteShortcutsForTheme(record.fileName);
                ThemeSettingsManager.deletePreferences(record.fileName);
            }
        }
        return availableThemes;
    }

    /**
     * 获取当前主题wallpaper
     */
    public final synchronized Bitmap getWallpaper() {
        // Decodes the wallpaper once and returns the same Bitmap on later calls. Null when no
        // theme name is known or decoding failed; a failed decode leaves the field null, so the
        // next call retries.
        Bitmap decoded = null;
        String themeName = getCurrentThemeName();
        if (themeName != null) {
            if (wallpaperBitmap == null) {
                try {
                    wallpaperBitmap = decodeBitmap(wallpaperPath,
                            "resources/wallpaper/standard/wallpaper.jpg");
                } catch (ThemeFileException e) {
                    e.printStackTrace();
                    wallpaperBitmap = null;
                }
            }
            decoded = wallpaperBitmap;
        }
        return decoded;
    }

    /**
     * 回收wallpaper
     */
    public final synchronized void recycleWallpaper() {
        // A recycled Bitmap must not be drawn again; nulling the field makes getWallpaper decode a
        // fresh one.
        if (wallpaperBitmap != null) {
            wallpaperBitmap.recycle();
        }
        wallpaperBitmap = null;
    }

    /**
     * 获取主题定义的bitmap资源
     */
    public final synchronized Bitmap getAssetBitmap(String path) {
        // Bitmaps live in assetCache until clearCaches. A missing file gives null, which is stored
        // but reads back as a miss, so the lookup is repeated on each call.
        Bitmap value = (Bitmap) assetCache.get(path);
        if (value == null) {
            try {
                value = decodeBitmap(assetsPrefix + path, "resources/assets/standard/"
                        + path);
            } catch (ThemeFileException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            assetCache.put(path, value);
        }
        return value;
    }

    /**
     * 获取主题定义的资源文件
     */
    public final synchronized File getAssetFile(String path) {
        // Example: with assetsPrefix resources/assets/720-1280/ and path icon.png, this returns
        // filesDir/<theme>/resources/assets/720-1280/icon.png if it exists, otherwise the standard
        // copy, otherwise null.
        String filePath = assetsPrefix + path;
        String fallbackFilePath = "resources/assets/standard/" + path;
        String themeName = getCurrentThemeName();
        return findResourceFile(themeName, filePath, fallbackFilePath);
    }

    /**
     * return bitmap at index and record bitmap reference.
     */
    public final synchronized Bitmap loadSlotBitmap(String path, int index) {
        Bitmap value = null;

        if (path == null || path.length() == 0) {
            return null;
        }

        // bitmapCache is shared between slots: the same path in two slots returns one Bitmap whose
        // count is 2.
        value = (Bitmap) bitmapCache.get(path);

        if (value == null) {
            try {
                value = decodeBitmap(assetsPrefix + path, "resources/assets/standard/"
                        + path);
            } catch (ThemeFileException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            bitmapCache.put(path, value);
        }

        // A null result, such as a missing file, leaves the slot bookkeeping untouched.
        if (value != null) {
            // index is autoboxed to Integer, matching the keys stored by slotKeys.put below.
            String holderPath = (String) slotKeys.get(index);
            if (holderPath != null) {
                // Asking again for the path a slot already holds changes no count.
                if (!holderPath.equals(path)) {
                    // release previous holded bitmap

                    Integer refCount = (Integer) refCounts.get(holderPath);
                    // Example: a.png held by slots 0 and 1 has count 2. Loading b.png into slot 0
                    // drops a.png to 1 and keeps it cached; loading b.png into slot 1 as well
                    // drops it to 0, so a.png is recycled and removed from both maps.
                    if (refCount != null) {
                        int count = refCount.intValue() - 1;
                        if (count <= 0) {
                            refCounts.remove(holderPath);

                            ((Bitmap) bitmapCache.get(holderPath)).recycle();

                            bitmapCache.remove(holderPath);
                        } else {
                            refCounts.put(holderPath, count);
                        }
                    }

                    // record the new holded bitmap
                    slotKeys.put(index, path);

                    // The incoming path gains one reference, and an absent count starts at 1.
                    refCount = (Integer) refCounts.get(path);
                    if (refCount != null) {
                        refCount = refCount.intValue() + 1;
                    } else {
                        refCount = 1;
                    }
                    refCounts.put(path, refCount);
                }
            } else {
                // record the new holded bitmap
                slotKeys.put(index, path);

                // The slot was empty, so only the new path's count rises.
                Integer refCount = (Integer) refCounts.get(path);
                if (refCount != null) {
                    refCount = refCount.intValue() + 1;
                } else {
                    refCount = 1;
                }
                refCounts.put(path, refCount);
            }
        }

        return value;
    }

    /**
     * Update layout, wallpaper, assets path according to screen size.
     * @param fileName theme file name
     */
    private void updateLayoutPaths(String fileName) {
        // Screen size comes from the application's static fields; the matched size is written to
        // DataCenter.
        int screenW = MagicLockerApplication.screenWidth;
        int screenH = MagicLockerApplication.screenHeight;
        int matchedH = 0;
        String path = null;

        // Without a theme name the paths follow the screen size alone. 480x800 maps to the
        // standard directory; any other size maps to a <w>-<h> directory, e.g. 720x1280 gives
        // resources/assets/720-1280/.
        if (fileName == null) {
            // 找到应用中写死的分辨率資源
            if (screenW == 480
                    && screenH == 800) {
                layoutPath = "resources/assets/standard/layout.xml";
                wallpaperPath = "resources/wallpaper/standard/wallpaper.jpg";
                posterPath = "poster/poster.jpg";
                assetsPrefix = "resources/assets/standard/";
            } else {
                layoutPath = String.format("resources/assets/%d-%d/layout.xml", screenW, screenH);
                wallpaperPath = String.format("resources/wallpaper/%d-%d/wallpaper.jpg", screenW, screenH);
                assetsPrefix = String.format("resources/assets/%d-%d/", screenW, screenH);
                posterPath = "poster/poster.jpg";
            }
        } else {
            // With a theme, the standard paths are the defaults and stay in place when no
            // subdirectory of the theme's resources/assets is chosen.
            layoutPath = "resources/assets/standard/layout.xml";
            wallpaperPath = "resources/wallpaper/standard/wallpaper.jpg";
            posterPath = "poster/poster.jpg";
            assetsPrefix = "resources/assets/standard/";
            StringBuffer buffer = new StringBuffer();
            buffer.append(context.getFilesDir().getPath());
            buffer.append("/").append(fileName);
            buffer.append("/").append("resources/assets/");
            File themeDir = new File(buffer.toString());
            // listFiles returns null when the directory is missing or unreadable, and the defaults
            // then stand.
            File[] assetsDirs = themeDir.listFiles();
            if (assetsDirs != null) {
                for (File dir : assetsDirs) {
                    if (dir.isDirectory()) {
                        path = dir.getPath();
                        int theW = 0;
                        int theH = 0;
                        // A directory whose path ends in standard counts as 480x800.
                        if (path.endsWith("standard")) {
                            theW = 480;
                            theH = 800;
                        } else {
                            try {
                                // A digit run too long for int makes parseInt throw, and that
                                // directory is skipped by the continue below.
                                Matcher matcher = sizePattern.matcher(dir.getName());
                                if (matcher.find()) {
                                    String temp = matcher.group();
                                    String[] array = temp.split("-");
                                    theW = Integer.parseInt(array[0]);
                                    theH = Integer.parseInt(array[1]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }

                        // An exact width and height match wins at once and ends the scan, also
                        // recording that size in DataCenter.
                        if(screenW == theW && screenH == theH) {
                            // 找到精确匹配
                            if (path.endsWith("standard")) {
                                // 使用主题中打包出来的standard
                                layoutPath = "resources/assets/standard/layout.xml";
                                wallpaperPath = "resources/wallpaper/standard/wallpaper.jpg";
                                posterPath = "poster/poster.jpg";
                                assetsPrefix = "resources/assets/standard/";
                            } else {
                                // 使用主题中打包出来的任意尺寸
                                layoutPath = String.format("resources/assets/%d-%d/layout.xml", screenW, screenH);
                                wallpaperPath = String.format("resources/wallpaper/%d-%d/wallpaper.jpg", screenW, screenH);
                                assetsPrefix = String.format("resources/assets/%d-%d/", screenW, screenH);
                                posterPath = "poster/poster.jpg";
                            }
                            DataCenter.screenWidth = theW;
                            DataCenter.screenHeight = theH;
                            return;
                        }
                        
                        // Otherwise the directory nearest in height is kept, and the first one
                        // scanned is taken outright. Example: on a 720x1300 screen, standard
                        // (difference 500) is replaced by 720-1280 (difference 20). Ties keep the
                        // earlier one, and listFiles gives no fixed order.
                        int theR = Math.abs(theH - screenH);
                        if (matchedH == 0 || theR < Math.abs(matchedH - screenH)) {
                            // 使用高度匹配
                            layoutPath = String.format("resources/assets/%d-%d/layout.xml", theW, theH);
                            wallpaperPath = String.format("resources/wallpaper/%d-%d/wallpaper.jpg", theW, theH);
                            assetsPrefix = String.format("resources/assets/%d-%d/", theW, theH);
                            posterPath = "poster/poster.jpg";
                            DataCenter.screenWidth = theW;
                            DataCenter.screenHeight = theH;
                            matchedH = theH;
                        }
                    }
                }
            }
        }
    }

    private ThemeMetadata readMetadata(String fileName) throws ThemeFileException {
        // Parses <filesDir>/<fileName>/metadata.xml from the extracted theme; every parse, I/O or
        // configuration failure becomes a ThemeFileException that carries the file name.
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getFilesDir().getPath());
        buffer.append("/").append(fileName);
        buffer.append("/").append("metadata.xml");
        File file = new File(buffer.toString());
        MetadataHandler metaHandler = new MetadataHandler();

        InputStream in = null;

        // parse metadata file
        try {
            in = new FileInputStream(file);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Without namespaces the JDK's parser hands the handler an empty localName.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(in, metaHandler);
        } catch (SAXException e) {
            e.printStackTrace();
            throw new ThemeFileException(fileName, e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ThemeFileException(fileName, e.getLocalizedMessage());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new ThemeFileException(fileName, e.getLocalizedMessage());
        } finally {
            // The stream is closed on every path; a close failure is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return metaHandler.getMetadata();
    }

    private Bitmap decodeBitmap(String relatePath, String fallbackPath) throws ThemeFileException {
        Bitmap value = null;
        InputStream in = null;
        // Resolves against getCurrentThemeName, so during a load it reads from the pending theme.
        String themeName = getCurrentThemeName();
        try {
            File file = findResourceFile(themeName, relatePath, fallbackPath);
            // A missing file is not an error: the caller receives null.
            if (file == null) {
                return null;
            }
            in = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, and that also reaches the
            // caller as null.
            value = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as an unreadable file, is rethrown as ThemeFileException
            // naming the requested path.
            throw new ThemeFileException(relatePath, e.getLocalizedMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    private boolean loadLayout(String fileName) throws ThemeFileException {

        // Old caches are released before new empty maps replace them, so the previous theme's
        // bitmaps are recycled even when the new layout fails.
        clearCaches();

        bitmapCache = new HashMap();
        refCounts = new HashMap();
        slotKeys = new HashMap();
        assetCache = new HashMap();

        // fileName names the theme directory; the layout falls back to the standard layout.xml.
        File file = findResourceFile(fileName, layoutPath, "resources/assets/standard/layout.xml");
        if (file == null) {
            return false;
        }
        // parseLayout receives pendingThemeName; both callers set it to fileName before calling.
        return parseLayout(file, pendingThemeName);
    }

    public final String getCurrentThemeName() {
        // The pending name comes first, so lookups made while a layout parses go to the incoming
        // theme.
        return pendingThemeName != null ? pendingThemeName : currentTheme != null ? currentTheme
                : null;
    }

    public final String getThemeId() {
        // Same precedence as getCurrentThemeName: the record being loaded wins over the loaded
        // one.
        return pendingTheme != null ? pendingTheme.metadata.id
                : loadedTheme != null ? loadedTheme.metadata.id : null;
    }

    public final String getThemePackage() {
        return pendingTheme != null ? pendingTheme.packageName
                : loadedTheme != null ? loadedTheme.packageName : null;
    }

    private File findResourceFile(String themeName, String relativePath, String fallbackPath) {
        // Builds <filesDir>/<themeName>/<relativePath>; with a null themeName, StringBuffer
        // appends the text "null" for that segment.
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getFilesDir().getPath());
        buffer.append("/").append(themeName);
        buffer.append("/").append(relativePath);
        String filePath = buffer.toString();
        File resourceFile = new File(filePath);
        // The fallback is tried only when the first file is missing and a fallback was given. With
        // no fallback, the returned File may not exist, so a caller such as parseLayout's album
        // lookup gets a nonexistent File, not null.
        if (!resourceFile.exists() && fallbackPath != null) {
            buffer = new StringBuffer();
            buffer.append(context.getFilesDir().getPath());
            buffer.append("/").append(themeName);
            buffer.append("/").append(fallbackPath);
            filePath = buffer.toString();
            resourceFile = new File(filePath);
            if (!resourceFile.exists()) {
                Log.d("ThemesManager", "getThemeResourceFile can't find resource file:" + filePath);
                return null;
            }
        }
        return resourceFile;
    }

    private synchronized void clearCaches() {

        // release the bitmap object immediately
        if (bitmapCache != null) {
            // Every cached Bitmap in both maps is recycled before the map is dropped, so a view
            // still drawing one must stop before this runs.
            Iterator i = bitmapCache.keySet().iterator();
            Bitmap bitmap = null;
            String path = null;

            while (i.hasNext()) {
                path = (String) i.next();
                bitmap = (Bitmap) bitmapCache.get(path);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            bitmapCache.clear();
            // Fields are set to null, not just emptied; loadLayout creates new maps.
            bitmapCache = null;
        }

        if (refCounts != null) {
            refCounts.clear();
            refCounts = null;
        }

        if (slotKeys != null) {
            slotKeys.clear();
            slotKeys = null;
        }

        if (assetCache != null) {
            Iterator i = assetCache.keySet().iterator();
            Bitmap bitmap = null;
            String path = null;
            while (i.hasNext()) {
                path = (String) i.next();
                bitmap = (Bitmap) assetCache.get(path);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            assetCache.clear();
            assetCache = null;
        }

        // The wallpaper is dropped without being recycled, unlike recycleWallpaper.
        wallpaperBitmap = null;

        // 清除AbsMainView
        MainViewTouchListener.getInstance().clear();

        // From here on, global singletons that the layout parse filled are reset, so the next
        // parse starts from empty registries.
        DataCenter.resetState();

        // 清除ElementFactory
        ElementRegistry.reset();

        // 清除ActionFactory
        ActionRegistry.clear();

        // Configuration, clock pattern, sound and settings caches of the application instance are
        // all cleared; parseLayout reloads them.
        MagicLockerApplication appState = MagicLockerApplication.getInstance();

        // 清除配置文件缓存
        appState.appConfig.clear();

        // 清除数据库缓存
        appState.getClockDateFormatter().clearPattern();

        // 清除服务
        appState.soundManager.release();

        // 清除xml缓存
        appState.settingsCache.clear();

        // 清除本地解析缓存
        ThemeSettingsManager.clear();

        // Last step; together with the resets above, every registry the parse fills is empty
        // again.
        SettingRegistry.clearAll();
    }

    // unzip theme file and read its metadata
    private ThemeMetadata unpackTheme(String fileName) throws ThemeFileException,
            ManifestException {

        // sd card not prepared
        if (!StorageUtils.isStorageReady()) {
            // Missing storage and a missing archive both surface as ManifestException.
            throw new ManifestException("SD card is not prepared.");
        }

        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        // The archive location comes from this file name's database row.
        String filePath = ThemeDatabaseHelper.getThemeFilePath(fileName);
        File zipFile = new File(filePath);
        if (!zipFile.exists()) {
            throw new ManifestException("Cannot find this theme file : " + fileName);
        }
        // Any previous extracted copy of this theme is deleted before extraction, so its files are
        // not mixed with the new ones.
        deleteTheme(fileName);
        ThemeArchive archive = new ThemeArchive();
        try {
            // An I/O failure while opening the archive becomes ThemeFileException.
            archive.open(zipFile);
        } catch (IOException e) {
            throw new ThemeFileException(fileName, e.getMessage());
        }
        ThemeMetadata metaData;
        try {
            // Extracts into the private files directory and reads the metadata; the archive is
            // closed even when either step throws.
            archive.extractTo(context.getFilesDir().getPath());
            metaData = archive.loadMetadata();
        } finally {
            archive.close();
        }
        return metaData;
    }

    /**
     * 清除已安装的主题
     *
     * @param fileName 要保留的主题, 为null时全部清除
     */
    private void cleanOtherThemes(String fileName) {
        // Only .ml entries of the private directory are considered. With fileName null every one
        // is deleted; otherwise all except the exact, case-sensitive name.
        List installedThemes = filterThemeFiles(context.fileList());

        for (int i = 0; i < installedThemes.size(); i++) {
            if (fileName == null) {
                deleteTheme((String) installedThemes.get(i));
            } else if (!((String) installedThemes.get(i)).equals(fileName)) {
                deleteTheme((String) installedThemes.get(i));
            }
        }
    }

    private void deleteTheme(String fileName) {
        // delete local files map to the theme first
        File[] filesDir = context.getFilesDir().listFiles();
        for (File file : filesDir) {
            if (file.getName().equalsIgnoreCase(fileName)) {
                StorageUtils.deleteRecursively(file);
                break;
            }
        }
        context.deleteFile(fileName);
    }

    public final String getAssetsDir() {
        // Always points at the standard assets directory of the current or pending theme, whatever
        // assetsPrefix was chosen; parseLayout uses it as the sound directory.
        String theme = this.getCurrentThemeName();
        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getFilesDir().getPath());
        buffer.append("/").append(theme);
        buffer.append("/").append("resources/assets/standard/");
        return buffer.toString();
    }

    /**
     * parse the segments and layout in manifest file
     */
    private boolean parseLayout(File file, String fileName) throws ThemeFileException {
        InputStream in = null;
        SAXParserFactory spf = null;
        SAXParser sp = null;
        ManifestHandler handler = new ManifestHandler();
        try {
            StringsLoader.getInstance(fileName);
            in = new FileInputStream(file);
            spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            sp = spf.newSAXParser();
            // The handler fills the element and action registries as the SAX parser walks the
            // layout. The steps after it run in a fixed order: status refresh, start of the first
            // element, resource cache, result sync, then configuration, clock pattern, wallpaper,
            // theme settings, sound, artwork and a final element update.
            sp.parse(in, handler);
            
            DataCenter.refreshSystemStatus();
            ElementRegistry.getFirst().start();
            resourceCache.initialize();
            DataCenter.syncResultCache();
            
            // service properties from manifest
            MagicLockerApplication appState = MagicLockerApplication.getInstance();
            appState.appConfig.load(fileName);
            appState.getClockDateFormatter().loadSavedPattern();
            ThemeSettingsManager.refreshWallpaper(null);
            ThemeSettingsManager.applyTheme(fileName);
            // Sound is initialized only when the theme's prefEnableSoundEffect preference is true
            // or unset.
            if (ThemeSettingsManager.getPreferences(fileName).getBoolean("prefEnableSoundEffect", true)) {
                String dir = this.getAssetsDir();
                appState.soundManager.initialize(dir);
            }

            // update album background
            File albumFile = this.findResourceFile(fileName,
                    "resources/assets/standard/default_album_name.png", null);
            // No fallback was passed, so albumFile is a File whether or not the png exists.
            MusicController.updateArtwork(albumFile);
            Element2 elem = ElementRegistry.getFirst();
            if (elem != null) {
                elem.update();
            }
            // Success clears lastError. Any exception in the sequence records its text there and
            // is rethrown as ThemeFileException naming the layout file, so this method never
            // returns false.
            lastError = "";
        } catch (Exception e) {
            e.printStackTrace();
            lastError = e.toString();
            throw new ThemeFileException(file.getPath(), e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 过滤出主题文件(.ml)名列表
     */
    public static List filterThemeFiles(String[] fileNames) {
        // Case-sensitive suffix test: a.ml is kept, but A.ML and a.ml.bak are not. An empty array
        // gives an empty list, never null.
        List ret = new ArrayList();
        for (String name : fileNames) {
            if (name.endsWith(".ml")) {
                ret.add(name);
            }
        }
        return ret;
    }
}
