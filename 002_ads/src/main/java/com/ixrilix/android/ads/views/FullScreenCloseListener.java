/*
 * Click listener that closes the full-screen ad by calling the activity's closeFullScreen,
 * whatever view was clicked.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

final class FullScreenCloseListener implements View.OnClickListener {
	final FullScreenAdActivity activity;
	FullScreenCloseListener(FullScreenAdActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.closeFullScreen();
	}	
}
