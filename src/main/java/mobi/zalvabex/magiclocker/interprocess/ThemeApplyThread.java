package mobi.zalvabex.magiclocker.interprocess;

import mobi.zalvabex.magiclocker.f.a.ThemeFileException;

/**
 * Runs an apply request in the main process and sends its result back to the settings process.
 */
final class ThemeApplyThread extends Thread {
    final InterProcessEventApplyingTheme event;
    private final String themeFileName;
    private final boolean force;

    ThemeApplyThread(InterProcessEventApplyingTheme event, String themeFileName, boolean force) {
        this.event = event;
        this.themeFileName = themeFileName;
        this.force = force;
    }

    public final void run() {
        Exception e = event.loadListener.execute(themeFileName, force);
        if (e == null) {
            event.sendErrorCode(InterProcessEventApplyingTheme.ERROR_NONE);
        } else if (e instanceof ThemeFileException) {
            // A broken theme file: the settings side offers to remove the theme.
            event.sendErrorCode(InterProcessEventApplyingTheme.ERROR_FAILED);
        } else {
            event.sendErrorCode(InterProcessEventApplyingTheme.ERROR_UNKNOWN);
        }
    }
}
