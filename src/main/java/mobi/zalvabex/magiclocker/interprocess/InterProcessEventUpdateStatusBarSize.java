package mobi.zalvabex.magiclocker.interprocess;

import android.content.Context;
import android.content.Intent;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;

public class InterProcessEventUpdateStatusBarSize extends InterProcessEvent {

    private boolean statusBarHide;

    @Override
    final void handleIntent(Intent intent, boolean isMainProcess) {
        MagicLockerApplication.enableHideStatusBar = intent.getBooleanExtra("status_bar_hide", false);
        DataCenter.updateScreenSize(context);
    }

    @Override
    final void putExtras(Intent intent) {
        intent.putExtra("status_bar_hide", statusBarHide);
    }

    public InterProcessEventUpdateStatusBarSize(String eventName, Context context,
            boolean isMainProcess, TrackMode trackMode) {
        super(eventName, context, isMainProcess, trackMode);
    }

    public final void setStatusBarHide(boolean statusBarHide) {
        this.statusBarHide = statusBarHide;
        send();
    }
}
