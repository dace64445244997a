/*
 * loadTemplateTypes runs getTemplateTypes(1) on the io scheduler and observes on the main thread.
 * Through deliverFirst it hands the attached TemplateTypeActivity either response.data.list, or
 * null when data is null, or the error.
 */
package com.soldalin.tushuo.ui.module.Home;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.ui.base.BasePresent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the template types that TemplateTypeActivity shows as its filter row.
 */
public class TemplateTypePresent extends BasePresent<TemplateTypeActivity> {

    /**
     * Package-visible so that TemplateTypePresentInjector can assign it. It must be set before
     * loadTemplateTypes runs.
     */
    ApiRepository api;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    public void loadTemplateTypes() {
        add(api.getTemplateTypes(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(deliverFirst())
                .subscribe(getSubscribe(
                        (activity, response) -> activity.showTemplateTypes(response.data == null ? null : response.data.list),
                        (activity, error) -> activity.showTypesError(error))));
    }
}
