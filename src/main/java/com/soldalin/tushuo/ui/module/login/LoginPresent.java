/*
 * Sends the login request. On success the activity closes its dialog and navigates on; on failure
 * the server's message is shown in a long toast.
 */
package com.soldalin.tushuo.ui.module.login;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.ui.base.BasePresent;

public class LoginPresent  extends BasePresent<LoginActivity> {

    public ApiRepository apiService;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    /**
     * The server's login takes (name, phone, weixinId, iconUrl, gender): the nickname is the name
     * and the WeChat credential the weixinId.
     */
    public void login(String platform, String openID, String unionID, String accessToken, String nickname) {
        // Of the five parameters, only nickname and accessToken are forwarded. The platform,
        // openID and unionID parameters are unused, and the remaining arguments are null.
        add(apiService.login(nickname, null, accessToken, null, null)
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, response) -> {
                    activity.closeLoadingDialog();
                    activity.navigateToNativePage();
                }, (activity, apiError) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showLongToast(apiError.message);
                }))
        );
    }
}
