/*
 * Turns accelerometer readings into device orientation angles for an AdWebView. Each event's three
 * axes are copied into the view's accelerometer array and combined with the view's stored magnetic
 * field values into a rotation matrix. That matrix is reduced to azimuth, pitch and roll,
 * converted to degrees and remapped. The view's loadJs is then called only when isUseSensor
 * returns true. Every array belongs to the AdWebView and is overwritten in place.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class AccelerometerOrientationListener implements SensorEventListener {

	final AdWebView webView;

	AccelerometerOrientationListener(AdWebView view) {
		webView = view;
	}

	public final void onAccuracyChanged(Sensor sen, int accuracy) {

	}

	public final void onSensorChanged(SensorEvent sev) {

		webView.accelerometer_values[0] = sev.values[0];
		webView.accelerometer_values[1] = sev.values[1];
		webView.accelerometer_values[2] = sev.values[2];

		SensorManager.getRotationMatrix(webView.rotationMatrix, null,
				webView.accelerometer_values, webView.magnetic_field_values);
		SensorManager.getOrientation(webView.rotationMatrix,
				webView.orientation_values);

		webView.orientation_values[0] = (float) Math
				.toDegrees(webView.orientation_values[0]);
		webView.orientation_values[1] = (float) Math
				.toDegrees(webView.orientation_values[1]);
		webView.orientation_values[2] = (float) Math
				.toDegrees(webView.orientation_values[2]);

		// shift the azimuth into a 0..360 range
		if (-180f <= webView.orientation_values[0]
				&& webView.orientation_values[0] <= -90f) {
			// For example, -135° becomes 135 - 90 = 45°, and -90° becomes 0°.
			webView.orientation_values[0] = Math
					.abs(webView.orientation_values[0]) - 90f;
		} else {
			// For example, 0° becomes 270°, 90° becomes 180° and -89° becomes 359°, so this branch
			// continues upward from where the other one ends.
			webView.orientation_values[0] = 270f
					- webView.orientation_values[0];
		}

		// Pitch is negated so the sign convention is reversed before the page sees it.
		webView.orientation_values[1] = -webView.orientation_values[1];
		if (webView.isUseSensor()) {
			webView.loadJs();
		}
	}

}
