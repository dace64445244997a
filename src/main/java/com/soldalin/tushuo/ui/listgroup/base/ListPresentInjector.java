/*
 * Dagger members injector that sets a BaseListPresent's public api field to an ApiRepository taken
 * from the provider on each injectMembers call.
 */
package com.soldalin.tushuo.ui.listgroup.base;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class ListPresentInjector<D, V extends ListPageView>
    implements MembersInjector<BaseListPresent<D, V>> {
  private final Provider<ApiRepository> modelProvider;

  public ListPresentInjector(Provider<ApiRepository> modelProvider) {
    this.modelProvider = modelProvider;
  }

  @Override
  public void injectMembers(BaseListPresent<D, V> instance) {
    injectModel(instance, modelProvider.get());
  }

  /**
   * The static form sets the field directly, without a Provider.
   */
  public static <D, V extends ListPageView> void injectModel(BaseListPresent<D, V> instance, ApiRepository model) {
    instance.api = model;
  }
}
