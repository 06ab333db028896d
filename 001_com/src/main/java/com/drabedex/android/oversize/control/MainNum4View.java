/*
 * A null next screen means touching main_num4 finishes the activity without starting another,
 * which ends the number chain.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.R;

/** MainNum4Activity's question picture; a touch ends the series. */
public class MainNum4View extends QuestionView {
	public MainNum4View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_num4, null);
	}
}
