/*
 * Extends VideoView so that a single optional listener is told when playback starts and when it
 * pauses.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

class JallaTixVideoView extends VideoView {

	MediaPlayPauseListener mediaPlayPauseListener;
	
	public JallaTixVideoView(Context context) {
		super(context);
	}
	
	public JallaTixVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JallaTixVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	interface MediaPlayPauseListener {
		public void onMediaPlay();
		public void onMediaPause();
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setMediaPlayPauseListener(MediaPlayPauseListener mediaPlayPauseListener) {
		this.mediaPlayPauseListener = mediaPlayPauseListener;
	}
	
	/**
	 * The listener is notified only after the superclass call returns, and only when one is set.
	 */
	@Override
	public void pause() {
		super.pause();
		if (mediaPlayPauseListener != null) {
			mediaPlayPauseListener.onMediaPause();
		}
	}

	@Override
	public void start() {
		super.start();
		if (mediaPlayPauseListener != null) {
			mediaPlayPauseListener.onMediaPlay();
		}
	}
}
