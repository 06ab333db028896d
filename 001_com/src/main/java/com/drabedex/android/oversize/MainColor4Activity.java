/*
 * Shows MainColor4View under the ad banner and starts a MyMediaPlayer raw clip on every resume.
 * With no onDestroy, onPause does all teardown: it closes the ads, then stops and releases the
 * player.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;

import com.drabedex.android.oversize.control.MainColor4View;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainColor4Activity extends AbsCommonActivity {
	MainColor4View myMainColor4View;
	MyMediaPlayer myMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myMainColor4View = new MainColor4View(this, this);
		setContentView(myMainColor4View);
		myMediaPlayer = new MyMediaPlayer(this, R.raw.color_4_1);
		AdsMogo.adsMogoInit(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		myMediaPlayer.MyMediaPlayerStart();
	}

	@Override
	protected void onPause() {
		AdsMogo.closeAdsMogoInit();
		if (myMediaPlayer != null) {
			try {
				myMediaPlayer.MyMediaPlayerStop();
				myMediaPlayer.MyMediaPlayerRelease();
			} catch (Exception e) {}
			// Still runs if the try failed part-way, since its exception is dropped.
			myMediaPlayer.MyMediaPlayerRelease();
		}
		super.onPause();
	}
}
