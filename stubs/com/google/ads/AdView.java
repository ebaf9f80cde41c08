/*
 * Stand-in for the ad SDK's banner view (an ad service is not rebuilt here): it never loads an
 * ad. Each request is answered with the listener's failure callback, so the app hides the slot.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the ad listener. */
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Requests an ad: none is ever served, so the listener hears of the failure. */
	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.onFailedToReceiveAd();
	}
}
