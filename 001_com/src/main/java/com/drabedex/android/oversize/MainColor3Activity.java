/*
 * Shows MainColor3View with the ad banner and a MyMediaPlayer on a raw clip started on each
 * resume. There is no onDestroy; onPause closes the ad banner as well as stopping and releasing
 * the player.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;

import com.drabedex.android.oversize.control.MainColor3View;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainColor3Activity extends AbsCommonActivity {
	MainColor3View myMainColor3View;
	MyMediaPlayer myMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myMainColor3View = new MainColor3View(this, this);
		setContentView(myMainColor3View);
		myMediaPlayer = new MyMediaPlayer(this, R.raw.color_3_1);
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
			// Runs after the try whatever it threw, as the catch swallows errors.
			myMediaPlayer.MyMediaPlayerRelease();
		}
		super.onPause();
	}
}
