/*
 * Hides and stops the browser's loading animation once page progress reaches 80 percent, before
 * the page finishes; the default WebChromeClient handling still runs afterwards.
 */
package com.ixrilix.android.ads.views;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {
	final AdBrowserView browser;

	BrowserChromeClient(AdBrowserView view) {
		browser = view;
	}

	@Override
	public final void onProgressChanged(WebView webview, int newProgress) {
		// Progress runs from 0 to 100; when mWaitingImg is null, this step is skipped.
		if (newProgress >= 80 && browser.mWaitingImg != null) {
			browser.mWaitingImg.setVisibility(View.GONE);
			browser.mWaitingImg.stopAnimation();
		}

		super.onProgressChanged(webview, newProgress);
	}
}
