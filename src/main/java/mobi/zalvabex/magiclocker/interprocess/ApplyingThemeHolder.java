package mobi.zalvabex.magiclocker.interprocess;

import android.content.Context;

public final class ApplyingThemeHolder {
    public InterProcessEventApplyingTheme applyingTheme;
    /** The same event seen from each side: client in the settings process, sender in the main one. */
    public InterProcessEventApplyingTheme client, sender;

    public ApplyingThemeHolder(Context context, boolean isMainProcess) {
        applyingTheme = new InterProcessEventApplyingTheme("applyingTheme", context, isMainProcess, TrackMode.DOUBLE_TRACK);
        if (isMainProcess) {
            sender = applyingTheme;
        } else {
            client = applyingTheme;
        }
    }
}
