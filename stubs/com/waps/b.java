/*
 * Stand-in for the WAPS points and offers SDK (obfuscated names; an ad and billing service that is
 * not rebuilt here). It has no points and no offers: the balance is 0, spending more than the
 * balance takes nothing, and the offer wall opens nothing.
 */
package com.waps;

import android.content.Context;

public class b {
	private static b instance;
	private int points = 0;

	public static synchronized b a(Context context) {
		if (instance == null) {
			instance = new b();
		}
		return instance;
	}

	/** The points balance. */
	public synchronized int a() {
		return points;
	}

	/** Spends price points when the balance holds them. */
	public synchronized void a(int price, Context context) {
		if (price <= points) {
			points -= price;
		}
	}

	/** Opens the offer wall; there are no offers. */
	public void b(Context context) {
	}
}
