package com.soldalin.tushuo.di;

import com.soldalin.tushuo.network.ApiClient;
import com.soldalin.tushuo.network.RetrofitClient;

/**
 * Each get() call resolves RetrofitClient through the provider and then builds a fresh service from it.
 */
public final class ProvideApiServiceFactory implements dagger.internal.Factory<ApiClient> {
    private final DataModule module;
    private final javax.inject.Provider<RetrofitClient> apiClientProvider;

    public ProvideApiServiceFactory(DataModule module, javax.inject.Provider<RetrofitClient> apiClientProvider) {
        this.module = module;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public ApiClient get() {
        return proxyProvideApiService(module, apiClientProvider);
    }

    /**
     * Takes the provider, calls get() on it, then hands the result to the overload below.
     */
    public static ApiClient proxyProvideApiService(DataModule instance, javax.inject.Provider<RetrofitClient> apiClientProvider) {
        return proxyProvideApiService(instance, apiClientProvider.get());
    }

    public static ProvideApiServiceFactory create(DataModule module, javax.inject.Provider<RetrofitClient> apiClientProvider) {
        return new ProvideApiServiceFactory(module, apiClientProvider);
    }

    /** Proxies {@link DataModule#provideApiService(RetrofitClient)}. */
    public static ApiClient proxyProvideApiService(DataModule instance, RetrofitClient apiClient) {
        return dagger.internal.Preconditions.checkNotNull(instance.provideApiService(apiClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
