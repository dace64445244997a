/*
 * Fetches export data for a product and hands the result to the attached preview activity. The
 * activity's loading dialog is closed on both success and failure.
 */
package com.soldalin.tushuo.ui.module.login;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.ui.base.BasePresent;

public class CanvasPreviewPresent extends BasePresent<CanvasPreviewActivity> {
    ApiRepository apiService;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    public void loadExportData(String productID) {
        // Only the first emitted response reaches the view, and only once a view is attached; an
        // error shows the API error toast instead.
        add(apiService.exportProduction(productID)
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, response) -> {
                    activity.closeLoadingDialog();
                    activity.addPreviewView(response.data);
                }, (activity, error) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(error);
                })));
    }
}
