/*
 * Drives each controller with two polling loops: runRecvAdThreadJob acts on mRunState and
 * runClkTrackJob on mClickStatus, each taking one step per turn with a 50 ms rest. Event methods
 * on other threads set a state. The loop's step sends one report, then advances through moveOn or
 * the click overloads only if the state is still the one it handled, so a newer event's state is
 * never overwritten. Subclasses supply setupAdspaceId, receiveAd, recvStep and clkStep; startAd
 * sets the adspace id and refresh flag before calling start.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;

import java.io.InputStream;
import java.util.LinkedList;

/**
 * What the full-screen and video controllers share: one ad of their adspace at a time, asked for
 * by startAd, its reports sent as the loops reach their states, and a new ad asked for after the
 * refresh interval once the last one is over (with startRefresh).
 * Report actions after mReportBaseUrl: 1 click, 2 impression, 3 start, 4 end, 5 close.
 */
abstract class SingleAdController extends BaseController {
	/**
	 * Volatile because the caller's thread sets it and the receive loop reads it in idleState.
	 */
	protected volatile boolean mStartRefresh = false;

	SingleAdController(Context context) {
		super(context);
	}

	public void startAd(boolean startRefresh) {
		mStartRefresh = startRefresh;
		// Cleared so no ad from an earlier start can be shown while the new one is asked for.
		mHasAd = false;
		setupAdspaceId();
		start();
	}

	@Override
	protected void writeFcParams(String fileContent) {
		// The file name carries the adspace id, so each adspace keeps its own file.
		writeFcParams(fileContent, Utils.concatString("ixrilixFC", mAdspaceId, ".fc"));
	}

	@Override
	protected String readFcParams() {
		return readFcParams(Utils.concatString("ixrilixFC", mAdspaceId, ".fc"));
	}

	/** Asks the ad server for this adspace's ad; false when the request fails. */
	protected boolean requestAd() {
		InputStream is = null;
		try {
			// Set again so each request uses the adspace id current at that moment.
			setupAdspaceId();
			if (AdManager.getDebugMode()) {
				String body = setupAdserverUrlFromConfig();
				// In debug mode a missing config body fails the request without posting anything.
				if (body == null) return false;
				is = mHttpEngine.post(AdConfig.adserverUrl, body);
			} else {
				is = mHttpEngine.post("http://adserver.example/a.htm", setupAdserverUrl());
			}
			readAdserverInfoJson(is);
			// Unless a local interval is used, the server's mRefTime sets the shared interval; a
			// non-number such as "" or "30s" falls back to the default.
			if (!AdManager.useLocalInterval) {
				try {
					AdManager.refreshInterval = Integer.valueOf(mRefTime.toString());
				} catch (NumberFormatException e) {
					AdManager.refreshInterval = AdManager.defaultRefreshInterval;
				}
			}
			return true;
		} catch (Exception e) {
			logger.log(Utils.concatString("Exceptions in onReceiveAd, err = ", e));
			return false;
		} finally {
			// Runs on every path, including the early false return while no stream is open.
			mHttpEngine.closeStream(is);
		}
	}

	/** The receive loop: asks for an ad, waits out the refresh interval, and steps the report chain. */
	@Override
	public void runRecvAdThreadJob(RecvJobState jobState) {
		while (!mStop && !jobState.stopped) {
			RecvAdStatus state = mRunState;
			if (state == RecvAdStatus.EReceiveAd) {
				// Set idle before asking, so moveOn below sends the loop to wait only when no
				// event changed the state during the request; with an ad held, idleState keeps it
				// idle.
				setRecvAdStatus(RecvAdStatus.EIdle);
				receiveAd();
				moveOn(RecvAdStatus.EIdle, RecvAdStatus.EIdle);
			} else if (state == RecvAdStatus.ERefreshAd) {
				// Blocks this loop for the whole interval; click reports go on in the other loop.
				waitRefresh();
			} else {
				recvStep(state);
			}
			// The rest keeps an idle loop from spinning.
			rest();
		}
	}

	@Override
	public void runClkTrackJob(ClkJobState jobState) {
		while (!mStop && !jobState.stopped) {
			clkStep(mClickStatus);
			rest();
		}
	}

	/** Asks for an ad (with its material); the main thread hears the outcome. */
	protected abstract void receiveAd();

	/** One step of the receive loop's report chain from state. */
	protected abstract void recvStep(RecvAdStatus state);

	/** One step of the click-report loop from state. */
	protected abstract void clkStep(ClkTrackStatus state);

	/** Where the receive loop rests once a report chain ends: the next ad's wait if none is held. */
	protected RecvAdStatus idleState() {
		// E.g. no ad held, refresh on and an interval of 30 gives ERefreshAd; noValue as the
		// interval means no refresh.
		return !mHasAd && mStartRefresh && AdManager.refreshInterval != AdManager.noValue
				? RecvAdStatus.ERefreshAd : RecvAdStatus.EIdle;
	}

	/** Waits the refresh interval (stop interrupts it), then asks again unless the state moved on. */
	protected void waitRefresh() {
		try {
			// The interval is in seconds; 1000L makes the product a long, so large values do not
			// overflow.
			Thread.sleep(AdManager.refreshInterval * 1000L);
		} catch (InterruptedException e) {
			// The state stays ERefreshAd, so unless the loop is stopped its next turn waits again.
			return;
		}
		if (mRunState == RecvAdStatus.ERefreshAd) setRecvAdStatus(RecvAdStatus.EReceiveAd);
	}

	/**
	 * Sends the report, then moves the receive loop on unless an event has set another state; a
	 * chain that ends (EIdle) waits for the next ad when none is held.
	 */
	protected void report(String action, RecvAdStatus from, RecvAdStatus next) {
		report(action);
		moveOn(from, next);
	}

	protected void moveOn(RecvAdStatus from, RecvAdStatus next) {
		// E.g. an impression step from ESendFullScreenImpTrack moves on only if no end report was
		// set meanwhile.
		if (mRunState == from) setRecvAdStatus(next == RecvAdStatus.EIdle ? idleState() : next);
	}

	protected void report(String action, ClkTrackStatus from, ClkTrackStatus next) {
		report(action);
		// The click loop has no refresh wait, so its chains end at plain EIdle.
		if (mClickStatus == from) setClkTrackStatus(next);
	}

	/** Sends the last third-party url of the list; false when none is left. */
	protected boolean sendThd(LinkedList<String> list) {
		String url;
		synchronized (list) {
			if (list.isEmpty()) return false;
			// One url per call, taken from the end, under the same lock as fill.
			url = list.removeLast();
		}
		try {
			mHttpEngine.get(url);
			logger.log(Utils.concatString("send third-party track to ", url));
		} catch (Exception e) {
			logger.log(Utils.concatString("Failed to send third-party track, err = ", e));
		}
		// A failed send is logged, not retried, and still counts as sent, so the chain goes on.
		return true;
	}

	protected void thd(LinkedList<String> list, RecvAdStatus from, RecvAdStatus next) {
		// Only an empty list moves the chain on, so three urls take three turns before the next
		// state.
		if (!sendThd(list)) moveOn(from, next);
	}

	protected void thd(LinkedList<String> list, ClkTrackStatus from, ClkTrackStatus next) {
		if (!sendThd(list) && mClickStatus == from) setClkTrackStatus(next);
	}

	/** Refills the list with the third-party urls (white-space separated). */
	protected void fill(LinkedList<String> list, StringBuffer urls) {
		synchronized (list) {
			Utils.splitTrackUrl(urls.toString(), list);
		}
	}

	protected static void rest() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
	}
}
