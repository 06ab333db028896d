/*
 * Shows MainNum2View under the ad banner; each resume starts the MyMediaPlayer clip and each pause
 * stops and releases it, while onDestroy closes the ads and then calls the view's closeBitmap
 * after the base class.
 */
package com.drabedex.android.oversize;

import android.os.Bundle;

import com.drabedex.android.oversize.control.MainNum2View;
import com.drabedex.android.oversize.media.MyMediaPlayer;

public class MainNum2Activity extends AbsCommonActivity {
	MainNum2View myView = null;
	MyMediaPlayer myMediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myView = new MainNum2View(this, this);
		setContentView(myView);
		myMediaPlayer = new MyMediaPlayer(this, R.raw.compare_value_q3);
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
			// Executes even when the try throws, because the exception is swallowed.
			myMediaPlayer.MyMediaPlayerRelease();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AdsMogo.closeAdsMogoInit();
		super.onDestroy();
		myView.closeBitmap();
		System.out.println("--onDestroy---");
	}
}
