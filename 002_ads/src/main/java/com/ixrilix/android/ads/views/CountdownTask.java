package com.ixrilix.android.ads.views;

import java.util.TimerTask;

/**
 * Sends mSecondsLeft before decrementing, so a count of 5 shows 5 first.
 */
final class CountdownTask extends TimerTask {

	final CountdownScheduler starter;

	CountdownTask(CountdownScheduler starter) {
		this.starter = starter;
	}

	@Override
	public final void run() {
		starter.activity.sendMessage(starter.activity.mSecondsLeft);
		starter.activity.mSecondsLeft--;
	}

}
