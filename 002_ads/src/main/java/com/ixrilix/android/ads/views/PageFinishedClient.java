/*
 * Reports only the first finished load of an ad page; the loaded flag is kept on the AdWebView.
 */
package com.ixrilix.android.ads.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Marks the ad page loaded and tells the controller, which then reports the impression.
 */
final class PageFinishedClient extends WebViewClient {
	final AdWebView webView;

	PageFinishedClient(AdWebView view) {
		webView = view;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!webView.isLoaded()) {
			webView.setLoaded(true);
			// A web view with no controller yet is still marked loaded, so that first load is
			// never reported later.
			if (webView.getController() != null) {
				webView.getController().onHtmlPageLoaded();
			}
		}
	}
}
