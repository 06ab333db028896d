/*
 * Starts the activity's countdown by scheduling an ActivityCountdownTask on its mTimer, first
 * after one second and then every second.
 */
package com.ixrilix.android.ads.views;

final class ActivityCountdownScheduler    implements CountdownStarter{
	final FullScreenAdActivity activity;
	ActivityCountdownScheduler(FullScreenAdActivity activity){
		this.activity = activity;
	}
	
	public final void start(){
		activity.mTimer.schedule(new ActivityCountdownTask(this), 1000, 1000);
	}
}
