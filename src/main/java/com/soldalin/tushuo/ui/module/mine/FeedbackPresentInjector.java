package com.soldalin.tushuo.ui.module.mine;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

/**
 * Writes the injected ApiRepository straight into the field, so it cannot be private.
 */
public final class FeedbackPresentInjector implements a_2<FeedbackPresent> {
    public static void injectApi(FeedbackPresent instance, ApiRepository api) {
        instance.api = api;
    }
}
