/*
 * Click listener that closes the video by calling closeVideo on its AdVideoPlayerActivity,
 * whatever view was clicked.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

final class VideoActivityCloseListener implements View.OnClickListener {

	final AdVideoPlayerActivity activity;

	VideoActivityCloseListener(AdVideoPlayerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.closeVideo();
	}
}
