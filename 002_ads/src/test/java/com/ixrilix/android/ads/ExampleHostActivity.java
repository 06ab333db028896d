/*
 * Builds a root layout holding one 50 dp tall AdView, starts the engine with itself as the
 * listener and registers the banner, then removes the banner in onDestroy. Every banner callback
 * appends its name to heard, a CopyOnWriteArrayList, so the test can read it while callbacks add
 * to it. The video and full-screen callbacks do nothing.
 */
package com.ixrilix.android.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixrilix.android.ads.views.AdView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part of a banner, as an app writes it: start the engine, listen, add an AdView that
 * starts at once. BannerAdTest runs it under Robolectric against standin.AdServer.
 */
public class ExampleHostActivity extends Activity implements AdListener {
	/** The callbacks heard, in order. */
	public final List<String> heard = new CopyOnWriteArrayList<String>();
	public AdView adView;
	/** What OnRecvSms answers: whether the ad's SMS may be sent. */
	public boolean sendSms = true;
	/** The banner whose SMS OnRecvSms was last asked about. */
	public AdView smsFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		adView = new AdView(this);
		root.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * getResources().getDisplayMetrics().density)));
		setContentView(root);

		// The engine must exist before getAdEngine, and the listener is set before the banner is
		// added, so its first callback is heard.
		AdEngine.initAdEngine(this);
		AdEngine.setAdListener(this);
		AdEngine.getAdEngine().addBannerAdView(adView, true);
	}

	@Override
	protected void onDestroy() {
		AdEngine.getAdEngine().removeBannerAdView(adView);
		super.onDestroy();
	}

	public void onReceiveAd(AdView v) { heard.add("onReceiveAd"); }
	public void onFailedToReceiveAd(AdView v) { heard.add("onFailedToReceiveAd"); }
	public void onRefreshAd(AdView v) { heard.add("onRefreshAd"); }
	public void onFailedToRefreshAd(AdView v) { heard.add("onFailedToRefreshAd"); }
	/**
	 * Records the SMS text and the asking banner; the returned sendSms decides whether the SMS is
	 * sent.
	 */
	public boolean OnRecvSms(AdView v, String sms) { heard.add(sms); smsFrom = v; return sendSms; }
	public void onReceiveVideoAd() {}
	public void onPlayVideoAd() {}
	public void onFailedToReceiveVideoAd() {}
	public void onFailedToPlayVideoAd() {}
	public void onReceiveFullScreenAd() {}
	public void onDisplayFullScreenAd() {}
	public void onFailedToReceiveFullScreenAd() {}
	public void onStartFullScreenLandPage() {}
	public void onEndFullScreenLandpage() {}
}
