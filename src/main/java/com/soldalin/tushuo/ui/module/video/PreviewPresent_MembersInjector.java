/*
 * Fills PreviewPresent's ApiRepository field from a provider. create and the constructor only
 * store the provider. Each injectMembers call asks the provider for a value and assigns it to the
 * field directly, which works because the field is package-visible and this class is in the same
 * package.
 */
package com.soldalin.tushuo.ui.module.video;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class PreviewPresent_MembersInjector implements MembersInjector<PreviewPresent> {
    private final Provider<ApiRepository> mDataManagerProvider;

    public PreviewPresent_MembersInjector(Provider<ApiRepository> mDataManagerProvider) {
        this.mDataManagerProvider = mDataManagerProvider;
    }

    public static MembersInjector<PreviewPresent> create(Provider<ApiRepository> mDataManagerProvider) {
        return new PreviewPresent_MembersInjector(mDataManagerProvider);
    }

    @Override
    public void injectMembers(PreviewPresent instance) {
        injectMDataManager(instance, mDataManagerProvider.get());
    }

    public static void injectMDataManager(PreviewPresent instance, ApiRepository mDataManager) {
        instance.mDataManager = mDataManager;
    }
}
