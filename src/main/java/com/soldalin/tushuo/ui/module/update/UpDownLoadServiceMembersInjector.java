/*
 * Sets the `api` field of an `UpDownLoadService` to the `ApiRepository` taken from the provider
 * given at construction, once per `injectMembers` call.
 */
package com.soldalin.tushuo.ui.module.update;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class UpDownLoadServiceMembersInjector implements MembersInjector<UpDownLoadService> {
  private final Provider<ApiRepository> apiServiceProvider;

  public UpDownLoadServiceMembersInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(UpDownLoadService instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * The static form takes the repository directly, so a caller can set the field without a
   * provider.
   */
  public static void injectApiService(UpDownLoadService instance, ApiRepository apiService) {
    instance.api = apiService;
  }
}
