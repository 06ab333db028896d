/*
 * Supplies the main_color2 picture and names MainColor3Activity as the next screen, the third of
 * five steps in the color chain.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainColor3Activity;
import com.drabedex.android.oversize.R;

/** MainColor2Activity's question picture; a touch goes on to MainColor3Activity. */
public class MainColor2View extends QuestionView {
	public MainColor2View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_color2, MainColor3Activity.class);
	}
}
