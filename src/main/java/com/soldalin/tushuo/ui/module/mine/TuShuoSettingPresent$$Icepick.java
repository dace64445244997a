/*
 * Saves and restores the mTuShuoSet field of a TuShuoSettingPresent through an Android Bundle,
 * serializing it with SerializableBundler.
 */
package com.soldalin.tushuo.ui.module.mine;

import android.os.Bundle;

import com.soldalin.tushuo.util.SerializableBundler;
import com.soldalin.tushuo.model.TuShuoSet;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class TuShuoSettingPresent$$Icepick<T extends TuShuoSettingPresent> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * Bundle keys are built from this prefix plus the field name, so they do not clash with other
   * classes' saved state.
   */
  private static final Injector.Helper H = new Injector.Helper("com.soldalin.tushuo.ui.module.mine.TuShuoSettingPresent$$Icepick.", BUNDLERS);
  static {
      BUNDLERS.put("mTuShuoSet", new SerializableBundler<>());
  }
  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the field keeps its current value and the
    // superclass restore is skipped too.
    if (state == null) {
      return;
    }
    target.mTuShuoSet = (TuShuoSet) H.getWithBundler(state, "mTuShuoSet");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putWithBundler(state, "mTuShuoSet", target.mTuShuoSet);
  }
}
