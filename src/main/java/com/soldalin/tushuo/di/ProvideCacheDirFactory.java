package com.soldalin.tushuo.di;

import android.content.Context;

import java.io.File;

/**
 * The context is pulled from contextProvider on every b() call even though
 * DataModule.provideCacheDir does not use it.
 */
public final class ProvideCacheDirFactory implements a.a.b_2<File> {
  private final DataModule module;

  private final javax.a.a_2<Context> contextProvider;

  public ProvideCacheDirFactory(DataModule module, javax.a.a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File b() {
    return proxyProvideCacheDir(module, contextProvider);
  }

  /**
   * Resolves the provider, then defers to the Context overload below.
   */
  public static File proxyProvideCacheDir(DataModule instance, javax.a.a_2<Context> contextProvider) {
    return proxyProvideCacheDir(instance, contextProvider.b());
  }

  public static ProvideCacheDirFactory create(DataModule module, javax.a.a_2<Context> contextProvider) {
    return new ProvideCacheDirFactory(module, contextProvider);
  }

  /** Proxies {@link DataModule#provideCacheDir(Context)}. */
  public static File proxyProvideCacheDir(DataModule instance, Context context) {
    return a.a.d.a(instance.provideCacheDir(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
