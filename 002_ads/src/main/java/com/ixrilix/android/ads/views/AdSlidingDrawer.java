/*
 * Stacks a handle over a content view of fixed height and moves the whole layout with
 * setTranslationY between offset 0, which is open, and offset contentHeight, which is closed. open
 * and close only set the direction and post the first message. Each doAnimation call moves one
 * step and reposts after 16 ms until an end is reached, then clears locked, sets expanded and
 * calls the open or close callback.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The handle above the toolbar. Closing slides the toolbar down out of sight in steps (message
 * 1000 to DrawerHandler) so that only the handle stays; opening slides it back. Clicks on the
 * handle are ignored while it moves.
 */
public class AdSlidingDrawer extends LinearLayout {
	private static final int STEPS = 6;
	/**
	 * Set for the whole slide, from animateTo until doAnimation reaches an end.
	 */
	boolean locked = false;
	boolean expanded = true;
	private final DrawerHandler handler = new DrawerHandler(this);
	private final HandleOpenCallback openCallback;
	private final HandleCloseCallback closeCallback;
	private final int contentHeight;
	private int offset = 0;
	private int direction = 0;

	public AdSlidingDrawer(Context context, View handle, View content, int contentHeight,
			HandleOpenCallback openCallback, HandleCloseCallback closeCallback) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		this.contentHeight = contentHeight;
		this.openCallback = openCallback;
		this.closeCallback = closeCallback;
		addView(handle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, contentHeight));
		handle.setOnClickListener(new DrawerClickListener(this));
	}

	void open() {
		animateTo(-1);
	}

	void close() {
		animateTo(1);
	}

	private void animateTo(int dir) {
		locked = true;
		direction = dir;
		handler.sendEmptyMessage(1000);
	}

	void doAnimation() {
		// The step is contentHeight / STEPS + 1, clamped to 0..contentHeight. With 300 px each
		// step is 51, so closing goes 51, 102 … 255, then 306 clamps to 300 and stops after six
		// steps. The + 1 keeps the step at least 1 when contentHeight is below 6, so the slide
		// still ends.
		offset = Math.max(0, Math.min(contentHeight, offset + direction * (contentHeight / STEPS + 1)));
		setTranslationY(offset);
		if (offset > 0 && offset < contentHeight) {
			handler.sendEmptyMessageDelayed(1000, 16);
			return;
		}
		locked = false;
		expanded = offset == 0;
		if (expanded) {
			openCallback.showHandleOpen();
		} else {
			closeCallback.showHandleClose();
		}
	}
}
