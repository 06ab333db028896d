/*
 * Schedules a CountdownTask on the activity's mTimer, first after one second and then every
 * second.
 */
package com.ixrilix.android.ads.views;

final class CountdownScheduler  implements CountdownStarter {

	final FullScreenAdActivity activity;

	CountdownScheduler(FullScreenAdActivity activity) {
		this.activity = activity;
	}


	public final void start() {
		activity.mTimer.schedule(new CountdownTask(this), 1000, 1000);
	}
}
