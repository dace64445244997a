/*
 * Dagger members injector for WebPresent that fills its api field from an ApiRepository provider.
 */
package com.soldalin.tushuo.ui.webgroup;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebPresentInjector implements MembersInjector<WebPresent> {
  private final Provider<ApiRepository> apiProvider;

  public WebPresentInjector(Provider<ApiRepository> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(WebPresent instance) {
    // Asks the provider for a value on each injectMembers call.
    injectApi(instance, apiProvider.get());
  }

  /**
   * Static, so the field can be set without building an injector.
   */
  public static void injectApi(WebPresent instance, ApiRepository api) {
    instance.api = api;
  }
}
