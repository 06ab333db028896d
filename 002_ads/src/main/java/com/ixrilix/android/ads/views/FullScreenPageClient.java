/*
 * Reports only the first finished page load of the full-screen activity to FullScreenAdController.
 */
package com.ixrilix.android.ads.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.controllers.FullScreenAdController;

/**
 * The html5 full-screen ad's WebViewClient: once the page has loaded the controller reports the
 * impression and starts the countdown it was given (ihtml5).
 */
final class FullScreenPageClient extends WebViewClient {
	final FullScreenAdActivity activity;

	FullScreenPageClient(FullScreenAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The flag lives on the activity, so a later onPageFinished, for a redirect or a reload,
		// does not report again.
		if (activity.isLoaded) return;
		activity.isLoaded = true;
		FullScreenAdController.getInstance().onHtmlPageLoaded();
	}
}
