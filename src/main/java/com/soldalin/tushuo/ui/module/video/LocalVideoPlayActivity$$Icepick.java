/*
 * Keeps the activity's videoPath across recreation. save writes it into the Bundle after the
 * parent's state, under keys prefixed with this class name. restore reads it back before
 * delegating to the parent, and it leaves the target untouched when the Bundle is null.
 */
package com.soldalin.tushuo.ui.module.video;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class LocalVideoPlayActivity$$Icepick<T extends LocalVideoPlayActivity> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper HELPER = new Injector.Helper("com.soldalin.tushuo.ui.module.video.LocalVideoPlayActivity$$Icepick.", BUNDLERS);
    @SuppressWarnings("unchecked") @Override public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.videoPath = HELPER.getString(state, "videoPath");
        super.restore(target, state);
    }

    @SuppressWarnings("unchecked") @Override public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.putString(state, "videoPath", target.videoPath);
    }
}
