/*
 * Builds a fresh 500 ms animation on every call and starts it on the given view; any other setting
 * returns without animating.
 */
package com.ixrilix.android.ads.views.animations;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ixrilix.android.ads.AdManager;

/**
 * Plays the animation AdManager.getAnimations() names on new content: 0 none, 1 fade in,
 * 2 slide in from the right, 3 slide in from below, 4 grow from the centre.
 */
public class AnimationManager {
	public static void playAnimation(View view) {
		Animation a;
		switch (AdManager.getAnimations()) {
		case 1:
			a = new AlphaAnimation(0f, 1f);
			break;
		case 2:
			// X starts one view width to the right (RELATIVE_TO_SELF 1f) and ends at 0; Y does not
			// move.
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			break;
		case 3:
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			break;
		case 4:
			// Scales both axes from 0 to 1 around a pivot at half the width and half the height.
			a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			return;
		}
		a.setDuration(500);
		view.startAnimation(a);
	}
}
