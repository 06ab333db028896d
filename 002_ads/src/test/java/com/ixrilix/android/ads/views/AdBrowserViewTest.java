/*
 * Drives AdBrowserView through one session under Robolectric. openBrowser only starts an intent,
 * so the test builds the activity from that intent itself. It then checks the controller link, the
 * loading image, the sliding toolbar drawer, history navigation, the refresh toggle and closing.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.controllers.AdViewController;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdBrowserViewTest {
	static void touch(View v) {
		// A down then an up at (1, 1), inside any of the buttons.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static boolean shows(ImageView v, String asset) {
		// Compares the pixels the image view shows with the asset loaded afresh.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(Utils.loadAssetsBitmap(v.getContext(), asset));
	}

	@Test
	public void opensWithToolbarDrawerAndCloses() {
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(AdEngine.class, "instance", null);
		AdEngine engine = AdEngine.initAdEngine(app);
		// a banner's browser keeps its controller current until it goes
		AdViewController c = new AdViewController(app);
		engine.openBrowser("http://a.example/1", c);
		ActivityController<AdBrowserView> banner = Robolectric.buildActivity(AdBrowserView.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("http://a.example/1", shadowOf(banner.get().mWebview).getLastLoadedUrl());
		// While the banner's browser is open its controller is the current one; destroying the
		// browser clears that and openWebPage.
		assertSame(c, AdViewController.currentController);
		banner.destroy();
		assertNull(AdViewController.currentController);
		assertNull(AdWebView.openWebPage);
		engine.openBrowser("http://a.example/1");
		AdBrowserView b = Robolectric.buildActivity(AdBrowserView.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf(b.mWebview);
		assertEquals("http://a.example/1", web.getLastLoadedUrl());
		assertSame(b, AdWebView.openWebPage);
		// The loading image shows until onPageFinished, which the test fires itself because
		// Robolectric loads nothing.
		assertEquals(View.VISIBLE, b.mWaitingImg.getVisibility());
		web.getWebViewClient().onPageFinished(b.mWebview, "http://a.example/1");
		assertEquals(View.GONE, b.mWaitingImg.getVisibility());

		b.buttonHandle.performClick();
		// One second is ample for the six 16 ms steps of the slide; the handle then shows the
		// closed image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(b.drawer.expanded);
		assertTrue(shows(b.buttonHandle, "ixrilix_handleclose.png"));
		b.buttonHandle.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(b.drawer.expanded);
		assertTrue(shows(b.buttonHandle, "ixrilix_handleopen.png"));

		web.pushEntryToHistory("http://a.example/1");
		web.pushEntryToHistory("http://a.example/2");
		touch(b.buttonBack);
		// The two pushed entries let back return to the first URL and forward go to the second.
		assertEquals("http://a.example/1", b.mWebview.getOriginalUrl());
		touch(b.buttonGo);
		assertEquals("http://a.example/2", b.mWebview.getOriginalUrl());

		touch(b.buttonRefresh);
		// The first touch reloads and shows the stop image; the second stops and brings the
		// refresh image back.
		assertTrue(b.isRefreshing);
		assertEquals(1, web.getReloadInvocations());
		assertTrue(shows(b.buttonRefresh, "ixrilix_stop.png"));
		touch(b.buttonRefresh);
		assertFalse(b.isRefreshing);
		assertTrue(shows(b.buttonRefresh, "ixrilix_refresh.png"));

		touch(b.buttonClose);
		assertTrue(b.isFinishing());
	}
}
