/*
 * Lets Icepick save and restore a Serializable field through a Bundle.
 */
package com.soldalin.tushuo.util;

import android.os.Bundle;

import icepick.Bundler;

import java.io.Serializable;

public class SerializableBundler<T extends Serializable> implements Bundler<T> {

    @Override
    public void put(String key, T value, Bundle bundle) {
        writeSerializable(key, value, bundle);
    }

    @Override
    public T get(String key, Bundle bundle) {
        return readSerializable(key, bundle);
    }

    public void writeSerializable(String key, T value, Bundle bundle) {
        // The key argument is not used: the value is always stored under "obj" and read back from
        // there with an unchecked cast.
        bundle.putSerializable("obj", value);
    }

    public T readSerializable(String key, Bundle bundle) {
        return (T)bundle.getSerializable("obj");
    }
}
