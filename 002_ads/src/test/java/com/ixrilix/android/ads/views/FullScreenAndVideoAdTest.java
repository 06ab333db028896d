/*
 * Drives AdEngine's full-screen and video ad flows end to end against a local AdServer, where the
 * adspace id picks the answer. setUp resets the singletons, points AdConfig at the server, records
 * every AdListener callback name in heard and counts finish events in finished. tearDown stops
 * both ads and the server and drops the singletons again. showFullScreen and playVideo request an
 * ad, wait for the matching callback and then show it. waitFor polls while idling the main looper,
 * because server hits and callbacks arrive from elsewhere. The assertions count through reports
 * and hits that each impression, click, start, end and close was reported exactly once.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.controllers.FullScreenAdController;
import com.ixrilix.android.ads.controllers.VideoAdController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAndVideoAdTest {
	/**
	 * The list is thread-safe, so a callback added off the test thread cannot break waitFor's
	 * reads.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	/**
	 * A one-element array lets the lambdas in setUp, which capture only effectively final
	 * variables, increment it. The full-screen and video finish events add to the same count.
	 */
	private final int[] finished = new int[1];
	private AdServer server;
	private Application app;
	private AdEngine engine;

	/** Drops the singletons, which hold the application of the test that made them. */
	private static void dropSingletons() throws Exception {
		// If a class has no declared field named instance, getDeclaredField throws
		// NoSuchFieldException, and setUp or tearDown fails.
		for (Class<?> c : new Class<?>[] {AdEngine.class, FullScreenAdController.class, VideoAdController.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		dropSingletons();
		server = new AdServer();
		AdManager.setDebugMode(true);
		// Debug mode together with this URL sends every ad request to the local server.
		AdConfig.adserverUrl = server.adserverUrl();
		app = RuntimeEnvironment.getApplication();
		engine = AdEngine.initAdEngine(app);
		// The proxy records each method name, returns false for boolean methods and null for the
		// rest. A method returning another primitive, such as int, would fail when null is
		// unboxed, so this relies on AdListener having only boolean and void methods.
		AdEngine.setAdListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class<?>[] {AdListener.class}, (p, m, a) -> {
					heard.add(m.getName());
					return m.getReturnType() == boolean.class ? false : null;
				}));
		engine.setFullScreenFinishEvent(() -> finished[0]++);
		engine.setVideoFinishEvent(() -> finished[0]++);
	}

	@After
	public void tearDown() throws Exception {
		// Both ads are stopped before the server goes down and the singletons are dropped, so no
		// ad is still running when the next test starts.
		engine.stopFullScreenAd();
		engine.stopVideoAd();
		server.stop();
		dropSingletons();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for at most 10 seconds. Idling the main looper on each turn runs
		// posted UI work, such as countdown ticks, that the condition may wait on.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		fail("timed out");
	}

	/**
	 * Depth-first search that returns the first view, v itself included, that is an instance of c,
	 * or null. The loop condition also stops at views that are not ViewGroups.
	 */
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * The id picks the server's answer. For example, "fs-gif-2" asks for a full-screen GIF ad
	 * counting down 2 seconds. heard is cleared first so the wait sees this request's
	 * onReceiveFullScreenAd and not one left over from earlier.
	 */
	private FullScreenAdActivity showFullScreen(String adspace, String type) throws Exception {
		AdManager.setFullScreenAdspaceId(adspace);
		heard.clear();
		engine.startFullScreenAd();
		waitFor(() -> heard.contains("onReceiveFullScreenAd"));
		engine.showFullScreenAd(null);
		Intent i = shadowOf(app).getNextStartedActivity();
		// showFullScreenAd starts FullScreenAdActivity, and its mAdType extra must match the model
		// asked for.
		assertEquals(type, i.getStringExtra("mAdType"));
		return Robolectric.buildActivity(FullScreenAdActivity.class, i).setup().get();
	}

	@Test
	public void fullScreenAdCountsDownAndEnds() throws Exception {
		FullScreenAdActivity a = showFullScreen("fs-gif-2", "gif");
		GifImageView gif = find(a.getWindow().getDecorView(), GifImageView.class);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gif.getLayoutParams();
		// The GIF must be square and centred in its parent.
		assertTrue(lp.width == lp.height && lp.getRules()[RelativeLayout.CENTER_IN_PARENT] != 0);
		assertEquals(24, gif.getBitmap().getWidth()); // the ad's GIF, not the 16px loading image
		// The label starts at the full 2 seconds of the countdown.
		assertEquals("广告剩余2秒", a.mTxtTimer.getText().toString());
		// Showing the ad must bring one impression report (act 2), both mThdImpTrack URLs and one
		// start report (act 3).
		waitFor(() -> server.reports("2") == 1 && server.hits("/thd/imp/") == 2 && server.reports("3") == 1);
		waitFor(() -> a.mTxtTimer.getText().toString().equals("广告剩余1秒"));
		// After the last tick the activity finishes by itself, fires the finish event once and
		// then reports the end (act 4).
		waitFor(a::isFinishing);
		assertEquals(1, finished[0]);
		waitFor(() -> server.reports("4") == 1);
		assertTrue(heard.contains("onDisplayFullScreenAd"));

		FullScreenAdActivity page = showFullScreen("fs-html5-2", "html5"); // plain html5 ticks its own label
		assertEquals("广告剩余2秒", page.mTxtTimer.getText().toString());
		waitFor(() -> page.mTxtTimer.getText().toString().equals("广告剩余1秒"));
		waitFor(page::isFinishing);
		assertEquals(2, finished[0]);
		// The full prefix, with the ad id and the trailing comma, counts only this ad's end
		// report. reports("4") would also count the GIF ad's end report, giving 2.
		waitFor(() -> server.hits("/report?ad=fs-html5-2&act=4,") == 1);
	}

	@Test
	public void fullScreenClickCloseBackHtml5AndNoAd() throws Exception {
		FullScreenAdActivity a = showFullScreen("fs-jpg-9", "jpg");
		// A touch down on the image counts as a click. It opens the landing page in the browser
		// and reports a click (act 1) along with the third-party click URL.
		find(a.getWindow().getDecorView(), GifImageView.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(server.url("/landing/fs-jpg-9"), page.getStringExtra("browserurl"));
		waitFor(() -> server.reports("1") == 1 && server.hits("/thd/clk/") == 1);
		// Building and then destroying the browser is what produces the landing-page start and end
		// callbacks checked next.
		Robolectric.buildActivity(AdBrowserView.class, page).setup().destroy();
		assertTrue(heard.containsAll(List.of("onStartFullScreenLandPage", "onEndFullScreenLandpage")));
		// The close button finishes the activity, which then reports close (act 5) and fires the
		// finish event.
		find(a.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(a.isFinishing());
		waitFor(() -> server.reports("5") == 1 && finished[0] == 1);
		engine.showFullScreenAd(null); // that ad is over
		assertNull(shadowOf(app).getNextStartedActivity());

		a = showFullScreen("fs-png", "png");
		// The back key also closes the ad, so the close reports now add up to 2 across both ads.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		waitFor(() -> server.reports("5") == 2 && finished[0] == 2);

		a = showFullScreen("fs-ihtml5", "ihtml5");
		AdWebView web = find(a.getWindow().getDecorView(), AdWebView.class);
		// The shadow WebView only records the URL it is given, so the test calls onPageFinished
		// itself and then waits for this ad's impression and start reports.
		assertEquals(server.url("/page/fs-ihtml5.html"), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		waitFor(() -> server.hits("/report?ad=fs-ihtml5&act=2,") == 1 && server.hits("/report?ad=fs-ihtml5&act=3,") == 1);
		// onKeyDown gets a null event here, so its back handling must rely on the key code alone.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		heard.clear();
		// "fs-none" gets an answer with no ad in it: the failure callback fires and showing starts
		// nothing.
		AdManager.setFullScreenAdspaceId("fs-none");
		engine.startFullScreenAd();
		waitFor(() -> heard.contains("onFailedToReceiveFullScreenAd"));
		engine.showFullScreenAd(null);
		assertNull(shadowOf(app).getNextStartedActivity());

		AdManager.setFullScreenAdspaceId("fs-gif");
		engine.startFullScreenAd();
		waitFor(() -> heard.contains("onReceiveFullScreenAd"));
		// Stopping after an ad has been received throws that ad away, so showing it afterwards
		// starts nothing.
		engine.stopFullScreenAd();
		engine.showFullScreenAd(null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Only the "video" id is expected to give an ad; any other id waits for the failure callback
	 * instead. A null view makes the engine start AdVideoPlayerActivity. A VideoView makes the ad
	 * play inside it and starts nothing, which is why the intent returned is then null.
	 */
	private Intent playVideo(String adspace, Object view) throws Exception {
		AdManager.setVideoAdspaceId(adspace);
		heard.clear();
		engine.startVideoAd();
		waitFor(() -> heard.contains(adspace.equals("video") ? "onReceiveVideoAd" : "onFailedToReceiveVideoAd"));
		engine.playVideo(view);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void videoAdPlaysOnItsScreenToTheEnd() throws Exception {
		Intent i = playVideo("video", null);
		AdVideoPlayerActivity a = Robolectric.buildActivity(AdVideoPlayerActivity.class, i).setup().get();
		ShadowVideoView v = shadowOf(a.mVideoView);
		assertEquals(server.url("/m/video.mp4"), v.getVideoURIString());
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		// No media plays under Robolectric, so the prepared callback is fired by hand. It must
		// bring onPlayVideoAd, an impression report and both third-party impression hits.
		v.getOnPreparedListener().onPrepared(null);
		assertTrue(heard.contains("onPlayVideoAd"));
		waitFor(() -> server.reports("2") == 1 && server.hits("/thd/imp/") == 2);
		// Completion finishes the activity, fires the finish event, and reports the end (act 4)
		// and the mThdEndedImpTrack URL.
		v.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
		assertEquals(1, finished[0]);
		waitFor(() -> server.reports("4") == 1 && server.hits("/thd/end/") == 1);
	}

	@Test
	public void videoClickCloseHostViewAndNoAd() throws Exception {
		AdVideoPlayerActivity a = Robolectric.buildActivity(AdVideoPlayerActivity.class, playVideo("video", null)).setup().get();
		// A click on the video opens the landing page and reports a click along with the
		// third-party click URL.
		a.mVideoView.performClick();
		assertEquals(server.url("/landing/video"), shadowOf(app).getNextStartedActivity().getStringExtra("browserurl"));
		waitFor(() -> server.reports("1") == 1 && server.hits("/thd/clk/") == 1);
		// The close button stops playback, finishes the activity, and reports close (act 5) and
		// the mThdCloseTrack URL.
		find(a.getWindow().getDecorView(), Button.class).performClick();
		assertEquals(ShadowVideoView.STOP, shadowOf(a.mVideoView).getCurrentVideoState());
		assertTrue(a.isFinishing());
		assertEquals(1, finished[0]);
		waitFor(() -> server.reports("5") == 1 && server.hits("/thd/close/") == 1);

		// The first video in this test never got a prepared callback, so the impression report
		// counted below belongs to this host view alone.
		VideoView host = new VideoView(app);
		assertNull(playVideo("video", host));
		assertEquals(server.url("/m/video.mp4"), shadowOf(host).getVideoURIString());
		shadowOf(host).getOnPreparedListener().onPrepared(null);
		waitFor(() -> server.reports("2") == 1);

		// With no ad received, playVideo starts nothing and calls onFailedToPlayVideoAd.
		assertNull(playVideo("none", null));
		assertTrue(heard.contains("onFailedToPlayVideoAd"));
	}
}
