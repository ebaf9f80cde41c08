/*
 * Runs the lock screen as an activity shown above the system keyguard. Each onResume rewakes the
 * screen or sets window flags, returns to the animated lock view and refreshes counters, while
 * onPause and focus loss keep the lock in front. User requests come in through performAction
 * (target strings) and the options menu. Either one may first show a pattern or password panel
 * through showSecurityView, recording what to run afterwards in the pending fields; otherwise it
 * goes straight to openTarget or startSettingForMenu, which finish the activity and broadcast the
 * app's USER_PRESENT action unless the stay-on-lockscreen preference keeps it open. Key handling
 * swallows back, search and some long presses and forwards media and volume keys to audio.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.dao.CallLogObserver;
import mobi.zalvabex.magiclocker.dao.MainViewTouchListener;
import mobi.zalvabex.magiclocker.dao.SmsObserver;
import mobi.zalvabex.magiclocker.manager.ThemeSettingsManager;
import mobi.zalvabex.magiclocker.security.LockSettings;
import mobi.zalvabex.magiclocker.security.PasswordPanel;
import mobi.zalvabex.magiclocker.security.PatternPanel;
import mobi.zalvabex.magiclocker.service.MagicLockerService;
import mobi.zalvabex.magiclocker.theme.ThemeManager;

public class MagicLockerActivity extends Activity {
    private MagicLockerView lockscreenView;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager = null;
    private PowerManager powerManager = null;
    private ViewGroup topLayout;
    /**
     * Bright wake lock taken in onResume and held for at most 20 seconds; it is released and
     * nulled both before a new one is made and by the delayed runnable, so every release is
     * guarded by a null check.
     */
    PowerManager.WakeLock wakeLock = null;
    /**
     * Both are filled reflectively in onCreate and either stays null if the lookup fails, in which
     * case onWindowFocusChanged skips the status bar collapse.
     */
    private Object statusBarService = null;
    private Method collapseMethod = null;
    private Handler handler = new Handler();
    /**
     * True while a pattern or password panel covers the lock view; onResume clears it and
     * onKeyDown reads it to decide whether the menu key passes through.
     */
    boolean securityVisible = false;

    /**
     * What to run once the security panel is passed: with DO_ACTION the pendingTarget string, with
     * MENU_HANDLE the pendingMenuItemId; in this file only performAction and onOptionsItemSelected
     * set them.
     */
    PendingAction pendingAction = PendingAction.DO_ACTION;
    String pendingTarget = "home";
    int pendingMenuItemId = 0;
    /**
     * A single receiver instance serves all three actions registered in onCreate.
     */
    private BroadcastReceiver controlReceiver = new MagicLockerActionReceiver(
            this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        topLayout = (ViewGroup) findViewById(R.id.lockscreen_top_layout);

        // reflectivity
        try {
            // The "statusbar" service and StatusBarManager class are not public API, hence the
            // lookup by name; any failure is only printed and leaves the fields null.
            statusBarService = this.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

            // Keeps the first public method whose name contains "collapse"; it is later invoked
            // with no arguments.
            for (Method m : statusbarManager.getMethods()) {
                if (m.getName().contains("collapse")) {
                    collapseMethod = m;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        lockscreenView = (MagicLockerView) findViewById(R.id.lockscreen);
        lockscreenView.setOnTouchListener(MainViewTouchListener.getInstance());
        lockscreenView.setFocusableInTouchMode(true);
        // Focusing the view lets key events arrive while the lock view is shown.
        lockscreenView.requestFocus();

        // Makes the hardware volume keys target the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The same receiver is registered under three separate filters, one action each.
        registerReceiver(controlReceiver, new IntentFilter("mobi.zalvabex.magiclocker.trigger"));
        registerReceiver(controlReceiver, new IntentFilter("mobi.zalvabex.magiclocker.restart.self"));
        registerReceiver(controlReceiver, new IntentFilter("mobi.zalvabex.magiclocker.control_action"));

        MagicLockerService.disableLockFlag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // One call removes the receiver for all three filters registered in onCreate.
        unregisterReceiver(controlReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean volumeRockerWakeUp = MagicLockerApplication.enableVolumeRockerWakeUp;

        // When volume-rocker wake-up is enabled, only the dismiss-keyguard flag is added;
        // otherwise the wake lock path runs only if the screen is already on, and with the screen
        // off neither the lock nor the flag is set here.
        if (!volumeRockerWakeUp) {
            if (powerManager.isScreenOn()) {
                // Drop an earlier lock first so no more than one is held at a time.
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }

                // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and SCREEN_BRIGHT keeps
                // it at full brightness while held.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MagicLocker");

                wakeLock.acquire();
                if (powerManager.isScreenOn()) {
                    // After 20000 ms, that is 20 seconds, the lock is released and the normal
                    // screen timeout applies again.
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                        }
                    }, 20000);
                }
                addWakeFlag();

            }
        } else {
            addWakeFlag();
        }
        // Unless a theme is loaded, it hands off to the theme picker (SHOW_TYPE 1) and finishes.
        // The rest of onResume still runs on the finishing activity.
        if (MagicLockerApplication.getInstance().getThemeManager().getLoadState() != ThemeManager.LOAD_STATE_LOADED) {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.setClass(this, Setting.class);
            i.putExtra("SHOW_TYPE", 1);
            startActivity(i);
            this.finish();
        }
        // Every resume starts on the animated lock view: a security panel from an earlier visit is
        // hidden, not removed, so showSecurityView can reuse it.
        View securityView = topLayout.findViewWithTag("TAG_SECURITY_VIEW");
        if (securityView != null) {
            securityView.setVisibility(View.GONE);
        }
        lockscreenView.setVisibility(View.VISIBLE);
        securityVisible = false;
        if (MagicLockerApplication.enableHideStatusBar) {
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared before
            // fullscreen is set; the else branch does the reverse to keep the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Unread message and call log counts are recomputed on every resume, not only at creation.
        SmsObserver.updateUnreadCount(this);
        CallLogObserver.updateCallLogCount(this);

        DataCenter.updateScreenSize(this);
        MagicLockerApplication.getInstance().updateRingerMode();

        // Inactive means the first registered element is updated and released, and the view drops
        // back to normalFrameInterval.
        lockscreenView.setActive(false);

        // openTarget sets this back to false just before it finishes the activity.
        MagicLockerService.setSystemDialogPending(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused the view is marked active; the element reset in setActive runs only when
        // onResume passes false.
        MagicLockerService.disableKeyguard();
        lockscreenView.setActive(true);

        if (!MagicLockerApplication.enableVolumeRockerWakeUp) {
            // When the pause comes from the screen turning off, dismiss-keyguard is set and then
            // cleared 10 ms later.
            if (!powerManager.isScreenOn()) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        MagicLockerActivity.this.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                }, 10);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Without only-home-launch, the security panel decides. If it appears, only the menu item id is
        // stored. With no pattern or password set, showSecurityView returns false and settings
        // open at once.
        if (!LockSettings.isOnlyHomeLaunch()) {
            securityVisible = showSecurityView();
        } else {
            securityVisible = false;
        }
        if (!securityVisible) {
            startSettingForMenu(item.getItemId());
        } else {
            pendingAction = PendingAction.MENU_HANDLE;
            pendingMenuItemId = item.getItemId();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search UI from opening over the lock screen.
        return false;
    }

    final void startSettingForMenu(int menuId) {
        Intent i = new Intent();
        i.setClass(MagicLockerActivity.this, Setting.class);
        // Menu ids map to SHOW_TYPE 0, 1 and 2 for settings, theme picker and customization; any
        // other id starts Setting with no SHOW_TYPE extra.
        if (menuId == R.id.goto_setting) {
            i.putExtra("SHOW_TYPE", 0);
        } else if (menuId == R.id.pick_up_theme) {
            i.putExtra("SHOW_TYPE", 1);
        } else if (menuId == R.id.theme_customization) {
            i.putExtra("SHOW_TYPE", 2);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // As in openTarget, unless the stay-on-lockscreen preference is on, the lock finishes and
        // broadcasts the app's USER_PRESENT action.
        if (!MagicLockerApplication.getInstance().preferences.getBoolean("enableStayOnLockscreen",
                                                                         false)) {
            this.finish();
            sendBroadcast(new Intent("mobi.zalvabex.magiclocker.action.USER_PRESENT"));
        }

    }

    private void addWakeFlag() {
        // Lets the window dismiss the system keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // The requested resid is ignored; the window theme is the wallpaper variant or the plain
        // no-title one depending on ThemeSettingsManager.
        if (ThemeSettingsManager.usesWallpaper()) {
            super.onApplyThemeResource(theme, android.R.style.Theme_Wallpaper_NoTitleBar, first);
        } else {
            super.onApplyThemeResource(theme, android.R.style.Theme_NoTitleBar, first);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Show-when-locked lets the activity appear above the keyguard; these flags are set once
        // per window attach, while other methods only toggle dismiss-keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private Handler delayHandler = new Handler();
    /**
     * Posted twice on every focus loss by onWindowFocusChanged.
     */
    private Runnable collapseTask = new RecentsCheckRunnable(this);

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {

            /* Collapse status bar */
            boolean enablePullNotification = MagicLockerApplication.getInstance().preferences.getBoolean(
                "enablePullNotificationPref", false);
            // Unless the pull-notification preference is on, the status bar is collapsed through
            // the reflected method.
            if (!enablePullNotification && collapseMethod != null && statusBarService != null) {
                try {
                    collapseMethod.invoke(statusBarService);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // RecentsCheckRunnable is posted at 10 ms and again at 200 ms whatever the preference
            // is.
            delayHandler.postDelayed(collapseTask, 10);
            delayHandler.postDelayed(collapseTask, 200);
        }
    }

    void goHome() {
        // MAIN with the HOME and DEFAULT categories starts the home screen launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // With the menu-button preference on (default true) and no security panel shown,
                // returning false leaves the key unhandled so normal menu handling can go on;
                // otherwise true swallows it.
                if (MagicLockerApplication.getInstance().preferences.getBoolean("enableMenuButtonPref",
                                                                                true)
                    && !securityVisible) {
                    return false;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses of home and menu are consumed; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // On key down, volume keys are always consumed and change only the music volume, and only
        // while music is playing; in other cases they do nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    synchronized (this) {
                        // The audio manager is fetched lazily once, under the activity's lock.
                        if (audioManager == null) {
                            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        }
                    }

                    if (audioManager.isMusicActive()) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                                        keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                                                            : AudioManager.ADJUST_LOWER, 0);
                    }
                    return true;
                // These media keys fall through to the media-button broadcast below.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (telephonyManager == null) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    if (telephonyManager != null) {
                        int state = telephonyManager.getCallState();
                        // While a call is ringing or off hook, play/pause is consumed without
                        // being forwarded.
                        if (state != TelephonyManager.CALL_STATE_IDLE) {
                            return true;
                        }
                    }
                    break;
                default:
                    // Keys not listed get the default dispatch.
                    return super.dispatchKeyEvent(event);
            }
            // Sends an ordered ACTION_MEDIA_BUTTON broadcast carrying the KeyEvent, then returns
            // true so nothing else handles the key.
            Intent keyDown = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            keyDown.putExtra(Intent.EXTRA_KEY_EVENT, event);
            sendOrderedBroadcast(keyDown, null);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // On key up the same media keys plus MUTE are forwarded; volume key ups fall to the
            // default dispatch.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MUTE:
                    Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    keyUp.putExtra(Intent.EXTRA_KEY_EVENT, event);
                    sendOrderedBroadcast(keyUp, null);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    void performAction(String target) {
        // Targets for which ActionRegistry.isChecked is true are ignored entirely.
        if (!ActionRegistry.isChecked(target)) {
            pendingAction = PendingAction.DO_ACTION;
            // Stored before the panel shows so the panel's result can resume this target.
            pendingTarget = target;
            // Home always asks for the security view; other targets only without only-home-launch
            if (ActionRegistry.isHome(target) || !LockSettings.isOnlyHomeLaunch()) {
                securityVisible = showSecurityView();
                if (securityVisible) {
                    return;
                }
            }
            // Reached when no panel was needed or none is configured; the target opens with the
            // leave-lock steps enabled.
            openTarget(target, true);
        }
    }

    /**
     * Pattern is checked before password. A tagged panel of the right type is reused and reset;
     * otherwise the old one is removed and a new panel, tagged and given an ActionDispatcher
     * wrapping this activity, is added. With neither lock set, any panel is removed, the lock view
     * is left as is and false is returned.
     */
    final boolean showSecurityView() {
        View securityView = topLayout.findViewWithTag("TAG_SECURITY_VIEW");
        boolean securityViewVisible = false;
        if (LockSettings.isPattern()) {
            lockscreenView.setVisibility(View.GONE);
            if (securityView != null && securityView instanceof PatternPanel) {
                securityView.setVisibility(View.VISIBLE);
                ((PatternPanel) securityView).reset();
                securityViewVisible = true;
            } else {
                if (securityView != null) {
                    topLayout.removeView(securityView);
                }
                securityView = new PatternPanel(this,
                    MagicLockerApplication.securityManager, new ActionDispatcher(this));
                securityView.setTag("TAG_SECURITY_VIEW");
                topLayout.addView(securityView);
                securityView.setVisibility(View.VISIBLE);
                securityViewVisible = true;
            }
        } else if (LockSettings.hasPasswordLock()) {
            lockscreenView.setVisibility(View.GONE);
            if (securityView != null && securityView instanceof PasswordPanel) {
                securityView.setVisibility(View.VISIBLE);
                ((PasswordPanel) securityView).reset();
                securityViewVisible = true;
            } else {
                if (securityView != null) {
                    topLayout.removeView(securityView);
                }
                securityView = new PasswordPanel(this,
                    MagicLockerApplication.securityManager, new ActionDispatcher(this));
                securityView.setTag("TAG_SECURITY_VIEW");
                topLayout.addView(securityView);
                securityView.setVisibility(View.VISIBLE);
                securityViewVisible = true;
            }
        } else {
            if (securityView != null) {
                topLayout.removeView(securityView);
            }
        }
        return securityViewVisible;
    }

    final void openTarget(String target, boolean animate) {
        boolean stayOnLockscreen = false;
        // Home always leaves the lock screen; other targets stay only when the stay-on-lockscreen
        // preference is on.
        if (MagicLockerApplication.getInstance().preferences.getBoolean("enableStayOnLockscreen", false)
            && !ActionRegistry.isHome(target)) {
            stayOnLockscreen = true;
        }
        if (animate && !stayOnLockscreen) {
            addWakeFlag();
        }

        // A result of 1 shows the activity-not-found toast; other results show nothing.
        int result = ActionRegistry.run(target, this);
        if (result == 1) Toast.makeText(this, R.string.msg_activity_not_found, Toast.LENGTH_LONG).show();

        // For example, with animate true and no stay, the wake flag was added, the action runs,
        // then the pending flag is cleared, the activity finishes, the keyguard is dismissed and
        // USER_PRESENT is sent; with animate false only the action runs.
        if (animate && !stayOnLockscreen) {
            MagicLockerService.setSystemDialogPending(false);
            finish();
            MagicLockerService.dismissKeyguard();
            sendBroadcast(new Intent("mobi.zalvabex.magiclocker.action.USER_PRESENT"));
        }

    }

}
