/*
 * Touch handler for the browser's forward button: it tints the button with onTouchDownColor on
 * press and clears the tint on release.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BrowserForwardTouchListener implements View.OnTouchListener {

	final AdBrowserView browser;

	BrowserForwardTouchListener(AdBrowserView view) {
		browser = view;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			browser.buttonGo.setBackgroundColor(browser.onTouchDownColor);
			break;
		case MotionEvent.ACTION_UP:
			browser.buttonGo.setBackgroundColor(Color.TRANSPARENT);
			// Forward navigation only happens when a web view exists and holds a later history
			// entry; otherwise the release only resets the colour.
			if (browser.mWebview != null && browser.mWebview.canGoForward()) {
				browser.mWebview.goForward();
			}
			break;
		}
		return true;
	}
}
