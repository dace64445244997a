package com.soldalin.tushuo.ui.module.mine;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

/**
 * Writes the injected ApiRepository straight into the field, so it cannot be private.
 */
public final class TuShuoSettingPresentInjector implements a_2<TuShuoSettingPresent> {
    public static void injectApi(TuShuoSettingPresent instance, ApiRepository api) {
        instance.api = api;
    }
}
