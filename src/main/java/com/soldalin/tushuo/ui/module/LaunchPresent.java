/*
 * Waits three seconds once the splash view is attached, then opens MainActivity with a fade and
 * finishes the splash screen. An error from the timer leads to the same navigation.
 */
package com.soldalin.tushuo.ui.module;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.ui.base.BasePresent;

import java.util.concurrent.TimeUnit;

public class LaunchPresent extends BasePresent<LaunchActivity> {
    @Override
    protected void onTakeView(LaunchActivity view) {
        scheduleLaunch(view);
    }

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    /**
     * Calls super.onTakeView itself, so onTakeView must pass through here for the base presenter
     * to take the view.
     */
    protected void scheduleLaunch(LaunchActivity view) {
        super.onTakeView(view);
        // The delay runs on an io thread and the result is observed on the main thread;
        // deliverFirst hands the single item to the attached view.
        add(Observable.just("")
                .delay(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(deliverFirst())
                .subscribe(this.<String>getSubscribe(
                        (v, s) -> navigateToMain(v),
                        (v, throwable) -> navigateToMain(v))));
    }

    private static void navigateToMain(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.activity_stay);
        // Finishing removes the splash screen, so pressing back on the main screen does not return
        // to it.
        activity.finish();
    }
}
