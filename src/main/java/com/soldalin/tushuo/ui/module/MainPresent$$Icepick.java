/*
 * Saves and restores MainPresent.isCheckVersion in a Bundle for Icepick, through a helper that
 * holds BUNDLERS_PREFIX. restore does nothing for a null state, which leaves the field at its
 * default, and save lets the parent injector write first.
 */
package com.soldalin.tushuo.ui.module;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class MainPresent$$Icepick <T extends com.soldalin.tushuo.ui.module.MainPresent> extends Injector.Object<T> {

  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final String BUNDLERS_PREFIX = "com.soldalin.tushuo.ui.module.MainPresent$$Icepick.";
  private static final Injector.Helper H = new Injector.Helper(BUNDLERS_PREFIX, BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.isCheckVersion = H.getBoolean(state, "isCheckVersion");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "isCheckVersion", target.isCheckVersion);
  }
}
