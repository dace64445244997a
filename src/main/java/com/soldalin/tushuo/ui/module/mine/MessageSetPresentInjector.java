/*
 * Fills the api field of a MessageSetPresent. injectMembers asks the provider for an ApiRepository
 * every time it runs, and the static injectApi assigns it directly.
 */
package com.soldalin.tushuo.ui.module.mine;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.soldalin.tushuo.manager.ApiRepository;

public final class MessageSetPresentInjector implements MembersInjector<MessageSetPresent> {
    private final Provider<ApiRepository> apiProvider;

    public MessageSetPresentInjector(Provider<ApiRepository> apiProvider) {
        this.apiProvider = apiProvider;
    }

    @Override
    public void injectMembers(MessageSetPresent instance) {
        injectApi(instance, apiProvider.get());
    }

    public static void injectApi(MessageSetPresent instance, ApiRepository api) {
        instance.api = api;
    }
}
