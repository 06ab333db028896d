/*
 * Checks that the video view still moves the shadow VideoView state on start and pause while
 * telling a set listener of each call, in order.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class JallaTixVideoViewTest {
	@Test
	public void tellsListenerOfStartAndPause() {
		JallaTixVideoView view = new JallaTixVideoView(RuntimeEnvironment.getApplication());
		List<String> heard = new ArrayList<>();
		view.setMediaPlayPauseListener(new JallaTixVideoView.MediaPlayPauseListener() {
			public void onMediaPlay() { heard.add("play"); }
			public void onMediaPause() { heard.add("pause"); }
		});
		view.start();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		view.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		// Without a listener playback goes on and nobody is told.
		view.setMediaPlayPauseListener(null);
		view.start();
		// Only the two calls made while the listener was set appear; the later start adds nothing.
		assertEquals(List.of("play", "pause"), heard);
	}
}
