/*
 * Timer task that, on each run, sends the activity's mSecondsLeft and then decrements it, so a
 * start of 3 sends 3, then 2, 1 and 0.
 */
package com.ixrilix.android.ads.views;

import java.util.TimerTask;

final class CountdownTimerTask extends TimerTask {

	final FullScreenAdActivity activity;

	CountdownTimerTask(FullScreenAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.sendMessage(activity.mSecondsLeft);
		activity.mSecondsLeft--;
	}

}
