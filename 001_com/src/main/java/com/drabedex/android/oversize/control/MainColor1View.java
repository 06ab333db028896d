/*
 * Fixes QuestionView to the main_color1 picture with MainColor2Activity next, the second link in a
 * chain running from MainColorView to MainColor4View.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainColor2Activity;
import com.drabedex.android.oversize.R;

/** MainColor1Activity's question picture; a touch goes on to MainColor2Activity. */
public class MainColor1View extends QuestionView {
	public MainColor1View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_color1, MainColor2Activity.class);
	}
}
