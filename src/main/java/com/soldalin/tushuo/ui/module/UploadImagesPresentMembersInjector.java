/*
 * Sets UploadImagesPresent's injected apiService field from a provider; injectMembers reads the
 * provider once per call and delegates to the static injectApiService, which can also be called
 * directly.
 */
package com.soldalin.tushuo.ui.module;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadImagesPresentMembersInjector
    implements MembersInjector<UploadImagesPresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public UploadImagesPresentMembersInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<UploadImagesPresent> create(Provider<ApiRepository> apiServiceProvider) {
    return new UploadImagesPresentMembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(UploadImagesPresent instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(UploadImagesPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
