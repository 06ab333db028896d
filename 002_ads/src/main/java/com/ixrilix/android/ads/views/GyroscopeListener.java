/*
 * Stores each gyroscope event's three angular rates in the web view's gyroscope_values, converted
 * from radians per second to degrees per second; it triggers nothing else and ignores accuracy
 * changes.
 */
package com.ixrilix.android.ads.views;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class GyroscopeListener implements SensorEventListener {

	final AdWebView webView;

	GyroscopeListener(AdWebView view) {
		webView = view;
	}

	public final void onAccuracyChanged(Sensor sen, int accuracy) {
		
	}

	public final void onSensorChanged(SensorEvent sev) {
		
		webView.gyroscope_values[0] = (float)Math.toDegrees(sev.values[0]);
		webView.gyroscope_values[1] = (float)Math.toDegrees(sev.values[1]);
		webView.gyroscope_values[2] = (float)Math.toDegrees(sev.values[2]);
		
	}

}
