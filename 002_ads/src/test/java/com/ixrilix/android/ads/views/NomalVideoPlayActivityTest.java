/*
 * Starts NomalVideoPlayActivity with a video_url extra and follows it through its life. A loading
 * view shows over the video until the player is prepared. Once the surface exists, the URL goes to
 * the activity's MediaPlayer. After preparation the loading view is hidden and playback runs. The
 * activity finishes when playback completes or when the close button is pressed.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NomalVideoPlayActivityTest {
	@Test
	public void playsUrlThenFinishesOnCompletionOrClose() {
		Uri uri = Uri.parse("http://v.example/a.mp4");
		// ShadowMediaPlayer must know a data source before it will accept it. Here that is 1000 ms
		// of media with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent().putExtra("video_url", uri.toString());
		NomalVideoPlayActivity a = Robolectric.buildActivity(NomalVideoPlayActivity.class, intent).setup().get();
		// Under the content root sits the activity's frame: its child 1 is the button bar and its
		// child 2 is the loading view.
		ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		View loading = frame.getChildAt(2); // brought to the front over the video
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Robolectric creates no real surface, so surfaceCreated is called with the activity's own
		// holder to make it set up the player.
		a.surfaceCreated(a.surfaceHolder);
		ShadowMediaPlayer player = shadowOf(a.mediaPlayer);
		assertEquals(DataSource.toDataSource(a, uri), player.getDataSource());
		ReflectionHelpers.setField(player, "videoWidth", 320); // the stream's size
		ReflectionHelpers.setField(player, "videoHeight", 240);
		// Idling runs the posted prepared callback, which hides the loading view and starts
		// playback.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(a.mediaPlayer.isPlaying());
		player.invokeCompletionListener();
		assertTrue(a.isFinishing());

		// A second activity is built from the same intent; the first child of its button bar
		// closes it.
		a = Robolectric.buildActivity(NomalVideoPlayActivity.class, intent).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		buttons.getChildAt(0).performClick();
		assertTrue(a.isFinishing());
	}
}
