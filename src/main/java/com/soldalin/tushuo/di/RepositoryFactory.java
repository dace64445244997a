/*
 * Supplies the ApiRepository. get() goes through provideRepository() and createRepository(), which
 * resolves the ApiClient provider and passes the client to the static two-argument
 * provideRepository(); that overload asks the module for the repository and rejects null.
 */
package com.soldalin.tushuo.di;

import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.network.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<ApiRepository> {
    private final DataModule module;
    private final Provider<ApiClient> apiClient;

    @Override
    public ApiRepository get() {
        return provideRepository();
    }

    public RepositoryFactory(DataModule module, Provider<ApiClient> apiClient) {
        this.module = module;
        this.apiClient = apiClient;
    }

    public ApiRepository provideRepository() {
        return createRepository(module, apiClient);
    }

    public static ApiRepository createRepository(DataModule module, Provider<ApiClient> apiClient) {
        // The ApiClient provider is resolved on every call, so the repository receives whatever
        // client that provider hands out at that moment.
        return provideRepository(module, apiClient.get());
    }

    public static RepositoryFactory create(DataModule module, Provider<ApiClient> apiClient) {
        return new RepositoryFactory(module, apiClient);
    }

    public static ApiRepository provideRepository(DataModule module, ApiClient apiClient) {
        return Preconditions.checkNotNull(module.provideRepository(apiClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
