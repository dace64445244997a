/*
 * Keeps process-wide update state: the `UpdateInfo` that the version screen and its presenter read
 * and write, and the intent for the download service. The lazily created single instance is
 * reached through `getInstance`. Services are started and stopped on the application context from
 * `AppContext`, so they do not depend on the caller's lifetime.
 */
package com.soldalin.tushuo.ui.module.update;

import android.content.Context;
import android.content.Intent;

import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.model.UpdateInfo;

public class UpdateManager {

    /**
     * The field is `volatile` so the double-checked lock below never hands another thread a
     * half-built instance.
     */
    private static  volatile   UpdateManager instance;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }


    private UpdateInfo updateInfo;
    /**
     * 版本升级 服务
     */
    private Intent serviceIntent;

    /**
     * 开始更新服务
     */
    public void startDownloadService(Context context) {

        // The passed context only names the service class. The stored intent is what
        // `stopDownloadService` later stops.
        serviceIntent = new Intent(context, UpDownLoadService.class);
        AppContext.getInstance().getContext().startService(serviceIntent);
    }


    public void stopDownloadService() {
        // Before any start there is no intent, so stopping does nothing.
        if (serviceIntent != null) {
            AppContext.getInstance().getContext().stopService(serviceIntent);
        }
    }


    /**
     * 是否是下载中
     */
    public boolean isDownloading(Context context) {
        // This is true only while an update version exists and its status is `DOING`. Null info or
        // a null version gives false.
        return updateInfo != null
                && updateInfo.version != null
                && updateInfo.version.isStatus(UpdateInfo.DownloadStatus.DOING);
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }
}
