/*
 * Application delegate that Tinker creates and drives. onCreate first builds the Dagger component
 * around AppModule and stores it in AppContext, so anything that reads AppContext afterwards finds
 * it set. It then installs Tinker once per process, plants the crash-reporting log tree and starts
 * tracking activities through AppActivityManager.
 */
package com.soldalin.tushuo.app;

import android.app.Application;
import android.content.Intent;

import com.soldalin.tushuo.di.AppModule;
import com.soldalin.tushuo.di.DaggerAppComponent;
import com.soldalin.tushuo.manager.AppActivityManager;
import com.soldalin.tushuo.ui.HotFixResultService;
import com.soldalin.tushuo.util.log.CrashReportingTree;
import com.soldalin.tushuo.util.log.Logger;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * The application delegate that MyApplication names; Tinker creates it through this constructor.
 */
public class App extends DefaultApplicationLike {

    public App(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
               long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        // The constructor only forwards Tinker's flags, start times and result intent to
        // DefaultApplicationLike.
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = getApplication();

        AppContext.init(application, DaggerAppComponent.builder()
                .appModule(new AppModule(application))
                .build());

        // Tinker keeps one instance per process and refuses a second install.
        if (!Tinker.isTinkerInstalled()) {
            // The default reporters and listener handle loading and patching, UpgradePatch applies
            // patches, and HotFixResultService is the service that gets the patch result.
            TinkerInstaller.install(this, new DefaultLoadReporter(application),
                    new DefaultPatchReporter(application), new DefaultPatchListener(application),
                    HotFixResultService.class, new UpgradePatch());
        }

        Logger.plant(new CrashReportingTree());
        // Called once here. Registering again would deliver each lifecycle event twice, so every
        // activity would be recorded twice.
        AppActivityManager.getInstance().register(application);
    }
}
