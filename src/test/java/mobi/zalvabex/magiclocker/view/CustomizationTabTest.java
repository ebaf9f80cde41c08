/*
 * Checks the customization tab, ThemeCustomizationAgent, on the bundled theme in the settings
 * process. setUp keeps the ActivityController so a test can pause and resume the tab and make it
 * rebuild from the current ThemeManager state. Tests cover choosing a shortcut app that the lock
 * screen then opens, changing a theme setting, and rebuilding after the theme is unloaded and
 * loaded again. They also check image save paths and the reward rows before and after a reported
 * purchase.
 */
package mobi.zalvabex.magiclocker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mobi.zalvabex.magiclocker.view.SettingsProcessSupport.clickPreference;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.getjar.sdk.response.PurchaseSucceededResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.zalvabex.magiclocker.DataCenter;
import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.action.ActionRegistry;
import mobi.zalvabex.magiclocker.action.AppShortcut;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;

/**
 * The customization tab (Setting's third tab) on the bundled theme, in the settings process.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CustomizationTabTest {
	private static final String SLOT = "s1";

	private MagicLockerApplication app;
	private ActivityController<ThemeCustomizationAgent> controller;
	private ThemeCustomizationAgent agent;

	@Before
	public void setUp() throws Exception {
		app = SettingsProcessSupport.startWithBundledTheme();
		controller = Robolectric.buildActivity(ThemeCustomizationAgent.class).setup();
		agent = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shortcutSlotChosenHereIsWhatTheLockScreenShortcutOpens() throws Exception {
		// a launcher app on the phone
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Notes";
		notes.activityInfo.applicationInfo = new ApplicationInfo();
		notes.activityInfo.applicationInfo.packageName = "com.example.notes";
		notes.activityInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);

		clickPreference(agent, SLOT);
		// The app list loads while progressDialog is showing; this polls up to 500 times at 10 ms,
		// about 5 seconds, until a different dialog is the latest.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == agent.progressDialog; i++) {
			Thread.sleep(10);
			idle();
		}
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int index = -1;
		// The last match wins; index stays -1 if the app is missing, which fails the check below,
		// as does position 0.
		for (int i = 0; i < agent.items.size(); i++) {
			if ("com.example.notes".equals(((AppShortcut) agent.items.get(i)).packageName)) {
				index = i;
			}
		}
		assertTrue(index > 0);
		shadowOf(chooser).clickOnItem(index);
		// The slot's title becomes the chosen app's label.
		assertEquals("Notes", agent.findPreference(SLOT).getTitle().toString());

		// A lock activity must exist to start the shortcut; triggering "shortcut.s1" launches the
		// chosen component.
		MagicLockerActivity locker = Robolectric.buildActivity(MagicLockerActivity.class).setup().get();
		ActionRegistry.trigger("shortcut." + SLOT);
		idle();
		Intent opened = shadowOf(locker).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Notes"), opened.getComponent());
	}

	@Test
	public void settingChangedHereChangesTheThemeSettingValue() {
		assertEquals(0xFFFFFFFF, DataCenter.getSettingInt("text_color"));
		clickPreference(agent, "text_color");
		idle();
		AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(1);
		idle();
		assertEquals(0xFFFFEB3B, DataCenter.getSettingInt("text_color"));
	}

	@Test
	public void sameThemeLoadedAgainAfterNoneEnablesTheScreenWithEachGroupOnce() {
		String title = agent.findPreference("theme_customization_info").getTitle().toString();
		// The Clock group holds three preferences on first build.
		assertEquals(3, ((PreferenceGroup) agent.findPreference("Clock")).getPreferenceCount());

		// the main process has no theme (its service stopped): the screen is disabled
		app.getThemeManager().unloadTheme();
		controller.pause().resume();
		assertEquals(app.getString(R.string.op_theme_wallpaper_default_desc),
				agent.findPreference("theme_customization_info").getTitle().toString());
		assertNull(agent.findPreference("Clock"));

		// it loads the same theme again
		assertNull(app.getThemeManager().execute("classic.ml", true));
		// After loading the same theme again, the rebuild shows the old title and Clock still has
		// three preferences, not six.
		controller.pause().resume();
		assertEquals(title, agent.findPreference("theme_customization_info").getTitle().toString());
		assertEquals(3, ((PreferenceGroup) agent.findPreference("Clock")).getPreferenceCount());
	}

	@Test
	@Config(instrumentedPackages = "mobi.zalvabex.magiclocker.view")
	public void eachImageSettingSavesToItsOwnFile() {
		// the screen's clock stands still (the host's), as in a millisecond that builds both
		assertNotEquals(agent.findPreference("masked_badge").getIntent().getStringExtra("key_theme_image_saving_path"),
				agent.findPreference("round_badge").getIntent().getStringExtra("key_theme_image_saving_path"));
	}

	private View rewardRow(int position) {
		// A null convertView makes the adapter build a fresh row on every call, so each lookup
		// reflects the current unlock state.
		return agent.rewardAdapter.getView(position, null, new FrameLayout(agent));
	}

	@Test
	public void rewardRowStaysLockedOnTheUnpaidStoreAndUnlocksAfterAPurchase() {
		String shortcuts = app.getPackageName() + "shortcuts";
		idle();
		clickPreference(agent, "theme_rewards");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the store's price for the theme's "shortcuts" reward; the row is locked
		assertEquals("30 ", ((TextView) rewardRow(0).findViewById(R.id.purchase_price)).getText().toString());
		assertEquals(R.drawable.gold_coin, shadowOf(((ImageView) rewardRow(0).findViewById(R.id.purchase_indicator)).getDrawable()).getCreatedFromResId());

		// buying on the unpaid store sells nothing
		shadowOf((AlertDialog) dialog).clickOnItem(0);
		idle();
		assertFalse(PurchaseManager.isUnlocked(shortcuts));
		assertEquals(R.drawable.gold_coin, shadowOf(((ImageView) rewardRow(0).findViewById(R.id.purchase_indicator)).getDrawable()).getCreatedFromResId());

		// the store reports a purchase that this test grants
		Bundle result = new Bundle();
		// The purchase id is the package name joined to the reward id; sending it with result code
		// 0 unlocks that reward.
		result.putSerializable("purchase", new PurchaseSucceededResponse(shortcuts, "Shortcuts", 30, "t1"));
		agent.getRewardsReceiver().send(0, result);
		idle();
		assertTrue(PurchaseManager.isUnlocked(shortcuts));
		assertTrue(agent.shortcutsUnlocked);
		assertEquals(R.drawable.check, shadowOf(((ImageView) rewardRow(0).findViewById(R.id.purchase_indicator)).getDrawable()).getCreatedFromResId());

		// the combined purchase unlocks its own row too
		String all = app.getPackageName() + "shortcuts;settings";
		result.putSerializable("purchase", new PurchaseSucceededResponse(all, "All", 50, "t2"));
		agent.getRewardsReceiver().send(0, result);
		idle();
		assertTrue(agent.moreUnlocked);
		assertEquals(R.drawable.check, shadowOf(((ImageView) rewardRow(2).findViewById(R.id.purchase_indicator)).getDrawable()).getCreatedFromResId());
	}
}
