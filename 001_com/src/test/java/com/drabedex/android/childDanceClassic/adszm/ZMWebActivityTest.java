/*
 * Starts ZMWebActivity with and without a url extra and checks its layout and navigation. The
 * layout is a 50 dp header row above the WebView with a square 50 dp back image. The extra is
 * loaded as the page, or a fixed default when it is missing. Back walks the WebView history
 * instead of finishing, and the back image finishes the activity.
 */
package com.drabedex.android.childDanceClassic.adszm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ZMWebActivityTest {
	private ZMWebActivity start(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZMWebActivity.class);
		// A null url leaves the extra out, which exercises the default page.
		if (url != null) i.putExtra("url", url);
		return Robolectric.buildActivity(ZMWebActivity.class, i).setup().get();
	}

	@Test
	public void showsUrlUnderHeaderWalksHistoryAndFinishesOnBack() {
		ZMWebActivity a = start("http://example.com/ad");
		// Math.round of 50 dp times density, for example 75 at density 1.5 or 50 at density 1.
		int dp50 = Math.round(50 * a.getResources().getDisplayMetrics().density);
		assertEquals(dp50, a.contentView.getChildAt(0).getLayoutParams().height);
		assertEquals(dp50, a.back_img.getLayoutParams().width);
		ShadowWebView sw = shadowOf((WebView) a.contentView.getChildAt(1));
		assertEquals("http://example.com/ad", sw.getLastLoadedUrl());
		assertEquals("https://www.baidu.com", shadowOf((WebView) start(null).contentView.getChildAt(1)).getLastLoadedUrl());

		sw.setCanGoBack(true);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.back_img.performClick();
		assertTrue(a.isFinishing());
	}
}
