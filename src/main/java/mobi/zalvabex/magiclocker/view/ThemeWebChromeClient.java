/*
 * Reports page load completion: at progress 100 it sends message 1, the value ThemeHandler uses to
 * hide the progress dialog.
 */
package mobi.zalvabex.magiclocker.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ThemeWebChromeClient extends WebChromeClient {
	final RemNewTheme theme;

	ThemeWebChromeClient(RemNewTheme theme) {
		super();
		this.theme = theme;
	}

	@Override
	public final void onProgressChanged(WebView webview, int newProgress) {
		if (newProgress == 100) {
			theme.handler.sendEmptyMessage(1);
		}
		super.onProgressChanged(webview, newProgress);
	}

}
