/*
 * Drives CommonWebActivity, started with a url extra and type 1, through Robolectric's WebView
 * shadow. It checks that the page loads, the back image and title show, and the latest dialog
 * closes when the page finishes. It also checks that a download is handed to an ACTION_VIEW intent
 * for its url and that Back goes through history before finishing. A second test checks that the
 * back image alone finishes the activity.
 */
package com.drabedex.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.drabedex.android.oversize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private CommonWebActivity start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
				.putExtra("url", "http://example.com/page").putExtra("type", 1);
		return Robolectric.buildActivity(CommonWebActivity.class, i).setup().get();
	}

	@Test
	public void showsUrlDismissesDialogWalksHistoryAndHandsDownloadsOn() {
		CommonWebActivity a = start();
		WebView web = a.findViewById(R.id.webView);
		ShadowWebView sw = shadowOf(web);
		assertEquals("http://example.com/page", sw.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back_img).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_title).getVisibility());
		Dialog pd = ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		// Robolectric loads nothing, so the test calls the registered client's onPageFinished
		// itself to trigger the dismissal.
		sw.getWebViewClient().onPageFinished(web, "http://example.com/page");
		assertFalse(pd.isShowing());

		// The listener gets a url, user agent, empty content disposition, mime type and length 10;
		// the activity is expected to open the url with ACTION_VIEW rather than download it
		// itself.
		sw.getDownloadListener().onDownloadStart("http://example.com/f.apk", "ua", "", "application/octet-stream", 10);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/f.apk"), view.getData());

		sw.setCanGoBack(true);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(a.isFinishing());
		// With no history left, the same key finishes the activity.
		sw.setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backImageFinishes() {
		CommonWebActivity a = start();
		a.findViewById(R.id.back_img).performClick();
		assertTrue(a.isFinishing());
	}
}
