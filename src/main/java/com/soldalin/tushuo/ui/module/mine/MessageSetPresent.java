/*
 * Presenter that sends one message-switch change to ApiRepository and reports the result to
 * MessageSetActivity.
 */
package com.soldalin.tushuo.ui.module.mine;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.util.ToastUtils;

import javax.inject.Inject;

public class MessageSetPresent extends BasePresent<MessageSetActivity> {

    @Inject
    ApiRepository api;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }


    public void updateSetting(int type,boolean state){
        // On success it closes the loading dialog and has the activity redraw the toggle of the
        // same type. On failure it closes the dialog and shows the API error without touching the
        // toggle.
        add(api.setSwitch(type,state)
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity,data)->{
                    activity.closeLoadingDialog();
                    activity.refreshSwitch(type);
                },(activity,error)->{
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(error);
                })));
    }

}
