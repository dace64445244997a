package com.soldalin.tushuo.util.log;

/**
 * Static sinks that CrashReportingTree sends its non-debug records to.
 */
public final class CrashReporter {

    public static void report(int priority, String tag, String message) {
    }

    public static void reportWarning(Throwable t) {
    }

    public static void reportError(Throwable t) {
    }
}
