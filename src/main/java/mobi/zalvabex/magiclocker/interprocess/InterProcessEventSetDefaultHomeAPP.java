package mobi.zalvabex.magiclocker.interprocess;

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

    @SuppressWarnings("null")
    protected InterProcessEventSetDefaultHomeAPP() {
        super(null, null, false, null);
    }
}
