/*
 * Dagger members injector for the login presenter. injectMembers takes a value from the provider
 * on each call and stores it in apiService through the static injectApiService, which callers may
 * also use directly.
 */
package com.soldalin.tushuo.ui.module.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class LoginPresentInjector implements MembersInjector<LoginPresent> {
  private final Provider<ApiRepository> apiServiceProvider;

  public LoginPresentInjector(Provider<ApiRepository> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public void injectMembers(LoginPresent instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(LoginPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
