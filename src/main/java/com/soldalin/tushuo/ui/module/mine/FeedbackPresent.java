/*
 * Presenter that sends the feedback form to ApiRepository and reports the result back to
 * FeedbackActivity.
 */
package com.soldalin.tushuo.ui.module.mine;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.util.ToastUtils;

import javax.inject.Inject;

public class FeedbackPresent extends BasePresent<FeedbackActivity> {


    /**
     * Filled by appComponent.inject inside inject, so it is null until that call runs.
     */
    @Inject
    ApiRepository api;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }


    /**
     * 上传用户反馈
     *
     * @param phone 手机号
     * @param wx    微信号
     * @param desc  描述文字
     * @param type  反馈类型
     */
    public void submitFeedback(String phone, String wx, String desc, int type) {
        // The API takes the description first, unlike this method's phone-first order.
        // deliverFirst hands the first result to the attached activity. Success closes the loading
        // dialog, toasts and finishes; failure closes the dialog and toasts the error message.
        add(api.submitFeedback(desc, phone, wx, type)
                .compose(deliverFirst())
                .subscribe(getSubscribe((view, data) -> {
                    view.closeLoadingDialog();
                    ToastUtils.showToast(R.string.tip_submit_feed_succeed);
                    view.finish();
                }, (view, error) -> {
                    view.closeLoadingDialog();
                    ToastUtils.showToast(error.message);
                })));
    }


}
