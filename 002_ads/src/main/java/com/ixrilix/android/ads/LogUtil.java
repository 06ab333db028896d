/*
 * Collects SDK log lines in one shared in-memory buffer and mirrors them to Logcat, but only while
 * AdManager's log-show flag is on. A single listener is notified after each append and after each
 * clear so it can re-read the buffer. Clearing works whatever the flag is.
 */
package com.ixrilix.android.ads;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class LogUtil {
    
    public static String tag = "ixriLix";
    
    public static StringBuffer logBuffer = new StringBuffer();
    
    public static LogUtilChangeListener listener;
    
    public static StringBuffer getSb() {
		return logBuffer;
	}

	public static LogUtilChangeListener getListener() {
		return listener;
	}

	public static void setListener(LogUtilChangeListener listener) {
		LogUtil.listener = listener;
	}

	public static void setSb(StringBuffer sb) {
		LogUtil.logBuffer = sb;
	}

	public static void addLog(String val){
    	if(AdManager.ismLogShow()){ 
	    	// Each entry ends with a newline, and the buffer keeps growing until clearLog empties
	    	// it.
	    	logBuffer.append(val + "\n");
	    	Log.v(tag, val);
	    	if(listener != null){
	    		listener.onChanged();
	    	}
    	}
    }
    
    public static void clearLog(){
        logBuffer.setLength(0);
        if(listener != null){
    		listener.onChanged();
    	}
    }

    public static String getNowTime() {
		// Returns "" if formatting throws. Otherwise it returns the current time as year-month-day
		// hours:minutes:seconds in the default time zone.
		String dnow = "";
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d = new Date(System.currentTimeMillis());
			dnow = sdf.format(d);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return dnow;
	}
}
