/*
 * Receives a video ad as a url only, then plays it through a host VideoView or a player activity.
 * receiveAd posts 1 or 2 for handleMessage, and playVideo wires HostVideoListener or starts the
 * activity. The on-video methods are the entry points for playback events: each fills its
 * third-party list before setting a status, so the loop's chain finds the urls ready. Start and
 * end reports run on the receive loop, click and close on the click loop. End, close and failure
 * clear mHasAd, so when the receive loop next ends a chain or is moved on from idle, idleState can
 * send it to wait for the next ad.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdVideoFinishListener;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.util.LinkedList;

/**
 * The video adspace's controller: receives one video ad, plays it in the host's VideoView or on
 * AdVideoPlayerActivity, and sends its reports (started and ended impressions, click, close, each
 * with its third-party urls).
 */
public class VideoAdController extends SingleAdController {
	/**
	 * Created once by getInstance(Context); getInstance() returns null before that.
	 */
	private static VideoAdController instance;

	private AdVideoFinishListener finishListener;
	/**
	 * One list per event, so an end or close during the start chain does not mix their urls.
	 */
	private final LinkedList<String> mThdImpList = new LinkedList<String>(), mThdEndedList = new LinkedList<String>(),
			mThdClkList = new LinkedList<String>(), mThdCloseList = new LinkedList<String>();

	private VideoAdController(Context context) {
		super(context);
	}

	public static synchronized VideoAdController getInstance(Context context) {
		if (instance == null) {
			instance = new VideoAdController(context);
		}
		return instance;
	}

	public static VideoAdController getInstance() {
		return instance;
	}

	public void setFinishListener(AdVideoFinishListener listener) {
		finishListener = listener;
	}

	@Override
	protected void setupAdspaceId() {
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getVideoAdspaceId());
	}

	/** Plays the received video in videoView when it is a VideoView, else on AdVideoPlayerActivity. */
	public void playVideo(Object videoView) {
		// Without a received ad nothing plays and the listener hears of the failure at once.
		if (!mHasAd) {
			if (mAdListener != null) mAdListener.onFailedToPlayVideoAd();
			return;
		}
		if (videoView instanceof VideoView) {
			VideoView view = (VideoView) videoView;
			// One listener instance takes the view's prepare, completion, error and click events.
			HostVideoListener listener = new HostVideoListener();
			view.setOnPreparedListener(listener);
			view.setOnCompletionListener(listener);
			view.setOnErrorListener(listener);
			view.setOnClickListener(listener);
			view.setVideoURI(Uri.parse(mVideoUrl.toString()));
			// Playback begins once the video is prepared, and onPrepared then counts the start.
			view.start();
		} else {
			Intent intent = new Intent(mContext, AdVideoPlayerActivity.class);
			// Always a new task, since mContext need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("video_url", mVideoUrl.toString());
			mContext.startActivity(intent);
		}
	}

	/** The video has started playing: the started impressions. */
	public void onVideoStarted() {
		if (mAdListener != null) mAdListener.onPlayVideoAd();
		fill(mThdImpList, mThdImpTrack);
		setRecvAdStatus(RecvAdStatus.ESendVideoStartedImpTrack);
	}

	/** The video has played to its end: the ended impressions; the ad is over. */
	public void onVideoEnded() {
		// Cleared before the status is set, so the chain's end at idle leads to the refresh wait.
		mHasAd = false;
		fill(mThdEndedList, mThdEndedImpTrack);
		setRecvAdStatus(RecvAdStatus.ESendVideoEndedImpTrack);
		if (finishListener != null) finishListener.onVideoFinish();
	}

	/** The video was closed before its end: the close reports; the ad is over. */
	public void onVideoClosed() {
		mHasAd = false;
		fill(mThdCloseList, mThdCloseTrack);
		setClkTrackStatus(ClkTrackStatus.ESendVideoCloseClkTrack);
		// The close reports use the click loop, so the receive loop is only moved on if it is
		// idle; a running chain reaches the wait at its own end.
		moveOn(RecvAdStatus.EIdle, RecvAdStatus.EIdle);
		if (finishListener != null) finishListener.onVideoFinish();
	}

	public void onVideoFailed() {
		mHasAd = false;
		// The same move as on close, without any reports.
		moveOn(RecvAdStatus.EIdle, RecvAdStatus.EIdle);
		if (mAdListener != null) mAdListener.onFailedToPlayVideoAd();
	}

	/** Opens the click url in the in-app browser and sends the click reports. */
	public void onVideoClicked() {
		// Click reports are sent even when there is no url to open.
		if (mAdClickUrl.length() > 0) {
			AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
		}
		fill(mThdClkList, mThdClkTrack);
		setClkTrackStatus(ClkTrackStatus.ESendVideoClkTrack);
	}

	/** 1: a video ad was received; 2: none. */
	public boolean handleMessage(Message msg) {
		if (mAdListener != null) {
			if (msg.what == 1) {
				mAdListener.onReceiveVideoAd();
			} else {
				mAdListener.onFailedToReceiveVideoAd();
			}
		}
		return true;
	}

	@Override
	protected void receiveAd() {
		// The url is checked only after a successful request; an empty url counts as no ad.
		mHasAd = requestAd() && mVideoUrl.length() > 0;
		logger.log(Utils.concatString("video ad received: ", mHasAd, " ", mVideoUrl));
		sendMessage(mHasAd ? 1 : 2, null);
	}

	@Override
	protected void recvStep(RecvAdStatus state) {
		switch (state) {
		// Start chain: impression, third-party impressions until the list is empty, idle; the end
		// chain set by onVideoEnded runs the same way.
		case ESendVideoStartedImpTrack:
			report("2", state, RecvAdStatus.ESendVideoStartedThdImpTrack);
			break;
		case ESendVideoStartedThdImpTrack:
			thd(mThdImpList, state, RecvAdStatus.EIdle);
			break;
		case ESendVideoEndedImpTrack:
			report("4", state, RecvAdStatus.ESendVideoEndedThdImpTrack);
			break;
		case ESendVideoEndedThdImpTrack:
			thd(mThdEndedList, state, RecvAdStatus.EIdle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void clkStep(ClkTrackStatus state) {
		switch (state) {
		// Click: report, then third-party clicks; close: report, then third-party close urls; both
		// end idle.
		case ESendVideoClkTrack:
			report("1", state, ClkTrackStatus.ESendVideoThdClkTrack);
			break;
		case ESendVideoThdClkTrack:
			thd(mThdClkList, state, ClkTrackStatus.EIdle);
			break;
		case ESendVideoCloseClkTrack:
			report("5", state, ClkTrackStatus.ESendVideoCloseThdClkTrack);
			break;
		case ESendVideoCloseThdClkTrack:
			thd(mThdCloseList, state, ClkTrackStatus.EIdle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void childStop() {
		// Only the received flag is cleared; filled lists stay as they are.
		mHasAd = false;
	}

	/** The host's VideoView hands its events to the controller. */
	private final class HostVideoListener implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {
		public void onPrepared(MediaPlayer mp) {
			onVideoStarted();
		}

		public void onCompletion(MediaPlayer mp) {
			onVideoEnded();
		}

		/**
		 * Returning true marks the error as handled, so the player does not go on to call
		 * onCompletion and report an end.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			onVideoFailed();
			return true;
		}

		public void onClick(View v) {
			onVideoClicked();
		}
	}
}
