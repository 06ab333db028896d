/*
 * Single-method callback type; it passes no data about how the ad ended.
 */
package com.ixrilix.android.ads;

/**
 * The host's callback when a full-screen ad is over, ended by its countdown or closed.
 */
public interface AdFullScreenFinishListener {
	void onFullScreenFinish();
}
