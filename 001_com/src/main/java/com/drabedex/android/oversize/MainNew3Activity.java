/*
 * Shows MainNew3View with the ad banner, starts a raw clip through MyMediaPlayer on each resume
 * and stops and releases it on each pause. onDestroy only closes the ads before calling the base
 * class.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;

import com.drabedex.android.oversize.control.MainNew3View;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainNew3Activity extends AbsCommonActivity {
	MainNew3View myMainNew3View;
	MyMediaPlayer myMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myMainNew3View = new MainNew3View(this, this);
		setContentView(myMainNew3View);
		myMediaPlayer = new MyMediaPlayer(this, R.raw.new_3_1);
		AdsMogo.adsMogoInit(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		myMediaPlayer.MyMediaPlayerStart();
	}

	@Override
	protected void onPause() {
		if (myMediaPlayer != null) {
			try {
				myMediaPlayer.MyMediaPlayerStop();
				myMediaPlayer.MyMediaPlayerRelease();
			} catch (Exception e) {}
			// Runs regardless of what the try threw, since the empty catch discards it.
			myMediaPlayer.MyMediaPlayerRelease();
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		AdsMogo.closeAdsMogoInit();
		super.onDestroy();
	}
}
