/*
 * Calls the object AdWebView registers as its "adchinasdk" JavaScript interface, just as a page's
 * script would, and checks where each call lands. openweb and openvideo start activities, which
 * are read back from the application's started-activity queue. adclick, actbtnclick and actevt
 * reach an AdViewController whose reports go to a local AdServer, and accelerometer events turn
 * into script in the view. All steps share one application, so each getNextStartedActivity returns
 * the intent of the call just before it.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.controllers.AdViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
	@Test
	public void pageCallsReachBrowserVideoControllerAndSensors() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without clearing the static instance, initAdEngine could keep an engine built on an
		// earlier test's application.
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		AdEngine.initAdEngine(app);
		AdWebView web = new AdWebView(app);
		AdWebView page = (AdWebView) shadowOf(web).getJavascriptInterface("adchinasdk"); // what the page calls

		// Decoding turns %3A, %2F, %3F and %3D into :, /, ? and =, which gives the browserurl
		// asserted below.
		page.openweb("http%3A%2F%2Fb.example%2Fx%3Fa%3D1");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("http://b.example/x?a=1", i.getStringExtra("browserurl"));
		// A running AdBrowserView is built from that intent so that closeweb has one to finish.
		AdBrowserView b = Robolectric.buildActivity(AdBrowserView.class, i).setup().get();
		page.closeweb("");
		assertTrue(b.isFinishing());

		// With the flag on, openvideo hands the decoded address to any app that takes video/mp4,
		// through ACTION_VIEW. With it off, NomalVideoPlayActivity gets the address as video_url.
		AdManager.setmVideoPlayer(true);
		page.openvideo("http%3A%2F%2Fv.example%2Fa.mp4");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("video/mp4", i.getType());
		assertEquals("http://v.example/a.mp4", i.getDataString());
		AdManager.setmVideoPlayer(false);
		// An address with nothing encoded must come through unchanged.
		page.openvideo("http://v.example/a.mp4");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(NomalVideoPlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://v.example/a.mp4", i.getStringExtra("video_url"));

		AdServer server = new AdServer();
		View[] touched = new View[1];
		// The instance initializer runs after the AdViewController constructor and points reports
		// at the server. The override records the touched view instead of running the parent's
		// handling.
		AdViewController c = new AdViewController(app) {
			{ mReportBaseUrl.append(server.url("/report?ad=t&act=")); }

			@Override
			public void onTouchEvent(View view) { touched[0] = view; }
		};
		c.setClickUrl("http://c.example/");
		web.setController(c);
		page.adclick("");
		assertEquals("http://c.example/", shadowOf(app).getNextStartedActivity().getStringExtra("browserurl"));
		View banner = new View(app);
		web.setActionButtonView(banner);
		page.actbtnclick("");
		assertSame(banner, touched[0]); // the banner the page belongs to
		page.actevt("share");
		// The share report arrives asynchronously, so this polls up to 100 times at 50 ms, about 5
		// seconds in all.
		for (int n = 0; n < 100 && server.reports("share") == 0; n++) Thread.sleep(50);
		assertEquals(1, server.reports("share"));
		server.stop();

		// the page hears the sensors only while asked to
		web.accelerometerLsn.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {0, 0, 9.8f}).build());
		// Before setUseSensor(true), a sensor event must load nothing into the view.
		assertNull(shadowOf(web).getLastLoadedUrl());
		web.setUseSensor(true);
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma as decimal separator must not reach the script
		try {
			web.accelerometerLsn.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {0, 0, 9.8f}).build());
		} finally {
			// Restoring the locale in finally keeps German formatting out of later tests, even if
			// the event throws.
			Locale.setDefault(before);
		}
		String js = shadowOf(web).getLastLoadedUrl();
		// Formatting 9.8 under the German default locale would give 9,8, which the
		// digit-comma-digit pattern catches.
		assertTrue(js, js.contains("deviceorientation") && !js.matches(".*[0-9],[0-9].*"));
	}
}
