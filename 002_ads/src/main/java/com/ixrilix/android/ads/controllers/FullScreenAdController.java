/*
 * Runs one full-screen ad from download to dismissal across two threads. On the receive loop,
 * receiveAd asks for an ad, downloads image material into mBitmap or mGif (a page only needs its
 * url) and posts 1 or 2, which handleMessage turns into the listener's receive callbacks on the
 * main thread. showAd then opens the activity under a fresh key kept in mShownArg. bindView or
 * onHtmlPageLoaded calls onShown, whose status starts the impression chain in recvStep. dismissAd
 * with the same key drops the material and, when refreshing, lets the loop wait for the next ad;
 * clicks run their own chain in clkStep.
 */
package com.ixrilix.android.ads.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixrilix.android.ads.AdContentData;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdFullScreenFinishListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.AdWebView;
import com.ixrilix.android.ads.views.CountdownStarter;
import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.GifImageView;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The full-screen adspace's controller: receives one ad with its material, shows it on
 * FullScreenAdActivity and sends its reports (impression and third-party impression when shown,
 * start, end, close, click and third-party click).
 */
public class FullScreenAdController extends SingleAdController {
	/**
	 * Created once by getInstance(Context); getInstance() returns null until that has run.
	 */
	private static FullScreenAdController instance;

	private AdFullScreenFinishListener finishListener;
	/**
	 * Third-party urls, filled on show and on click and drained one per step by the loops, which
	 * lock each list while taking from it.
	 */
	private final LinkedList<String> mThdImpList = new LinkedList<String>(), mThdClkList = new LinkedList<String>();
	private AdContentData mGif;
	private Bitmap mBitmap;
	private CountdownStarter mStarter;
	/**
	 * Key of the ad now on screen, null when none: it stops a second showAd and makes late
	 * dismissAd or page-load calls for an old key do nothing.
	 */
	private String mShownArg;
	/**
	 * Counts shows so each key differs, e.g. the first show gets a key ending in 1 and the second
	 * one ending in 2.
	 */
	private int mShowCount = 0;

	private FullScreenAdController(Context context) {
		super(context);
	}

	/**
	 * Synchronized so racing first calls build only one controller; the context passed to later
	 * calls is ignored.
	 */
	public static synchronized FullScreenAdController getInstance(Context context) {
		if (instance == null) {
			instance = new FullScreenAdController(context);
		}
		return instance;
	}

	public static FullScreenAdController getInstance() {
		return instance;
	}

	public void setFinishListener(AdFullScreenFinishListener listener) {
		finishListener = listener;
	}

	@Override
	protected void setupAdspaceId() {
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getFullScreenAdspaceId());
	}

	/**
	 * Blanks around the number are trimmed, so " 5 " gives 5; an empty or non-numeric value such
	 * as "5s" gives 0.
	 */
	public int getCountdownSeconds() {
		try {
			return Integer.parseInt(mCountdownSeconds.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Starts FullScreenAdActivity from the host's view or activity, else from the engine's
	 * context; opens nothing without a received ad or while one is shown.
	 */
	public void showAd(Object layout) {
		// A held key means the activity already shows this ad, so a second call opens nothing.
		if (!mHasAd || mShownArg != null) {
			logger.log("no full-screen ad to show");
			return;
		}
		// A view lends its own context and a context is used as given; anything else, null
		// included, falls back to the controller's context.
		Context context = layout instanceof View ? ((View) layout).getContext()
				: layout instanceof Context ? (Context) layout : mContext;
		mShownArg = Utils.concatString(mAdspaceId, "#", ++mShowCount);
		Intent intent = new Intent(context, FullScreenAdActivity.class);
		// Android requires a new task when an activity is started from a context that is not an
		// activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// "html5", "ihtml5", or the image model: "jpg", "png", "gif"
		intent.putExtra("mAdType", mAdModel.name().substring(3).toLowerCase(Locale.US));
		// The activity hands this key back to dismissAd, which acts only while it matches.
		intent.putExtra("ArgName", mShownArg);
		context.startActivity(intent);
	}

	/**
	 * Puts the material into the activity's view. An image shows at once, so its countdown starts
	 * here; a page's starts when it has loaded (onHtmlPageLoaded). A null starter starts none.
	 */
	public void bindView(View view, CountdownStarter starter) {
		// Cleared first so a starter from an earlier binding cannot be started by this view's page
		// load.
		mStarter = null;
		if (view instanceof AdWebView) {
			mStarter = starter;
			((AdWebView) view).loadUrl(mImgAddr.toString());
			return;
		}
		// Any view that is not an AdWebView must be a GifImageView, else the cast throws.
		GifImageView gifView = (GifImageView) view;
		if (mGif != null) {
			gifView.setGif(mGif.getContent());
		} else if (mBitmap != null) {
			// The view gets its own mutable copy, so recycling mBitmap in dropAd does not touch
			// what is on screen.
			gifView.setFrameBitmap(mBitmap.copy(Bitmap.Config.ARGB_8888, true));
		}
		// Reports are set before the countdown starts, whether or not a starter was given.
		onShown();
		if (starter != null) starter.start();
	}

	@Override
	public void onHtmlPageLoaded() {
		// Page loads after dismissal or stop are ignored.
		if (mShownArg == null) return;
		onShown();
		if (mStarter != null) {
			try {
				mStarter.start();
			} catch (RuntimeException e) { // the activity's timer is gone
				logger.log(e.toString());
			}
			// Cleared so only the first load after binding starts the countdown.
			mStarter = null;
		}
	}

	private void onShown() {
		// The list is filled before the status is set, so it is ready when the chain reaches its
		// third-party step.
		fill(mThdImpList, mThdImpTrack);
		// This status starts the receive loop's chain: impression, third-party impressions, then
		// start.
		setRecvAdStatus(RecvAdStatus.ESendFullScreenImpTrack);
		if (mAdListener != null) mAdListener.onDisplayFullScreenAd();
	}

	public void onFullScreenEnd() {
		// The end report runs on the receive loop and the close report on the click loop; both
		// tell the finish listener.
		setRecvAdStatus(RecvAdStatus.ESendFullScreenEndedTrack);
		if (finishListener != null) finishListener.onFullScreenFinish();
	}

	public void onFullScreenClose() {
		setClkTrackStatus(ClkTrackStatus.ESendFullScreenCloseTrack);
		if (finishListener != null) finishListener.onFullScreenFinish();
	}

	/** The ad shown under argName is over: it is dropped, and the next one asked for if refreshing. */
	public void dismissAd(Context context, String argName) {
		// A null or older key does nothing, so a stale activity cannot drop a newer ad.
		if (argName == null || !argName.equals(mShownArg)) return;
		mShownArg = null;
		mStarter = null;
		dropAd();
		// Only an idle loop moves on; with no ad held and refreshing on, idleState sends it to
		// wait for the next ad.
		moveOn(RecvAdStatus.EIdle, RecvAdStatus.EIdle);
	}

	private void dropAd() {
		// After this, showAd refuses until a new ad is received.
		mHasAd = false;
		if (mGif != null) mGif.release();
		if (mBitmap != null) mBitmap.recycle();
		mGif = null;
		mBitmap = null;
	}

	/** Opens the click url in the in-app browser and sends the click reports. */
	@Override
	public void onClickBackground() {
		// Without a click url no browser opens and no click reports are sent.
		if (mAdClickUrl.length() == 0) return;
		if (mAdListener != null) mAdListener.onStartFullScreenLandPage();
		final Application app = (Application) mContext.getApplicationContext();
		// Registered before the browser opens so its destruction is seen; the callback removes
		// itself on the first AdBrowserView destroyed, then tells the listener the landing page
		// ended.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				if (!(activity instanceof AdBrowserView)) return;
				app.unregisterActivityLifecycleCallbacks(this);
				if (mAdListener != null) mAdListener.onEndFullScreenLandpage();
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		});
		AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
		fill(mThdClkList, mThdClkTrack);
		// Click chain: click report, then each third-party click url, then idle.
		setClkTrackStatus(ClkTrackStatus.ESendFullScreenClkTrack);
	}

	/** 1: an ad and its material were received; 2: none. */
	public boolean handleMessage(Message msg) {
		if (mAdListener != null) {
			if (msg.what == 1) {
				mAdListener.onReceiveFullScreenAd();
			} else {
				mAdListener.onFailedToReceiveFullScreenAd();
			}
		}
		// Always true: every message is taken as handled here.
		return true;
	}

	@Override
	protected void recvStep(RecvAdStatus state) {
		// Started by onShown: impression, third-party impressions one per loop turn until the list
		// is empty, start, then idle; onFullScreenEnd sets the end report on its own.
		switch (state) {
		case ESendFullScreenImpTrack:
			report("2", state, RecvAdStatus.ESendFullScreenThdImpTrack);
			break;
		case ESendFullScreenThdImpTrack:
			thd(mThdImpList, state, RecvAdStatus.ESendFullScreenStartedTrack);
			break;
		case ESendFullScreenStartedTrack:
			report("3", state, RecvAdStatus.EIdle);
			break;
		case ESendFullScreenEndedTrack:
			report("4", state, RecvAdStatus.EIdle);
			break;
		default:
			break;
		}
	}

	/** Asks for an ad and fetches its material; the main thread hears the outcome. */
	@Override
	protected void receiveAd() {
		// Old material is freed first, so a failed request leaves no ad to show.
		dropAd();
		String err = null;
		if (!requestAd()) {
			err = "request failed";
		} else if (mAdModel == AdModel.EAdHTML5 || mAdModel == AdModel.EAdIHTML5) {
			// The view loads the page later, so only its url is checked.
			if (mImgAddr.length() == 0) err = "no page url";
		} else if (mAdModel == AdModel.EAdJPG || mAdModel == AdModel.EAdPNG || mAdModel == AdModel.EAdGIF) {
			InputStream is = mHttpEngine.openStream(mImgAddr.toString());
			try {
				// A missing stream counts as empty material; for jpg or png that fails decoding
				// and gives the "material is no image" error.
				byte[] bytes = is == null ? new byte[0] : readBytes(is);
				if (mAdModel == AdModel.EAdGIF) {
					mGif = AdContentData.fromBytes(bytes);
				} else {
					mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					if (mBitmap == null) err = "material is no image";
				}
			} catch (Exception e) {
				err = e.toString();
			} finally {
				mHttpEngine.closeStream(is);
			}
		} else {
			err = "no full-screen ad";
		}
		// The ad counts as received only when no step set an error.
		mHasAd = err == null;
		logger.log(Utils.concatString("full-screen ad received: ", mAdModel, " ", err));
		// Message 1 on success, 2 with the error otherwise; handleMessage picks the listener
		// callback by it.
		sendMessage(mHasAd ? 1 : 2, err);
	}

	@Override
	protected void clkStep(ClkTrackStatus state) {
		// Click loop: click report, third-party clicks, idle; the close report, set by
		// onFullScreenClose, goes straight to idle.
		switch (state) {
		case ESendFullScreenClkTrack:
			report("1", state, ClkTrackStatus.ESendFullScreenClkThdTrack);
			break;
		case ESendFullScreenClkThdTrack:
			thd(mThdClkList, state, ClkTrackStatus.EIdle);
			break;
		case ESendFullScreenCloseTrack:
			report("5", state, ClkTrackStatus.EIdle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void childStop() {
		// Clearing the key makes a later dismissAd from the stopped ad's activity do nothing.
		mShownArg = null;
		mStarter = null;
		dropAd();
	}
}
