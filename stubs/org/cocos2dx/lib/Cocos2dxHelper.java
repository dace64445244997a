// Stand-in for the project's Cocos2d-x build (org.cocos2dx.lib, not served by any registry): the
// helper that tells the native engine where the app's assets are. The engine stand-in
// (Cocos2dxRenderer) loads no files, so the engine side of these calls has nothing to do.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

public class Cocos2dxHelper {

    public static void init(Activity activity) {
        nativeSetApkPath(activity.getApplicationInfo().sourceDir);
        nativeSetContext(activity.getApplicationContext(), activity.getAssets());
    }

    public static void nativeSetApkPath(String path) {
    }

    public static void nativeSetContext(Context context, AssetManager assets) {
    }
}
