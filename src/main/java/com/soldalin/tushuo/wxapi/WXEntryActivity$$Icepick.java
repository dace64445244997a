/*
 * Saves and restores the @State fields of WXEntryActivity in a Bundle for the Icepick library,
 * each under its own field name. The two Parcelable model fields go through the ParcelableBundler
 * instances registered in BUNDLERS. The strings, the long and the boolean use the Helper's typed
 * get and put calls.
 */
package com.soldalin.tushuo.wxapi;

import android.os.Bundle;

import com.soldalin.socialshare.model.MiniProgram;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.tushuo.util.ParcelableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity$$Icepick<T extends WXEntryActivity> extends Injector.Object<T> {
  /**
   * Maps the key of each of the two model fields to the ParcelableBundler that converts it.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  static {
    BUNDLERS.put("mBuilder", new ParcelableBundler<ShareEntityBuilder>());
    BUNDLERS.put("miniProgram", new ParcelableBundler<MiniProgram>());
  }

  /**
   * Helper built from the class-name prefix and the bundler map; every Bundle read and write below
   * goes through it.
   */
  private static final Injector.Helper H = new Injector.Helper("com.soldalin.tushuo.wxapi.WXEntryActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state nothing is restored, so every field keeps its current value.
    if (state == null) {
      return;
    }
    target.mBuilder = (com.soldalin.socialshare.model.ShareEntityBuilder) H.getWithBundler(state, "mBuilder");
    target.platform = (java.lang.String) H.getString(state, "platform");
    target.extraData = (java.lang.String) H.getString(state, "extraData");
    target.miniProgram = (com.soldalin.socialshare.model.MiniProgram) H.getWithBundler(state, "miniProgram");
    target.closeDialogDelay = (long) H.getLong(state, "closeDialogDelay");
    target.isLogin = (boolean) H.getBoolean(state, "isLogin");
    // Parent state is restored after this class's fields, while save below writes it first.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putWithBundler(state, "mBuilder", target.mBuilder);
    H.putString(state, "platform", target.platform);
    H.putString(state, "extraData", target.extraData);
    H.putWithBundler(state, "miniProgram", target.miniProgram);
    H.putLong(state, "closeDialogDelay", target.closeDialogDelay);
    H.putBoolean(state, "isLogin", target.isLogin);
  }
}
