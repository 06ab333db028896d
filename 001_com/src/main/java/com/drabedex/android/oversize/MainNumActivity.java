/*
 * Shows MainNumView with the ad banner and plays one raw clip 500 ms after creation rather than on
 * resume. onResume and onPause only call the base class, so pausing neither stops nor restarts the
 * clip; onDestroy tears down the ads, the pending start, the player and the view's bitmaps.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;
import android.os.Handler;

import com.drabedex.android.oversize.control.MainNumView;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainNumActivity extends AbsCommonActivity {
	MainNumView myView = null;
	MyMediaPlayer myMediaPlayer;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myView = new MainNumView(this, this);
		setContentView(myView);
		// 播放音频
		myMediaPlayer = new MyMediaPlayer(this, R.raw.compare_value_q1);
		handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				myMediaPlayer.MyMediaPlayerStart();
			}
		};
		// Uses the main-thread Handler made just above and is posted once, so the clip starts a
		// single time per instance.
		handler.postDelayed(runnable, 500);
		AdsMogo.adsMogoInit(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AdsMogo.closeAdsMogoInit();
		super.onDestroy();
		// A start still waiting would make a new player after this release.
		handler.removeCallbacksAndMessages(null);
		if (myMediaPlayer != null) {
			try {
				myMediaPlayer.MyMediaPlayerStop();
				myMediaPlayer.MyMediaPlayerRelease();
			} catch (Exception e) {}
			myMediaPlayer.MyMediaPlayerRelease();
		}
		myView.closeBitmap();
		System.out.println("--onDestroy---");
	}
}
