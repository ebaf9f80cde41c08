/*
 * Shows an online theme page in a WebView with JavaScript on, wiring in its own page and chrome
 * clients, a loading spinner dialog and a ThemeHandler. The page is loaded on a separate
 * UrlLoaderThread instead of the UI thread.
 */
package mobi.zalvabex.magiclocker.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import mobi.zalvabex.magiclocker.R;

public class RemNewTheme extends Activity {
    WebView webView;
    Handler handler;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        webView = (WebView) findViewById(R.id.wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new ThemeWebChromeClient(this));

        // Init UI
        String loadingText = getString(R.string.loading);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(loadingText);

        // init handlers
        handler = new ThemeHandler(this);

        // reload
        String url = "http://themes.example/popupnewthemes";

        new UrlLoaderThread(this, webView, url).start();
    }
}
