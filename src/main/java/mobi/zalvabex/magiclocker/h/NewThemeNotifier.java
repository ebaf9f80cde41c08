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
        String string = "";
        if (!MagicLockerApplication.getInstance()
                .preferences
                .getBoolean("prefEnablePromotion", true)) {
            return string;
        }

        if (!getLocaleTag().equalsIgnoreCase("zh-CN")) {
            if (!getLocaleTag().equalsIgnoreCase("zh-TW")) {
                string = fetchStats();
                try {
                    if ((string != null) && (string.length() != 0)) {
                        JSONObject localJSONObject = new JSONObject(string);
                        this.count = localJSONObject.getString("count");
                        this.version = localJSONObject.getString("v");
                        this.themeLongName = localJSONObject.getString("themelong");
                        this.themeShortName = localJSONObject.getString("themeshort");
                        MagicLockerApplication localMagicLockerApplication = MagicLockerApplication
                                .getInstance();
                        long controlVer = localMagicLockerApplication.preferences
                                .getLong("themesControlVer", 0L);
                        int version_num = Integer.valueOf(this.version).intValue();
                        if (controlVer < version_num) {
                            Context context = MagicLockerApplication.getInstance()
                                    .getBaseContext();
                            this.notificationManager = ((NotificationManager) context
                                    .getSystemService("notification"));
                            CharSequence text = context.getText(R.string.availabe_theme_count);
                            String themeCount = String.format(text.toString(), this.count);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            Uri localUri = Uri.parse("http://promo.example/popupnewthemes");
                            intent.setData(localUri);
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
                            localMagicLockerApplication.preferences
                                    .putLong("themesControlVer", (long) Integer.valueOf(this.version)
                                            .intValue());
                            localMagicLockerApplication
                                    .preferences
                                    .putLong("themesCount", (long) Integer.valueOf(this.count).intValue());
                        }
                    }
                } catch (JSONException localJSONException) {
                }
            }

        }
        return string;
    }

    private static String fetchStats() {
        String string1 = "";
        BufferedReader localBufferedReader = null;
        try {
            URLConnection localURLConnection = new URL(statsUrl).openConnection();
            localURLConnection.connect();
            localBufferedReader = new BufferedReader(new InputStreamReader(
                    localURLConnection.getInputStream()));
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                string1 = string1 + str;
            }
            localBufferedReader.close();
        } catch (Exception localException) {
            System.out.println("internet connection error");
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return string1;
    }

    private static String getLocaleTag() {
        Locale localLocale = Locale.getDefault();
        Object[] arrayOfObject = new Object[2];
        arrayOfObject[0] = localLocale.getLanguage();
        arrayOfObject[1] = localLocale.getCountry();
        return String.format("%s-%s", arrayOfObject);
    }
}
