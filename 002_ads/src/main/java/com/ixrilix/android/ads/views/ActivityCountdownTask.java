package com.ixrilix.android.ads.views;

import java.util.TimerTask;

final class ActivityCountdownTask extends TimerTask {

	final ActivityCountdownScheduler starter;

	ActivityCountdownTask(ActivityCountdownScheduler starter) {
		this.starter = starter;
	}

	@Override
	public final void run() {
		// The value sent is the count before this tick's decrement; mSecondsLeft is written from the
		// timer thread.
		starter.activity.sendMessage(starter.activity.mSecondsLeft);
		starter.activity.mSecondsLeft--;
	}

}
