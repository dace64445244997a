/*
 * Fetches a production's export data and hands it to PreviewActivity. deliverFirst passes the
 * first result to the attached view. On success the loading dialog closes and renderView receives
 * the response's data; on error the dialog closes and an API error toast appears.
 */
package com.soldalin.tushuo.ui.module.video;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.ui.base.BasePresent;

import javax.inject.Inject;

public class PreviewPresent extends BasePresent<PreviewActivity> {

    @Inject
    ApiRepository mDataManager;


    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    public void getData(String id){

        add(mDataManager.exportProduction(id)
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, response) -> {
                    activity.closeLoadingDialog();
                    activity.renderView(response.data);

                }, (activity, error) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(error);
                })));

    }
}
