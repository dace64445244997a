/*
 * Exposes DataModule.isDebug as a Factory<Boolean> for the Retrofit client. provideInstance
 * autoboxes the primitive, and unlike the sibling factories there is no null check, because a
 * boolean cannot be null.
 */
package com.soldalin.tushuo.di;

@SuppressWarnings({
    "unused",
    "rawtypes"
})
public final class ProvideDebugFactory implements dagger.internal.Factory<Boolean> {
  private final DataModule module;

  public ProvideDebugFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return provideInstance(module);
  }

  public static Boolean provideInstance(DataModule module) {
    return proxyProvideDebug(module);
  }

  public static ProvideDebugFactory create(DataModule module) {
    return new ProvideDebugFactory(module);
  }

  /** Proxies {@link DataModule#isDebug()}. */
  public static boolean proxyProvideDebug(DataModule instance) {
    return instance.isDebug();
  }
}
