/*
 * Starts the app through Tinker's loader, which then delegates to the named application class.
 */
package com.soldalin.tushuo;

import com.tencent.tinker.loader.app.TinkerApplication;

public class MyApplication extends TinkerApplication {

    public MyApplication() {
        super(7, "com.soldalin.tushuo.app.App",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
