/*
 * Copies the three axes of each linear-acceleration event into the web view's
 * linear_acceleration_values as they arrive, without conversion, so the array holds only the
 * latest sample; accuracy changes are ignored.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LinearAccelerationListener implements SensorEventListener {

	final AdWebView webView;

	LinearAccelerationListener(AdWebView view) {
		webView = view;
	}

	public final void onAccuracyChanged(Sensor sen, int accuracy) {

	}

	public final void onSensorChanged(SensorEvent sev) {
		webView.linear_acceleration_values[0] = sev.values[0];
		webView.linear_acceleration_values[1] = sev.values[1];
		webView.linear_acceleration_values[2] = sev.values[2];
	}

}
