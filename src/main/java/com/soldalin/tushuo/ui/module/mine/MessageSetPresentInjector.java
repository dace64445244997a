package com.soldalin.tushuo.ui.module.mine;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

/**
 * Writes the injected ApiRepository straight into the field, so it cannot be private.
 */
public final class MessageSetPresentInjector implements a_2<MessageSetPresent> {
    public static void injectApi(MessageSetPresent instance, ApiRepository api) {
        instance.api = api;
    }
}
