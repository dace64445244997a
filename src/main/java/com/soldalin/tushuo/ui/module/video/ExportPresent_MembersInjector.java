/*
 * Dagger member injector that fills ExportPresent's mDataManager field from a Provider.
 * injectMembers asks the provider each time it runs, and the static injectMDataManager performs
 * the assignment.
 */
package com.soldalin.tushuo.ui.module.video;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExportPresent_MembersInjector implements MembersInjector<ExportPresent> {
  private final Provider<ApiRepository> mDataManagerProvider;

  public ExportPresent_MembersInjector(Provider<ApiRepository> mDataManagerProvider) {
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<ExportPresent> create(Provider<ApiRepository> mDataManagerProvider) {
    return new ExportPresent_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(ExportPresent instance) {
    injectMDataManager(instance, mDataManagerProvider.get());
  }

  /**
   * Assigns the field directly, which needs mDataManager to stay non-private in ExportPresent.
   */
  public static void injectMDataManager(ExportPresent instance, ApiRepository mDataManager) {
    instance.mDataManager = mDataManager;
  }
}
