package mobi.zalvabex.magiclocker.debug;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.dao.ThemeRecord;
import mobi.zalvabex.magiclocker.h.StorageUtils;

final class ThemeInstallThread extends Thread {
    final DebugThemeInfo info;

    ThemeInstallThread(DebugThemeInfo debugThemeInfo) {
        this.info = debugThemeInfo;
    }

    public final void run() {
        String themeSourcePath = StorageUtils.getExternalStoragePath() + "/MagicLockerThemesDebug/" + this.info.themeName;
        String themeFileName = this.info.themeName + ".ml";
        try {
            // Copies the theme from the debug folder, then reads its metadata; an exception is
            // printed and reported as a failure.
            DebugThemeInfo.prepareThemeFiles(this.info, themeSourcePath, themeFileName);
            ThemeRecord record = new ThemeRecord();
            record.metadata = this.info.loadThemeMetadata(themeFileName);
            record.fileName = themeFileName;
            record.packageName = this.info.getPackageName();
            // What goes back is 0 when loadTheme accepts the record, and 1 when the metadata is
            // missing or loadTheme refuses it.
            if (record.metadata != null
                && MagicLockerApplication.getInstance().getThemeManager().loadTheme(true, record)) {
                this.info.messageHandler.sendMessage(this.info.messageHandler.obtainMessage(0));
            } else {
                this.info.messageHandler.sendMessage(this.info.messageHandler.obtainMessage(1, 0, 0, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.info.messageHandler.sendMessage(this.info.messageHandler.obtainMessage(1, 0, 0, null));
        }
    }
}
