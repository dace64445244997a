package com.soldalin.tushuo.ui.module.login;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

public final class LoginPresentInjector implements a_2<LoginPresent> {
  /**
   * Writes the public field directly.
   */
  public static void injectApiService(LoginPresent instance, ApiRepository apiService) {
    instance.apiService = apiService;
  }
}
