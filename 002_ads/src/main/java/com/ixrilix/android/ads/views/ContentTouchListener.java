/*
 * Passes each lifted touch on the content to the controller together with the banner, but only
 * when both links are set.
 */
package com.ixrilix.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the content, once lifted, goes to the controller with the AdView it shows in.
 */
final class ContentTouchListener implements View.OnTouchListener {
	final ContentView contentView;

	ContentTouchListener(ContentView view) {
		contentView = view;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && contentView.controller != null && contentView.adView != null) {
			contentView.controller.handleTouch(contentView.adView, event);
		}
		// Every event is consumed, including ACTION_DOWN, which is what lets the view receive the
		// later ACTION_UP.
		return true;
	}
}
