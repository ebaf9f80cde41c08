/*
 * Runs DailyCheckTask against a local promotion server on a free port, reached through the JVM
 * http proxy properties, then checks the notification it posts and the counts it stores in the
 * app's default SharedPreferences. startServer points the proxy at the server before each test and
 * stopServer restores the earlier port afterwards. stopServer also sets the default locale back to
 * US, since one test switches it to a Chinese locale.
 */
package mobi.zalvabex.magiclocker.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import promo.PromoServer;

/** The daily new-themes check, against the stand-in promotion server. */
@RunWith(RobolectricTestRunner.class)
public class PromoChecksTest {
	private PromoServer server;
	/**
	 * The proxy port set before the test, restored afterwards; null when none was set.
	 */
	private String proxyPort;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take a free port, read back with getPort; it serves the files
		// under stubs/promo/files.
		server = PromoServer.start(0, new File("stubs/promo/files"));
		proxyPort = System.getProperty("http.proxyPort");
		// Plain http requests from the task go through the local server by way of the JVM proxy
		// properties.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
		if (proxyPort == null) {
			System.clearProperty("http.proxyPort");
		} else {
			System.setProperty("http.proxyPort", proxyPort);
		}
		Locale.setDefault(Locale.US);
	}

	private static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"mobi.zalvabex.magiclocker_preferences", Context.MODE_MULTI_PROCESS);
	}

	private static int notificationCount() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().size();
	}

	@Test
	public void dailyCheckPostsTheServersCountsOnceAndOpensTheNewThemesPage() throws Exception {
		// Called directly, run does its work on the test thread before the checks below.
		new DailyCheckTask(null).run();

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		ShadowNotification shadow = shadowOf(notification);
		assertEquals("Aurora: new themes available", shadow.getContentTitle().toString());
		// The count 312 comes from the server's reply and is also stored as themesCount.
		assertEquals("312 themes available", shadow.getContentText().toString());
		Intent page = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://promo.example/popupnewthemes", page.getDataString());
		assertEquals(312L, preferences().getLong("themesCount", 0));
		// themesControlVer 7 records the announced version; the second run sees the same version
		// and posts nothing more.
		assertEquals(7L, preferences().getLong("themesControlVer", 0));

		// The same version of the counts is not announced again.
		new DailyCheckTask(null).run();
		assertEquals(1, notificationCount());
	}

	@Test
	public void dailyCheckIsSkippedWhenPromotionIsOffOrTheLocaleIsChinese() {
		// commit writes at once, so the task reads the new value on its run.
		preferences().edit().putBoolean("prefEnablePromotion", false).commit();
		new DailyCheckTask(null).run();
		assertEquals(0, notificationCount());

		preferences().edit().putBoolean("prefEnablePromotion", true).commit();
		// Locale.TAIWAN is used as the Chinese locale that skips the check.
		Locale.setDefault(Locale.TAIWAN);
		new DailyCheckTask(null).run();
		assertEquals(0, notificationCount());
		// themesControlVer stays 0, so neither skipped run stored a version.
		assertEquals(0L, preferences().getLong("themesControlVer", 0));
	}
}
