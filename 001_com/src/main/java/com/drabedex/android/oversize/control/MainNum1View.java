/*
 * Supplies main_num1 with MainNum2Activity next, the second of five number steps, which end at
 * MainNum4View's null target.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNum2Activity;
import com.drabedex.android.oversize.R;

/** MainNum1Activity's question picture; a touch goes on to MainNum2Activity. */
public class MainNum1View extends QuestionView {
	public MainNum1View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_num1, MainNum2Activity.class);
	}
}
