/*
 * Passing null as next makes a touch only finish the current activity, which closes the color
 * chain after main_color4.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.R;

/** MainColor4Activity's question picture; a touch ends the series. */
public class MainColor4View extends QuestionView {
	public MainColor4View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_color4, null);
	}
}
