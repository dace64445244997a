package com.soldalin.tushuo.util.log;

import android.util.Log;

/**
 * Static sinks that CrashReportingTree sends its non-debug records to: each reaches the system log.
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void report(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void reportWarning(Throwable t) {
        Log.w(TAG, t.toString(), t);
    }

    public static void reportError(Throwable t) {
        Log.e(TAG, t.toString(), t);
    }
}
