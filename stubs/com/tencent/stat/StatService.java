// Stand-in for Tencent MTA stats (com.tencent.stat, not served by any registry): page statistics.
// The stats server is a host these machines lack, so each page visit (an activity from resume to
// pause, with its duration) is written to the log under the tag "StatService" instead of sent.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";
    private static Application registered;

    /**
     * Counts the app's pages from now on; a second call for the same app changes nothing.
     */
    public static synchronized void registerActivityLifecycleCallbacks(Application application) {
        if (registered == application) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private final Map<Activity, Long> resumedAt = new HashMap<>();

            @Override
            public void onActivityResumed(Activity activity) {
                resumedAt.put(activity, SystemClock.elapsedRealtime());
                Log.i(TAG, "page begin: " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Long start = resumedAt.remove(activity);
                long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
                Log.i(TAG, "page end: " + activity.getClass().getName() + ", " + duration + " ms");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
