/*
 * Countdown timer task reached through a TimerStarter's client activity: each run sends
 * mSecondsLeft and then decrements it, so the first message carries the starting count.
 */
package com.ixrilix.android.ads.views;

import java.util.TimerTask;

final class HolderCountdownTask extends TimerTask{
	final TimerStarter holder;
	HolderCountdownTask(TimerStarter holder){
		this.holder = holder;
	}
	@Override
	public final void run() {
		holder.client.activity.sendMessage(holder.client.activity.mSecondsLeft);
        holder.client.activity.mSecondsLeft--;
    }
}
