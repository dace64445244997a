package com.soldalin.tushuo.di;

import com.soldalin.tushuo.network.ApiClient;
import com.soldalin.tushuo.network.ApiClient2;

/**
 * Each b() call resolves ApiClient2 through the provider and then builds a fresh service from it.
 */
public final class ProvideApiServiceFactory implements a.a.b_2<ApiClient> {
    private final DataModule module;
    private final javax.a.a_2<ApiClient2> apiClientProvider;

    public ProvideApiServiceFactory(DataModule module, javax.a.a_2<ApiClient2> apiClientProvider) {
        this.module = module;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public ApiClient b() {
        return proxyProvideApiService(module, apiClientProvider);
    }

    /**
     * Takes the provider, calls b() on it, then hands the result to the overload below.
     */
    public static ApiClient proxyProvideApiService(DataModule instance, javax.a.a_2<ApiClient2> apiClientProvider) {
        return proxyProvideApiService(instance, apiClientProvider.b());
    }

    public static ProvideApiServiceFactory create(DataModule module, javax.a.a_2<ApiClient2> apiClientProvider) {
        return new ProvideApiServiceFactory(module, apiClientProvider);
    }

    /** Proxies {@link DataModule#provideApiService(ApiClient2)}. */
    public static ApiClient proxyProvideApiService(DataModule instance, ApiClient2 apiClient) {
        return a.a.d.a(instance.provideApiService(apiClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
