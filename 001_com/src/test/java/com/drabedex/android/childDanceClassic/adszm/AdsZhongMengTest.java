/*
 * Drives AdsZhongMeng under Robolectric against ZhongMengServer, which asProxy puts between the
 * app and the network. It checks the request JSON, the banner views built from the answer, the
 * show and click hits on the server, the intent each interaction type starts, and failures
 * reaching onAdFailed. load and click turn the asynchronous flow into plain calls by recording
 * listener callbacks in events and polling with await. The last test checks the field order of
 * DeviceUtil.getAll.
 */
package com.drabedex.android.childDanceClassic.adszm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ZhongMengServer;

@RunWith(RobolectricTestRunner.class)
public class AdsZhongMengTest {
	private ZhongMengServer server;
	private Activity activity;
	private final List<Object> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A new server for each test, stopped in tearDown, so request and hit counts belong to one
		// test only.
		server = ZhongMengServer.start().asProxy();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each of up to 500 rounds advances the paused main looper by 10 ms and sleeps 10 ms for the
	 * HTTP threads, giving about 5 s of each before the final assert fails.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // Picasso batches on a delay
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the first callback of one load: the ZMBannerAd on success, or the Integer error code
	 * from onAdFailed.
	 */
	private Object load(String slot) throws InterruptedException {
		events.clear();
		new AdsZhongMeng(activity, slot, new AdsZhongMeng.ZMBannerAdLoadListener() {
			public void onAdReady(AdsZhongMeng.ZMBannerAd ad) { events.add(ad); }
			public void onAdFailed(int errorCode, String msg) { events.add(errorCode); }
			public void onAdShowed() {}
			public void onAdClick() { events.add("click"); }
		}).loadAds();
		await(() -> !events.isEmpty());
		return events.get(0);
	}

	/** Clicks the banner; returns the intent it started once the click was tracked. */
	private Intent click(AdsZhongMeng.ZMBannerAd ad) throws InterruptedException {
		// Counting from the current total lets one test click several banners.
		int before = server.clickHits();
		ad.performClick();
		await(() -> server.clickHits() == before + 1);
		// Index 1, since index 0 holds what load returned.
		assertEquals("click", events.get(1));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void loadsTracksShowsAndOpensBanner() throws Exception {
		AdsZhongMeng.ZMBannerAd ad = (AdsZhongMeng.ZMBannerAd) load("banner11");
		// The server keeps the last request body, so the JSON the loader built can be checked
		// field by field.
		JSONObject req = new JSONObject(server.lastRequest());
		assertEquals("banner11", req.getJSONObject("reqInfo").getString("adSlotId"));
		assertEquals("YOUR_ZM_ACCESS_TOKEN", req.getJSONObject("reqInfo").getString("accessToken"));
		assertEquals(640, req.getJSONObject("adSlotInfo").getInt("slotWidth"));
		assertEquals(Build.MODEL, req.getJSONObject("mobileInfo").getString("mobileModel"));
		assertEquals(DeviceUtil.getUserAgent(activity), req.getJSONObject("networkInfo").getString("ua"));

		ImageView image = (ImageView) ad.getChildAt(0);
		// The picture arrives asynchronously, so the wait covers both the drawable and the
		// server's second show hit.
		await(() -> image.getDrawable() != null && server.showHits() == 2);
		assertEquals("ZhongMeng ad for banner11", ((TextView) ad.getChildAt(1)).getText().toString());
		Intent web = click(ad);
		assertEquals(ZMWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/landing?slot=banner11"));
	}

	@Test
	public void creativeAndInteractionTypes() throws Exception {
		// The three slots get answers of different types: a text banner showing the title whose
		// click carries a url extra, an image banner that dials, and one that opens an sms.
		AdsZhongMeng.ZMBannerAd text = (AdsZhongMeng.ZMBannerAd) load("zm32");
		assertEquals("ZhongMeng ad for zm32", ((TextView) text.getChildAt(1)).getText().toString());
		assertNotNull(click(text).getStringExtra("url"));

		AdsZhongMeng.ZMBannerAd image = (AdsZhongMeng.ZMBannerAd) load("zm23");
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(1, image.getChildCount());
		// 320 dp at density 2 gives Math.round(640.0) = 640 px, and the 50 dp height gives 100 px.
		assertEquals(Math.round(320 * density), image.getChildAt(0).getLayoutParams().width);
		assertEquals(Math.round(50 * density), image.getChildAt(0).getLayoutParams().height);
		await(() -> ((ImageView) image.getChildAt(0)).getDrawable() != null);
		Intent call = click(image);
		assertEquals(Intent.ACTION_DIAL, call.getAction()); // the user places the call
		assertEquals(Uri.parse("tel:10086"), call.getData());

		Intent sms = click((AdsZhongMeng.ZMBannerAd) load("zm14"));
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(Uri.parse("smsto:10086"), sms.getData());
	}

	@Test
	public void failuresReachAdFailed() throws Exception {
		assertEquals(1001, load("")); // the server's error code: no slot id, no ad
		// Port 0 binds a free loopback port and the try closes it, so nothing listens there;
		// routing the proxy to it makes the next load fail, which the loader reports as 404.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		assertEquals(404, load("banner11"));
	}

	@Test
	public void deviceUtilGetAllJoinsFactsInOrder() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setLine1Number("13800000000");
		shadowOf(tm).setDeviceId("860000000000001");
		String all = DeviceUtil.getAll(activity);
		// getAll joins its facts with '|': field 0 is the line number, 2 and 3 are the device id,
		// 4 to 10 run from brand to OS release, and the last five are Build fields.
		String[] f = all.split("\\|");
		assertEquals("13800000000", f[0]);
		assertEquals("860000000000001", f[2]);
		assertEquals(f[2], f[3]);
		assertEquals(Build.BRAND + "," + Build.MODEL + "," + DeviceUtil.getUserAgent(activity) + ",1,1.0," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE,
				String.join(",", f[4], f[5], f[6], f[7], f[8], f[9], f[10]));
		assertTrue(all.endsWith("|" + Build.SERIAL + "|" + Build.TAGS + "|" + Build.TYPE + "|" + Build.PRODUCT + "|" + Build.USER));
	}
}
