/*
 * Converts dp to pixels by screen density, rounding: 50 dp at density 1.5 gives (int) 75.5 = 75.
 */
package com.drabedex.android.childDanceClassic.adszm;

import android.content.Context;

public class Tools {
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
