/*
 * Turns an activity into a paged list screen driven by a BaseListPresent. onCreate inflates a
 * ViewStub into either a pull-to-refresh layout or a bare RecyclerView and wraps that content in a
 * LoadingView. It then builds the adapter over the presenter's own item list, optionally wraps it
 * for load-more, and starts the first load. The presenter reports inserted or removed ranges,
 * finished pages and failures through ListPageView, and this class turns them into adapter
 * notifications and loading, empty or error states. Pull-to-refresh, load-more and retry all end
 * in a call to the presenter's reload.
 */
package com.soldalin.tushuo.ui.listgroup.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.base.BaseActivity;
import com.soldalin.tushuo.ui.listgroup.LoadingConfig;
import com.soldalin.tushuo.ui.listgroup.wrapper.AbsLoadMoreWrapper;
import com.soldalin.tushuo.ui.listgroup.wrapper.HeaderAndFooterWrapper;
import com.soldalin.tushuo.ui.listgroup.wrapper.LoadMoreWrapper;
import com.soldalin.tushuo.ui.loading.LoadingCallback;
import com.soldalin.tushuo.ui.loading.LoadingView;
import com.soldalin.tushuo.ui.loading.RetryListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public abstract class BaseListActivity<D, P extends BaseListPresent> extends BaseActivity<P> implements
    ListPageView<D>, AbsLoadMoreWrapper.LoadMoreListener{
  private RecyclerView recyclerView;

  private RecyclerView.Adapter dataAdapter;
  private RecyclerView.Adapter adapter;
  private PtrFrameLayout refreshLayout;

  private LoadingView loadingController;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LoadingConfig config = new LoadingConfig();

    // The id from getStubId must name a ViewStub in the activity's current layout; the config is
    // handed to getStubId before any of its flags are read.
    ViewStub stub = findViewById(getStubId(config));
    stub.setLayoutResource(config.isRefreshEnabled() ? R.layout.layout_list_refresh_loadmore : R.layout.layout_list);
    View contentView = stub.inflate();

    LoadingCallback loadingCallback = getLoadingCallback();


    // A subclass can supply its own callback through getLoadingCallback; otherwise retry from the
    // error view reloads from the first page with the loading view shown.
    if (loadingCallback == null) {
      loadingCallback = new RetryListener(config.getLoadingStyle()) {
        @Override public void onRetry() {
          loadData(true);
        }
      };
    }

    loadingController = new LoadingView(contentView, loadingCallback);

    // A pull calls loadData(false), so the list stays visible instead of switching to the full
    // loading view.
    if (config.isRefreshEnabled()) {
      refreshLayout = contentView.findViewById(R.id.refreshLayout);
      refreshLayout.setEnabled(true);
      refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
        @Override public void onRefreshBegin(PtrFrameLayout frame) {
          loadData(false);
        }
      });

    }

    // The refresh layout holds the list under id rvList; otherwise the inflated root itself must
    // be a RecyclerView, or the cast fails.
    if (contentView instanceof PtrFrameLayout) {
      recyclerView = contentView.findViewById(R.id.rvList);
    } else {
      recyclerView = (RecyclerView) contentView;
    }

    // Runs before the default layout manager is set, so a subclass can install a grid or another
    // manager here and keep it.
    onRecyclerViewReady(recyclerView);

    if (recyclerView.getLayoutManager() == null) {
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    // getItems returns the presenter's own list rather than a copy, so the adapter reads the same
    // items the presenter changes just before each notify call.
    dataAdapter = createAdapter(recyclerView, getPresenter().getItems());

    // With load-more on, adapter is the outer LoadMoreWrapper and dataAdapter the inner one;
    // header counts are taken from dataAdapter only.
    if (config.isLoadMoreEnabled()) {
      adapter = new LoadMoreWrapper(dataAdapter, config.getLoadingStyle());
      ((LoadMoreWrapper)adapter).setLoadMoreListener(this);
    }
    else {
      adapter = dataAdapter;
    }

    recyclerView.setAdapter(adapter);

    loadData(true);
  }

  public abstract RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<D> datas);
  public abstract int getStubId(LoadingConfig loadingConfig);

  public void onRecyclerViewReady(RecyclerView recyclerView){

  }

  //加载更多
  @Override public void onLoadMore() {
    // Stops a running pull refresh before fetching more; reload(false) keeps pageIndex, so the
    // request asks for the page after the last one loaded.
    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.refreshComplete();
    }
    getPresenter().reload(false);
  }


  /**
   * Starts over from page one: clears the wrapper's no-more-data flag so paging can resume,
   * optionally shows the loading view and scrolls to the top, then reload(true) resets the
   * presenter's page counter.
   */
  public void loadData(boolean showLoadingView){

    if (adapter != null && adapter instanceof LoadMoreWrapper) {
      ((LoadMoreWrapper) adapter).setNoMoreData(false);
    }

    if (showLoadingView) {
      showLoading();

      if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
        recyclerView.scrollToPosition(0);
      }
    }
    getPresenter().reload(true);
  }


  /**
   * Called after each successful page, once its items are inserted; ends the footer's loading
   * state, and for the first page also finishes a pull refresh.
   */
  @Override public void onDataLoaded(boolean isFirst, List<D> items) {

    if (adapter != null && adapter instanceof LoadMoreWrapper) {
      ((LoadMoreWrapper) adapter).onLoadMoreComplete();
    }

    if (isFirst && refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.refreshComplete();
    }
  }


  /**
   * Rebinds itemCount rows from adapterPos on; a count of zero or less does nothing.
   */
  public void onItemsChanged(int adapterPos, int itemCount) {

    if (adapter != null) {
      if (itemCount > 0) {
        if (itemCount == 1) {
          adapter.notifyItemChanged(adapterPos);
        }
        else {
          adapter.notifyItemRangeChanged(adapterPos, itemCount);
        }
      }
    }
  }

  @Override public void onItemsInserted(int insertAdapterPos, int itemCount, int prevTotalCount) {

    if (adapter != null) {
      if (itemCount > 0) {
        // The list was empty before (first page or a refill after clear), so the whole adapter is
        // refreshed and the loading view gives way to the content.
        if (prevTotalCount == 0) {

          adapter.notifyDataSetChanged();

          hideLoading();

        }
        else {
          if (itemCount == 1) {
            adapter.notifyItemInserted(insertAdapterPos);
          }
          else {
            adapter.notifyItemRangeInserted(insertAdapterPos, itemCount);
          }

          // Rebinds the rows pushed down by the insert, whose count is prevTotalCount minus the
          // data index of the insert. With 1 header, 10 old items and 5 inserted at adapter 4
          // (data 3), 7 rows from adapter 9 are rebound; an append at adapter 11 gives 10 - 10 = 0
          // and rebinds nothing.
          onItemsChanged(insertAdapterPos + itemCount, prevTotalCount - (insertAdapterPos - getHeaderCount()));
        }

      }
    }
  }

  @Override public void onItemsRemoved(boolean isEmpty, int adapterPos, int itemCount, int prevTotalCount) {

    if (adapter != null) {
      if (itemCount > 0) {

        if (itemCount == 1) {
          adapter.notifyItemRemoved(adapterPos);
        }
        else {
          adapter.notifyItemRangeRemoved(adapterPos, itemCount);
        }

        // The presenter sets isEmpty only when its caller says so and its list is empty after the
        // removal.
        if (isEmpty) {
          showEmptyState();
        }
        else {
          // Rebinds the rows that moved up into the gap: with no headers, 10 old items and 3
          // removed at 2, 10 - 2 - 3 = 5 rows from position 2 are rebound.
          onItemsChanged(adapterPos, prevTotalCount - (adapterPos - getHeaderCount()) - itemCount);
        }
      }
    }
  }

  @Override public int getHeaderCount() {
    // Headers count only when createAdapter returned a HeaderAndFooterWrapper; the outer
    // LoadMoreWrapper is not checked. The presenter uses this to convert between adapter and data
    // positions.
    return dataAdapter != null && dataAdapter instanceof HeaderAndFooterWrapper ? ((HeaderAndFooterWrapper) dataAdapter).getHeadersCount() : 0;
  }

  /**
   * Swaps to the content and shows the failure in the load-more footer together with the page
   * index, so the list loaded so far stays visible.
   */
  @Override public void onPageError(ApiException error, int pageIndex) {
    hideLoading();
    if (adapter != null && adapter instanceof LoadMoreWrapper) {
      ((LoadMoreWrapper) adapter).showLoadMoreError(error, pageIndex);
    }
  }

  /**
   * Returning null keeps the default RetryListener built in onCreate.
   */
  public LoadingCallback getLoadingCallback() {
    return null;
  }


  public void hideLoading() {
    if (loadingController != null) {
      loadingController.showContent();
    }
  }

  /**
   * Any running pull refresh is ended first, so its state does not stay active over the empty
   * view.
   */
  @Override public void showEmptyState() {

    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.refreshComplete();
    }

    if (loadingController != null) {
      loadingController.showEmpty();
    }
  }

  @Override public void showError(ApiException error) {

    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.refreshComplete();
    }

    if (loadingController != null) {
      loadingController.showError(error);
    }
  }

  public void showLoading() {
    if (loadingController != null) {
      loadingController.showLoading();
    }
  }

  /**
   * Hook the presenter calls when the first page arrives, or when a failed first page is routed to
   * onPageError; it does nothing by default.
   */
  @Override public void onFirstPageReady() {

  }
}
