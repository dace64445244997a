/*
 * Static holder of the application context and the Dagger component, filled only by App.onCreate
 * through the package-private init. Until then getInstance returns null, and the static string
 * helpers throw a NullPointerException.
 */
package com.soldalin.tushuo.app;

import android.content.Context;

import com.soldalin.tushuo.di.AppComponent;

/**
 * App-wide holder of the application context and the Dagger component, set up by App.onCreate.
 */
public class AppContext {

    private static AppContext instance;

    private final Context context;
    private final AppComponent appComponent;

    private AppContext(Context context, AppComponent appComponent) {
        this.context = context;
        this.appComponent = appComponent;
    }

    static void init(Context context, AppComponent appComponent) {
        // The application context is stored even when an activity is passed in, so the holder
        // never keeps an activity alive.
        instance = new AppContext(context.getApplicationContext(), appComponent);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public static String getString(int resId) {
        return instance.context.getString(resId);
    }

    /**
     * Same as getString.
     */
    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        // The args fill the resource's format placeholders, as with Context.getString.
        return instance.context.getString(resId, args);
    }
}
