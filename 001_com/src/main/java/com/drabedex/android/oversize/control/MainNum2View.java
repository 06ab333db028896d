/*
 * Supplies main_num2 and launches MainNum3Activity, the middle step of the number chain from
 * MainNumView to MainNum4View.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNum3Activity;
import com.drabedex.android.oversize.R;

/** MainNum2Activity's question picture; a touch goes on to MainNum3Activity. */
public class MainNum2View extends QuestionView {
	public MainNum2View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_num2, MainNum3Activity.class);
	}
}
