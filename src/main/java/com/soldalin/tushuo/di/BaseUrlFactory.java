/*
 * Dagger factory for the base URL string: get(), provideBaseUrl() and resolveBaseUrl() all pass
 * the module down to providePlainBaseUrl(), which asks the module for the value and rejects a null
 * result.
 */
package com.soldalin.tushuo.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseUrlFactory implements Factory<String> {

    private final DataModule module;

    @Override
    public String get() {
        return provideBaseUrl();
    }

    public BaseUrlFactory(DataModule module) {
        this.module = module;
    }

    public String provideBaseUrl() {
        return resolveBaseUrl(module);
    }

    public static String resolveBaseUrl(DataModule module) {
        return providePlainBaseUrl(module);
    }

    public static BaseUrlFactory create(DataModule module) {
        return new BaseUrlFactory(module);
    }

    public static String providePlainBaseUrl(DataModule module) {
        // checkNotNull throws a NullPointerException carrying this message if the module returns
        // null, so callers of this factory never receive null.
        return Preconditions.checkNotNull(module.provideBaseUrl(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
