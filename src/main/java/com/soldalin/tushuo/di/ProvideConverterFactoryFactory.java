/*
 * Supplies the Retrofit Converter.Factory for the client. get(), provideInstance and
 * proxyProvideConverterFactory each delegate one step down to DataModule.provideConverterFactory.
 */
package com.soldalin.tushuo.di;

import retrofit2.Converter;

/**
 * Stateless apart from the module; each get() call returns whatever ConverterFactories.create()
 * gives.
 */
public final class ProvideConverterFactoryFactory implements dagger.internal.Factory<Converter.Factory> {
  private final DataModule module;

  public ProvideConverterFactoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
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
    // Throws NullPointerException on a null factory. Under DoubleCheck this runs once, when the
    // Retrofit client is first built.
    return dagger.internal.Preconditions.checkNotNull(instance.provideConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
