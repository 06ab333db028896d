/*
 * Web view client for the in-ad browser. It loads http and https links inside the same web view
 * and hands every other scheme to the system as a VIEW intent. At each finished page it injects a
 * guarded JavaScript notice and resets the refresh button state shared with
 * BrowserRefreshTouchListener. It also hides the loading animation in both paths.
 */
package com.ixrilix.android.ads.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.Utils;

final class BrowserWebViewClient extends WebViewClient {
	final AdBrowserView browser;

	BrowserWebViewClient(AdBrowserView view) {
		browser = view;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			if (url.toLowerCase().startsWith("https://")
					|| url.toLowerCase().startsWith("http://")) {
				view.loadUrl(url);
			} else {
				// other schemes are handed to the system
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browser.startActivity(it);
			}
			if (browser.mWaitingImg != null) {
				browser.mWaitingImg.setVisibility(View.GONE);
				browser.mWaitingImg.stopAnimation();
			}
		} catch (Exception e) {
		}
		// Returning true stops the WebView from loading the URL itself, since each branch already
		// handled it; if parsing or startActivity throws, the catch drops the error and the page
		// stays put.
		return true;
	}

	@Override
	public final void onPageFinished(WebView webview, String url) {
		// The typeof guard makes this a no-op on pages that do not define sdkDeviceInfo.
		browser.mWebview
				.loadUrl("javascript:if(typeof sdkDeviceInfo != 'undefined'){sdkDeviceInfo.fireEvent('notice', {'action':'setDisplay','display':'android'});}");
		// This ends a reload started by the refresh button, putting its icon back to refresh.
		if (browser.isRefreshing) {
			browser.buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(
					browser, "ixrilix_refresh.png"));
			browser.isRefreshing = false;
		}
		if (browser.mWaitingImg != null) {
			browser.mWaitingImg.setVisibility(View.GONE);
			browser.mWaitingImg.stopAnimation();
		}
		super.onPageFinished(webview, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
	}
}
