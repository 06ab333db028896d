/*
 * Builds its whole layout in code: the WebView fills a frame, the loading gif sits centered at 64
 * dp, and the toolbar drawer with a 40 dp bar hangs at the bottom. onCreate reads the intent
 * extras, suspends a banner controller when asked and registers this activity as AdWebView's open
 * page; onDestroy undoes each of these. The views and closeAdBrowserView are package-visible, and
 * the web clients and touch listeners are built with this activity.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.controllers.AdViewController;
import com.ixrilix.android.ads.controllers.BaseController;

/**
 * The in-app browser for "browserurl": the page, the loading gif until it shows, and a toolbar
 * drawer (back, forward, refresh/stop, close). While open it is AdWebView's open page, so a
 * page's closeweb closes it. Opened for a banner ("isbanner"), it holds that banner's controller
 * suspended until it goes.
 */
public class AdBrowserView extends Activity {
	WebView mWebview;
	GifImageView mWaitingImg;
	ImageView buttonHandle;
	ImageView buttonBack;
	ImageView buttonGo;
	ImageView buttonRefresh;
	ImageView buttonClose;
	AdSlidingDrawer drawer;
	int onTouchDownColor = 0xFF999999;
	boolean isRefreshing = false;
	private BaseController controller;
	private AdViewController bannerController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		String url = intent.getStringExtra("browserurl");
		boolean transparent = intent.getBooleanExtra("istransparent", false);
		// A banner controller is suspended only when one is current; onDestroy releases that same
		// one.
		if (intent.getBooleanExtra("isbanner", false) && AdViewController.currentController != null) {
			bannerController = AdViewController.currentController;
			bannerController.suspend();
		}

		FrameLayout layout = new FrameLayout(this);
		mWebview = new WebView(this);
		// Pages may run scripts and lay out at their viewport width.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.setWebViewClient(new BrowserWebViewClient(this));
		mWebview.setWebChromeClient(new BrowserChromeClient(this));
		// Both window and page are made transparent so what lies beneath shows through.
		if (transparent) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mWebview.setBackgroundColor(Color.TRANSPARENT);
		}
		layout.addView(mWebview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		mWaitingImg = new GifImageView(this);
		mWaitingImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The host's loading image is used when set and present among its resources; otherwise the
		// default gif comes from the assets.
		if (AdManager.getLoadingImg() != 0 && Utils.isExists(getResources(), AdManager.getLoadingImg())) {
			mWaitingImg.setGifResource(AdManager.getLoadingImg());
		} else {
			mWaitingImg.setGifStream(Utils.loadAssetsInputStream(getApplicationContext(), AdManager.getDefaultLoadingGifPath()));
		}
		layout.addView(mWaitingImg, new FrameLayout.LayoutParams(Utils.dip2px(this, 64), Utils.dip2px(this, 64), Gravity.CENTER));

		int size = Utils.dip2px(this, 40);
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0xE0303030);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		buttonBack = addButton(bar, "ixrilix_back.png");
		buttonBack.setOnTouchListener(new BackTouchListener(this));
		buttonGo = addButton(bar, "ixrilix_forward.png");
		buttonGo.setOnTouchListener(new BrowserForwardTouchListener(this));
		buttonRefresh = addButton(bar, "ixrilix_refresh.png");
		buttonRefresh.setOnTouchListener(new BrowserRefreshTouchListener(this));
		buttonClose = addButton(bar, "ixrilix_exit.png");
		buttonClose.setOnTouchListener(new BrowserCloseTouchListener(this));
		buttonHandle = new ImageView(this);
		HandleOpenListener handleOpen = new HandleOpenListener(this);
		// The handle shows its open state before the drawer is built around it.
		handleOpen.showHandleOpen();
		drawer = new AdSlidingDrawer(this, buttonHandle, bar, size, handleOpen, new HandleCloseListener(this));
		layout.addView(drawer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		setContentView(layout);
		// Registered after the layout is set and before the page loads, so a page's request to
		// close finds this activity.
		AdWebView.setOpenWebPage(this);
		// Without a url the page stays blank.
		if (url != null) {
			mWebview.loadUrl(url);
		}
	}

	private ImageView addButton(LinearLayout bar, String asset) {
		ImageView button = new ImageView(this);
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		button.setImageBitmap(Utils.loadAssetsBitmap(this, asset));
		// Zero width with weight 1 gives each button an equal share of the bar.
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 1));
		return button;
	}

	public void setController(BaseController controller) {
		this.controller = controller;
	}

	void closeAdBrowserView() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it is still this activity, so a browser opened later keeps its
		// registration.
		if (AdWebView.openWebPage == this) {
			AdWebView.setOpenWebPage(null);
		}
		if (bannerController != null) {
			bannerController.release();
		}
		// The animation and loading stop before the WebView is destroyed, and destroy comes before
		// super.onDestroy.
		mWaitingImg.stopAnimation();
		mWebview.stopLoading();
		mWebview.destroy();
		super.onDestroy();
	}
}
