/*
 * Dagger members injector that sets the presenter's apiService from a provider. injectMembers asks
 * the provider for a value on each call and passes it to the static injectApiService, which can
 * also be called directly.
 */
package com.soldalin.tushuo.ui.module.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class CanvasPreviewPresentInjector implements MembersInjector<CanvasPreviewPresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public CanvasPreviewPresentInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(CanvasPreviewPresent instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(CanvasPreviewPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
