/*
 * Shows MainNum4View under the ad banner, starting its MyMediaPlayer clip on every resume and
 * stopping and releasing it on every pause; onDestroy closes the ads, runs the base class and
 * prints a log line.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;

import com.drabedex.android.oversize.control.MainNum4View;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainNum4Activity extends AbsCommonActivity {
	MainNum4View myMainNum4View;
	MyMediaPlayer myMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myMainNum4View = new MainNum4View(this, this);
		setContentView(myMainNum4View);
		myMediaPlayer = new MyMediaPlayer(this, R.raw.num_4_0);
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
			// Reached whatever the try threw, as that exception is silently dropped.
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
