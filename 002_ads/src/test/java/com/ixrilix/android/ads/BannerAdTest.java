/*
 * Runs the banner end to end under Robolectric. Each test starts standin.AdServer, points AdConfig
 * at it and lets ExampleHostActivity start a banner for a chosen adspace id. It then polls with
 * await, idling the main looper, until callbacks, shown views or server hits appear. AdManager and
 * AdEngine state is static, so setUp resets the engine singleton and sets a 1 s local refresh, and
 * open stops the previous engine before each banner.
 */
package com.ixrilix.android.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.AdView;
import com.ixrilix.android.ads.views.AdWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = new AdServer();
		AdManager.setDebugMode(true);
		// Every ad request, asset and report goes to the local test server.
		AdConfig.adserverUrl = server.adserverUrl();
		AdConfig.cacheDir = null;
		// With the local interval, a refresh round follows about a second after the last; the
		// tests that wait for onRefreshAd rely on this.
		AdManager.useLocalInterval = true;
		AdManager.refreshInterval = 1;
		// Clearing the singleton's instance field makes the next initAdEngine build a new engine.
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
	}

	@After
	public void tearDown() {
		if (AdEngine.getAdEngine() != null) {
			AdEngine.getAdEngine().stopBannerAd();
		}
		server.stop();
	}

	/** A new engine and host showing the banner of adspaceId; the one before is stopped. */
	private ExampleHostActivity open(String adspaceId) {
		// Stopping and clearing first means the activity's initAdEngine builds a new engine that
		// uses the adspace id set next.
		tearDownEngine();
		AdManager.setAdspaceId(adspaceId);
		return Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
	}

	private void tearDownEngine() {
		if (AdEngine.getAdEngine() != null) {
			AdEngine.getAdEngine().stopBannerAd();
		}
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds, so
		// posted callbacks run while background threads work; the final assert fails the test on
		// timeout.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static View content(ExampleHostActivity a) {
		// The banner's first child is the ContentView, whose first child shows the ad: an
		// ImageView for images and text, an AdWebView for html5.
		return ((ViewGroup) a.adView.getChildAt(0)).getChildAt(0);
	}

	private static Bitmap shown(ExampleHostActivity a) {
		return ((BitmapDrawable) ((ImageView) content(a)).getDrawable()).getBitmap();
	}

	private static Intent touch(ExampleHostActivity a, float x) {
		// A down then an up at height 25, inside the 50 dp banner; the result is the activity the
		// touch started, or null if it started none.
		content(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 25, 0));
		content(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 25, 0));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void engineInitsOnceWithResolutionAndUserAgent() throws Exception {
		AdEngine engine = AdEngine.initAdEngine(RuntimeEnvironment.getApplication());
		// A second call returns the same engine, even when given a different Context.
		assertSame(engine, AdEngine.initAdEngine(new ContextWrapper(RuntimeEnvironment.getApplication())));
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, AdManager.getResolution());
		assertTrue(AdManager.getPhoneUA().length() > 0);
		// Polled for rather than asserted, as these may be filled in after initAdEngine returns.
		await(() -> AdConfig.cacheDir != null && AdManager.getAppName().length() > 0);
	}

	@Test
	public void bannerShowsEachModelAndReports() throws Exception {
		ExampleHostActivity txt = open("txt");
		// the next round, after the 1 s interval; the first may come before the banner is laid out
		await(() -> txt.heard.contains("onRefreshAd"));
		// The first callback of a fresh banner is onReceiveAd; later rounds give onRefreshAd.
		assertEquals("onReceiveAd", txt.heard.get(0));
		assertEquals(txt.adView.getWidth(), shown(txt).getWidth()); // the text drawn across the banner
		// The last request body is JSON carrying the resolution and user agent the engine
		// computed.
		JSONObject request = new JSONObject(server.lastAdRequest());
		assertEquals(AdManager.getResolution(), request.getString("resolution"));
		assertEquals(AdManager.getPhoneUA().toString(), request.getString("userAgent"));

		ExampleHostActivity png = open("png");
		await(() -> png.heard.contains("onReceiveAd"));
		// Image ads keep the served bitmap's own 64 px width, unlike text, which is drawn across
		// the banner.
		assertEquals(64, shown(png).getWidth());

		ExampleHostActivity jpg = open("jpg");
		await(() -> jpg.heard.contains("onRefreshAd"));
		assertEquals(64, shown(jpg).getWidth());
		assertEquals(1, server.hits("/m/jpg.jpg")); // the next round took it from the cache
		// The impression is reported with act=2, and the third-party impression URLs numbered 1
		// and 2 are each hit.
		assertTrue(server.hits("/report?ad=jpg&act=2,") >= 1);
		assertTrue(server.hits("/thd/imp/jpg/1") >= 1 && server.hits("/thd/imp/jpg/2") >= 1);

		ExampleHostActivity gif = open("gif");
		await(() -> gif.heard.contains("onReceiveAd"));
		Set<Integer> colours = new HashSet<Integer>();
		await(() -> { // the three frames come in turn (the frame the view draws next; LEGACY graphics draw no pixels)
			AdContentData playing = ReflectionHelpers.getField(content(gif), "gif");
			colours.add(playing.getFrame().getBitmap().getPixel(12, 4));
			return colours.size() >= 3;
		});
		// All three frame colours were seen at pixel (12, 4).
		assertTrue(colours.containsAll(Arrays.asList(0xFFE02828, 0xFF28C828, 0xFF2850E6)));

		ExampleHostActivity html = open("html5");
		await(() -> html.heard.contains("onReceiveAd"));
		AdWebView web = (AdWebView) content(html);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url("/page/html5.html")));
		assertEquals(0, server.hits("/report?ad=html5&act=2,")); // reported once the page has loaded
		// Robolectric never finishes a page load, so the test fires onPageFinished itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		await(() -> server.hits("/report?ad=html5&act=2,") == 1);
		new AdView(Robolectric.buildActivity(Activity.class).get()); // another banner keeps its own web view
		html.heard.clear();
		await(() -> html.heard.contains("onRefreshAd"));
		// The refresh reuses the same AdWebView rather than building a new one.
		assertSame(web, content(html));
	}

	@Test
	public void touchOpensBrowserOrRunsActionButton() throws Exception {
		// one touch with reports per ad: the click loop keeps one state, a second touch can overwrite it
		ExampleHostActivity down = open("png-down");
		await(() -> down.heard.contains("onReceiveAd"));
		Intent button = touch(down, down.adView.getWidth() - 20); // right half: the action button
		assertEquals(AdBrowserView.class.getName(), button.getComponent().getClassName());
		assertEquals(server.url("/download/png-down.apk"), button.getStringExtra("browserurl"));
		// Exactly one report with code 200 and one hit on the button-click tracker.
		await(() -> server.reports("200") == 1 && server.hits("/thd/btnclk/png-down/1") == 1);

		ExampleHostActivity sms = open("png-sms");
		await(() -> sms.heard.contains("onReceiveAd"));
		sms.sendSms = false; // the host declines: nothing is sent
		assertEquals(null, touch(sms, sms.adView.getWidth() - 20));
		// The host was first asked with the SMS text and number in one string.
		assertTrue(sms.heard.contains("SMS:Hello png-sms To:10690000"));
		sms.sendSms = true;
		Intent send = touch(sms, sms.adView.getWidth() - 20);
		// Once allowed, the SMS goes out through an ACTION_SENDTO intent, with the number in the
		// URI and the text in sms_body.
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto:10690000", send.getDataString());
		assertEquals("Hello png-sms", send.getStringExtra("sms_body"));
		ExampleHostActivity page = open("html5-sms"); // a page's sms button, through the interface it calls
		await(() -> page.heard.contains("onReceiveAd"));
		// The object registered as the page's JavaScript interface is the AdWebView itself, so
		// calling actbtnclick on it acts as the page's button.
		AdWebView js = (AdWebView) shadowOf((AdWebView) content(page)).getJavascriptInterface("adchinasdk");
		page.sendSms = false;
		js.actbtnclick("");
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertSame(page.adView, page.smsFrom);
		page.sendSms = true;
		js.actbtnclick("");
		send = shadowOf(page).getNextStartedActivity();
		assertEquals("smsto:10690000", send.getDataString());
		assertEquals("Hello html5-sms", send.getStringExtra("sms_body"));

		ExampleHostActivity call = open("png-call");
		await(() -> call.heard.contains("onReceiveAd"));
		Intent click = touch(call, 20); // left half: the ad itself
		assertEquals(AdBrowserView.class.getName(), click.getComponent().getClassName());
		assertEquals(server.url("/landing/png-call"), click.getStringExtra("browserurl"));
		// The ad click hits its own click tracker, separate from the button tracker.
		await(() -> server.hits("/thd/clk/png-call/1") == 1);
		Intent dial = touch(call, call.adView.getWidth() - 20);
		// On this ad the action button dials the number instead of opening a page.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void noAdFailsAndStopEndsTheLoops() throws Exception {
		ExampleHostActivity none = open("none");
		await(() -> none.heard.contains("onFailedToReceiveAd"));
		// Stopping must end every AdViewController- thread, which the next await checks by name.
		AdEngine.getAdEngine().stopBannerAd();
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("AdViewController-")));
		assertFalse(none.heard.contains("onReceiveAd"));
	}

	@Test
	public void refreshIntervalResolutionAndLogRules() {
		AdManager.useLocalInterval = false;
		AdManager.refreshInterval = 30;
		AdManager.setRefershinterval(10); // below the minimum: dropped
		assertEquals(30, AdManager.getRefershinterval());
		assertFalse(AdManager.isUseLocalInterval());
		AdManager.setRefershinterval(AdManager.noValue);
		// noValue gives -1 and switches back to the local interval.
		assertEquals(-1, AdManager.getRefershinterval());
		assertTrue(AdManager.isUseLocalInterval());

		DisplayMetrics landscape = new DisplayMetrics();
		landscape.widthPixels = 1280;
		landscape.heightPixels = 720;
		AdManager.setResolution(landscape);
		// The 1280x720 landscape metrics come out as 720x1280.
		assertEquals("720x1280", AdManager.getResolution());

		int[] changes = { 0 };
		LogUtil.clearLog();
		LogUtil.setListener(() -> changes[0]++);
		// Logged while the log is off: dropped, and the listener is not called.
		LogUtil.addLog("hidden");
		AdManager.setmLogShow(true);
		LogUtil.addLog("shown");
		// Log display and the listener are global, so both are reset for later tests.
		AdManager.setmLogShow(false);
		LogUtil.setListener(null);
		// Only the second line was kept, ending in a newline, and the listener fired once for it.
		assertEquals("shown\n", LogUtil.getSb().toString());
		assertEquals(1, changes[0]);
	}
}
