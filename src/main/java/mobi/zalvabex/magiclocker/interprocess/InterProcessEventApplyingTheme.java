package mobi.zalvabex.magiclocker.interprocess;

import android.content.Context;
import android.content.Intent;

public class InterProcessEventApplyingTheme extends InterProcessEvent {

    public static int ERROR_NONE = 0;
    public static int ERROR_UNKNOWN = -1;
    public static int ERROR_FAILED = -2;

    InterProcessWorker loadListener;
    private InterProcessListener statusListener;
    private String themeFileName;
    private boolean force;
    private int errorCode;

    public InterProcessEventApplyingTheme(String eventName, Context context,
            boolean isMainProcess, TrackMode trackMode) {
        super(eventName, context, isMainProcess, trackMode);
    }

    @Override
    final void handleIntent(Intent intent, boolean isMainProcess) {
        if (isMainProcess) {
            if (loadListener != null) {
                String themeFileName = intent.getStringExtra("themeFileName");
                boolean force = intent.getBooleanExtra("force", false);
                new ThemeApplyThread(this, themeFileName, force).start();
            }
        } else {
            int errorCode = intent.getIntExtra("errorcode", ERROR_NONE);
            if (statusListener != null) {
                statusListener.onStatusCode(errorCode);
            }
        }
    }

    @Override
    final void putExtras(Intent intent) {
        if (isMainProcess) {
            intent.putExtra("errorcode", errorCode);
        } else {
            intent.putExtra("themeFileName", themeFileName);
            intent.putExtra("force", force);
        }
    }

    public final void setLoadListener(InterProcessWorker loadListener) {
        if (this.loadListener != null) {
            throw new IllegalStateException();
        } else if (isMainProcess) {
            this.loadListener = loadListener;
        }
    }

    public final void setStatusListener(InterProcessListener statusListener) {
        this.statusListener = statusListener;
    }

    /** Drops the status listener if it is still the given one. */
    public final void removeStatusListener(InterProcessListener statusListener) {
        if (this.statusListener == statusListener) {
            this.statusListener = null;
        }
    }

    public final void applyTheme(String themeFileName, String operation, boolean force) {
        if (!isMainProcess) {
            this.themeFileName = themeFileName;
            this.force = force;
            if (statusListener != null) {
                statusListener.onMessage(operation);
            }
            send();
        } else {
            throw new IllegalStateException();
        }
    }

    public final void sendErrorCode(int errorCode) {
        this.errorCode = errorCode;
        send();
    }
}
