/*
 * Process-wide static settings shared by the engine tasks and the controllers, read and written
 * with no locking.
 */
package com.ixrilix.android.ads;

public class AdConfig {
	/** Directory of the downloaded banner images; set by EngineInitTask. */
	public static String cacheDir;
	/** The ad server asked in debug mode (AdManager.setDebugMode); no request is made while it is null. */
	public static String adserverUrl;
	/** "latitude,longitude" of the last known location, or null; set by EngineSetupTask. */
	public static String location;
}
