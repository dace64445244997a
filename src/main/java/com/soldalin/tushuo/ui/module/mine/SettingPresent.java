/*
 * Runs the settings screen's network update check. The answer is stored in UpdateManager, a
 * hot-fix event is posted on EventBus when one is sent, and the activity is told to open the
 * update screen or to show the "no new version" dialog.
 */
package com.soldalin.tushuo.ui.module.mine;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.ActivityLauncher;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.model.event.HotFixEvent;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.ui.module.update.VersionActivity;
import com.soldalin.tushuo.ui.module.update.UpdateManager;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

public class SettingPresent extends BasePresent<SettingActivity> {

    @Inject
    ApiRepository api;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    /**
     * The argument 0 is passed as given. checkVersion calls this only after it has found no held
     * version past INIT.
     */
    public void checkUpdate() {
        //从网络拉去更新内容
        add(api.checkUpdate(0)
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, response) -> {
                    UpdateInfo updateInfo = response.data;
                    UpdateInfo currentInfo = UpdateManager.getInstance().getUpdateInfo();

                    // The held info is read again when the answer arrives. If its version is past
                    // INIT by then, the fresh answer is neither stored nor posted, and the update
                    // screen opens.
                    if (currentInfo != null && currentInfo.version != null && !currentInfo.version.isStatus(UpdateInfo.DownloadStatus.INIT)) {
                        //直接进入更新界面
                        ActivityLauncher.start(activity, VersionActivity.class, null, R.anim.anim_activity_fade_in, 0);
                        activity.closeLoadingDialog();
                    } else {
                        // The hot-fix event is posted before the info is stored, and even when the
                        // answer has no version.
                        if(updateInfo != null && updateInfo.hotFix != null)
                            EventBus.getDefault().post(new HotFixEvent(updateInfo.hotFix));

                        // The answer is stored even when it is null, which replaces any info held
                        // before.
                        UpdateManager.getInstance().setUpdateInfo(updateInfo);
                        //如果有新版本
                        if (updateInfo != null && updateInfo.version != null) {
                            //更新升级信息
                            ActivityLauncher.start(activity, VersionActivity.class, null, R.anim.anim_activity_fade_in, 0);
                        }
                        activity.closeLoadingDialog();

                        //如果没有新版本，则显示弹窗
                        if (updateInfo == null || updateInfo.version == null) {
                            // A null answer or a null version leads here. A present version opens
                            // the update screen and shows no dialog.
                            activity.showNewVersionDialog();
                        }
                    }

                }, (activity,error) -> {
                    // On error nothing is stored. The dialog closes and the error is shown.
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(error);
                })));
    }
}
