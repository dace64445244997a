/*
 * Fetches update info from the server for `VersionActivity` and stores any version it gets in
 * `UpdateManager` before asking the screen to show it. The `api` field is set through `inject`.
 * `deliverFirst` hands the first result to the screen when one is attached.
 */
package com.soldalin.tushuo.ui.module.update;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.model.UpdateInfo;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.util.ToastUtils;

public class VersionPresent extends BasePresent<VersionActivity> {


    /**
     * Set by `VersionPresentMembersInjector` through the app component.
     */
    ApiRepository api;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    public void checkVersion() {
        add(api.checkUpdate(1)
                .compose(deliverFirst())
                .subscribe(getSubscribe(
                        (versionActivity, response) -> {
                            versionActivity.closeLoadingDialog();
                            UpdateInfo info = response.data;
                            // A reply without a version stores nothing. The loading dialog still
                            // closes, and the screen's `requesting` stays true.
                            if (info != null && info.version != null) {
                                UpdateManager.getInstance().setUpdateInfo(info);
                                versionActivity.showUpdateInfo(info);
                            }
                        }, (versionActivity, throwable) -> {
                            // On error the user sees the API error toast and the screen closes.
                            versionActivity.closeLoadingDialog();
                            ToastUtils.showApiError(throwable);
                            versionActivity.finish();
                        }
                )));
    }


}
