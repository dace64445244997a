package com.soldalin.tushuo.ui.module.mine;

import a.a_2;

import com.soldalin.tushuo.manager.ApiRepository;

/**
 * Writes the injected ApiRepository straight into the field, so it cannot be private.
 */
public final class SettingPresentInjector implements a_2<SettingPresent> {
    public static void injectApi(SettingPresent instance, ApiRepository api) {
        instance.api = api;
    }
}
