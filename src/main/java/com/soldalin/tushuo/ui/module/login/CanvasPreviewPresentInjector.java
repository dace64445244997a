package com.soldalin.tushuo.ui.module.login;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

public final class CanvasPreviewPresentInjector implements a_2<CanvasPreviewPresent> {
  /**
   * Writes the field directly, so it must stay accessible from this package.
   */
  public static void injectApiService(CanvasPreviewPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
