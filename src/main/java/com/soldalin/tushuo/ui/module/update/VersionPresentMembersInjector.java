/*
 * Sets the `api` field of a `VersionPresent` to the `ApiRepository` from the provider given at
 * construction, once per `injectMembers` call.
 */
package com.soldalin.tushuo.ui.module.update;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class VersionPresentMembersInjector implements MembersInjector<VersionPresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public VersionPresentMembersInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(VersionPresent instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(VersionPresent instance, ApiRepository apiService) {
    instance.api = apiService;
  }
}
