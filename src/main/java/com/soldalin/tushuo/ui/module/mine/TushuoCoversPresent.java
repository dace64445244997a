/*
 * Presenter for the cover grid. BaseListPresent pages through covers by calling requestPage.
 * uploadCovers sends the user's picked images and then asks the activity to reload.
 */
package com.soldalin.tushuo.ui.module.mine;

import io.reactivex.Observable;

import com.google.gson.Gson;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.model.TuShuoCover;
import com.soldalin.tushuo.ui.listgroup.base.BaseListPresent;

import java.util.List;

public class TushuoCoversPresent extends BaseListPresent<TuShuoCover, TushuoCoversActivity> {
    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }


    @Override
    public Observable<Response<ListData<TuShuoCover>>> requestPage(int page) {
        // Forwards the page number unchanged to the covers endpoint.
        return api.getCovers(page);
    }

    public void uploadCovers(List<String> covers){
        // The list is sent as one JSON array string, for example ["a.jpg","b.jpg"].
        String json = new Gson().toJson(covers);
        add(api.uploadCovers(json)
                .compose(this.deliverFirst())
                .subscribe(getSubscribe((activity, production) -> {
                    activity.closeLoadingDialog();
                    // Reloads the grid so newly uploaded covers appear.
                    activity.loadData(false);
                }, (activity, throwable) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(throwable);
                })));
    }
}
