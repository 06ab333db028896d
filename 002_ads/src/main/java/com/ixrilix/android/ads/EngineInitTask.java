/*
 * Runnable that fills AdConfig.cacheDir and the app name in AdManager; it keeps the application
 * context, so no activity is held while it waits to run.
 */
package com.ixrilix.android.ads;

import android.content.Context;

import java.io.File;

/**
 * Sets the image cache under the app's cache directory and takes the app's name from its label.
 */
class EngineInitTask implements Runnable {
	private final Context context;

	EngineInitTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public void run() {
		// Only the path is set; the directory is not created here.
		AdConfig.cacheDir = new File(context.getCacheDir(), "ixrilix").getAbsolutePath();
		AdManager.setAppName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
	}
}
