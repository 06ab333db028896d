/*
 * Heads the number chain with the main_num picture and MainNum1Activity as the screen started on
 * touch.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNum1Activity;
import com.drabedex.android.oversize.R;

/** MainNumActivity's question picture; a touch goes on to MainNum1Activity. */
public class MainNumView extends QuestionView {
	public MainNumView(Context context, Activity activity) {
		super(context, activity, R.drawable.main_num, MainNum1Activity.class);
	}
}
