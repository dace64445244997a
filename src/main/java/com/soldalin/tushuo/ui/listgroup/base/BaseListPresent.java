/*
 * Keeps the item list behind a paged list screen and loads pages with RxJava. onCreate registers
 * one restartable request, whose factory asks requestPage for page pageIndex + 1 on the io
 * scheduler and turns a null or failed response into an ApiException. Its callbacks run on the
 * main thread: success appends the items and advances pageIndex, while failure goes to the error
 * or empty state or to onPageError. reload resets or keeps pageIndex and restarts that request.
 * Each change to the list, including removeItems, is reported through ListPageView so the adapter
 * built on getItems stays in step.
 */
package com.soldalin.tushuo.ui.listgroup.base;

import android.os.Bundle;

import io.reactivex.functions.BiConsumer;
import io.reactivex.Observable;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.model.ListData;
import com.soldalin.tushuo.model.Response;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.base.BasePresent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListPresent<D, V extends ListPageView> extends BasePresent<V> {
  public ApiRepository api;

  private int pageIndex = 0;
  private List<D> items = new ArrayList<>();

  @Override protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // reload passes this same id to start(), so the two must match for reload to rerun this
    // request.
    int id = 1118481;

    this.<Response<ListData<D>>>restartableMyFirst(id, () -> {
      // pageIndex counts pages already loaded and is read each time the request starts, so the
      // first request asks for page 1.
      return requestPage(pageIndex + 1)
          .flatMap(listDataResponse -> {
            Observable<Response<ListData<D>>> result;
            if (listDataResponse == null) {
              //-90000：没有返回数据
              result = Observable.error(new ApiException(-90000, null));
            } else {
              //请求成功但列表为空时记为-90004
              listDataResponse.code =
                  listDataResponse.isSuccess() && listDataResponse.isListEmpty() ? -90004 : listDataResponse.code;
              // The -90004 code set just above is what showErrorOrEmpty matches to show the empty
              // state instead of an error.
              result = !listDataResponse.isSuccess() ? Observable.error(new ApiException(listDataResponse)) : Observable.just(listDataResponse);
            }
            return result;
          })
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }, (listPageView, listDataResponse) -> {

      onBeforeCallback(listPageView);

      // The clear sends no notification itself; insertItems then reports prevTotalCount 0, and the
      // view refreshes the whole adapter.
      if (isFirstPage()) {
        items.clear();
      }

      insertItems(items.size(), listDataResponse.data.list, listPageView);

      if (this.isFirstPage()) {
        listPageView.onFirstPageReady();
      }
      listPageView.onDataLoaded(this.isFirstPage(), this.items);
      // Incremented last, so isFirstPage still describes the page just delivered in the calls
      // above.
      pageIndex ++;
    }, (listPageView, throwable) -> {
      onBeforeCallback(listPageView);

      // With showsEmptyOnFirstPage true, a failed first page still signals onFirstPageReady and is
      // then passed to onPageError instead of the full error or empty view.
      if (isFirstPage() && showsEmptyOnFirstPage()) {
        listPageView.onFirstPageReady();
      }

      if (isFirstPage() && !showsEmptyOnFirstPage()) {
        showErrorOrEmpty(listPageView, throwable);
      }
      else {
        // pageIndex is not advanced on failure, so a later reload(false) requests the same page
        // again.
        listPageView.onPageError(throwable, pageIndex);
      }
    });
  }

  public abstract Observable<Response<ListData<D>>> requestPage(int pageIndex);

  protected void onBeforeCallback(V view) {

  }

  //首页失败时是否交给onPageError处理，而不显示错误或空页面
  public boolean showsEmptyOnFirstPage(){
    return false;
  }
  /**
   * 是否是首页
   */
  public boolean isFirstPage(){
    return pageIndex == 0;
  }

  /**
   * true restarts at page 1 (pageIndex 0); false keeps the count and fetches the next page.
   */
  public void reload(boolean fromFirstPage){
    pageIndex = fromFirstPage ? 0 : pageIndex;
    start(1118481);
  }

  public void showErrorOrEmpty(V view, ApiException error){

    if (error.code == -90004) {
      view.showEmptyState();
    }
    else {
      view.showError(error);
    }
  }

  public List<D> getItems(){
    return items;
  }
  public boolean isEmpty(){
    return items == null || items.isEmpty();
  }

  /**
   * adapterPosToRemove is an adapter position; subtracting the view's header count gives the index
   * in items.
   */
  public void removeItems(final boolean uiIsEmpty, final int adapterPosToRemove, final int itemCount) {

    deliverToView((listPageView, o) -> {
      int dataPosToRemove = adapterPosToRemove - listPageView.getHeaderCount();

      // Ignores an empty list, a zero count and ranges that run past the end: with 10 items and
      // itemCount 3, data positions above 7 return without a change.
      if (items.size() == 0 || itemCount == 0 || dataPosToRemove > items.size() - itemCount) {
        return;
      }

      int prevTotalCount = items.size();

      if (itemCount == items.size()) {
        items.clear();
      } else {
        // Removing at the same index itemCount times takes out a contiguous range, because each
        // removal shifts the rest left.
        for (int i = 0; i < itemCount; i++) {
          items.remove(dataPosToRemove);
        }

      }

      listPageView.onItemsRemoved(
          uiIsEmpty && items.size() == 0, adapterPosToRemove, itemCount, prevTotalCount);
    });
  }

  private void insertItems(int dataPosToInsert, List<D> insertList, V listPageView){

    if (insertList != null && !insertList.isEmpty()) {
      int adapterPosToInsert = dataPosToInsert + listPageView.getHeaderCount();

      // Out-of-range positions return before the list is touched, so no notification is sent.
      if (dataPosToInsert < 0 || dataPosToInsert > items.size()) {
        return;
      }

      int prevTotalCount = items.size();

      items.addAll(dataPosToInsert, insertList);

      listPageView.onItemsInserted(adapterPosToInsert, insertList.size(), prevTotalCount);
    }
  }


  /**
   * Passes the attached view to the action through deliverFirst; the error branch of split does
   * nothing and stream errors are only printed.
   */
  private void deliverToView(BiConsumer<V, Object> view) {

    this.add(Observable.just(new Object()).compose(deliverFirst())
            .subscribe(deliverer -> {
              deliverer.split(view, (v, objectResponse) -> {

              });
            }, t -> {
              t.printStackTrace();
            })
    );
  }

  /**
   * After this, getItems returns null and isEmpty returns true.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (items != null) {
      items.clear();
      items = null;
    }
  }
}
