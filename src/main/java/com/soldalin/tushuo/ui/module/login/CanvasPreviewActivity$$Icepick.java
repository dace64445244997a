/*
 * Saves and restores the activity's productID and coverUrl fields through an Android Bundle. The
 * typed reads and writes go through a shared Icepick helper keyed by a fixed class-name prefix.
 */
package com.soldalin.tushuo.ui.module.login;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CanvasPreviewActivity$$Icepick<T extends CanvasPreviewActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.soldalin.tushuo.ui.module.export.CanvasPreviewActivity$$Icepick.", BUNDLERS);

  /**
   * A null state means nothing was saved, so the fields are left untouched.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.productID = H.getString(state, "productID");
    target.coverUrl = H.getString(state, "coverUrl");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "productID", target.productID);
    H.putString(state, "coverUrl", target.coverUrl);
  }
}
