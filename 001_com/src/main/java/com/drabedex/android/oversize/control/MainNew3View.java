/*
 * Supplies main_new3 and launches MainNew4Activity, the step before MainNew4View ends this chain
 * with a null next screen.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNew4Activity;
import com.drabedex.android.oversize.R;

/** MainNew3Activity's question picture; a touch goes on to MainNew4Activity. */
public class MainNew3View extends QuestionView {
	public MainNew3View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_new3, MainNew4Activity.class);
	}
}
