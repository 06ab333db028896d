/*
 * Runs on the Timer's thread and only posts message 1, leaving the frame work to the view's
 * handler.
 */
package com.ixrilix.android.ads.views;

import java.util.TimerTask;

/**
 * GifImageView's frame tick: message 1 to its handler, on the view's thread.
 */
final class FrameTask extends TimerTask {
	final GifImageView view;

	FrameTask(GifImageView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.handler.sendEmptyMessage(1);
	}
}
