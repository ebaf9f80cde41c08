package mobi.zalvabex.magiclocker.h;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewThemeNotifier {

    private String count = "";

    private String version = "";

    private String themeLongName = "";

    private String themeShortName = "";

    private NotificationManager notificationManager;

    private static String statsUrl = "http://promo.example/themesStat";

    public final String checkForNewThemes() {
        String stats = "";
        if (!MagicLockerApplication.getInstance()
                .preferences
                .getBoolean("prefEnablePromotion", true)) {
            return stats;
        }

        if (!getLocaleTag().equalsIgnoreCase("zh-CN")) {
            if (!getLocaleTag().equalsIgnoreCase("zh-TW")) {
                stats = fetchStats();
                try {
                    if ((stats != null) && (stats.length() != 0)) {
                        JSONObject json = new JSONObject(stats);
                        this.count = json.getString("count");
                        this.version = json.getString("v");
                        this.themeLongName = json.getString("themelong");
                        this.themeShortName = json.getString("themeshort");
                        MagicLockerApplication application = MagicLockerApplication
                                .getInstance();
                        long controlVer = application.preferences
                                .getLong("themesControlVer", 0L);
                        int versionNumber = Integer.valueOf(this.version).intValue();
                        if (controlVer < versionNumber) {
                            Context context = MagicLockerApplication.getInstance()
                                    .getBaseContext();
                            this.notificationManager = ((NotificationManager) context
                                    .getSystemService("notification"));
                            CharSequence text = context.getText(R.string.availabe_theme_count);
                            String themeCount = String.format(text.toString(), this.count);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse("http://promo.example/popupnewthemes"));
                            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                                    0, intent, 0);
                            Notification notification = new Notification(
                                    R.drawable.icon, this.themeLongName, System.currentTimeMillis());
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
                            notification.setLatestEventInfo(context,
                                    this.themeShortName
                                            + context.getText(R.string.new_themes_available),
                                    themeCount, pendingIntent);
                            this.notificationManager.notify(0, notification);
                            application.preferences
                                    .putLong("themesControlVer", Integer.valueOf(this.version)
                                            .intValue());
                            application
                                    .preferences
                                    .putLong("themesCount", Integer.valueOf(this.count).intValue());
                        }
                    }
                } catch (JSONException e) {
                }
            }

        }
        return stats;
    }

    private static String fetchStats() {
        String response = "";
        BufferedReader reader = null;
        try {
            URLConnection connection = new URL(statsUrl).openConnection();
            connection.connect();
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                response = response + line;
            }
            reader.close();
        } catch (Exception e) {
            System.out.println("internet connection error");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return response;
    }

    private static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }
}
