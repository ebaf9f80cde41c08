/*
 * Hosts the app's three-tab settings screen and leads the user through choosing a default home
 * app. onCreate builds the tabs, starts the locker service when enabled, and copies a handed-over
 * theme path and package name into static fields. It then selects a starting tab by simulating a
 * click, so onClick also picks the ad banner. On first run it opens the setup wizard; otherwise it
 * broadcasts the check-default-home action to its own registered receiver. The static helpers take
 * the Setting explicitly, share its homeActivities list and chooser listener, and never show a
 * dialog once the destroyed flag is set.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TabHost;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.dao.ApplicationCandidateAdapter;
import mobi.zalvabex.magiclocker.dao.ThemeDatabaseHelper;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.setupwizard.SetupWizard1;

public class Setting extends TabActivity implements android.view.View.OnClickListener, com.google.ads.AdListener
{

    public Setting()
    {
        destroyed = false;
        homeChooserListener = new AppChooserClickListener(this);
        actionReceiver = new SettingReceiver(this);
    }

    private Intent generalIntent;
    private Intent slideShowIntent;
    private Intent customizationIntent;
    private View generalSettingView;
    private View slideShowView;
    private View customizationView;
    private View generalSettingIndicator;
    private View slideShowIndicator;
    private View customizationIndicator;
    /**
     * Intent extra keys read in onCreate; a non-null theme path also forces the slideshow tab
     * open.
     */
    private static String themePathExtra = "mobi.zalvabex.magiclocker.extra_installer_theme_path";
    private static String packageNameExtra = "mobi.zalvabex.magiclocker.extra_installer_package_name";
    /**
     * Broadcast actions that actionReceiver is registered for in onCreate and unregistered from in
     * onDestroy.
     */
    public static String checkDefaultHomeAppAction = "mobi.zalvabex.magiclocker.setting.checkdefaulthomeapp";
    public static String popupHomeAppChooserAction = "mobi.zalvabex.magiclokcer.setting.popup_home_app_chooser";
    public static String finishSelfAction = "mobi.zalvabex.magiclocker.seting.finish_self";
    /**
     * Read from the HOMEHELPER_GUIDE extra in onCreate; checkDefaultHomeApp takes a separate path
     * when it is 2, and -1 means the extra was absent.
     */
    public static int homeHelperGuideType = -1;
    /** The live settings screen, or null; LocalLocker installs a handed-over theme while it is set. */
    public static Setting instance = null;
    /**
     * Filled by checkDefaultHomeApp on the guide-type-2 path and read by showApplicationChooser;
     * it stays null until that path has run.
     */
    List homeActivities;
    /**
     * Set in onDestroy so that static helpers called later skip dialog.show() instead of opening a
     * window on a finished activity.
     */
    boolean destroyed;
    /**
     * Shared statics rewritten under the Setting.class lock on every onCreate; both end up null
     * when the launching intent carries no theme extras.
     */
    public static String themePath = null;
    public static String packageName = null;
    android.content.DialogInterface.OnClickListener homeChooserListener;
    private BroadcastReceiver actionReceiver;
    private TabHost tabHost;
    private AdView adView;
    private WebView webBanner;
    private View adPlaceHolder;
    /**
     * Set from the default locale in onCreate; isPopularLocale decides which banner onClick uses
     * on the slideshow and customization tabs.
     */
    private boolean isPopularLocale, isChineseLocale;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_tab);
        adPlaceHolder = findViewById(R.id.adViewPlaceHolder);
        generalSettingView = findViewById(R.id.general_setting);
        slideShowView = findViewById(R.id.slide_show);
        customizationView = findViewById(R.id.customization);
        generalSettingIndicator = findViewById(R.id.general_setting_indc);
        slideShowIndicator = findViewById(R.id.slide_show_indc);
        customizationIndicator = findViewById(R.id.customization_indc);
        generalSettingView.setOnClickListener(this);
        slideShowView.setOnClickListener(this);
        customizationView.setOnClickListener(this);
        MagicLockerApplication app = MagicLockerApplication.getInstance();
        boolean enableMagicLock = app.preferences.getBoolean("enableMagicLockPref", true);
        // The service starts only when locking is enabled and the mediator reports it is not
        // running, so recreating the screen does not start it again.
        if (enableMagicLock && !MagicLockerApplication.interProcessMediator.isServiceRunning())
            startService(new Intent(getBaseContext(), MagicLockerService.class));
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equalsIgnoreCase("zh"))
            isChineseLocale = true;
        // Locale.equals compares language, country and variant, so a default of en_US matches
        // Locale.US but a bare en locale does not.
        if (locale.equals(Locale.US) || locale.equals(Locale.CANADA) || locale.equals(Locale.FRANCE) || locale.equals(Locale.GERMANY) || locale.equals(Locale.UK) || locale.equals(Locale.ITALY) || locale.equals(Locale.KOREA))
            isPopularLocale = true;
        adView = (AdView)findViewById(R.id.googleAdView);
        adView.setAdListener(this);
        webBanner = (WebView)findViewById(R.id.webbanner);
        // JavaScript is needed because the banner page loaded in onClick pulls its ad through a
        // script tag.
        webBanner.getSettings().setJavaScriptEnabled(true);
        webBanner.setBackgroundColor(Color.TRANSPARENT);

        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        int paidNum = ThemeDatabaseHelper.countPaidThemes();
        boolean proVersion = (paidNum != 0);
        // Any paid theme counts as the pro version, and the ad area is hidden for the whole
        // session.
        if (proVersion)
        {
            adPlaceHolder.setVisibility(View.GONE);
        }
        // The lock covers the reset and refill of the static themePath and packageName, so code
        // that locks the same class never sees a half-updated pair.
        synchronized (Setting.class)
        {
            Setting.packageName = Setting.themePath = null;
            Intent sourceIntent = getIntent();
            int showType = sourceIntent.getIntExtra("SHOW_TYPE", -1);
            themePath = sourceIntent.getStringExtra(themePathExtra);
            packageName = sourceIntent.getStringExtra(packageNameExtra);
            // A handed-over theme always opens the slideshow tab, whatever SHOW_TYPE said.
            if (themePath != null) showType = 1;
            generalIntent = new Intent(this, Global.class);
            slideShowIntent = new Intent(this, LocalLocker.class);
            customizationIntent = new Intent(this, ThemeCustomizationAgent.class);
            tabHost = getTabHost();
            TabHost.TabSpec spec;
            spec = tabHost.newTabSpec("TABID_GENERAL").setIndicator("TABID_GENERAL").setContent(generalIntent);
            tabHost.addTab(spec);
            spec = tabHost.newTabSpec("TABID_SLIDESHOW").setIndicator("TABID_SLIDESHOW").setContent(slideShowIntent);
            tabHost.addTab(spec);
            spec = tabHost.newTabSpec("TABID_CUSOMIZATION").setIndicator("TABID_CUSOMIZATION").setContent(customizationIntent);
            tabHost.addTab(spec);
            // All tabs must already be added here; performClick runs onClick at once, which
            // switches the tab by tag, sets the indicators and loads the banner. Example:
            // SHOW_TYPE 2 with no theme path selects the customization tab, and -1 or any other
            // value falls back to the general tab.
            if (showType == 1)
            {
                slideShowView.performClick();
            }
            else if (showType == 2)
            {
                customizationView.performClick();
            }
            else
            {
                generalSettingView.performClick();
            }
        }

		// Only the intent from onCreate is read; onNewIntent swaps the intent but does not re-read
		// this value.
		homeHelperGuideType = getIntent().getIntExtra("HOMEHELPER_GUIDE", -1);

        // The receiver is registered before the broadcast below is sent, so it can receive the
        // check-default-home action triggered at startup.
        registerReceiver(actionReceiver, new IntentFilter(checkDefaultHomeAppAction));
        registerReceiver(actionReceiver, new IntentFilter(popupHomeAppChooserAction));
        registerReceiver(actionReceiver, new IntentFilter(finishSelfAction));


        boolean firstRun = app.preferences.getBoolean("firstRunPref", true);
        // The wizard starts in a new task on first run, and the home-app check is left out until a
        // later launch.
        if (firstRun) {
            Intent setupwizard = new Intent();
            setupwizard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setupwizard.setClass(Setting.this, SetupWizard1.class);
            startActivity(setupwizard);
        } else {
            sendBroadcast(new Intent(checkDefaultHomeAppAction));
        }
		destroyed = false;
	}

	public void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
        if (instance == this)
            instance = null;
        // Pairs with the registerReceiver calls in onCreate; the same receiver object was
        // registered three times under one instance.
        unregisterReceiver(actionReceiver);
    }

    protected void onNewIntent(Intent newIntent)
    {
        // Only replaces the stored intent; tabs, statics and homeHelperGuideType set in onCreate
        // keep their values until getIntent is read again.
        setIntent(newIntent);
    }

    public void onClick(View v)
    {
        // curTab stays 0 for any other view id, so an unknown click is treated as the general tab
        // when the banner is chosen.
        int curTab = 0;
        int viewId = v.getId();
        if (viewId == R.id.general_setting)
        {
            getTabHost().setCurrentTabByTag("TABID_GENERAL");
            generalSettingIndicator.setSelected(true);
            slideShowIndicator.setSelected(false);
            customizationIndicator.setSelected(false);
            curTab = 0;
        }
        else if (viewId == R.id.slide_show)
        {
            getTabHost().setCurrentTabByTag("TABID_SLIDESHOW");
            generalSettingIndicator.setSelected(false);
            slideShowIndicator.setSelected(true);
            customizationIndicator.setSelected(false);
            curTab = 1;
        }
        else if (viewId == R.id.customization)
        {
            getTabHost().setCurrentTabByTag("TABID_CUSOMIZATION");
            generalSettingIndicator.setSelected(false);
            slideShowIndicator.setSelected(false);
            customizationIndicator.setSelected(true);
            curTab = 2;
        }
        MagicLockerApplication.getInstance().getThemeDatabaseHelper();
        int paidNum = ThemeDatabaseHelper.countPaidThemes();
        // Ads are handled only when no paid theme exists; otherwise the banners keep whatever
        // visibility they already have.
        if (paidNum == 0)
        {
            // The AdView is used on the general tab, and on every tab when the locale is not in
            // the popular set. Example: Locale.US on tab 2 takes the else branch and loads the
            // customization banner page, while a German user in Austria always gets the AdView.
            if ((curTab != 2 && curTab != 1) || !isPopularLocale)
            {
                if (webBanner != null)
                    webBanner.setVisibility(View.GONE);
                // 0 is View.VISIBLE; each click issues a new ad request.
                adView.setVisibility(0);
                adView.loadAd(new com.google.ads.AdRequest());
            }
            else
            {
                adView.setVisibility(View.GONE);
                if (webBanner != null)
                {
                    webBanner.setVisibility(View.VISIBLE);
                    if (curTab == 2)
                        webBanner.loadData("<html><body style='margin:0;padding:0;'><script type='text/javascript' src='http://ad.leadboltmobile.net/show_app_ad.js?section_id=YOUR_CUSTOMIZATION_SECTION_ID'></script></body></html>", "text/html", "utf-8");
                    else
                        webBanner.loadData("<html><body style='margin:0;padding:0;'><script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SLIDESHOW_SECTION_ID'></script></body></html>", "text/html", "utf-8");
                }
            }
        }
    }

    protected void onResume()
    {
        super.onResume();
        // Whenever the screen comes back into view, the mediator is told to unlock unless the
        // stay-on-lockscreen preference is on.
        if (!MagicLockerApplication.getInstance().preferences.getBoolean("enableStayOnLockscreen", false))
            MagicLockerApplication.interProcessMediator.unlock();
    }

    protected void onPause()
    {
        super.onPause();
    }

    public void finishFromChild(Activity activity)
    {
        // A tab's child activity finishing closes the whole settings screen with it.
        finish();
    }

    // Checks the default home app and leads the user through the home helper setup
    static void checkDefaultHomeApp(Setting setting)
    {
        // The home helper check does nothing when locking is disabled, and the preference defaults
        // to true when it is missing.
        if (!MagicLockerApplication.getInstance().preferences.getBoolean("enableMagicLockPref", true))
            return;
        if (homeHelperGuideType == 2)
        {
            setting.homeActivities = setting.getHomeActivities();
            if (setting.homeActivities.size() == 0)
                return;
            // At this point the list has exactly one entry, since an empty list returned above.
            if (setting.homeActivities.size() <= 1)
            {
                // A single other home app is taken without asking
                for (int i = 0; i < setting.homeActivities.size(); i++)
                {
                    ResolveInfo info = (ResolveInfo)setting.homeActivities.get(i);
                    if (!info.activityInfo.packageName.equalsIgnoreCase(setting.getPackageName()))
                    {
                        MagicLockerApplication.interProcessMediator.setDefaultHomeApp(info.activityInfo.packageName, info.activityInfo.name);
                        return;
                    }
                }
            }
            // Reached when the list holds several home apps, or when its only entry belongs to
            // this package.
            Dialog dialog = new AlertDialog.Builder(setting).setTitle(R.string.home_helper_guide2_title)
                    .setIcon(R.drawable.icon).setMessage(R.string.home_helper_guide2_detail)
                    .setPositiveButton(R.string.setup_wizard_next, new HomeHelperGuide2NextListener(setting)).setCancelable(true).create();
            if (!setting.destroyed)
                dialog.show();
        }
        else if (!MagicLockerApplication.skipHomeHelperCheck)
        {
            // A preferred home that belongs to this package, or an enabled helper preference that
            // is off, ends the check without a dialog.
            ActivityInfo info = setting.getPreferredHomeInfo();
            if (info != null)
            {
                if (!info.packageName.contains(setting.getPackageName())
                        && MagicLockerApplication.getInstance().preferences.getBoolean("enableHomeHelperPref", false))
                {
                    // HomeHelper is put back to its manifest default state without killing the
                    // app, and the current home is recorded with the mediator before the guide
                    // dialog opens.
                    ComponentName homeHelperName = new ComponentName(setting, HomeHelper.class);
                    setting.getPackageManager().setComponentEnabledSetting(homeHelperName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                    MagicLockerApplication.interProcessMediator.setDefaultHomeApp(info.packageName, info.name);
                    String homePackageName = info.packageName;
                    View guideView = ((LayoutInflater)setting.getSystemService("layout_inflater"))
                            .inflate(R.layout.home_helper_guide0, (ViewGroup)setting.findViewById(R.id.root));
                    Dialog dialog = new AlertDialog.Builder(setting).setTitle(R.string.home_helper_guide0_title)
                            .setIcon(R.drawable.icon).setView(guideView)
                            .setPositiveButton(R.string.setup_wizard_next, new HomeHelperGuide0NextListener(setting, homePackageName))
                            .setCancelable(true).setOnCancelListener(new HomeHelperGuide0CancelListener(setting)).create();
                    if (!setting.destroyed)
                        dialog.show();
                }
            }
            else if (!setting.destroyed)
            {
                if (MagicLockerApplication.getInstance().preferences.getBoolean("enableHomeHelperPref", false))
                {
                    Dialog dialog = new AlertDialog.Builder(setting).setTitle(R.string.home_helper_guide1_title)
                            .setIcon(R.drawable.icon).setMessage(R.string.home_helper_guide1_detail)
                            .setPositiveButton(R.string.setup_wizard_next, new HomeHelperGuide1NextListener(setting))
                            .setOnCancelListener(new HomeHelperGuide1CancelListener(setting)).setCancelable(true).create();
                    if (!setting.destroyed)
                        dialog.show();
                }
                else
                {
                    setting.showHomeChooser();
                }
            }
        }
    }

    // Opens the system details screen of the given package
    static void showAppDetails(Setting setting, String appPackageName)
    {
        Intent intent = new Intent();
        // Example: SDK 9 or later uses the details-settings action with a package: URI; SDK 8 uses
        // the settings class with the "pkg" extra; older SDKs use the longer extra name.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
        {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", appPackageName, null));
        }
        else
        {
            String extraName = sdkVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraName, appPackageName);
        }
        setting.startActivity(intent);
    }

    /**
     * Shows a cancelable attention dialog whose close button goes to
     * HomeHelperAttentionCloseListener, and nothing is shown once the screen is destroyed.
     */
    static void showHomeHelperAttention(Setting setting)
    {
        Dialog dialog = new AlertDialog.Builder(setting).setIcon(R.drawable.icon).setTitle(R.string.attention)
                .setMessage(R.string.attention_home_helper1).setCancelable(true)
                .setNegativeButton(R.string.close, new HomeHelperAttentionCloseListener(setting)).create();
        if (!setting.destroyed)
            dialog.show();
    }

    /**
     * Lists the entries in homeActivities and sends the user's pick to homeChooserListener; it
     * expects checkDefaultHomeApp to have filled the list first.
     */
    static void showApplicationChooser(Setting setting)
    {
        ApplicationCandidateAdapter candidateAdapter = new ApplicationCandidateAdapter(setting, setting.homeActivities);
        Dialog dialog = new AlertDialog.Builder(setting).setTitle(R.string.home_helper_chooser_title)
                .setAdapter(candidateAdapter, setting.homeChooserListener).setCancelable(true).create();
        if (!setting.destroyed)
            dialog.show();
    }

    public void onReceiveAd()
    {
    }

    public void onFailedToReceiveAd()
    {
        // Hides the whole ad area when an ad fails to load; nothing brings it back in this class.
        if (adPlaceHolder != null)
            adPlaceHolder.setVisibility(View.GONE);
    }

    /**
     * Returns every activity that handles MAIN/HOME, minus this package (matched ignoring case)
     * and two more excluded packages, one matched exactly ignoring case and one by prefix. The
     * result is an empty list, never null, when nothing else qualifies.
     */
    final List getHomeActivities()
    {
        Intent findIntent = new Intent("android.intent.action.MAIN", null);
        findIntent.addCategory("android.intent.category.HOME");
        List allActivities = getPackageManager().queryIntentActivities(findIntent, 0);
        List homeActivities = new ArrayList();
        for (int i = 0; i < allActivities.size(); i++)
            if (!((ResolveInfo)allActivities.get(i)).activityInfo.packageName.equalsIgnoreCase(getPackageName()) && !((ResolveInfo)allActivities.get(i)).activityInfo.packageName.equalsIgnoreCase("com.jiubang.goscreenlock") && !((ResolveInfo)allActivities.get(i)).activityInfo.packageName.startsWith("com.miui.home"))
                homeActivities.add((ResolveInfo)allActivities.get(i));

        return homeActivities;
    }

    final void showHomeChooser()
    {
        // The flag is set before the HOME intent starts, so HomeHelper can see it when it is
        // launched through that intent.
        HomeHelper.showSettingsNext = true;
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.addCategory("android.intent.category.DEFAULT");
        // The system resolves this intent, so without a default home the user is offered the
        // chooser among installed home apps.
        startActivity(homeIntent);
    }

    final ActivityInfo getPreferredHomeInfo()
    {
        PackageManager packageMGR = getPackageManager();
        List intentFilterList = new ArrayList();
        List componentNameList = new ArrayList();
        // Fills two parallel lists, so index i of the filter list belongs to index i of the
        // component list.
        packageMGR.getPreferredActivities(intentFilterList, componentNameList, null);
        for (int i = 0; i < componentNameList.size(); i++) {
            IntentFilter filter = (IntentFilter) intentFilterList.get(i);
            // Only a filter with MAIN, HOME and DEFAULT counts as a preferred home, and the first
            // such match wins.
            if (filter.hasAction("android.intent.action.MAIN") && filter.hasCategory("android.intent.category.HOME") && filter.hasCategory("android.intent.category.DEFAULT")) {
                try {
                    ComponentName compName = (ComponentName) componentNameList.get(i);
                    return packageMGR.getActivityInfo(compName, 0);
                } catch (android.content.pm.PackageManager.NameNotFoundException e1) {
                    // A component the package manager no longer knows is skipped, and the loop
                    // goes on to the next preference.
                    e1.printStackTrace();
                }
            }
        }
        // Null means no preferred home is set; checkDefaultHomeApp then offers the guide or the
        // chooser.
        return null;
    }

}
