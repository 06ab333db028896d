/*
 * Gives null as the next activity, so touching main_new4 only finishes the screen and ends the new
 * chain.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.R;

/** MainNew4Activity's question picture; a touch ends the series. */
public class MainNew4View extends QuestionView {
	public MainNew4View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_new4, null);
	}
}
