/*
 * Sets the api field of a FeedbackPresent. injectMembers takes one ApiRepository from the provider
 * on each call and passes it to injectApi, which writes it straight into the field.
 */
package com.soldalin.tushuo.ui.module.mine;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class FeedbackPresentInjector implements MembersInjector<FeedbackPresent> {
    private final Provider<ApiRepository> apiProvider;

    public FeedbackPresentInjector(Provider<ApiRepository> apiProvider) {
        this.apiProvider = apiProvider;
    }

    @Override
    public void injectMembers(FeedbackPresent instance) {
        injectApi(instance, apiProvider.get());
    }

    public static void injectApi(FeedbackPresent instance, ApiRepository api) {
        instance.api = api;
    }
}
