/*
 * Sets TemplateTypePresent's api field. injectMembers calls get on the provider each time and
 * assigns the result through the static injectApi, which can also be called on its own.
 */
package com.soldalin.tushuo.ui.module.Home;

import com.soldalin.tushuo.manager.ApiRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for TemplateTypePresent that fills api from the provider.
 */
public final class TemplateTypePresentInjector implements MembersInjector<TemplateTypePresent> {
  private final Provider<ApiRepository> apiProvider;

  public TemplateTypePresentInjector(Provider<ApiRepository> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(TemplateTypePresent instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(TemplateTypePresent instance, ApiRepository api) {
    instance.api = api;
  }
}
