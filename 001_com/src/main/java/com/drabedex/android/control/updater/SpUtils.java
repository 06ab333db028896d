/*
 * Reads string settings by key from the private sp_config file and falls back to the given default
 * when a key is absent. getInstance builds a new wrapper on every call rather than caching one.
 */
package com.drabedex.android.control.updater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings file; the online settings (ads_*) are kept in it. Android keeps one
 * SharedPreferences per file, so each instance reads the same values.
 */
public class SpUtils {
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        // Uses the application context, so a wrapper made from an activity does not hold on to
        // that activity.
        sp = context.getApplicationContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }
}
