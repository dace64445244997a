/*
 * Adapts DataModule.provideCacheDir into a Factory<File>: get() resolves the context provider,
 * calls the module and rejects a null directory. DaggerAppComponent wraps this factory in
 * DoubleCheck, so the directory is computed once per component.
 */
package com.soldalin.tushuo.di;

import android.content.Context;

import java.io.File;

/**
 * The context is pulled from contextProvider on every get() call even though
 * DataModule.provideCacheDir does not use it.
 */
public final class ProvideCacheDirFactory implements dagger.internal.Factory<File> {
  private final DataModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ProvideCacheDirFactory(DataModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return proxyProvideCacheDir(module, contextProvider);
  }

  public static File proxyProvideCacheDir(DataModule instance, javax.inject.Provider<Context> contextProvider) {
    return proxyProvideCacheDir(instance, contextProvider.get());
  }

  public static ProvideCacheDirFactory create(DataModule module, javax.inject.Provider<Context> contextProvider) {
    return new ProvideCacheDirFactory(module, contextProvider);
  }

  /** Proxies {@link DataModule#provideCacheDir(Context)}. */
  public static File proxyProvideCacheDir(DataModule instance, Context context) {
    // A null from FileUtils.getAppDir() surfaces here as a NullPointerException with the
    // non-@Nullable message, rather than later inside RetrofitClient.
    return dagger.internal.Preconditions.checkNotNull(instance.provideCacheDir(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
