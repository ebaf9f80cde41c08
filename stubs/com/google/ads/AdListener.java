/*
 * Stand-in for the ad SDK's listener: onReceiveAd() is called when an ad arrives (never, here),
 * onFailedToReceiveAd() when a request fails.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd();
}
