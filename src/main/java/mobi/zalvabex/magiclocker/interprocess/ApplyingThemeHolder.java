package mobi.zalvabex.magiclocker.interprocess;

import android.content.Context;

public final class ApplyingThemeHolder {
    public InterProcessEventApplyingTheme applyingTheme;

    public ApplyingThemeHolder(Context context, boolean isMainProcess) {
        applyingTheme = new InterProcessEventApplyingTheme("applyingTheme", context, isMainProcess, TrackMode.DOUBLE_TRACK);
    }
}
