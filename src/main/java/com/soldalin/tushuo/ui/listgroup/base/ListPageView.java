/*
 * Callbacks a BaseListPresent uses to drive a list screen; the positions it passes are adapter
 * positions, offset from data indexes by getHeaderCount.
 */
package com.soldalin.tushuo.ui.listgroup.base;

import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.ui.loading.EmptyErrorStateView;

import java.util.List;

public interface ListPageView<D> extends EmptyErrorStateView {

  /**
   * Must equal the number of header rows ahead of the data, or inserts and removals are notified
   * at the wrong positions.
   */
  int getHeaderCount();
  /**
   * 一页数据加载完成
   */
  void onDataLoaded(boolean isFirstPage, List<D> items);

  /**
   * 加载某页失败，由BaseListPresent回调
   */
  void onPageError(ApiException error, int pageIndex);

  /**
   * prevTotalCount等于0代表第一页数据,itemCount代表新增的
   */
  void onItemsInserted(int adapterPos, int itemCount, int prevTotalCount);

  /**
   * isEmpty为true时显示空页面,itemCount代表移除的
   */
  void onItemsRemoved(boolean isEmpty, int adapterPos, int itemCount, int prevTotalCount);

  void onFirstPageReady();//首页数据返回后回调
}
