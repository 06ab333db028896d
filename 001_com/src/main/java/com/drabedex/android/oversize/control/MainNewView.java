/*
 * Heads the new chain with the main_new picture and launches MainNew1Activity on touch; the chain
 * continues through MainNew1View.
 */
package com.drabedex.android.oversize.control;

import android.app.Activity;
import android.content.Context;

import com.drabedex.android.oversize.MainNew1Activity;
import com.drabedex.android.oversize.R;

/** MainNewActivity's question picture; a touch goes on to MainNew1Activity. */
public class MainNewView extends QuestionView {
	public MainNewView(Context context, Activity activity) {
		super(context, activity, R.drawable.main_new, MainNew1Activity.class);
	}
}
