/*
 * Logs the tag and the current thread's CPU time in milliseconds under tag STIME, as "tag :
 * millis".
 */
package com.dravanix;

import android.os.SystemClock;
import android.util.Log;

public class TimeLog {
	public static void logTime(String tag) {
		// Thread CPU time leaves out time spent sleeping or waiting, so it is not wall-clock time.
		long time = SystemClock.currentThreadTimeMillis();
		Log.i("STIME", new StringBuilder(String.valueOf(tag)).append(" : ").append(time)
				.toString());
	}
}
