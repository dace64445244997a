/*
 * Presenter for WebActivity that reports a product view through the injected ApiRepository.
 */
package com.soldalin.tushuo.ui.webgroup;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.ui.base.BasePresent;

/**
 * 网页
 */
public class WebPresent extends BasePresent<WebActivity> {

    /**
     * Filled in by WebPresentInjector when inject runs.
     */
    public ApiRepository api;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    /**
     * 记录作品浏览。The answer is not shown.
     */
    public void reportView(String productId) {
        // The subscription is handed to add, and both the result and any error are dropped.
        add(api.reportView(productId).subscribe(response -> {
        }, error -> {
        }));
    }
}
