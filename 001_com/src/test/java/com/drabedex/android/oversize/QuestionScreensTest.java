/*
 * Robolectric walk through the shape, colour and number question series, with one activity per
 * screen, each started by the intent the previous screen's touch produced. For every screen it
 * checks the layout: the picture fills the recorded screen size, and the banner runs along the
 * bottom at full width. It also checks that the drawn picture is the expected drawable and that
 * the wake lock is held while resumed and released on pause. It then checks which sound plays and
 * when, and that a touch finishes the screen and opens the next one. Every media player created
 * during a test is captured, so the newest one can be inspected.
 */
package com.drabedex.android.oversize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class QuestionScreensTest {
	/**
	 * Filled by the create listener in creation order, so the last entry is always the newest
	 * player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Robolectric plays no audio: every data source gets a minute-long media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void shapeSeries() {
		// The three arrays are parallel: screen i shows pictures[i] and plays sounds[i].
		runSeries(new Class<?>[] {MainNewActivity.class, MainNew1Activity.class, MainNew3Activity.class, MainNew4Activity.class},
				new int[] {R.drawable.main_new, R.drawable.main_new1, R.drawable.main_new3, R.drawable.main_new4},
				new int[] {R.raw.compare_shape_q1, R.raw.compare_shape_q3, R.raw.new_3_1, R.raw.new_4_1});
	}

	@Test
	public void colourSeries() {
		runSeries(new Class<?>[] {MainColorActivity.class, MainColor1Activity.class, MainColor2Activity.class, MainColor3Activity.class, MainColor4Activity.class},
				new int[] {R.drawable.main_color, R.drawable.main_color1, R.drawable.main_color2, R.drawable.main_color3, R.drawable.main_color4},
				new int[] {R.raw.compare_colour_q1, R.raw.compare_colour_q2, R.raw.compare_colour_q3, R.raw.color_3_1, R.raw.color_4_1});
	}

	@Test
	public void numberSeries() {
		runSeries(new Class<?>[] {MainNumActivity.class, MainNum1Activity.class, MainNum2Activity.class, MainNum3Activity.class, MainNum4Activity.class},
				new int[] {R.drawable.main_num, R.drawable.main_num1, R.drawable.main_num2, R.drawable.main_num3, R.drawable.main_num4},
				new int[] {R.raw.compare_value_q1, R.raw.compare_value_q2, R.raw.compare_value_q3, R.raw.num_3_0, R.raw.num_4_0});
	}

	/** Walks a series from its launcher screen by touches, checking each screen on the way. */
	private void runSeries(Class<?>[] screens, int[] pictures, int[] sounds) {
		// Only the first screen gets this plain MAIN intent; later screens are built from the
		// intent their predecessor started.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup();
			Activity activity = controller.get();
			ViewGroup content = activity.findViewById(android.R.id.content);
			View question = content.getChildAt(0);
			// The content's second child is a container whose first child is the banner.
			View banner = ((ViewGroup) content.getChildAt(1)).getChildAt(0);

			// The picture fills the screen; the banner sits along the bottom above it.
			assertEquals(AbsCommonActivity.mScreenWidth, question.getWidth());
			assertEquals(AbsCommonActivity.mScreenHeight, question.getHeight());
			Bitmap shot = Bitmap.createBitmap(question.getWidth(), question.getHeight(), Bitmap.Config.ARGB_8888);
			question.draw(new Canvas(shot));
			int colour = BitmapFactory.decodeResource(activity.getResources(), pictures[i]).getPixel(0, 0);
			// A non-zero reference colour means a blank screenshot could not pass the comparisons
			// below.
			assertNotEquals(0, colour);
			assertEquals(colour, shot.getPixel(0, 0));
			// Matching both the top-left and the bottom-right corner shows the picture is
			// stretched over the whole view.
			assertEquals(colour, shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1));
			assertTrue(banner instanceof AdsMogoLayout);
			assertEquals(content.getHeight(), banner.getBottom());
			assertEquals(content.getWidth(), banner.getWidth());
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			System.out.printf("%s shows %s %dx%d in #%08X, %s along the bottom%n", screens[i].getSimpleName(),
					question.getClass().getSimpleName(), question.getWidth(), question.getHeight(), colour, banner.getClass().getSimpleName());

			// The first screen plays its sound once, 500 ms after creation; the others on each resume.
			int created = players.size();
			if (i == 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				assertEquals(created + 1, players.size());
			}
			ShadowMediaPlayer player = players.get(players.size() - 1);
			assertEquals(sounds[i], player.getSourceResId());
			assertEquals(STARTED, player.getState());
			controller.pause();
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
			// The first screen's sound keeps playing through a pause; the other screens end their
			// player.
			assertEquals(i == 0 ? STARTED : END, player.getState());
			controller.resume();
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			// Trace: on the first screen, resume makes no new player, so the count stays created +
			// 1; on the others, the paused player has ended and resume makes exactly one more.
			assertEquals(created + 1, players.size());
			ShadowMediaPlayer again = players.get(players.size() - 1);
			assertEquals(STARTED, again.getState());

			// A touch on the picture finishes this screen and opens the next one (none after the last).
			long now = SystemClock.uptimeMillis();
			// Down event at the centre of the content, sent through the view tree.
			content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, content.getWidth() / 2f, content.getHeight() / 2f, 0));
			assertTrue(activity.isFinishing());
			// This intent is the one the next loop iteration builds its activity with.
			intent = shadowOf(activity).getNextStartedActivity();
			if (i + 1 < screens.length) assertEquals(screens[i + 1].getName(), intent.getComponent().getClassName());
			else assertNull(intent);
			controller.pause().stop().destroy();
			// Destroying the screen ends the player that resume made and leaves the wake lock
			// released.
			assertEquals(END, again.getState());
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}
}
