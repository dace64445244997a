/*
 * Downloads the update package described by UpdateManager's UpdateInfo, writes it to the APK file
 * from FileUtils, and then asks AppUtils to install it. Progress and status are stored in the
 * shared UpdateInfo.Version, and an UpdateProgressEvent is posted after each change, so listeners
 * read state from that object rather than from the event. Every start command cancels any running
 * download and begins a new one. A foreground notification with a percent bar appears only for
 * non-forced updates. onDestroy resets the version to INIT at 0% unless the download finished and
 * the install call succeeded.
 */
package com.soldalin.tushuo.ui.module.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.model.event.UpdateProgressEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class UpDownLoadService extends Service {

    @Inject
    ApiRepository api;

    private NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        // For a started service, onCreate runs before onStartCommand, so api is set before
        // startDownload uses it.
        AppContext.getInstance().getAppComponent().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }


    private Disposable downloadDisposable;
    /**
     * True only after the download completed and installLocalPackage returned true. onDestroy uses
     * it to decide whether to reset the status.
     */
    private boolean downloaded;

    private void startDownload() {
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        if (info == null || info.version == null) {
            return;
        }

        // Forced updates skip the notification, so notificationBuilder stays null for them and
        // updateProgressNotification does nothing.
        if(!info.version.isForce()){
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("0%")
                    .setProgress(100, 0, false);
            // Every later progress update reuses id 1, so the same notification is replaced each
            // time.
            startForeground(1, notificationBuilder.build());
        }

        // Cancels a download left running from an earlier start, so only one stream writes the APK
        // file.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }
        info.version.setStatus(UpdateInfo.DownloadStatus.DOING);
        info.version.setPercent(0);
        // Listeners learn the download started at 0% before any bytes arrive.
        EventBus.getDefault().post(new UpdateProgressEvent());

        // Because flatMap comes before observeOn, the request and saveResponseBody run on an io
        // thread, while the result and error handlers run on the main thread.
        downloadDisposable = api.download(info.version.downUrl)
                .subscribeOn(Schedulers.io())
                .flatMap(this::saveResponseBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    stopForeground(true);
                })
                .subscribe(responseBody -> {
                    if (info != null && info.version != null) {
                        info.version.setPercent(100);
                        info.version.setStatus(UpdateInfo.DownloadStatus.DONE);
                        EventBus.getDefault().post(new UpdateProgressEvent());
                        downloaded = true;
                        // The md5 goes to the installer. If the installer returns false, the
                        // download counts as failed and the status falls back to INIT at 0%.
                        if(!AppUtils.installLocalPackage(this, info.version.md5)){
                            downloaded = false;
                            info.version.setPercent(0);
                            info.version.setStatus(UpdateInfo.DownloadStatus.INIT);
                            EventBus.getDefault().post(new UpdateProgressEvent());
                        }
                    }
                    // The service stops itself after both success and failure, which triggers the
                    // cleanup in onDestroy.
                    stopSelf();
                }, throwable -> {
                    if (info != null && info.version != null) {
                        info.version.setStatus(UpdateInfo.DownloadStatus.INIT);
                        info.version.setPercent(0);
                        EventBus.getDefault().post(new UpdateProgressEvent());
                    }
                    stopSelf();
                });
    }

    /**
     * Copies the body to the APK file in 8192-byte chunks, updating the percent after each chunk.
     * It returns the same body on success, or an ApiException with code -90001 when any exception
     * is thrown, including a null UpdateInfo.
     */
    public Observable<ResponseBody> saveResponseBody(ResponseBody body) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            //try to create local file
            File file = FileUtils.getDownloadApkFile();
            fos = new FileOutputStream(file);
            is = body.byteStream();
            byte[] buf = new byte[8192];

            int len;
            long tot = 0;

            UpdateInfo.Version version = UpdateManager.getInstance().getUpdateInfo().version;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);

                tot += len;
                // Example: contentLength 2,000,000 and tot 500,000 give 100*500000/2000000 = 25.
                // When the length is unknown (-1) or 0, the percent stays 0.
                long percent = body.contentLength() > 0 ? (long) (((double) 100 * tot / body.contentLength())) : 0;
                version.setPercent(percent);
                version.setStatus(UpdateInfo.DownloadStatus.DOING);
                // An event is posted for every chunk, even when the percent has not changed.
                EventBus.getDefault().post(new UpdateProgressEvent());

                updateProgressNotification(percent);
            }

            fos.flush();
            return Observable.just(body);
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.error(new ApiException(-90001, null));
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Observable.error(new ApiException(-90001, null));
            }
        }
    }

    /**
     * The last percent shown, so the notification is rebuilt only when progress goes up.
     */
    private int lastPercent;

    private void updateProgressNotification(long percent) {
        if (notificationBuilder != null) {
            if (lastPercent < percent) {
                notificationBuilder.setContentText(percent + "%");
                notificationBuilder.setProgress(100, (int) percent, false);

                // Calling startForeground again with the same id updates the existing
                // notification.
                startForeground(1, notificationBuilder.build());
            }
            lastPercent = (int) percent;
        }
    }


    @Override
    public void onDestroy() {
        // Disposing an active download here also runs its doOnDispose, which calls stopForeground.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
            downloadDisposable = null;
        }
        UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
        Logger.debug("Service onDestroy -> " + downloaded);
        // If the download did not complete, any state is reset. If it completed, the version is
        // reset only when it is still marked DOING.
        if (!downloaded && (info != null && info.version != null)) {
            info.version.setPercent(0);
            info.version.setStatus(UpdateInfo.DownloadStatus.INIT);
            EventBus.getDefault().post(new UpdateProgressEvent());

        } else if(info != null && info.version != null && info.version.isStatus(UpdateInfo.DownloadStatus.DOING)) {
            info.version.setPercent(0);
            info.version.setStatus(UpdateInfo.DownloadStatus.INIT);
            EventBus.getDefault().post(new UpdateProgressEvent());
        }
        // Removes the foreground notification even when no download was started.
        stopForeground(true);
        super.onDestroy();
    }
}
