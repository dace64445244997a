/*
 * Sets HomePresent's apiService field. injectMembers calls get on the provider each time and
 * assigns the result through the static injectApiService, which can also be called on its own.
 */
package com.soldalin.tushuo.ui.module.Home;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for HomePresent that fills apiService from the provider.
 */
public final class HomePresentInjector implements MembersInjector<HomePresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public HomePresentInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(HomePresent instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(HomePresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
