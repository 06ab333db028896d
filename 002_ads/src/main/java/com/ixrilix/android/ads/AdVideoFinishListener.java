/*
 * Single-method callback type; it carries no data about how playback ended.
 */
package com.ixrilix.android.ads;

/**
 * The host's callback when a video ad is over, played to its end or closed.
 */
public interface AdVideoFinishListener {
	void onVideoFinish();
}
