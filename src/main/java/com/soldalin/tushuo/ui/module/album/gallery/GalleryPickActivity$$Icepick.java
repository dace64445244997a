/*
 * Saves and restores GalleryPickActivity's galleryConfig field in the instance-state Bundle
 * through Icepick, storing it with SerializableBundler under a key prefixed with this class's
 * name. restore does nothing for a null Bundle; otherwise it sets the field before the parent
 * injector restores, while save lets the parent write its state first.
 */
package com.soldalin.tushuo.ui.module.album.gallery;

import android.os.Bundle;

import com.soldalin.tushuo.model.GalleryConfig;
import com.soldalin.tushuo.util.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class GalleryPickActivity$$Icepick<T extends GalleryPickActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper HELPER;
  static {
    BUNDLERS.put("galleryConfig", new SerializableBundler<GalleryConfig>());
    HELPER = new Injector.Helper("com.soldalin.tushuo.ui.module.album.gallery.GalleryPickActivity$$Icepick.", BUNDLERS);
  }

  @Override public void restore(T target, Bundle state) {
    if (state != null) {
      target.galleryConfig = HELPER.getWithBundler(state, "galleryConfig");
      super.restore(target, state);
    }
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    HELPER.putWithBundler(state, "galleryConfig", target.galleryConfig);
  }
}
