/*
 * Forwards every record except DEBUG and VERBOSE to CrashReporter. It also reports an attached
 * throwable separately, but only at ERROR or WARN.
 */
package com.soldalin.tushuo.util.log;

import android.util.Log;

public class CrashReportingTree extends Logger.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.DEBUG || priority == Log.VERBOSE) return;
        CrashReporter.report(priority, tag, message);
        if (t == null) return;
        if (priority == Log.ERROR) {
            CrashReporter.reportError(t);
        } else if (priority == Log.WARN) {
            CrashReporter.reportWarning(t);
        }
    }
}
