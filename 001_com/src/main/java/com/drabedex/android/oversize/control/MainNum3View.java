/*
 * Supplies main_num3 and moves on to MainNum4Activity, the step before the number chain ends.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNum4Activity;
import com.drabedex.android.oversize.R;

/** MainNum3Activity's question picture; a touch goes on to MainNum4Activity. */
public class MainNum3View extends QuestionView {
	public MainNum3View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_num3, MainNum4Activity.class);
	}
}
