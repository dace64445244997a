/*
 * Runs the startup update check and applies hot-fix patches through Tinker. On the first attach,
 * except on one distribution channel, it tries to apply the newest patch already on disk. It then
 * asks the server for update info, which can start a patch download and open VersionActivity. The
 * Icepick injector saves and restores isCheckVersion, so a check that has succeeded is not
 * repeated after the presenter is recreated. The check and the download each keep their own
 * Disposable, and a new one removes the previous one before it is added.
 */
package com.soldalin.tushuo.ui.module;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.ui.module.update.UpdateManager;
import com.soldalin.tushuo.ui.module.update.VersionActivity;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.util.AppUtils;
import com.soldalin.tushuo.util.FileUtils;

import icepick.State;

import java.io.File;
import java.util.Arrays;

import okhttp3.ResponseBody;

public class MainPresent extends BasePresent<MainActivity> {

    ApiRepository apiService;

    private Disposable downloadSubscription;
    private Disposable checkSubscription;

    @State
    boolean isCheckVersion = false;

    @Override
    protected void onTakeView(MainActivity view) {
        attachActivity(view);
    }

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    protected void attachActivity(MainActivity view) {
        super.onTakeView(view);
        // The check is skipped on one named channel and after it has once succeeded.
        if(!isCheckVersion && !AppUtils.isChannel("google play")){
            checkVersion();
        }
    }


    /**
     * 获取版本信息
     */
    public void checkVersion() {
        // Repeated calls therefore keep only the latest check subscription.
        if (checkSubscription != null) {
            remove(checkSubscription);
        }

            //第一步检测补丁，第二步检测版本 并发起补丁的下载安装
            add(checkSubscription = Observable.fromCallable(this::hasLocalPatch)
                    .subscribeOn(Schedulers.io())
                    .flatMap(bool -> apiService.checkUpdate(1))
                    .compose(deliverFirst())
                    .subscribe(this.<Response<UpdateInfo>>getSubscribe(
                            (view, updateInfoResponse) -> {
                                isCheckVersion = true;

                                UpdateInfo updateInfo = updateInfoResponse.data;
                                UpdateInfo old = UpdateManager.getInstance().getUpdateInfo();

                                //下载补丁
                                if (updateInfo != null && updateInfo.hotFix != null) {
                                    downloadHotFix(updateInfo.hotFix);
                                }

                                // Stored info whose version has left the INIT status takes
                                // priority: VersionActivity opens and the new reply is not stored.
                                // Otherwise the new reply replaces the stored info, and
                                // VersionActivity opens only if the reply carries a version. For
                                // example, with no stored info, a reply that has a version is
                                // stored and VersionActivity opens.
                                if (old != null && old.version != null && !old.version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
                                    ActivityLauncher.startActivityWithAnim(view, VersionActivity.class, null, R.anim.anim_activity_fade_in, 0);
                                }else{
                                    UpdateManager.getInstance().setUpdateInfo(updateInfo);
                                    if (updateInfo != null && updateInfo.version != null){
                                        ActivityLauncher.startActivityWithAnim(view, VersionActivity.class, null, R.anim.anim_activity_fade_in, 0);
                                    }
                                }
                            },
                            (view, throwable) -> {
                            })));
    }

    /**
     * 下载热修复补丁
     */
    public void downloadHotFix(UpdateInfo.DownloadInfo downloadInfo) {
        // Hot fixes are never downloaded or applied on these two named channels.
        if (AppUtils.isChannel("google play") || AppUtils.isChannel("market360"))
            return;
        // With no info passed in, the hotFix of the stored update info is used; with neither, the
        // method does nothing.
        if (downloadInfo == null) {
            UpdateInfo info = UpdateManager.getInstance().getUpdateInfo();
            if (info != null) {
                downloadInfo = info.hotFix;
            }
        }
        if (downloadInfo == null) return;

        File patch = FileUtils.getHotfixFile(downloadInfo.fixVer, downloadInfo.md5);
        // A patch file already on disk whose MD5 matches is applied without being downloaded
        // again.
        if (patch != null && patch.exists() && AppUtils.verifyFileMd5(patch, downloadInfo.md5)) {
            tryApplyPatch(downloadInfo.fixVer, downloadInfo.md5);
        } else {
            if (downloadSubscription != null) {
                remove(downloadSubscription);
            }

            final UpdateInfo.DownloadInfo patchInfo = downloadInfo;
            // The download and the file write both run on io threads. The file is named from
            // fixVer and md5, so tryApplyPatch finds it by the same pair.
            add(downloadSubscription = apiService.download(patchInfo.downUrl)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(ResponseBody::byteStream)
                    .flatMap(bodyIn -> {
                        Observable<? extends File> data;
                        try {
                            File downloadedPatch = FileUtils.writeStreamToFile(bodyIn, FileUtils.getHotfixFile(patchInfo.fixVer, patchInfo.md5));
                            if (downloadedPatch == null) {
                                // A null result from the write, or any exception during it,
                                // becomes an ApiException with code -1 and the download error
                                // text, which the empty handlers below then drop.
                                data = Observable.error(new ApiException(-1, AppContext.getString(R.string.tip_download_error)));
                            } else {
                                // The patch is applied right after it is written, still on the io
                                // thread.
                                tryApplyPatch(patchInfo.fixVer, patchInfo.md5);
                                data = Observable.just(downloadedPatch);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            data = Observable.error(new ApiException(-1, AppContext.getString(R.string.tip_download_error)));
                        }
                        return data;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.deliverFirst())
                    .subscribe(this.getSubscribe(
                            (v, file) -> {

                            },
                            (v, throwable) -> {
                            })));
        }
    }


    /**
     * 测试是否有补丁下载下来，如果有则安装
     */
    private boolean hasLocalPatch() {
        File hotfixDir = FileUtils.getHotfixDir();
        if (hotfixDir != null && hotfixDir.isDirectory() && hotfixDir.exists()) {
            // Only patch files named <ver>_<md5>; the directory also holds a .nomedia file.
            File[] patches = hotfixDir.listFiles(file -> file.getName().contains("_"));
            if (patches == null || patches.length == 0) return false;
            // The listing has no order of its own; the newest file goes last.
            Arrays.sort(patches, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));

            final File patch = patches[patches.length - 1];
            String name = patch.getName();
            // For example, "3_abc" gives version "3" and md5 "abc"; any parts after the second are
            // ignored.
            String[] splits = name.split("_");
            if (splits != null && splits.length >= 2) {
                return tryApplyPatch(splits[0], splits[1]);
            }
        }
        return false;
    }

    /**
     * 校验补丁包完整性并安装
     */
    private boolean tryApplyPatch(String version, String md5) {
        try {
            // Every failed check returns false, including a bad MD5 or a thrown exception; true
            // means an install request was handed to Tinker.
            if (TextUtils.isEmpty(version) || TextUtils.isEmpty(md5)) return false;
            File patch = FileUtils.getHotfixFile(version, md5);
            if (AppUtils.verifyFileMd5(patch, md5)) {
                com.tencent.tinker.lib.tinker.Tinker tinker = com.tencent.tinker.lib.tinker.Tinker.with(AppContext.getInstance().getContext());
                if (tinker.isTinkerLoaded()) {
                    // Versions are compared as numbers. A loaded patch "1.2" against "1.5" cleans
                    // the old patch and installs the new one, while an equal or lower version
                    // returns false. A version that is missing or not numeric throws, the
                    // exception is swallowed below, and the result is false.
                    String oldPatchVersion = tinker.getTinkerLoadResultIfPresent().getPackageConfigByName("patchVersion");
                    //如果没新版则不再先干掉旧的已安装的补丁
                    if (Double.valueOf(oldPatchVersion) < Double.valueOf(version)) {
                        tinker.cleanPatch();
                        com.tencent.tinker.lib.tinker.TinkerInstaller.onReceiveUpgradePatch(AppContext.getInstance().getContext(), patch.getAbsolutePath());
                        return true;
                    }
                } else {
                    // With no patch loaded, the new one is installed directly.
                    com.tencent.tinker.lib.tinker.TinkerInstaller.onReceiveUpgradePatch(AppContext.getInstance().getContext(), patch.getAbsolutePath());
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
