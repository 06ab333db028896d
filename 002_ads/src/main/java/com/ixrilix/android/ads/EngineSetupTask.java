/*
 * Runnable that leaves AdConfig.location unchanged when LBS is off, when no provider has a fix, or
 * when the location calls throw.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Keeps the last known location in AdConfig.location, for the ad request, while LBS is enabled.
 */
class EngineSetupTask implements Runnable {
	private final Context context;

	EngineSetupTask(Context context) {
		this.context = context.getApplicationContext();
	}

	public void run() {
		if (!AdManager.isEnableLbs()) {
			return;
		}
		// A location manager from AdManager is used when one is set; otherwise the system service
		// is used.
		LocationManager lm = AdManager.getLocationManager();
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		try {
			// Only enabled providers are asked, in the order returned, and the first one with a
			// fix wins; for example 31.2 and 121.5 give "31.2,121.5".
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null) {
					AdConfig.location = Utils.concatString(loc.getLatitude(), ",", loc.getLongitude());
					return;
				}
			}
		} catch (RuntimeException e) { // no permission, or no location service
		}
	}
}
