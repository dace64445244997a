/*
 * Routes log calls to every planted Tree. The static debug and error methods go to ROOT_TREE,
 * which fans each call out to a snapshot array of the planted trees. Each tree then drops empty
 * input, formats the message, appends any stack trace and passes the result to its own log
 * implementation. plant appends under a lock and rebuilds the array, so logging threads never
 * lock. Nothing is logged until a tree is planted, and Logger has no way to remove one.
 */
package com.soldalin.tushuo.util.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class Logger {

    private static final Tree[] NO_TREES = new Tree[0];
    private static final List<Tree> FOREST = new ArrayList<>();

    /**
     * A volatile copy-on-write snapshot. Readers iterate a stable array while plant swaps in a new
     * one, so a concurrent plant cannot disturb a loop that is already running.
     */
    static volatile Tree[] FOREST_AS_ARRAY = NO_TREES;

    /**
     * Overrides debug and error so that calls fan out to the trees instead of being formatted by
     * the root tree itself.
     */
    private static final Tree ROOT_TREE = new Tree() {
        @Override public void debug(String message, Object... args) {
            Tree[] forest = FOREST_AS_ARRAY;
            for (Tree tree : forest) {
                tree.debug(message, args);
            }
        }

        @Override public void error(Throwable t) {
            Tree[] forest = FOREST_AS_ARRAY;
            for (Tree tree : forest) {
                tree.error(t);
            }
        }

        @Override protected void log(int priority, String tag, String message, Throwable t) {
            // ROOT_TREE overrides both public entry points, so neither of them reaches
            // prepareAndLog and this method on the root tree.
            throw new AssertionError("Missing override for log method.");
        }
    };


    // region Public bridge API.
    static public void debug(String message, Object... args) {
        ROOT_TREE.debug(message, args);
    }

    static public void error(Throwable t) {
        ROOT_TREE.error(t);
    }

    public static void plant(final Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        // Planting the root would make it dispatch to itself and recurse without end.
        if (tree == ROOT_TREE) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }
        synchronized (FOREST) {
            FOREST.add(tree);
            FOREST_AS_ARRAY = FOREST.toArray(new Tree[FOREST.size()]);
        }
    }

    public static abstract class Tree {

        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        /**
         * explicitTag belongs to each thread and is removed after one read, so a tag covers a
         * single call. Nothing in Logger sets it, so through debug and error the tag here is null.
         */
        String popTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        public void debug(String message, Object... args) {
            prepareAndLog(Log.DEBUG, null, message, args);
        }

        public void error(Throwable t) {
            prepareAndLog(Log.ERROR, t, null);
        }

        @Deprecated
        protected boolean isLoggable(int priority) {
            return true;
        }

        protected boolean isLoggable(String tag, int priority) {
            return isLoggable(priority);
        }

        private void prepareAndLog(int priority, Throwable t, String message, Object... args) {
            String tag = popTag();
            if (!isLoggable(tag, priority)) {
                return;
            }
            // error(t) passes a null message, so its message becomes the stack trace. debug("")
            // with no throwable logs nothing.
            if (message != null && message.length() == 0) {
                message = null;
            }
            if (message == null) {
                if (t == null) {
                    return;
                }
                message = stackTraceToString(t);
            } else {
                // Formats only when arguments are given, so debug("100%") with no arguments is
                // logged as written instead of throwing from String.format.
                if (args.length > 0) {
                    message = String.format(message, args);
                }
                if (t != null) {
                    message += "\n" + stackTraceToString(t);
                }
            }
            log(priority, tag, message, t);
        }

        /**
         * printStackTrace also writes any cause chain. The 256 only sizes the initial buffer.
         */
        private String stackTraceToString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    // endregion
}
