package com.soldalin.tushuo.ui.module.update;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

/**
 * Writes VersionPresent.api directly, so that field must stay visible within the package.
 */
public final class VersionPresentMembersInjector implements a_2<VersionPresent> {
  public static void injectApiService(VersionPresent instance, ApiRepository apiService) {
    instance.api = apiService;
  }
}
