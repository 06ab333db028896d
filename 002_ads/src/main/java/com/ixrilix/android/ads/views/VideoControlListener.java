/*
 * Forwards each click to onVideoClicked on the VideoAdController obtained from getInstance,
 * whatever view was clicked.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

import com.ixrilix.android.ads.controllers.VideoAdController;

final class VideoControlListener implements View.OnClickListener {
	final AdVideoPlayerActivity activity;

	VideoControlListener(AdVideoPlayerActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		VideoAdController controller = VideoAdController.getInstance();
		controller.onVideoClicked();
	}
}
