/*
 * Touch handler for the browser's close button: it tints the button with onTouchDownColor on press
 * and, on release, clears the tint and calls closeAdBrowserView.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BrowserCloseTouchListener implements View.OnTouchListener {

	final AdBrowserView browser;

	BrowserCloseTouchListener(AdBrowserView view) {
		browser = view;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			browser.buttonClose.setBackgroundColor(browser.onTouchDownColor);
			break;
		case MotionEvent.ACTION_UP:
			browser.buttonClose.setBackgroundColor(Color.TRANSPARENT);
			browser.closeAdBrowserView();
			break;
		}
		// Every event is consumed, and the close runs on any ACTION_UP, even when the finger lifts
		// outside the button.
		return true;
	}
}
