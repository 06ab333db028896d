/*
 * Wraps a single MediaPlayer built lazily from the raw resource id, which is the class's only
 * state. Start creates the player when it is missing and plays it, stop halts it without freeing
 * it, and release frees it and clears the field.
 */
package com.drabedex.android.oversize.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound. Start after a release makes a new player, so a screen can release it in
 * onPause and start it again in onResume; a second release in a row does nothing.
 */
public class MyMediaPlayer {
	private final Context context;
	private final int rawId;
	private MediaPlayer mediaPlayer;

	public MyMediaPlayer(Context context, int rawId) {
		this.context = context;
		this.rawId = rawId;
	}

	public void MyMediaPlayerStart() {
		if (mediaPlayer == null) mediaPlayer = MediaPlayer.create(context, rawId);
		// create gives null when the sound cannot be opened; the screen then stays silent.
		if (mediaPlayer != null) mediaPlayer.start();
	}

	public void MyMediaPlayerStop() {
		// The stopped player is kept, so a later MyMediaPlayerStart reuses it as it is; a release
		// in between makes start create a fresh one.
		if (mediaPlayer != null) mediaPlayer.stop();
	}

	public void MyMediaPlayerRelease() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
