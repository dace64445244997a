/*
 * Saves and restores the export screen's productID and coverUrl strings in a Bundle through a
 * helper built with this class's name as a prefix. restore returns early on a null Bundle and
 * calls the superclass last, while save calls it first.
 */
package com.soldalin.tushuo.ui.module.video;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ExportActivity$$Icepick<T extends ExportActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.soldalin.tushuo.ui.module.video.ExportActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.productID = H.getString(state, "productID");
    target.coverUrl = H.getString(state, "coverUrl");
    super.restore(target, state);
  }

  /**
   * The key strings here must stay the same as those read in restore, or a recreated screen gets
   * null IDs.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "productID", target.productID);
    H.putString(state, "coverUrl", target.coverUrl);
  }
}
