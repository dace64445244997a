/*
 * Parses JSON text into an instance of the given class with a new Gson. It returns null for null
 * or empty text and for any parse failure. A non-null result is passed to the optional callback
 * before it is returned.
 */
package com.soldalin.tushuo.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T fromJson(String data, Class<T> type, JsonCallback<T> callback) {
        T result = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                T parsed = new Gson().fromJson(data, type);
                if (parsed != null && callback != null) {
                    callback.onResult(parsed);
                }
                result = parsed;
            }
        } catch (Exception e) {
            //ignore
        }
        return result;
    }

    public interface JsonCallback<T> {

        void onResult(T data);
    }
}
