/*
 * Holds a process-wide string map behind a lazily created singleton; the map itself is created on
 * the first put.
 */
package com.soldalin.tushuo.util;

import android.text.TextUtils;

import java.util.HashMap;

public class StringCache {

    private static volatile StringCache instance = null;

    private StringCache() {

    }

    public static StringCache getInstance() {
        if (instance == null) {
            synchronized (StringCache.class) {
                if (instance == null) {
                    instance = new StringCache();
                }
            }
        }
        return instance;
    }

    private HashMap<String, String> map;

    public void put(String key, String value) {
        map = map == null ? new HashMap<>() : map;
        // Null or empty values are ignored, so any earlier value for the key stays in place.
        if (!TextUtils.isEmpty(value))
            map.put(key, value);
    }

    public String get(String key) {
        return map == null ? null : map.get(key);
    }

    public void clear() {
        if (map != null) {
            map.clear();
            map = null;
            // The next getInstance call creates a fresh cache, while an old reference keeps
            // working with a new map.
            instance = null;
        }
    }

}
