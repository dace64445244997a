package com.soldalin.tushuo.di;

import android.content.Context;

/**
 * Holds only the module reference; every call to b() asks AppModule for the context again.
 */
public final class ProvideContextFactory implements a.a.b_2<Context> {
  private final AppModule module;

  public ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context b() {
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
    return a.a.d.a(instance.getApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
