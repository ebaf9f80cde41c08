/*
 * Stand-in for the GetJar SDK's price callback (a billing service that is not rebuilt here).
 */
package com.getjar.sdk.listener;

public interface RecommendedPriceListener {
	void recommendedPriceEvent(long price);
}
