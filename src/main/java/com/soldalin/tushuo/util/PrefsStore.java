/*
 * Wraps two SharedPreferences files, one app-wide and one per user, each behind a lazily created
 * singleton that uses double-checked locking on a volatile field. Each instance keeps one Editor
 * for its whole lifetime and applies every write at once. Objects are stored as Gson JSON strings
 * and read back through getObject.
 */
package com.soldalin.tushuo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldalin.tushuo.app.AppContext;

/**
 * 属性存储
 */

public class PrefsStore {

    private volatile static PrefsStore appInstance;
    private volatile static PrefsStore userInstance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static PrefsStore getAppPrefs(){
        if(appInstance == null){
            synchronized (PrefsStore.class){
                if(appInstance == null){
                    appInstance = new PrefsStore("app3_3");
                }
            }
        }
        return appInstance;
    }

    public static PrefsStore getUserPrefs(){
        if(userInstance == null){
            synchronized(PrefsStore.class){
                if(userInstance == null){
                    userInstance = new PrefsStore("user3_3");
                }
            }
        }
        return userInstance;
    }

    private PrefsStore(String sharePrefName) {
        prefs = AppContext.getInstance().getContext().getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // 统一使用 apply() 异步提交
        editor.apply();
    }

    public void putString(String key, String value){
        // Passing null removes the key, which putObject and getObject rely on to clear entries.
        editor.putString(key, value).apply();
    }

    public <T> void putObject(String key, T obj) {
        putString(key, obj == null ? null : new com.google.gson.Gson().toJson(obj));
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, null);
        T obj = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // A parse failure also clears the stored value, so later reads return null instead
                // of retrying the bad JSON.
                obj = new com.google.gson.Gson().fromJson(json, clazz);
            } catch (Exception e) {
                e.printStackTrace();
                putString(key, null); // 可能是解析错误 置空
            }
        }
        return obj;
    }

    public String getString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return prefs.getBoolean(key, defaultValue);
    }

    public void clear() {
        // Clears only this instance's file; the other singleton's file is untouched.
        editor.clear().apply();
    }

}
