/*
 * Builds its layout in code as three stacked full-screen layers and starts the video as soon as
 * the URI is set. onPrepared only hides the loading layer and reports the start. Completion, error
 * or the close button each finish the activity, and mOver lets only the first of them report.
 * Images fall back to assets when AdManager names no usable resource. onDestroy releases the GIF
 * animation, the player and any bitmap loaded for the button.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.controllers.VideoAdController;

/**
 * Plays the video ad of the "video_url" extra full screen, with the loading image until it is
 * prepared and a close button; the video's events go to VideoAdController.
 */
public class AdVideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	VideoView mVideoView;
	private GifImageView mWaitingImg;
	private LinearLayout mGifViewLayout;
	private Button mBtnClose;
	private Bitmap bmpCloseImg;
	/**
	 * Set by the first of completion, error or close, so only one of onVideoEnded, onVideoFailed
	 * and onVideoClosed is sent per activity.
	 */
	private boolean mOver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout fmLayout = new FrameLayout(getApplicationContext());
		LinearLayout layout = newLayout(Gravity.CENTER);
		LinearLayout buttonLayout = newLayout(Gravity.BOTTOM | Gravity.RIGHT);
		mGifViewLayout = newLayout(Gravity.CENTER);
		// Stacked in the order added: the video, the loading image above it, the close button on top.
		fmLayout.addView(layout);
		fmLayout.addView(mGifViewLayout);
		fmLayout.addView(buttonLayout);
		setContentView(fmLayout);

		// Only a positive size from AdManager is used; otherwise the video fills the screen in
		// that direction.
		int width = AdManager.getVideoWidth() > 0 ? AdManager.getVideoWidth() : ViewGroup.LayoutParams.FILL_PARENT;
		int height = AdManager.getVideoHeight() > 0 ? AdManager.getVideoHeight() : ViewGroup.LayoutParams.FILL_PARENT;
		mVideoView = new VideoView(this);
		mVideoView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		layout.addView(mVideoView);

		mWaitingImg = new GifImageView(getApplicationContext());
		mWaitingImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mWaitingImg.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(this, 64), Utils.dip2px(this, 64)));
		mGifViewLayout.addView(mWaitingImg);
		// The host's loading image is used only when its resource id is non-zero and present in
		// the resources; otherwise the default GIF is read from assets.
		if (AdManager.getLoadingImg() != 0 && Utils.isExists(getResources(), AdManager.getLoadingImg())) {
			mWaitingImg.setGifResource(AdManager.getLoadingImg());
		} else {
			mWaitingImg.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(), AdManager.getDefaultLoadingGifPath()));
		}

		mBtnClose = new Button(getApplicationContext());
		mBtnClose.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(this, 32), Utils.dip2px(this, 32)));
		if (AdManager.getCloseImg() != 0 && Utils.isExists(getResources(), AdManager.getCloseImg())) {
			mBtnClose.setBackgroundResource(AdManager.getCloseImg());
		} else {
			// Kept only for this fallback so onDestroy can recycle it; a resource background
			// leaves it null.
			bmpCloseImg = Utils.loadAssetsBitmap(getApplicationContext(), AdManager.getDefaultCloseImgPath());
			mBtnClose.setBackgroundDrawable(new BitmapDrawable(getResources(), bmpCloseImg));
		}
		mBtnClose.setOnClickListener(new VideoActivityCloseListener(this));
		buttonLayout.addView(mBtnClose);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnClickListener(new VideoControlListener(this));
		String url = getIntent().getStringExtra("video_url");
		// With no URL nothing plays and no player event arrives, so the loading image stays until
		// the close button is pressed.
		if (url != null) {
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.start();
		}
	}

	private LinearLayout newLayout(int gravity) {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.setGravity(gravity);
		return layout;
	}

	public void onPrepared(MediaPlayer mp) {
		// Stops the GIF's frames before its layer is hidden, so no frames keep coming for a view
		// that is gone.
		mWaitingImg.stopAnimation();
		mGifViewLayout.setVisibility(View.GONE);
		VideoAdController.getInstance().onVideoStarted();
	}

	public void onCompletion(MediaPlayer mp) {
		if (mOver) return;
		mOver = true;
		VideoAdController.getInstance().onVideoEnded();
		finish();
	}

	/**
	 * Returning true marks the error handled, so MediaPlayer does not go on to call onCompletion
	 * as well.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!mOver) {
			mOver = true;
			VideoAdController.getInstance().onVideoFailed();
			finish();
		}
		return true;
	}

	/**
	 * The close button: stops the video, sends the close report, tells the host and finishes.
	 */
	void closeVideo() {
		// Stopped before reporting and finishing, whether or not mOver is already set.
		mVideoView.stopPlayback();
		if (!mOver) {
			mOver = true;
			VideoAdController.getInstance().onVideoClosed();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Runs however the activity ends, so the animation and player are released even when the
		// system finishes it; bmpCloseImg is null when the button used a resource.
		mWaitingImg.stopAnimation();
		mVideoView.stopPlayback();
		if (bmpCloseImg != null) bmpCloseImg.recycle();
		super.onDestroy();
	}
}
