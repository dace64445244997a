package com.soldalin.tushuo.ui.listgroup.base;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

public final class ListPresentInjector<D, V extends ListPageView>
    implements a_2<BaseListPresent<D, V>> {
  /**
   * Sets the public api field directly on an already-built presenter.
   */
  public static <D, V extends ListPageView> void injectModel(BaseListPresent<D, V> instance, ApiRepository model) {
    instance.api = model;
  }
}
