/*
 * Saves and restores TuShuoSettingActivity's mProduction field in the instance-state Bundle. It
 * uses a SerializableBundler stored under the key "mProduction", which the helper prefixes with
 * this class's name.
 */
package com.soldalin.tushuo.ui.module.mine;

import com.soldalin.tushuo.util.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Code for automatically saving and restoring instance state.
 */
public class TuShuoSettingActivity$$Icepick<T extends com.soldalin.tushuo.ui.module.mine.TuShuoSettingActivity> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    /**
     * The helper is built from the prefix and the bundler map that the static block below fills,
     * so both save and restore find the bundler by the same key.
     */
    private static final Injector.Helper H = new Injector.Helper("com.soldalin.tushuo.ui.module.mine.TuShuoSettingActivity$$Icepick.", BUNDLERS);
    static {
      BUNDLERS.put("mProduction", new SerializableBundler<com.soldalin.tushuo.model.Production>());
    }
    @Override public void restore(T target, android.os.Bundle state) {
      // With a null Bundle nothing is restored, including the parent's state. Otherwise the field
      // is set before the parent's restore runs.
      if (state != null) {
        target.mProduction = (com.soldalin.tushuo.model.Production) H.getWithBundler(state, "mProduction");
        super.restore(target, state);
      }
    }
    @Override public void save(T target, android.os.Bundle state) {
      // The parent's state is written first, then mProduction, which is stored even when null.
      super.save(target, state);
      H.putWithBundler(state, "mProduction", target.mProduction);
    }
  }
