/*
 * Keeps the latest magnetic-field reading in the web view's magnetic_field_values array,
 * overwriting its three slots in place on each sensor event.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagneticFieldListener implements SensorEventListener {

	final AdWebView webView;

	MagneticFieldListener(AdWebView view) {
		webView = view;
	}

	/**
	 * Accuracy changes are ignored; readings are copied whatever their accuracy.
	 */
	public final void onAccuracyChanged(Sensor sen, int accuracy) {

	}

	public final void onSensorChanged(SensorEvent sev) {
		// Copies x, y and z in microtesla; AccelerometerOrientationListener reads them.
		webView.magnetic_field_values[0] = sev.values[0];
		webView.magnetic_field_values[1] = sev.values[1];
		webView.magnetic_field_values[2] = sev.values[2];
	}

}
