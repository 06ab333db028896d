/*
 * Supplies the main_color3 picture and hands off to MainColor4Activity, the step before
 * MainColor4View with its null next screen.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainColor4Activity;
import com.drabedex.android.oversize.R;

/** MainColor3Activity's question picture; a touch goes on to MainColor4Activity. */
public class MainColor3View extends QuestionView {
	public MainColor3View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_color3, MainColor4Activity.class);
	}
}
