/*
 * Eager singleton that, as activity lifecycle callbacks, lists every activity created and not yet
 * destroyed. It also holds a single pending push message for MainActivity. Activities are listed
 * only after register has added the callbacks to the application, which App.onCreate does.
 * finishAll ends every listed activity that is not already finishing.
 */
package com.soldalin.tushuo.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.soldalin.tushuo.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive (told by their lifecycle once register is called) and the
 * push message waiting for MainActivity.
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final AppActivityManager INSTANCE = new AppActivityManager();

    /**
     * Added on create and removed on destroy, so it holds only activities created after register.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * One slot: a new push message replaces an unread one, and clearPushMessage empties it after
     * use.
     */
    private PushMessage pushMessage;

    public static AppActivityManager getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public void clearPushMessage() {
        pushMessage = null;
    }

    public void finishAll() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot change the list in the
        // middle of the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
