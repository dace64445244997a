package com.soldalin.tushuo.di;

import retrofit2.Converter;

/**
 * Stateless apart from the module; each b() call returns whatever ConverterFactories.create()
 * gives.
 */
public final class ProvideConverterFactoryFactory implements a.a.b_2<Converter.Factory> {
  private final DataModule module;

  public ProvideConverterFactoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory b() {
    return provideInstance(module);
  }

  public static Converter.Factory provideInstance(DataModule module) {
    return proxyProvideConverterFactory(module);
  }

  public static ProvideConverterFactoryFactory create(DataModule module) {
    return new ProvideConverterFactoryFactory(module);
  }

  /** Proxies {@link DataModule#provideConverterFactory()}. */
  public static Converter.Factory proxyProvideConverterFactory(DataModule instance) {
    return a.a.d.a(instance.provideConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
