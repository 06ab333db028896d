/*
 * Receives the countdown ticks and reads mSecondsLeft from the activity rather than from the
 * message. At zero or below it ends the full-screen ad; otherwise it rebuilds the timer label as
 * prefix, number and suffix.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Message;

final class FullScreenCountdownHandler implements Handler.Callback {
	final FullScreenAdActivity activity;
	FullScreenCountdownHandler(FullScreenAdActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean handleMessage(Message msg) {
		if (activity.mSecondsLeft <= 0) {
			activity.endFullScreen();
		} else {
			if (activity.mTxtTimer != null) {
				activity.mTxtTimer.setText("广告剩余");
				activity.mTxtTimer.append(activity.mSecondsLeft+"");
				activity.mTxtTimer.append("秒");
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}	
}
