// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService). It sends nothing anywhere:
// it times each page from onResume to onPause and writes the time to Logcat.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) Log.d("StatService", page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
