/*
 * Sets UploadMusicPresent's apiService field from a provider; injectMembers takes one value from
 * the provider per call and passes it to the static injectApiService, which callers may also use
 * directly.
 */
package com.soldalin.tushuo.ui.module;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadMusicPresentMembersInjector
    implements MembersInjector<UploadMusicPresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public UploadMusicPresentMembersInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<UploadMusicPresent> create(Provider<ApiRepository> apiServiceProvider) {
    return new UploadMusicPresentMembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(UploadMusicPresent instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(UploadMusicPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
