package com.soldalin.tushuo.di;

import android.content.Context;

/**
 * Holds only the module reference; every call to get() asks AppModule for the context again.
 */
public final class ProvideContextFactory implements dagger.internal.Factory<Context> {
  private final AppModule module;

  public ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideInstance(module);
  }

  public static Context provideInstance(AppModule module) {
    return proxyProvideContext(module);
  }

  public static ProvideContextFactory create(AppModule module) {
    return new ProvideContextFactory(module);
  }

  /** Proxies {@link AppModule#getApplicationContext()}. */
  public static Context proxyProvideContext(AppModule instance) {
    // Reads the context at call time, so the module must stay alive while this factory is in use.
    return dagger.internal.Preconditions.checkNotNull(instance.getApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
