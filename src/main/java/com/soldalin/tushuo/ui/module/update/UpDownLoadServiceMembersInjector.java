package com.soldalin.tushuo.ui.module.update;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

/**
 * Writes UpDownLoadService.api directly, so that field must stay visible within the package.
 */
public final class UpDownLoadServiceMembersInjector implements a_2<UpDownLoadService> {
  public static void injectApiService(UpDownLoadService instance, ApiRepository apiService) {
    instance.api = apiService;
  }
}
