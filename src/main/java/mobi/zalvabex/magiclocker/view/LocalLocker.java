/*
 * Shows the lock screen themes in a grid and lets the user apply, uninstall or download them, with
 * every dialog built on the activity that embeds this one. Grid positions first cover the entries
 * of AppListCache, which open a market listing, then those of ThemeListCache, which are applied
 * through a confirmer activity or directly through the inter-process helper. The chosen theme is
 * kept in selectedTheme across onItemClick, onActivityResult and onResume, which take the
 * activity's monitor to touch it. Load progress arrives through onMessage and onStatusCode, which
 * act only between onResume and onPause and pass results on as numbered messages to two handlers.
 * onResume also starts ThemeInstallThread behind a progress dialog when external storage is
 * present.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.interprocess.InterProcessEventApplyingTheme;
import mobi.zalvabex.magiclocker.interprocess.InterProcessListener;
import mobi.zalvabex.magiclocker.library.customization.ThemeApplyConfirmer;
import mobi.zalvabex.magiclocker.theme.ThemeLoader;
import mobi.zalvabex.magiclocker.theme.ThemeManager;
import mobi.zalvabex.magiclocker.h.StorageUtils;

public class LocalLocker extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, InterProcessListener {

    private static List marketPackages = new ArrayList();

    static {
        marketPackages.add("com.android.vending");
        marketPackages.add("cn.goapk.market");
        marketPackages.add("com.mumayi.market.ui");
        marketPackages.add("com.nduoa.nmarket");
        marketPackages.add("com.mappn.gfan");
    }

    private GridView themeGrid;

    ThemeGridAdapter themeAdapter;

    /** The change theme view. */
    private TextView changeThemeView;
    /** The view to display themes count info. */
    private TextView themesCountView;
    /** The view to display the count of installed themes. */
    private TextView installedCountView;
    /** The button to get more themes. */
    private Button moreThemesButton;

    /** The loading dialog. */
    ProgressDialog loadingDialog;

    /**
     * Non-cancelable dialog shown by onResume while ThemeInstallThread runs.
     */
    ProgressDialog installingDialog;
    /** The confirm dialog for change theme at the first time run. */
    AlertDialog confirmDialog;

    ArrayList themeList = new ArrayList();

    /**
     * Theme picked in the grid whose confirmation is still pending. It is set in onItemClick and
     * cleared on a non-OK result, on destroy, or when another theme is already loading; most reads
     * and writes hold the activity's monitor.
     */
    ThemeRecord selectedTheme = null;

    /**
     * True only from the end of onResume until onPause; onStatusCode drops codes while it is
     * false.
     */
    private boolean resumed = false;

    /** The handler. */
    private Handler messageHandler = new ThemeLoadHandler(this);

    /**
     * Receives message 2 from onStatusCode when an apply fails.
     */
    Handler reloadHandler = new ThemeInstallHandler(this);

    /**
     * Static helper that drops the pending selection of the given activity, so a later onResume
     * posts no message 3 for it.
     */
    static void clearSelectedTheme(LocalLocker locker) {
        locker.selectedTheme = null;
    }

    /** The file of the last apply request: the theme that requestDeleteTheme offers to remove. */
    static String applyingFileName = null;

    /**
     * The main process refuses a theme made for a newer app than this one (its schema version is
     * above versionCode), so such a theme gets the low-version dialog instead of an apply.
     */
    static boolean needsNewerApp(ThemeRecord record) {
        try {
            // Example: schema version "12" against versionCode 10 gives true. A version that is
            // not a number counts as compatible.
            return Integer.parseInt(record.metadata.schemaVersion) > MagicLockerApplication.versionCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Called when an apply reported ERROR_FAILED (the theme file is broken): offers to uninstall the
     * package of that theme. Themes of this app's own package cannot be uninstalled, as in the
     * context menu.
     */
    final void requestDeleteTheme() {
        // The first theme that matches the file, lies outside this app's package and is seen while
        // the activity isn't finishing gets the dialog. With none, nothing is shown.
        for (Object item : ThemeListCache.getThemeList(false)) {
            ThemeRecord theme = (ThemeRecord) item;
            if (theme.fileName.equals(applyingFileName)
                    && !theme.packageName.equals(getPackageName()) && !isFinishing()) {
                new AlertDialog.Builder(getParent())
                        .setTitle(theme.metadata.title)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.msg_theme_load_failed)
                        .setPositiveButton(R.string.uninstall,
                                new UninstallAppListener(this, theme))
                        .setNegativeButton(R.string.cancel, new CloseDialogListener(this))
                        .setCancelable(true).create().show();
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.locallocker);

        // Bind adapter to GridView.
        this.themeGrid = (GridView) findViewById(R.id.gridview);
        themeAdapter = new ThemeGridAdapter(this, themeGrid);
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(this);

        // Init constant views.
        installedCountView = (TextView) findViewById(R.id.installed_themes_count);
        themesCountView = (TextView) findViewById(R.id.themes_count);
        // Context menu.
        registerForContextMenu(themeGrid);

        changeThemeView = (TextView) findViewById(R.id.op_change_theme);

        moreThemesButton = (Button) findViewById(R.id.btn_more_themes);
        moreThemesButton.setOnClickListener(this);

        // Init theme apply confirm dialog.
        String tipString = getString(R.string.theme_customization_popup_tip);

        // Like the other dialogs here, it is built on getParent(), the activity embedding this
        // one, and not on this activity.
        confirmDialog = new AlertDialog.Builder(getParent())
                .setTitle(R.string.theme_customization_popup_title)
                .setIcon(R.drawable.icon).setMessage(tipString)
                .setPositiveButton(R.string.yes, new OpenSettingsListener(this))
                .setNegativeButton(R.string.no, new ExitAppListener(this))
                .setCancelable(true).create();

        selectedTheme = null;

        // Registers this activity for onMessage and onStatusCode; onDestroy undoes the
        // registration.
        MagicLockerApplication.getInstance().interProcessHelper.applyingTheme
                .setStatusListener(LocalLocker.this);

        int rateOptionPref = MagicLockerApplication.getInstance().preferences
                .getInt("rateOptionPref", 1);
        // Launch count read with default 0 and raised by one for this launch. Example: stored 5
        // gives 6, which shows the rating dialog; stored 2 gives 3, which is saved.
        int usage = MagicLockerApplication.getInstance().preferences
                .getInt("usageCountForTriggerRatePref", 0)
                + 1;
        // Ask for a rating once the app has been used often enough.
        if (rateOptionPref == 1) {
            // At or past the threshold the count is no longer saved, so the dialog appears again
            // on each launch while rateOptionPref stays 1. Any other rateOptionPref value skips
            // this block entirely.
            if (usage >= 6) {
                final Dialog dialog = new Dialog(getParent(), R.style.rate_dialog);
                dialog.setContentView(R.layout.rateme);
                ((Button) dialog.findViewById(R.id.rate_later))
                        .setOnClickListener(new RateLaterListener(this, dialog));
                ((Button) dialog.findViewById(R.id.rate_yes))
                        .setOnClickListener(new RateMarketListener(this, dialog));
                ((Button) dialog.findViewById(R.id.rate_no))
                        .setOnClickListener(new RateNeverListener(this, dialog));
                dialog.show();
            } else {
                MagicLockerApplication.getInstance().preferences
                        .putInt("usageCountForTriggerRatePref", usage);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        boolean returnValue = false;
        List<ThemeRecord> appList = AppListCache.getAppList(false);
        int appListSize = appList.size();
        // Positions below the app list size map to AppListCache; later ones map to ThemeListCache,
        // offset by that size. Example: with 3 app entries and 5 themes, position 4 is theme 1 and
        // position 8 falls to the super call.
        if (info.position < appListSize + ThemeListCache.getThemeList(false).size()) {
            // Get selected locker theme.
            ThemeRecord themeInfo = null;

            if (info.position < appListSize) {
                themeInfo = (ThemeRecord) AppListCache.getAppList(false).get(info.position);
            } else {
                themeInfo = (ThemeRecord) ThemeListCache.getThemeList(false)
                        .get(info.position - appListSize);
            }

            if (themeInfo == null) {
                // Should not happen.
                returnValue = false;
            } else if (item.getItemId() == R.id.uninstall_theme) {

                final ThemeRecord theme = themeInfo;
                String msg = getString(R.string.uninstall_this_theme);
                MagicLockerApplication.getInstance().getThemeDatabaseHelper();
                List<String> availThemes = ThemeDatabaseHelper.getThemeFileNamesByPackage(theme.packageName);
                // A package holding more than one theme file gets the multi-theme prompt instead
                // of the single one.
                if (availThemes.size() > 1) {
                    msg = getString(R.string.prompt_unistall_multi_themes);
                }

                // Init uninstall theme confirm dialog.
                AlertDialog uninstallDialog = new AlertDialog.Builder(
                        getParent())
                                .setTitle(themeInfo.metadata.title)
                                .setIcon(R.drawable.icon)
                                .setMessage(msg)
                                .setPositiveButton(
                                        R.string.uninstall,
                                        new UninstallAppListener(this, theme))
                                .setNegativeButton(R.string.cancel,
                                        new CloseDialogListener(this))
                                .setCancelable(true).create();

                // Not shown once the activity is finishing, though the item still counts as
                // handled.
                if (!isFinishing()) {
                    uninstallDialog.show();
                }

                returnValue = true;
            } else if (item.getItemId() == R.id.apply_theme) {
                // App entries, whose menu item reads download, open the market listing. Themes
                // made for a newer app get the low-version dialog. All others are applied directly
                // with force set.
                if (info.position < appListSize) {
                    openMarket(themeInfo.packageName);
                } else if (needsNewerApp(themeInfo)) {
                    showLowVersionDialog(this);
                } else {
                    applyTheme(themeInfo.fileName, themeInfo.metadata.title, true);
                }
                returnValue = true;
            } else {
                // Menu ids other than the two theme actions go to the default handling.
                returnValue = super.onContextItemSelected(item);
            }

        } else {
            // Should not Happen.
            returnValue = super.onContextItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        List<ThemeRecord> appList = AppListCache.getAppList(false);
        int appListSize = appList.size();

        if (info.position < appListSize + ThemeListCache.getThemeList(false).size()) {
            // Get selected locker theme.
            ThemeRecord themeInfo = null;
            if (info.position < appListSize) {
                themeInfo = (ThemeRecord) AppListCache.getAppList(false).get(info.position);
            } else {
                themeInfo = (ThemeRecord) ThemeListCache.getThemeList(false)
                        .get(info.position - appListSize);
            }

            // Nothing is inflated for a null entry, leaving the menu empty.
            if (themeInfo != null) {
                MenuInflater inflater = getMenuInflater();
                // Items are changed by index below, so their order in the menu resource matters.
                inflater.inflate(R.menu.theme_item_context_menu, menu);
                menu.setHeaderTitle(themeInfo.metadata.title);

                // Uninstalling (item 1) is only offered for installed themes from other packages. It
                // is disabled while the mediator is loading that same package.
                if (!themeInfo.packageName.equals(getPackageName())
                        && info.position >= appListSize) {
                    // Disable uninstalling while this theme package is being loaded.
                    if (MagicLockerApplication.interProcessMediator.getThemeLoadState() == ThemeManager.LOAD_STATE_LOADING) {
                        String loadingPackage = MagicLockerApplication.interProcessMediator
                                .getInUseThemePackageName();
                        // Only the package that the mediator reports as in use is locked; a null
                        // name leaves uninstall enabled.
                        if (loadingPackage != null && loadingPackage.equals(themeInfo.packageName)) {
                            menu.getItem(1).setEnabled(false);
                        } else {
                            menu.getItem(1).setEnabled(true);
                        }
                    } else {
                        menu.getItem(1).setEnabled(true);
                    }
                } else {
                    menu.getItem(1).setEnabled(false);
                    // For app entries, item 0 is relabelled as a download.
                    if (info.position < appListSize) {
                        menu.getItem(0).setTitle(R.string.download);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        List<ThemeRecord> appList = AppListCache.getAppList(false);
        int appListSize = appList.size();

        // Positions beyond both lists are ignored.
        if (position < appListSize + ThemeListCache.getThemeList(false).size()) {
            if (position >= appListSize) {
                ThemeRecord record = (ThemeRecord) ThemeListCache.getThemeList(false)
                        .get(position - appListSize);
                if (needsNewerApp(record)) {
                    showLowVersionDialog(this);
                    return;
                }
                // Holds the monitor that onActivityResult, onResume and onDestroy also take, so
                // they see the selection and the launch as one step.
                synchronized (this) {
                    selectedTheme = record;
                    String packageName = selectedTheme.packageName;
                    String cls = ThemeApplyConfirmer.class.getName();
                    Intent intent = new Intent();
                    ComponentName compn = new ComponentName(packageName, cls);
                    ActivityInfo actInfo = null;
                    try {
                        // getActivityInfo reports a missing component by throwing
                        // NameNotFoundException, which is turned into null here.
                        actInfo = getPackageManager().getActivityInfo(compn, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        actInfo = null;
                    }
                    // Fall back to the local confirmer when the theme package has none.
                    if (actInfo == null) {
                        // A theme package without its own ThemeApplyConfirmer gets this app's
                        // confirmer, which learns the theme package from this extra. Otherwise the
                        // package's own confirmer runs and receives only the file name.
                        intent.putExtra("magiclocker.cc.extra_themepackagename",
                                selectedTheme.packageName);
                        compn = new ComponentName(this.getPackageName(), cls);
                    }
                    intent.setComponent(compn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("magiclocker.cc.extra_themefilename",
                            selectedTheme.fileName);
                    try {
                        // Request code 1 ties the result to onActivityResult and lets onDestroy
                        // close the confirmer. If the start fails, the selection stays set.
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                openMarket(((ThemeRecord) AppListCache.getAppList(false).get(position)).packageName);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the selection is kept, and onResume, which follows this callback, posts
        // message 3 for it. Any other result drops it.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                synchronized (this) {
                    selectedTheme = null;
                }
            }
        }
    }

    private void openMarket(String packageName) {
        // The market: scheme opens the listing in whatever store app handles it; with none
        // installed, a toast reports it.
        String uri = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(LocalLocker.this,
                    R.string.error_market_app_not_available, Toast.LENGTH_LONG)
                    .show();
        }
    }

    static void applyTheme(String fileName, String themeName, boolean force) {
        // Recorded before the request goes out, so that requestDeleteTheme can match it.
        applyingFileName = fileName;
        MagicLockerApplication.getInstance().interProcessHelper.applyingTheme.applyTheme(fileName,
                themeName, force);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Zero turns off window animations for this activity's window.
        getWindow().setWindowAnimations(0);
        MagicLockerApplication application = MagicLockerApplication
                .getInstance();
        boolean isFirstRun = application.preferences.getBoolean(
                "firstRunPref", true);
        // On first run (firstRunPref defaults to true), installing and load-state toasts are
        // skipped, but the counts and the pending selection are still handled.
        if (!isFirstRun) {
            // With no themes and no Setting instance, the lists are only reloaded. Otherwise, with
            // storage present, the grid is shown and ThemeInstallThread starts behind a
            // non-cancelable progress dialog.
            if (ThemeLoader.hasNoThemes(MagicLockerApplication.getInstance()
                    .getBaseContext()) && Setting.instance == null) {
                refreshThemes();
            } else {
                if (!StorageUtils.isExternalStorageAvailable()) {
                    showUnavailableState();
                    Toast.makeText(this, R.string.msg_sd_not_available,
                            Toast.LENGTH_LONG).show();
                } else {
                    changeThemeView.setVisibility(View.GONE);
                    themeGrid.setVisibility(View.VISIBLE);
                    moreThemesButton.setVisibility(View.VISIBLE);
                    installingDialog = ProgressDialog.show(getParent(),
                            getText(R.string.msg_installing_theme),
                            getText(R.string.msg_installing_wait), true, false);
                    new ThemeInstallThread(LocalLocker.this).start();
                }
            }

            // NONE prompts the user to apply a theme and LOADING says one is loading; other states
            // show nothing.
            int loadState = MagicLockerApplication.interProcessMediator.getThemeLoadState();
            if (loadState == ThemeManager.LOAD_STATE_NONE) {
                Toast.makeText(this, R.string.msg_request_apply_theme,
                        Toast.LENGTH_LONG).show();
            } else if (loadState == ThemeManager.LOAD_STATE_LOADING) {
                Toast.makeText(this, R.string.msg_loading_theme,
                        Toast.LENGTH_LONG).show();
            }
        }

        // Init theme count.
        String count = String.format(getString(R.string.availabe_theme_count),
                application.preferences.getLong("themesCount", 298L));
        // The catalogue size comes from themesCount, falling back to 298 when it was never stored.
        themesCountView.setText(count);
        updateInstalledCount();

        // resumed is set to true before the early return below too, so onStatusCode still handles
        // the status code of the load in progress.
        synchronized (LocalLocker.this) {
            // If some theme is loading while a selection is pending, a different file gets a
            // dialog naming the loading theme and the selection is dropped. The same file keeps
            // the selection and returns early. With no load running, message 3 is posted.
            if (selectedTheme != null) {
                if (MagicLockerApplication.interProcessMediator.getThemeLoadState() == ThemeManager.LOAD_STATE_LOADING) {
                    String loadingFileName = MagicLockerApplication.interProcessMediator
                            .getInUseThemeFileName();
                    if (loadingFileName == null || !loadingFileName.equals(selectedTheme.fileName)) {
                        String msg = String.format(
                                getString(R.string.msg_theme_has_been_loading),
                                MagicLockerApplication.interProcessMediator
                                        .getInUseThemeTitle());
                        AlertDialog dialog = new AlertDialog.Builder(
                                getParent())
                                        .setTitle(R.string.app_name)
                                        .setIcon(R.drawable.icon)
                                        .setMessage(msg)
                                        .setPositiveButton(
                                                R.string.close,
                                                new CancelDialogListener(
                                                        this))
                                        .setCancelable(true).create();
                        if (!isFinishing()) {
                            dialog.show();
                        }
                        selectedTheme = null;
                    }
                    resumed = true;
                    return;
                }
                messageHandler.sendMessage(messageHandler.obtainMessage(3));
            }
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, onStatusCode ignores codes until the next onResume.
        resumed = false;
    }

    private void updateInstalledCount() {
        String count = String.format(getString(R.string.installed_theme_count),
                ThemeListCache.getThemeList(false).size());
        installedCountView.setText(count);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the confirmer started with request code 1 if it is still open.
        this.finishActivity(1);

        synchronized (this) {
            selectedTheme = null;
        }
        // A destroyed tab takes no more apply messages or status codes.
        MagicLockerApplication.getInstance().interProcessHelper.applyingTheme
                .removeStatusListener(LocalLocker.this);
        // The caches are emptied so the next instance loads fresh lists, and the adapter is told
        // its data is gone.
        ThemeListCache.clearThemeList();
        AppListCache.clearAppList();
        themeAdapter.notifyDataSetInvalidated();
    }

    /**
     * Reload the theme lists and refresh the grid.
     */
    final void refreshThemes() {
        // Passing true makes both caches rebuild. Their results are discarded, since the installed
        // count below reads the theme list again with getThemeList(false).
        AppListCache.getAppList(true);
        ThemeListCache.getThemeList(true);
        themeAdapter.notifyDataSetChanged();
        updateInstalledCount();
    }

    /**
     * Register the ".ml" theme files of installed theme packages that have no
     * themes registered yet.
     *
     * @return the count of installed themes
     */
    static int installThemePackages(LocalLocker locker) {
        // A package qualifies when its name contains the theme prefix and the database holds no
        // file names for it yet, so packages that are already registered are skipped.
        if (StorageUtils.isExternalStorageAvailable()) {
            List<PackageInfo> installedPackages = locker.getPackageManager().getInstalledPackages(0);
            MagicLockerApplication.getInstance().getThemeDatabaseHelper();
            String externalPath = locker.getExternalFilesDir(null).getAbsolutePath();
            int installedCount = 0;
            for (PackageInfo info : installedPackages) {
                String packageName = info.packageName;
                if (packageName.contains("mobi.zalvabex.magiclocker.theme")
                        && ThemeDatabaseHelper.getThemeFileNamesByPackage(packageName).size() == 0) {
                    // The theme package's files folder, found by swapping in its package name.
                    String themeDirPath = externalPath.replace(locker.getPackageName(), packageName);
                    // Example: the path ending in this app's package name and /files becomes the
                    // same path with the theme package's name. listFiles gives null for a missing
                    // folder, which leaves paths empty so nothing is installed.
                    File[] files = new File(themeDirPath).listFiles();
                    StringBuffer paths = new StringBuffer();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            // The paths of .ml files are joined with semicolons. For example,
                            // a.ml, b.txt and c.ml give "<dir>/a.ml;<dir>/c.ml".
                            if (files[i].getName().endsWith(".ml")) {
                                if (paths.length() != 0) {
                                    paths.append(";");
                                }
                                paths.append(files[i].getAbsolutePath());
                            }
                        }
                    }
                    if (paths.length() != 0) {
                        // The counts returned by ThemeLoader are summed over all matching
                        // packages.
                        installedCount = ThemeLoader.installThemes(packageName, paths.toString())
                                + installedCount;
                    }
                }
            }
            return installedCount;
        }
        // Without storage, the grid is hidden, a toast is shown and 0 is returned.
        locker.showUnavailableState();
        Toast.makeText(locker, R.string.msg_sd_not_available, Toast.LENGTH_LONG).show();
        return 0;
    }

    /**
     * Show unavailable state if primary storage is not available(SDCard not
     * available).
     */
    final void showUnavailableState() {
        // Show "Change Theme" menu item.
        changeThemeView.setVisibility(View.VISIBLE);
        themeGrid.setVisibility(View.GONE);
        moreThemesButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_more_themes) {
            // Each entry's position is the index LockerHandlerHolder receives: 0 the website, 1
            // the market, 2 the third store, 3 reinstall.
            CharSequence[] items = new CharSequence[] {
                    getString(R.string.magiclocker_mini_website),
                    getString(R.string.android_market), "Amazon Market",
                    getString(R.string.reinstall_disappeared_themes)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setTitle(R.string.marcket_chooser);
            builder.setItems(items, new LockerHandlerHolder(this)).create()
                    .show();
        }
    }

    static void showLowVersionDialog(LocalLocker locker) {
        AlertDialog dialog = new AlertDialog.Builder(locker.getParent())
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.icon)
                .setMessage(R.string.msg_magiclocker_low_version)
                .setPositiveButton(R.string.download,
                        new MarketLinkListener(locker))
                .setNegativeButton(R.string.cancel,
                        new LockerDismissListener(locker))
                .setCancelable(true).create();
        // Skipped once the activity is finishing; the download button goes to MarketLinkListener.
        if (!locker.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public final void onMessage(String object) {
        // The given text is formatted into the wait message. A new progress dialog replaces the
        // reference each time, and onStatusCode dismisses whichever one is current.
        themeAdapter.notifyDataSetChanged();
        if (!isFinishing()) {
            loadingDialog = new ProgressDialog(getParent());
            loadingDialog.setTitle(R.string.msg_loading_theme);
            loadingDialog.setMessage(String.format(
                    getString(R.string.msg_loading_wait), object));
            loadingDialog.show();
        }
    }

    @Override
    public final void onStatusCode(int theStatusCode) {
        // Codes arriving while paused are dropped, so no dialog is dismissed and no handler
        // message follows.
        if (!resumed) {
            return;
        }
        boolean dismissed = false;
        // dismissed records whether a load dialog was open, which decides how success is reported.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            dismissed = true;
        }

        if (theStatusCode == InterProcessEventApplyingTheme.ERROR_NONE) {
            // Success after an open dialog posts message 0; success with no dialog only refreshes
            // the grid.
            if (dismissed) {
                Message msg = messageHandler.obtainMessage(0);
                messageHandler.sendMessage(msg);
            } else {
                themeAdapter.notifyDataSetChanged();
            }
        } else if (theStatusCode == InterProcessEventApplyingTheme.ERROR_FAILED) {
            // A failed apply goes to reloadHandler as message 2. Any other code posts message 1
            // with an empty string.
            Message msg = reloadHandler.obtainMessage(2);
            reloadHandler.sendMessage(msg);
        } else {
            Message msg = messageHandler.obtainMessage(1, 0, 0, "");
            messageHandler.sendMessage(msg);
        }
    }

}
