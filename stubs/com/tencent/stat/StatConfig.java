// Stand-in for Tencent MTA stats (com.tencent.stat, not served by any registry): the stats
// settings. The install channel is the manifest's meta-data "InstallChannel", as MTA reads it.
package com.tencent.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class StatConfig {

    /**
     * The channel the app was installed from, or null when the manifest names none.
     */
    public static String getInstallChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("InstallChannel");
                return channel == null ? null : String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
        return null;
    }
}
