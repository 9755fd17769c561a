/*
 * Shows a single web page passed in by intent, with JavaScript on, in a WebView built in code
 * rather than from a layout.
 */
package net.brironix.app.playboy.screensaver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "FacebookUrl" extra; links open in the same view.
 */
public class WebViewActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("FacebookUrl"));
	}
}
