/*
 * Supplies main_new1 with MainNew3Activity next; together with MainNewView, MainNew3View and
 * MainNew4View, the chain runs new, 1, 3, 4.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNew3Activity;
import com.drabedex.android.oversize.R;

/** MainNew1Activity's question picture; a touch goes on to MainNew3Activity. */
public class MainNew1View extends QuestionView {
	public MainNew1View(Context context, Activity activity) {
		super(context, activity, R.drawable.main_new1, MainNew3Activity.class);
	}
}
