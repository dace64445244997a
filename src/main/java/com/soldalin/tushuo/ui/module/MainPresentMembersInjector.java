/*
 * Injects MainPresent's apiService field from a provider, either through injectMembers or by
 * calling the static injectApiService directly.
 */
package com.soldalin.tushuo.ui.module;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainPresentMembersInjector implements MembersInjector<MainPresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public MainPresentMembersInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<MainPresent> create(Provider<ApiRepository> apiServiceProvider) {
    return new MainPresentMembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(MainPresent instance) {
    // Takes a value from the provider on every call, so each injected instance gets whatever the
    // provider supplies at that moment.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(MainPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
