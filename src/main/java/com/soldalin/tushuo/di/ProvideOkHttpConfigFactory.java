package com.soldalin.tushuo.di;

import com.soldalin.tushuo.network.ApiClient2.ApiInterceptor;

/**
 * Each b() call returns a new interceptor, because DataModule.provideOkHttpConfig makes a new
 * anonymous instance every time.
 */
public final class ProvideOkHttpConfigFactory implements a.a.b_2<ApiInterceptor> {
  private final DataModule module;

  public ProvideOkHttpConfigFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public ApiInterceptor b() {
    return provideInstance(module);
  }

  public static ApiInterceptor provideInstance(DataModule module) {
    return proxyProvideOkHttpConfig(module);
  }

  public static ProvideOkHttpConfigFactory create(DataModule module) {
    return new ProvideOkHttpConfigFactory(module);
  }

  /** Proxies {@link DataModule#provideOkHttpConfig()}. */
  public static ApiInterceptor proxyProvideOkHttpConfig(DataModule instance) {
    return a.a.d.a(instance.provideOkHttpConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
