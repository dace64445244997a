package com.soldalin.tushuo.di;

import com.soldalin.tushuo.network.ApiClient;
import com.soldalin.tushuo.network.RetrofitClient;

/**
 * Each get() call resolves RetrofitClient through the provider and then builds a fresh service from it.
 */
public final class ProvideApiServiceFactory implements dagger.internal.Factory<ApiClient> {
    private final DataModule module;
    private final javax.inject.Provider<RetrofitClient> retrofitClientProvider;

    public ProvideApiServiceFactory(DataModule module, javax.inject.Provider<RetrofitClient> retrofitClientProvider) {
        this.module = module;
        this.retrofitClientProvider = retrofitClientProvider;
    }

    @Override
    public ApiClient get() {
        return proxyProvideApiService(module, retrofitClientProvider);
    }

    /**
     * Takes the provider, calls get() on it, then hands the result to the overload below.
     */
    public static ApiClient proxyProvideApiService(DataModule instance, javax.inject.Provider<RetrofitClient> retrofitClientProvider) {
        return proxyProvideApiService(instance, retrofitClientProvider.get());
    }

    public static ProvideApiServiceFactory create(DataModule module, javax.inject.Provider<RetrofitClient> retrofitClientProvider) {
        return new ProvideApiServiceFactory(module, retrofitClientProvider);
    }

    /** Proxies {@link DataModule#provideApiService(RetrofitClient)}. */
    public static ApiClient proxyProvideApiService(DataModule instance, RetrofitClient retrofitClient) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideApiService(retrofitClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
