/*
 * Heads the color chain with the main_color picture and MainColor1Activity as the next screen; the
 * chain then continues to MainColor4View.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainColor1Activity;
import com.drabedex.android.oversize.R;

/** MainColorActivity's question picture; a touch goes on to MainColor1Activity. */
public class MainColorView extends QuestionView {
	public MainColorView(Context context, Activity activity) {
		super(context, activity, R.drawable.main_color, MainColor1Activity.class);
	}
}
