/*
 * Close-button handler for NomalVideoPlayActivity: it stops the media player if it is playing,
 * then finishes the activity, whose onDestroy releases the player.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

final class VideoCloseListener implements View.OnClickListener{
	final NomalVideoPlayActivity activity;
	VideoCloseListener(NomalVideoPlayActivity activity){
		this.activity = activity;
	}
	public final void onClick(View v) {          	
		if (activity.mediaPlayer != null&&activity.mediaPlayer.isPlaying())
		{
			activity.mediaPlayer.stop();
		}
		activity.finish();
	}
}
