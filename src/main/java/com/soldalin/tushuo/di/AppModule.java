/*
 * Wraps the Application so the component can supply the application-wide Context through
 * getApplicationContext.
 */
package com.soldalin.tushuo.di;

import android.app.Application;
import android.content.Context;

public class AppModule {

    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }
}
