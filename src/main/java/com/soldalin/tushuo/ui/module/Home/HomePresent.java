/*
 * Loads the home screen data and drives HomeFragment with it. fetchHomeItems turns one HomeData
 * response into a flat, ordered list of HomeItem rows. loadHome runs it with the flag set to true;
 * once the fragment has shown that list, checkForUpdates runs it again with the flag false and
 * redraws only if the second list serializes differently. loadRecommendTemplates is a separate
 * request that refreshes just the recommendation sections. Every subscription is registered with
 * add and passed through deliverFirst before it reaches the fragment.
 */
package com.soldalin.tushuo.ui.module.Home;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.HomeData;
import com.soldalin.tushuo.model.HomeItem;
import com.soldalin.tushuo.ui.base.BasePresent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * HomePresent
 */
public class HomePresent extends BasePresent<HomeFragment> {

    /**
     * Filled by component.inject in inject; every request below goes through it.
     */
    @Inject
    ApiRepository apiService;

    @Override
    public void inject(AppComponent component) {
        component.inject(this);
    }

    public void loadHome() {
        // Work runs on an io thread and the result is handled on the main thread; a failure puts
        // the fragment's loading view into its error state.
        add(fetchHomeItems(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(deliverFirst())
                .subscribe(getSubscribe((fragment, homeItems) -> {
                    fragment.showHomeItems(homeItems);
                    // The update check starts only after the first list is shown, because it
                    // compares against exactly that list.
                    checkForUpdates(homeItems);
                }, ((fragment, error) -> fragment.loadingHelper.showError(error)))));
    }

    /**
     * 检查更新
     *
     * @param currentHomeItems 当前已经展示的item
     */
    private void checkForUpdates(List<HomeItem> currentHomeItems) {
        add(fetchHomeItems(false)
                .filter(new Predicate<List<HomeItem>>() {
                    @Override
                    public boolean test(List<HomeItem> homeItems) throws Exception {
                        // Both lists are compared as Gson JSON text, so a difference in any
                        // serialized field or in item order counts as a change; an equal result is
                        // filtered out and nothing is redrawn.
                        Gson gson = new Gson();
                        String currentContent = gson.toJson(currentHomeItems);
                        String content = gson.toJson(homeItems);
                        return !content.equals(currentContent);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(deliverFirst())
                .subscribe(getSubscribe((fragment, homeItems) -> fragment.showHomeItems(homeItems), (fragment, apiError) -> {
                    // Unlike loadHome, a failure here only shows a toast and leaves the content
                    // already on screen.
                    ToastUtils.showApiError(apiError);
                })));
    }

    /**
     * 加载推荐模板
     */
    public void loadRecommendTemplates() {
        add(apiService.getRecommendTemplates()
                .compose(deliverFirst())
                .subscribe(getSubscribe((fragment, listDataResponse) -> {
                    // A missing or empty list is ignored, and the error callback is empty, so a
                    // failed request leaves the current recommendations as they are.
                    if (listDataResponse.data != null && !listDataResponse.data.isListEmpty()) {
                        fragment.updateRecommendTemplates(listDataResponse.data.list);
                    }
                }, (fragment, apiError) -> {
                })));
    }

    private Observable<List<HomeItem>> fetchHomeItems(boolean isNetwork) {
        return apiService.getHomeData(isNetwork)
                .map((homeDataResponse) -> {
                    List<HomeItem> homeItems = new ArrayList<>();

                    HomeData homeData = homeDataResponse.data;
                    if (homeData != null) {
                        if (homeData.banners != null && !homeData.banners.isEmpty()) {
                            HomeItem item = new HomeItem();
                            // banner item
                            item.tId = HomeItem.TYPE_HEAD_BANNER;
                            item.banners = homeData.banners;
                            homeItems.add(item);
                        }

                        if (homeData.menus != null && !homeData.menus.isEmpty()) {
                            HomeItem item = new HomeItem();
                            // menu item
                            item.tId = HomeItem.TYPE_HEAD_MENU;
                            item.menus = homeData.menus;
                            homeItems.add(item);
                        }

                        if (homeData.homeItems != null && !homeData.homeItems.isEmpty()) {
                            for (HomeItem item : homeData.homeItems) {
                                // Each section is split into a title row and a content row that
                                // share its tId; a blank title or an empty template list drops
                                // only that row.
                                if (!TextUtils.isEmpty(item.title)) {
                                    HomeItem titleItem = new HomeItem();
                                    titleItem.tId = item.tId;
                                    titleItem.title = item.title;
                                    titleItem.showRightButton = item.showRightButton;
                                    homeItems.add(titleItem);
                                }

                                if (item.templates != null && !item.templates.isEmpty()) {
                                    HomeItem contentItem = new HomeItem();
                                    contentItem.tId = item.tId;
                                    contentItem.templates = item.templates;
                                    homeItems.add(contentItem);
                                }
                            }
                        }
                    }


                    return homeItems;
                });
    }

}
