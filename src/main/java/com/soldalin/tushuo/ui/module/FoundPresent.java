/*
 * Fetches pages of the found list using a query_ids token that the server returns, and turns each
 * reply into a new list response for BaseListPresent. When a refresh comes back empty while items
 * are shown, it keeps those items.
 */
package com.soldalin.tushuo.ui.module;

import android.text.TextUtils;

import io.reactivex.Observable;

import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.ui.listgroup.base.BaseListPresent;

import java.util.ArrayList;

public class FoundPresent extends BaseListPresent<Production, FoundFragment> {

    /**
     * Token sent with each request: null before the first load, then the last reply's query_ids,
     * or empty when that reply had no data.
     */
    private String queryIds;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    @Override
    public Observable<Response<ListData<Production>>> requestPage(int page) {
        // A refresh while items are shown starts again from the "0,0" token.
        if (page == 1 && !isEmpty())
            queryIds = "0,0";
        return api.getFoundList(queryIds, page)
                .map(response -> {
                    Response<ListData<Production>> data;
                    // Only a refresh (page 1) that comes back empty keeps the items shown; an
                    // empty later page ends the list.
                    if (page > 1 || TextUtils.isEmpty(queryIds) || !response.isListEmpty() || isEmpty()) {
                        queryIds = response.data != null ? response.data.query_ids : "";
                        ListData<Production> listData = new ListData<>();
                        listData.list = response.data != null ? response.data.list : new ArrayList<>();
                        data = new Response<>(1, null, listData);
                    } else {
                        // For example, a refresh with items shown sends "0,0". An empty reply then
                        // fails all four tests, so the shown items come back as copies and
                        // queryIds stays "0,0".
                        data = copyCachedResponse();
                    }
                    return data;
                });
    }

    /**
     * Builds a success response (code 1, no message) whose list holds item.clone() of each shown
     * item, in the same order.
     */
    private Response<ListData<Production>> copyCachedResponse() {
        ListData<Production> data = new ListData<>();
        data.list = new ArrayList<>();
        for (Production item : getItems()) {
            data.list.add(item.clone());
        }
        return new Response<>(1, null, data);
    }
}
