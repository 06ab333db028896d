/*
 * Checks MyBanner, which fills a list of slot views according to the online settings in the
 * sp_config file and shows or hides the slots and the close button. Each test writes its settings,
 * builds a banner over the slots and close, and advances the paused main looper with idleFor to
 * reach the first fill and later rounds. Only the ZhongMeng test also waits on real time, because
 * its ads arrive over HTTP. In each setting the first field switches a network on and the second
 * is its weight.
 */
package com.drabedex.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobads.AdView;
import com.drabedex.android.childDanceClassic.adszm.AdsZhongMeng;
import com.drabedex.android.oversize.R;
import com.qq.e.ads.banner.BannerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ZhongMengServer;

@RunWith(RobolectricTestRunner.class)
public class MyBannerTest {
    private Activity activity;
    /**
     * Two slots and a close button inside one frame that becomes the activity's content, so they
     * are attached the way real banner views are.
     */
    private LinearLayout slot1, slot2;
    private ImageView close;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        slot1 = new LinearLayout(activity);
        slot2 = new LinearLayout(activity);
        close = new ImageView(activity);
        root.addView(slot1);
        root.addView(slot2);
        root.addView(close);
        activity.setContentView(root);
    }

    // The online settings as the app keeps them in SpUtils' file.
    private void settings(String... keyValues) {
        // clear() first, so each call replaces every setting; commit writes them at once, so
        // MyBanner sees them on its next round.
        SharedPreferences.Editor e = activity.getSharedPreferences("sp_config", 0).edit().clear();
        for (int i = 0; i < keyValues.length; i += 2) {
            e.putString(keyValues[i], keyValues[i + 1]);
        }
        e.commit();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertShown(int visibility, int colorRes) {
        for (View v : new View[]{slot1, slot2, close}) {
            assertEquals(visibility, v.getVisibility());
        }
        // Only slot1's colour is checked, and its background must be a ColorDrawable or the cast
        // throws.
        assertEquals(activity.getColor(colorRes), ((ColorDrawable) slot1.getBackground()).getColor());
    }

    @Test
    public void zhongMengBannersFillAndShowTheSlots() throws Exception {
        ZhongMengServer server = ZhongMengServer.start().asProxy();
        try {
            settings("ads_1", "1,2,0,SLOT");
            for (View v : new View[]{slot1, slot2, close}) {
                // Starting invisible lets the test show that a ZhongMeng fill makes the views
                // visible again.
                v.setVisibility(View.INVISIBLE);
            }
            new MyBanner(activity, Arrays.<View>asList(slot1, slot2), close).startBanner();
            // The looper jump reaches the first round; then up to 500 passes of a 10 ms sleep and
            // a looper idle give the HTTP threads about 5 s to deliver both banners.
            idleFor(1000);
            for (int i = 0; i < 500 && (slot1.getChildCount() == 0 || slot2.getChildCount() == 0); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(slot1.getChildAt(0) instanceof AdsZhongMeng.ZMBannerAd);
            assertTrue(slot2.getChildAt(0) instanceof AdsZhongMeng.ZMBannerAd);
            assertShown(View.VISIBLE, R.color.banner_bg);
        } finally {
            server.stop();
        }
    }

    @Test
    public void baiduAndQqFillTheSlotsAndHideThemWithoutAnAd() {
        settings("ads_baidu", "1,3,APPSID,PLACEID");
        new MyBanner(activity, Arrays.<View>asList(slot1, slot2), close).startBanner();
        idleFor(1000);
        // The second slot is filled a second after the first, without holding up the main thread.
        assertTrue(slot1.getChildAt(0) instanceof AdView && slot2.getChildCount() == 0);
        idleFor(1000);
        assertTrue(slot2.getChildAt(0) instanceof AdView);
        assertShown(View.INVISIBLE, R.color.banner_bg_gone);

        settings("ads_qq", "1,2,APPID,POSID");
        // 12 s passes at least one later round, after which qq's BannerView has replaced baidu's
        // AdView in both slots; slot1 still holds exactly one child, so a round swaps views rather
        // than stacking them.
        idleFor(12000);
        assertEquals(1, slot1.getChildCount());
        assertTrue(slot1.getChildAt(0) instanceof BannerView && slot2.getChildAt(0) instanceof BannerView);
        assertShown(View.INVISIBLE, R.color.banner_bg_gone);
    }

    @Test
    public void weightsChooseTheNetwork() {
        MyBanner banner = new MyBanner(activity, Collections.<View>singletonList(slot1), close);
        // Baidu's weight 0 against qq's weight 2 means only qq can be drawn, so the first round
        // puts in a BannerView.
        settings("ads_baidu", "1,0,APPSID,PLACEID", "ads_qq", "1,2,APPID,POSID");
        banner.startBanner();
        idleFor(1000);
        assertTrue(slot1.getChildAt(0) instanceof BannerView);

        // With the weights reversed, only baidu's 3 counts, and the next round brings an AdView
        // back.
        settings("ads_baidu", "1,3,APPSID,PLACEID", "ads_qq", "1,0,APPID,POSID");
        idleFor(12000);
        assertTrue(slot1.getChildAt(0) instanceof AdView);

        // Baidu and ads_1 on: the draw is over their two weights alone.
        settings("ads_baidu", "1,3,APPSID,PLACEID", "ads_1", "1,0,0,SLOT");
        // Emptied so that the AdView found after the round must be a new one, drawn over baidu's 3
        // and ads_1's 0.
        slot1.removeAllViews();
        idleFor(12000);
        assertTrue(slot1.getChildAt(0) instanceof AdView);

        // No weight above 0: the round changes nothing.
        settings("ads_baidu", "1,0,APPSID,PLACEID", "ads_qq", "0,0,APPID,POSID");
        idleFor(12000);
        assertTrue(slot1.getChildAt(0) instanceof AdView);
    }

    @Test
    public void intervalCloseAndResume() {
        MyBanner banner = new MyBanner(activity, Collections.<View>singletonList(slot1), close);
        // With ads_interval 5, the slot is filled at 1 s and then emptied; it is still empty at 5
        // s and filled again by 7 s, which fits a round 5 s after the first.
        settings("ads_qq", "1,2,APPID,POSID", "ads_interval", "5");
        banner.startBanner();
        idleFor(1000);
        slot1.removeAllViews();
        idleFor(4000);
        assertEquals(0, slot1.getChildCount());
        idleFor(2000);
        assertTrue(slot1.getChildAt(0) instanceof BannerView);

        // closeBanner empties and hides the slots at once, and 20 s of looper time shows that no
        // round refills them.
        banner.closeBanner();
        assertEquals(0, slot1.getChildCount());
        assertEquals(View.INVISIBLE, slot1.getVisibility());
        idleFor(20000);
        assertEquals(0, slot1.getChildCount());

        // resumeBanner shows the slots and close immediately and brings the fill back within a
        // second.
        banner.resumeBanner();
        assertEquals(View.VISIBLE, slot1.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        idleFor(1000);
        assertTrue(slot1.getChildAt(0) instanceof BannerView);
    }
}
