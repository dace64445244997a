/*
 * Lets Icepick save and restore a Parcelable field through a Bundle.
 */
package com.soldalin.tushuo.util;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Bundler;

public class ParcelableBundler<T extends Parcelable> implements Bundler<T> {

    @Override
    public void put(String key, T value, Bundle bundle) {
        writeParcelable(key, value, bundle);
    }

    @Override
    public T get(String key, Bundle bundle) {
        return readParcelable(key, bundle);
    }

    public void writeParcelable(String key, T value, Bundle bundle) {
        // The key argument is not used: the value is always stored under "obj" and read back from
        // there with an unchecked cast.
        bundle.putParcelable("obj", value);
    }

    public T readParcelable(String key, Bundle bundle) {
        return (T) bundle.getParcelable("obj");
    }
}
