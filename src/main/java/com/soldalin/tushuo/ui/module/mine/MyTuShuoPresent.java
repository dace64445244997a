/*
 * Builds the current user's production list for the "mine" screen and runs the delete, copy and
 * remove actions on its rows. requestPage fetches one page and turns each production into a row,
 * inserting a time-header row wherever the time changes; lastTime carries the last time seen from
 * one page to the next. Delete and copy both go through reloadAfter, which reloads the whole list.
 * Remove instead edits the loaded rows in place through updateTimeHeader and isIsolatedItem,
 * taking out a header that would be left with no item under it.
 */
package com.soldalin.tushuo.ui.module.mine;

import io.reactivex.Observable;

import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Production;
import com.soldalin.tushuo.model.ProductionComponent;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.ui.listgroup.base.BaseListPresent;

import java.util.ArrayList;
import java.util.List;

public class MyTuShuoPresent extends BaseListPresent<ProductionComponent,MyTuShuoActivity> {

    /**
     * Time of the last production seen. It is kept across pages, so a page that continues the
     * previous page's time starts without a second header; the first page starts afresh.
     */
    private String lastTime = "";

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    @Override
    public Observable<Response<ListData<ProductionComponent>>> requestPage(int page) {
        // Page 1 clears lastTime, so a refresh always opens with a header, even when its first
        // time equals the last time of the old list.
        if (page == 1) lastTime = "";
        return api.getProductions(page)
                .map(response -> {
                    List<ProductionComponent> list = new ArrayList<>();
                    // Null data or an empty list gives a page with no rows, and lastTime is left
                    // as it was.
                    if(response.data != null && !response.data.isListEmpty()) {
                        for (Production production:response.data.list) {
                            String currentTime = production.time;
                            // A header is added only when the time differs from the previous
                            // row's. For example, times A, A, B on a page give TIME A, item, item,
                            // TIME B, item; if the next page starts with B, it gets no header of
                            // its own.
                            if(!lastTime.equals(currentTime)) {
                                ProductionComponent timeComponent = new ProductionComponent();
                                timeComponent.time = currentTime;
                                timeComponent.type = ProductionComponent.TIME;
                                list.add(timeComponent);
                            }
                            lastTime = currentTime;

                            ProductionComponent productionComponent = new ProductionComponent();
                            productionComponent.type = ProductionComponent.TEMPLATE;
                            productionComponent.production = production;
                            list.add(productionComponent);
                        }
                    }

                    ListData<ProductionComponent> listData = new ListData<>();
                    listData.list = list;

                    // The page is always wrapped as code 1 with a null message, whatever code and
                    // message the server sent.
                    return new Response<>(1,null,listData);
                });
    }

    /**
     * On success the list is reloaded rather than edited, unlike removeProduction.
     */
    public void deleteProduction(String productID) {
        reloadAfter(api.deleteProduction(productID));
    }

    /**
     * The copy is a new row from the server, so the list is reloaded as after a delete.
     */
    public void copyProduction(String productID) {
        reloadAfter(api.copyProduction(productID));
    }

    /**
     * Shared by delete and copy. Any Response subtype is accepted because the body is only handed
     * to the toast. On failure only the dialog is closed and the error shown, and the list is left
     * untouched.
     */
    private <T extends Response<?>> void reloadAfter(Observable<T> call) {
        add(call
                .compose(deliverFirst())
                .subscribe(
                        getSubscribe((activity,response) -> {
                            activity.closeLoadingDialog();
                            // After a delete or a copy, the list is reloaded from the server
                            // instead of being edited in place.
                            activity.loadData(false);
                            ToastUtils.showResponseMessage(response);
                        }, (activity,error) -> {
                            activity.closeLoadingDialog();
                            ToastUtils.showApiError(error);
                        })));
    }

    /**
     * 删除条目
     */
    public void removeProduction(String productID, int position) {
        // On success the rows are edited locally and no reload happens. The position is the row's
        // index in getItems(), which counts the header rows too.
        add(api.removeProduction(productID)
                .compose(deliverFirst())
                .subscribe(
                        getSubscribe((activity,response) -> {
                            // The rows are removed before the dialog closes and the message is
                            // shown. The error path changes no rows.
                            updateTimeHeader(activity,position);
                            activity.closeLoadingDialog();
                            ToastUtils.showResponseMessage(response);
                        }, (activity,error) -> {
                            activity.closeLoadingDialog();
                            ToastUtils.showApiError(error);
                        })));
    }

    private void updateTimeHeader(MyTuShuoActivity activity, int position) {
        if(position < 0 || position >= getItems().size())
            return;//防止外面下标越界
        // In TIME X, item, TIME Y, item, removing index 1 also drops its header at index 0.
        // Removing the only item under its header deletes two rows starting at position - 1. The
        // first argument passed is whether those two are the list's only rows.
        if(isIsolatedItem(getItems(), position)) //如果是时间头底下的唯一item
            removeItems(getItems().size() == 2,position - 1,2);//删除时间头和item
        else//不是的话
            removeItems(false,position,1);//删除item
    }

    /*
     * 判定当前的position是不是只有一个的item
     */
    private boolean isIsolatedItem(List<ProductionComponent> list, int position) {
        // At index 0 there is no previous row, so status stays true and only the next row decides.
        // For the last row only the previous row decides. For example, in TIME, item, item, index
        // 1 gives false because the next row is an item.
        boolean status = true;
        //如果前一个是时间头
        if(position > 0)
            status = list.get(position - 1).type == ProductionComponent.TIME;
        //如果前一个是时间头且后一个不是item
        if(status && position + 1 < list.size())
            status = list.get(position + 1).type == ProductionComponent.TIME;

        return status;
    }
}
