/*
 * Adds a rewards entry after CustomizationSetting's preferences and keeps the reward products in
 * step with the theme in use. onResume notices a theme change and calls loadRewards, which builds
 * a fresh ProductAdapter, asks the store for each price and calls refreshRewardState; prices come
 * back through PricePoller and ThemePriceHandler, purchases through onGetJarPurchased. The flags
 * and points below are what the rows read when the adapter redraws.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;

import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Product;

import java.util.ArrayList;
import java.util.List;

import mobi.zalvabex.magiclocker.MagicLockerApplication;
import mobi.zalvabex.magiclocker.R;
import mobi.zalvabex.magiclocker.h.StorageUtils;
import mobi.zalvabex.magiclocker.manager.PurchaseManager;
import mobi.zalvabex.magiclocker.service.RewardsReceiver;

/**
 * The customization tab of Setting: the current theme's customization (CustomizationSetting) and
 * the theme's rewards. The rewards are three products of the theme in use, in this order: its
 * shortcuts, its settings, and both together. Each product id is the theme package name followed
 * by "shortcuts", "settings" or "shortcuts;settings"; its amount is the price the theme's reward
 * element stored under the same key. A click on the rewards entry shows them in dialog 0.
 */
public class ThemeCustomizationAgent extends CustomizationSetting {

	/**
	 * The three arrays run in parallel by reward index and must keep the same length and order;
	 * e.g. package p gives ids pshortcuts, psettings and pshortcuts;settings, with no separator.
	 */
	private static final String[] REWARD_ARGS = { "shortcuts", "settings",
			"shortcuts;settings" };
	private static final int[] REWARD_NAMES = { R.string.reward_shortcuts,
			R.string.reward_settings, R.string.reward_all };
	private static final int[] REWARD_DESCRIPTIONS = {
			R.string.reward_shortcuts_desc, R.string.reward_settings_desc,
			R.string.reward_all_desc };

	/**
	 * Replaced for every new theme; null until the first theme is loaded.
	 */
	ProductAdapter rewardAdapter;
	/**
	 * Updated only when the alternative store is in use.
	 */
	int rewardPoints;
	boolean shortcutsUnlocked;
	boolean moreUnlocked;
	boolean allUnlocked;
	/**
	 * The theme whose rewards are loaded; onResume compares against it so the same theme's prices
	 * are not fetched again.
	 */
	String themePackageName;

	/**
	 * Receives the prices (ThemePriceHandler). It hides CustomizationSetting.handler, which the
	 * shortcut chooser still uses.
	 */
	Handler handler = new ThemePriceHandler(this);

	private Preference rewardsPreference;
	private RewardsReceiver rewardsReceiver;
	private GetJarPage jarPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rewardsPreference = new Preference(this);
		rewardsPreference.setKey("theme_rewards");
		rewardsPreference.setTitle(R.string.reward_title);
		rewardsPreference.setSummary(R.string.reward_summary);
		rewardsPreference.setOnPreferenceClickListener(this);
		// Added after super.onCreate, so it sits below the customization entries; its clicks reach
		// onPreferenceClick below.
		getPreferenceScreen().addPreference(rewardsPreference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String packageName = null;
		// A package name is read only in load state 2; in any other state the entry is disabled
		// and the loaded rewards are kept.
		if (MagicLockerApplication.interProcessMediator.getThemeLoadState() == 2) {
			packageName = MagicLockerApplication.interProcessMediator
					.getInUseThemePackageName();
		}
		rewardsPreference.setEnabled(packageName != null);
		if (packageName != null && !packageName.equals(themePackageName)) {
			themePackageName = packageName;
			loadRewards();
		}
	}

	/** Builds the theme's products and asks the store for their prices. */
	private void loadRewards() {
		List products = new ArrayList();
		for (int i = 0; i < REWARD_ARGS.length; i++) {
			String key = themePackageName + REWARD_ARGS[i];
			products.add(new Product(key, getString(REWARD_NAMES[i]),
					getString(REWARD_DESCRIPTIONS[i]), PurchaseManager.getPrice(key)));
		}
		rewardAdapter = new ProductAdapter(this, products);
		// Drops the cached dialog 0, which still holds the previous adapter; the next showDialog
		// rebuilds it with this one.
		removeDialog(0);
		// Each row is marked pending before its price request; PricePoller carries the row index
		// back.
		for (int i = 0; i < products.size(); i++) {
			((PurchaseState) rewardAdapter.purchaseStates.get(i)).pending = true;
			getJarPage().getRecommendedPrice((Product) products.get(i),
					new PricePoller(this, i));
		}
		refreshRewardState();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the rewards entry is handled here; other preferences go to CustomizationSetting.
		if ("theme_rewards".equals(preference.getKey())) {
			showDialog(0);
			return true;
		}
		return super.onPreferenceClick(preference);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 0) {
			return super.onCreateDialog(id);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.reward_title)
				.setAdapter(rewardAdapter, new PurchaseClickListener(this));
		// The offers button exists only with the alternative store.
		if (StorageUtils.useAlternativeStore()) {
			builder.setPositiveButton(R.string.reward_offers,
					new OfferClickListener(this));
		}
		return builder.create();
	}

	RewardsReceiver getRewardsReceiver() {
		// Created once and shared, so the page and later calls use the same receiver.
		if (rewardsReceiver == null) {
			rewardsReceiver = new RewardsReceiver(this);
		}
		return rewardsReceiver;
	}

	GetJarPage getJarPage() {
		if (jarPage == null) {
			jarPage = new GetJarPage(this, getRewardsReceiver());
		}
		return jarPage;
	}

	/**
	 * A store reported a purchase. It may come on any thread, so the unlock runs on the main
	 * thread.
	 */
	public void onGetJarPurchased(String productId, String productName, long price) {
		// handler was created with the activity on the main thread, so the posted runnable runs
		// there.
		handler.post(new PurchaseSuccessRunnable(this, productId, productName, price));
	}

	/** Reads the unlocks back and redraws the rows. */
	void refreshRewardState() {
		shortcutsUnlocked = PurchaseManager.isUnlocked(themePackageName + REWARD_ARGS[0]);
		moreUnlocked = PurchaseManager.isUnlocked(themePackageName + REWARD_ARGS[1]);
		allUnlocked = PurchaseManager.isUnlocked(themePackageName + REWARD_ARGS[2]);
		if (StorageUtils.useAlternativeStore()) {
			rewardPoints = com.waps.b.a(this).a();
		}
		// Before the first theme load there is no adapter to redraw.
		if (rewardAdapter != null) {
			rewardAdapter.notifyDataSetChanged();
		}
	}
}
