/*
 * Immutable record of one decoded GIF frame; its package-private constructor means frames come
 * from code in this package, such as the GIF decoder.
 */
package com.ixrilix.android.ads;

import android.graphics.Bitmap;

/**
 * One GIF frame: its image, shown for delay milliseconds at x, y of the GIF's screen.
 */
public class AdFrame {
	private final Bitmap bitmap;
	private final int delay, x, y;

	AdFrame(Bitmap bitmap, int delay, int x, int y) {
		this.bitmap = bitmap;
		this.delay = delay;
		this.x = x;
		this.y = y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDelay() {
		return delay;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
