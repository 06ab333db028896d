/*
 * Puts one full-size ContentView inside itself and links the two both ways, so the content can
 * reach the banner and its controller when touched. Each setContent overload picks the content's
 * drawing path by the kind of ad. Visibility changes of the banner itself pause and resume the
 * controller.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrilix.android.ads.AdContentData;
import com.ixrilix.android.ads.controllers.AdViewController;

/**
 * The banner a host puts in its layout. It holds a ContentView and hands it its controller and
 * content; it pauses its controller while hidden and resumes it when shown.
 */
public class AdView extends FrameLayout {
	private final ContentView content;
	private AdViewController controller;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new ContentView(context);
		content.setAdView(this);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setController(AdViewController controller) {
		this.controller = controller;
		// The content keeps its own reference, which ContentTouchListener reads; without it,
		// touches are dropped.
		content.setController(controller);
	}

	public void setContent(String text) {
		content.drawTextBitmap(text);
	}

	public void setContent(Bitmap bitmap) {
		content.showBitmapAndAnimate(bitmap);
	}

	public void setContent(AdContentData gif) {
		content.showGif(gif);
	}

	public void setContent_html5(String url) {
		content.loadWebPage(url);
	}

	public void setContent_ihtml5(String url) {
		content.loadWebUrl(url);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only this view's own visibility counts, not a parent's, and nothing happens before
		// setController.
		if (changedView == this && controller != null) {
			if (visibility == VISIBLE) {
				controller.tryResume();
			} else {
				controller.tryPause();
			}
		}
	}
}
