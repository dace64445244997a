/*
 * Builds the RetrofitClient for the dependency graph. get() calls provideService(), which passes
 * the stored module and providers to resolveService(). resolveService() unwraps each provider into
 * a plain value and hands them to createService(), where the module builds the client and a null
 * result is rejected. create() and the constructor both just store the module and the five
 * providers.
 */
package com.soldalin.tushuo.di;

import com.soldalin.tushuo.network.RetrofitClient;

import java.io.File;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Converter;

/**
 * Dagger factory for RetrofitClient. It caches nothing: every get() reads all five providers again and
 * asks the module for a client.
 */
public final class NetworkServiceFactory implements Factory<RetrofitClient> {
  private final DataModule module;
  /**
   * Providers are kept rather than values, so each value is resolved only when get() runs, not
   * when the factory is built.
   */
  private final Provider<String> baseUrl;
  private final Provider<File> cacheDir;
  private final Provider<Boolean> enableLogging;
  private final Provider<Converter.Factory> converterFactory;
  private final Provider<RetrofitClient.ApiInterceptor> interceptor;
  @Override
  public RetrofitClient get() {
    return provideService();
  }

  public NetworkServiceFactory(DataModule module, Provider<String> baseUrl, Provider<File> cacheDir, Provider<Boolean> enableLogging, Provider<Converter.Factory> converterFactory, Provider<RetrofitClient.ApiInterceptor> interceptor) {
    this.module = module;
    this.baseUrl = baseUrl;
    this.cacheDir = cacheDir;
    this.enableLogging = enableLogging;
    this.converterFactory = converterFactory;
    this.interceptor = interceptor;
  }

  public RetrofitClient provideService() {
    return resolveService(module, baseUrl, cacheDir, enableLogging, converterFactory, interceptor);
  }

  public static RetrofitClient resolveService(DataModule module, Provider<String> baseUrl, Provider<File> cacheDir, Provider<Boolean> enableLogging, Provider<Converter.Factory> converterFactory, Provider<RetrofitClient.ApiInterceptor> interceptor) {
    // The providers are read in parameter order, and the Boolean from enableLogging is unboxed
    // with booleanValue(); a null from that provider would throw NullPointerException here, before
    // the module is called.
    return createService(module, baseUrl.get(), cacheDir.get(), enableLogging.get().booleanValue(), converterFactory.get(), interceptor.get());
  }

  public static NetworkServiceFactory create(DataModule module, Provider<String> baseUrl, Provider<File> cacheDir, Provider<Boolean> enableLogging, Provider<Converter.Factory> converterFactory, Provider<RetrofitClient.ApiInterceptor> interceptor) {
    return new NetworkServiceFactory(module, baseUrl, cacheDir, enableLogging, converterFactory, interceptor);
  }

  public static RetrofitClient createService(DataModule module, String baseUrl, File cacheDir, boolean enableLogging, Converter.Factory converterFactory, RetrofitClient.ApiInterceptor interceptor) {
    // The module builds the client from the five plain values, and checkNotNull throws with this
    // message if it returns null.
    return Preconditions.checkNotNull(module.provideRetrofitClient(baseUrl, cacheDir, enableLogging, converterFactory, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
