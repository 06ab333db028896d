/*
 * Shows one full-screen ad in a square area centred in the window. For the html5 and ihtml5 types,
 * read from the intent's mAdType extra, the ad is an AdWebView; for any other type it is a
 * GifImageView playing a loading animation. Each view is bound to the FullScreenAdController
 * singleton, which also receives the countdown scheduler objects passed to bindView. The remaining
 * seconds live in mSecondsLeft, can be shown by a label, and survive recreation under the "Time"
 * bundle key. endFullScreen or closeFullScreen stops the Timer and handler, reports to the
 * controller, dismisses the ad and finishes.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.controllers.FullScreenAdController;

import java.util.Timer;

/**
 * Serves as click and touch listener for the gif view only; the web view and the close button get
 * their own listener objects.
 */
public class FullScreenAdActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	private AdWebView mWebView;
	private RelativeLayout mLayout;
	private GifImageView mGifView;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * mFinished is set true only by endFullScreen, while closeFullScreen sets mFinished false and
	 * mClosed true, so together they record how the ad ended.
	 */
	private boolean mFinished;
	private boolean mClosed;
	TextView mTxtTimer;
	/**
	 * Volatile so a read on another thread sees the latest write; the 15 is replaced by the
	 * controller's count when setUpControls first creates mTimer.
	 */
	volatile int mSecondsLeft = 15;
	private String mAdType;
	Timer mTimer;
	private Handler mTimerHandler;
	private Button mBtnClose;
	private Bitmap bmpCloseImg;
	private AdListener mListener;
	boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any content view exists.
		Utils.setWindowBackgroundColor(getWindow(), AdManager.getAdWindowBackgroundColor(), AdManager.getAdWindowBackgroundOpacity());

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("Time")) {
			if (mTimer != null) mTimer.cancel();
			mSecondsLeft = savedInstanceState.getInt("Time");
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			mAdType = intent.getStringExtra("mAdType");
		}
		
		setUpControls();
	}
	
	private void setUpControls() {
		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		// The ad area is a square of the shorter screen side, so a 720x1280 display gives a
		// 720x720 area centred in the layout.
		int length = Math.min(mScreenHeight, mScreenWidth);
		
		// The null checks let setUpControls run again on configuration changes: only the first run
		// builds views, and later runs reuse them.
		if (mLayout == null) {
			LinearLayout linear = new LinearLayout(getApplicationContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			linear.setLayoutParams(params);
			setContentView(linear);
			
			mLayout = new RelativeLayout(getApplicationContext());
			mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			linear.addView(mLayout);
		}
		
		if (mTimerHandler == null) {
			// Built during onCreate on the main thread, so the handler uses the main looper and
			// messages posted by sendMessage are handled there.
			mTimerHandler = new Handler(new FullScreenCountdownHandler(this));
		}

		// The Timer created here carries every type's countdown task. A count of zero or less from
		// the controller falls back to 15 seconds.
		if (mTimer == null) {
			mTimer = new Timer();
			mSecondsLeft = FullScreenAdController.getInstance().getCountdownSeconds();
			if (mSecondsLeft <= 0) {
				mSecondsLeft = 15;
			}
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, length);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The match ignores case, so "HTML5" also takes the web view path.
		if(mAdType.compareToIgnoreCase("ihtml5")==0||mAdType.compareToIgnoreCase("html5")==0){
		if(mWebView == null) {
			mWebView = new AdWebView(getApplicationContext());
			mWebView.setLayoutParams(params);
			mWebView.setController(FullScreenAdController.getInstance());
			mWebView.registerSensor();
			mWebView.setWebViewClient(new FullScreenPageClient(this));
			mLayout.addView(mWebView);
			// Math.random() is below 1, so the id falls between 0 and 10000.
			mWebView.setId(Math.round((float)Math.random() * 10000));

			initCloseButton();
			
			// Plain html5 gets no countdown scheduler: its own task ticks the on-screen timer label.
			// ihtml5 hands a CountdownScheduler to the controller and shows no label.
			if(mAdType.compareToIgnoreCase("html5")==0){
				FullScreenAdController.getInstance().bindView(mWebView, null);
				mTimer.schedule(new CountdownTimerTask(this), 1000, 1000);
			    
				initTimerLayout(); //显示界面倒计时
			}else{
				FullScreenAdController.getInstance().bindView(mWebView, new CountdownScheduler(this));
			}
			}
		}else {
			if(mGifView == null) {
				mGifView = new GifImageView(getApplicationContext());
				mGifView.setOnClickListener(this);
				mGifView.setOnTouchListener(this);
				mLayout.addView(mGifView);
				mGifView.setFocusableInTouchMode(true);
				mGifView.setScaleType(ImageView.ScaleType.CENTER);
				mGifView.setFocusable(true);
				mGifView.setId(Math.round((float)Math.random() * 10000));
				// Falls back to the default asset GIF when no loading resource is set (id 0) or
				// the id does not resolve.
				if (AdManager.getLoadingImg() == 0 || !Utils.isExists(getResources(), AdManager.getLoadingImg())) {
					mGifView.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(), AdManager.getDefaultLoadingGifPath()));
				}else {
					mGifView.setGifResource(AdManager.getLoadingImg());
				}
				FullScreenAdController.getInstance().bindView(mGifView, new ActivityCountdownScheduler(this));
			}
			// Unlike the web view, which keeps the params from its first run, the gif view gets
			// fresh square params each run, so a rotation resizes it.
			mGifView.setLayoutParams(params);
			initTimerLayout();
			initCloseButton();
		}
		mLayout.invalidate();
	}
	
	/**
	 * 初始化倒计时布局
	 */
	private void initTimerLayout() {
		if (mTxtTimer == null) {
			mTxtTimer = new TextView(getApplicationContext());
			mLayout.addView(mTxtTimer);
			mTxtTimer.setGravity(Gravity.CENTER_VERTICAL);
			mTxtTimer.bringToFront();
			mTxtTimer.setSingleLine(true);
		}
		mTxtTimer.setBackgroundColor(AdManager.getFullScreenTimerBgColor());
		mTxtTimer.setTextColor(AdManager.getFullScreenTimerTextColor());
		// With mSecondsLeft 15 the label reads 广告剩余15秒.
		mTxtTimer.setText("广告剩余");
		mTxtTimer.append(mSecondsLeft + "");
		mTxtTimer.append("秒");
		// The cast holds because RelativeLayout.addView without params gives the child a
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTxtTimer.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTxtTimer.setLayoutParams(layoutParams);
		
		// Hidden by default and shown only when AdManager enables the full-screen timer.
		mTxtTimer.setVisibility(View.GONE);
		if (AdManager.isShowFullScreenTimer()) {
			mTxtTimer.setVisibility(View.VISIBLE);
		}
	}
	
	private void initCloseButton() {
		if (mBtnClose == null) {
			mBtnClose = new Button(getApplicationContext());
			// The asset fallback bitmap is kept in bmpCloseImg so onDestroy can recycle it; a
			// resource background needs no recycling.
			if (AdManager.getCloseImg() == 0 || !Utils.isExists(getResources(), AdManager.getCloseImg())) {
				bmpCloseImg = Utils.loadAssetsBitmap(getApplicationContext(), AdManager.getDefaultCloseImgPath());
				BitmapDrawable bitmapDrawable = new BitmapDrawable(bmpCloseImg);
				mBtnClose.setBackgroundDrawable(bitmapDrawable);
			}else {
				mBtnClose.setBackgroundResource(AdManager.getCloseImg());
			}
			mLayout.addView(mBtnClose);
			mBtnClose.bringToFront();
			mBtnClose.setOnClickListener(new FullScreenCloseListener(this));
		}
		// The button is always a 32dp square pinned to the bottom-right corner, recomputed on each
		// call.
		int width = Utils.dip2px(this, 32);
		int height = Utils.dip2px(this, 32);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBtnClose.setLayoutParams(layoutParams);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Because mTimer is already set, this rerun keeps the current count and only re-lays out
		// the views.
		setUpControls();
	}
	
	

	/**
	 * what = 1 is the code endFullScreen and closeFullScreen remove; the field is read once into a
	 * local, so a handler nulled by them between check and send cannot throw.
	 */
	protected void sendMessage(Object result) {
		final Message message = new Message();
		message.what = 1;
		message.obj = result;
		final Handler handler = mTimerHandler;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setUpControls always creates mTimer first, so this only runs after end, close or
		// onDestroy has nulled it.
		if (mTimer == null) { //时间内存是否被回收的检测
			mTimer = new Timer();
			mTimer.schedule(new CountdownTimerTask(this), 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Only the cancel is conditional; mTimer is always nulled.
		if (mTimer != null) mTimer.cancel(); mTimer = null;
		if(mWebView != null) {
			mWebView.unregisterSensor();
			mWebView = null;
		}
		if (mGifView != null) {
			mGifView.stopAnimation();
			mGifView = null;
		}
		if (bmpCloseImg != null) bmpCloseImg.recycle();
		super.onDestroy();
	}

	/**
	 * Runs after onCreate, so the saved count overrides the controller's seconds that
	 * setUpControls loaded into mSecondsLeft.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		if (state.containsKey("Time")) {
			mSecondsLeft = state.getInt("Time");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by both onCreate and onRestoreInstanceState.
		outState.putInt("Time", mSecondsLeft);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the ad through closeFullScreen, and returning true stops the default back
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			closeFullScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The natural end of the ad: marks mFinished and reports onFullScreenEnd before dismissing.
	 */
	final void endFullScreen() {
		if (mTimerHandler != null) {
			// Dropping queued what-1 messages before nulling the handler means no pending tick is
			// delivered after the ad ends.
			mTimerHandler.removeMessages(1);
			mTimerHandler = null;
		}
		if (mTimer != null) mTimer.cancel();
		mTimer = null;
		mFinished = true;

		if (mGifView != null) mGifView.stopAnimation();
		mGifView = null;
		
		FullScreenAdController.getInstance().onFullScreenEnd();
		// The intent's "ArgName" extra is handed to dismissAd.
		FullScreenAdController.getInstance().dismissAd(getApplicationContext(), getIntent().getExtras().getString("ArgName"));
		finish();
	}
	
	/**
	 * The user's close, from back or the close button: mirrors endFullScreen but reports
	 * onFullScreenClose and leaves mFinished false.
	 */
	final void closeFullScreen() {
		mFinished = false;
		mClosed = true;
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(1);
			mTimerHandler = null;
		}
		if (mTimer != null) mTimer.cancel();
		mTimer = null;
		if (mGifView != null) mGifView.stopAnimation();
		mGifView = null;
		
		FullScreenAdController.getInstance().onFullScreenClose();
		FullScreenAdController.getInstance().dismissAd(getApplicationContext(), getIntent().getExtras().getString("ArgName"));
		finish();
	}
	
	public void onClick(View view) {
		FullScreenAdController.getInstance().onClickBackground();
	}

	/**
	 * Returning true consumes the touch, so the view's own click handling does not run and a press
	 * reports onClickBackground once, on ACTION_DOWN.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			FullScreenAdController.getInstance().onClickBackground();
			break;
		}
		return true;
	}

}
