/*
 * Builds android.os.Bundle objects through chained put calls that each return the same builder. It
 * can also fill a Bundle from a list of PageParams, where each param's dataType text picks the put
 * method. The static of factories start a builder with one entry. build hands back the builder's
 * own Bundle, so puts made after build still show up in it.
 */
package com.soldalin.tushuo.util;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldalin.tushuo.model.web.PageParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BundleBuilder {

    private Bundle bundle = new Bundle();

    private BundleBuilder() {

    }

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public static BundleBuilder of(String key, String value) {
        BundleBuilder builder = new BundleBuilder();
        builder.putString(key, value);
        return builder;
    }

    public static BundleBuilder of(String key, Serializable value) {
        BundleBuilder builder = new BundleBuilder();
        builder.putSerializable(key, value);
        return builder;
    }

    public static BundleBuilder of(String key, Parcelable value) {
        BundleBuilder builder = new BundleBuilder();
        builder.putParcelable(key, value);
        return builder;
    }

    public static BundleBuilder of(String key, int value) {
        BundleBuilder builder = new BundleBuilder();
        builder.putInt(key, value);
        return builder;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    public BundleBuilder putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public BundleBuilder putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }

    /**
     * Each PageParams becomes one entry keyed by param.key, and a later param with the same key
     * replaces the earlier one. A param whose parsing or class lookup throws is logged and left
     * out. A dataType that matches no branch is skipped silently.
     */
    public static Bundle fromPageParams(List<PageParams> params) {
        BundleBuilder bundleBuilder = new BundleBuilder();
        for (PageParams param : params) {
            try {
                if (param.dataType.equals("String")) {
                    bundleBuilder.putString(param.key, param.data);
                } else if (param.dataType.equals("String[]")) {
                    // data is a JSON array such as ["a","b"]; it is parsed as a list and copied
                    // element by element into a String[] of the same length.
                    ArrayList<String> value = new Gson().fromJson(param.data, new TypeToken<List<String>>() {}.getType());
                    String[] array = new String[value.size()];
                    for (int i = 0; i < value.size(); i++) {
                        array[i] = value.get(i);
                    }
                    bundleBuilder.putStringArray(param.key, array);
                } else if (param.dataType.equals("ArrayList<String>")) {
                    ArrayList<String> value = new Gson().fromJson(param.data, new TypeToken<List<String>>() {}.getType());
                    bundleBuilder.putStringArrayList(param.key, value);
                } else if (param.dataType.equals("boolean")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, including null, gives false.
                    bundleBuilder.putBoolean(param.key, Boolean.valueOf(param.data));
                } else if (param.dataType.equals("int")) {
                    // Example: data "42" stores 42, while "4.2" throws NumberFormatException, so
                    // that key is skipped.
                    bundleBuilder.putInt(param.key, Integer.valueOf(param.data));
                } else if (param.dataType.equals("long")) {
                    bundleBuilder.putLong(param.key, Long.valueOf(param.data));
                } else if (param.dataType.equals("ArrayList<? extends Parcelable>")) {
                    ArrayList<? extends Parcelable> value = new Gson().fromJson(param.data, new TypeToken<ArrayList<? extends Parcelable>>() {}.getType());
                    bundleBuilder.putParcelableArrayList(param.key, value);
                } else if (param.isParcelable()) {
                    Object value = new Gson().fromJson(param.data, Class.forName(param.getDataType()));
                    bundleBuilder.putParcelable(param.key, (Parcelable) value);
                } else if (param.isSerializable()) {
                    Object value = new Gson().fromJson(param.data, Class.forName(param.getDataType()));
                    bundleBuilder.putSerializable(param.key, (Serializable) value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundleBuilder.build();
    }
}
