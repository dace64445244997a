/*
 * Supplies pages of the user's productions to TuShuoLatelyActivity's list, passing the API result
 * straight through without adding header rows.
 */
package com.soldalin.tushuo.ui.module.mine;

import io.reactivex.Observable;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.ui.listgroup.base.BaseListPresent;

public class TuShuoLatelyPresent extends BaseListPresent<Production,TuShuoLatelyActivity> {

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    @Override
    public Observable<Response<ListData<Production>>> requestPage(int page) {
        // The server's response, code and message included, is returned unchanged.
        return api.getMyProductions(page);
    }
}
