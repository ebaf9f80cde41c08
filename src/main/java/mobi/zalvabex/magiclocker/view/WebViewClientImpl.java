/*
 * Loads every link clicked in the WebView back into that same view and returns true, so navigation
 * stays inside it rather than being handed to another app.
 */
package mobi.zalvabex.magiclocker.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the new-themes page inside RemNewTheme's WebView.
 */
final class WebViewClientImpl extends WebViewClient {
	final RemNewTheme theme;

	WebViewClientImpl(RemNewTheme theme) {
		super();
		this.theme = theme;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
