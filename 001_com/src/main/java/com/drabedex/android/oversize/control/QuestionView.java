/*
 * Subclasses choose only a drawable and the next activity class. This base decodes and scales the
 * picture once in the constructor, draws it at the origin, and turns the first touch-down into a
 * change of screen. The scaled bitmap is its only mutable state, and closeBitmap must be its last
 * use.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.drabedex.android.oversize.AbsCommonActivity;

/**
 * Draws one question picture over the whole screen. A touch starts the next screen of the series
 * (none after the last) and finishes this one.
 */
public class QuestionView extends View {
	private final Activity activity;
	private final Class<? extends Activity> next;
	private Bitmap bitmap;

	/**
	 * Package-private, so only subclasses in this package can build one. AbsCommonActivity's
	 * screen size must already be set, because scaling to a width or height of 0 throws.
	 */
	QuestionView(Context context, Activity activity, int drawableId, Class<? extends Activity> next) {
		super(context);
		this.activity = activity;
		this.next = next;
		Bitmap picture = BitmapFactory.decodeResource(getResources(), drawableId);
		bitmap = Bitmap.createScaledBitmap(picture, AbsCommonActivity.mScreenWidth, AbsCommonActivity.mScreenHeight, true);
		// createScaledBitmap can return the source itself when the size already matches, and
		// recycling it then would leave nothing to draw.
		if (bitmap != picture) picture.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One move per screen: touches that come while it is finishing start nothing more.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !activity.isFinishing()) {
			if (next != null) activity.startActivity(new Intent(activity, next));
			activity.finish();
		}
		// Returns true for every action so the view keeps receiving the gesture that followed the
		// down.
		return true;
	}

	/** Recycles the picture; the view draws nothing after this. */
	public void closeBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
