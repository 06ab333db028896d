/*
 * One method with no arguments and no result; its implementers decide what it starts.
 */
package com.ixrilix.android.ads.views;

/**
 * Starts a full-screen ad's countdown; FullScreenAdController calls it once the content shows.
 */
public interface CountdownStarter {
	void start();
}
