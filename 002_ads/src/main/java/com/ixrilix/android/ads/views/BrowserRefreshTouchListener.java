/*
 * Touch handler for the browser's refresh button, which acts as a two-state toggle kept in the
 * browser's isRefreshing flag. A release while idle reloads the page and swaps in the stop icon. A
 * release while loading stops the page and restores the refresh icon.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.Utils;

final class BrowserRefreshTouchListener implements View.OnTouchListener {

	final AdBrowserView browser;

	BrowserRefreshTouchListener(AdBrowserView view) {
		browser = view;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			browser.buttonRefresh.setBackgroundColor(browser.onTouchDownColor);
			break;
		case MotionEvent.ACTION_UP:
			// the button toggles between reloading and stopping the page
			if (!browser.isRefreshing) {
				// The flag is set before reloading; BrowserWebViewClient.onPageFinished clears it
				// and restores the refresh icon when the load ends.
				browser.isRefreshing = true;
				browser.buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(
						browser, "ixrilix_stop.png"));
				if (browser.mWebview != null) {
					browser.mWebview.reload();
				}
			} else {
				// Stopping also resets the icon here, because onPageFinished only restores it
				// while isRefreshing is still true.
				browser.isRefreshing = false;
				browser.buttonRefresh.setImageBitmap(Utils.loadAssetsBitmap(
						browser, "ixrilix_refresh.png"));
				if (browser.mWebview != null) {
					browser.mWebview.stopLoading();
				}
			}
			// The tint is cleared after either branch, so the pressed colour never outlasts the
			// release.
			browser.buttonRefresh.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		return true;
	}
}
