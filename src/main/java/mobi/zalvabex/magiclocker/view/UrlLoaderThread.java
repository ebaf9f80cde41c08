package mobi.zalvabex.magiclocker.view;

import android.webkit.WebView;

final class UrlLoaderThread extends Thread {
	final RemNewTheme theme;
	private final WebView webView;
	private final String url;

	UrlLoaderThread(RemNewTheme theme, WebView webview, String url) {
		super();

		this.theme = theme;
		this.webView = webview;
		this.url = url;
	}

	@Override
	public final void run() {
		// Message 0 shows the progress dialog before the page starts loading.
		theme.handler.sendEmptyMessage(0);
		// A WebView may only be used on the thread that created it.
		theme.runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
}
