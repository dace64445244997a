/*
 * Feeds the request-parameter interceptor from DataModule.provideOkHttpConfig to the Retrofit
 * client, through get(), provideInstance and the null-checking proxy.
 */
package com.soldalin.tushuo.di;

import com.soldalin.tushuo.network.RetrofitClient.ApiInterceptor;

/**
 * Each get() call returns a new interceptor, because DataModule.provideOkHttpConfig makes a new
 * anonymous instance every time.
 */
public final class ProvideOkHttpConfigFactory implements dagger.internal.Factory<ApiInterceptor> {
  private final DataModule module;

  public ProvideOkHttpConfigFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public ApiInterceptor get() {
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
    // Under DaggerAppComponent's DoubleCheck, only one of these interceptors is built per
    // component. A direct caller of get() would receive a new one each time.
    return dagger.internal.Preconditions.checkNotNull(instance.provideOkHttpConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
