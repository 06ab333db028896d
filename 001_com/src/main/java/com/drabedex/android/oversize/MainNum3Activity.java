/*
 * Shows MainNum3View with the ad banner and a MyMediaPlayer clip started on each resume and
 * stopped and released on each pause; onDestroy closes the ads, calls the base class and logs to
 * standard output.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;

import com.drabedex.android.oversize.control.MainNum3View;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainNum3Activity extends AbsCommonActivity {
	MainNum3View myMainNum3View;
	MyMediaPlayer myMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myMainNum3View = new MainNum3View(this, this);
		setContentView(myMainNum3View);
		myMediaPlayer = new MyMediaPlayer(this, R.raw.num_3_0);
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
			// Runs even if stop or the first release threw, since the catch discards it.
			myMediaPlayer.MyMediaPlayerRelease();
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		AdsMogo.closeAdsMogoInit();
		super.onDestroy();
		System.out.println("--onDestroy---");
	}
}
