package mobi.zalvabex.magiclocker.interprocess;

import android.content.Context;
import android.content.Intent;

import mobi.zalvabex.magiclocker.MagicLockerApplication;

public class InterProcessEventSetDefaultHomeAPP extends InterProcessEvent {

    private String packageName, className;

    @Override
    final void handleIntent(Intent intent, boolean isMainProcess) {
        String packageName = intent.getStringExtra("packageName");
        String className = intent.getStringExtra("className");
        MagicLockerApplication.getInstance().setHomeApp(packageName, className);
    }

    @Override
    final void putExtras(Intent intent) {
        intent.putExtra("packageName", packageName);
        intent.putExtra("className", className);
    }

    public InterProcessEventSetDefaultHomeAPP(String eventName, Context context,
            boolean isMainProcess, TrackMode trackMode) {
        super(eventName, context, isMainProcess, trackMode);
    }

    public final void setDefaultHomeApp(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
        send();
    }
}
