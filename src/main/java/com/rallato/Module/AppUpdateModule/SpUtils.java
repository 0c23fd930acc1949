/*
 * Keeps one SharedPreferences-backed helper for the private file "download_sp", which here stores
 * the update download id. getInstance creates it once under a class lock, using the application
 * context. Later calls ignore the context passed to them. Put methods write with apply and return
 * this so calls can chain. Get methods return the caller's default when the key is absent.
 */
package com.rallato.Module.AppUpdateModule;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private SharedPreferences sp;
    private static SpUtils instance;

    private SpUtils(Context context) {
        sp = context.getSharedPreferences("download_sp", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            // The application context stops the singleton from holding on to an Activity.
            instance = new SpUtils(context.getApplicationContext());
        }
        return instance;
    }

    public SpUtils putInt(String key, int val) {
        // apply writes to disk in the background; the in-memory value is visible to reads at once.
        sp.edit().putInt(key, val).apply();
        return this;
    }

    public int getInt(String key, int defVal) {
        return sp.getInt(key, defVal);
    }

    public SpUtils putLong(String key, long val) {
        sp.edit().putLong(key, val).apply();
        return this;
    }

    /**
     * defVal is unboxed, so passing null throws NullPointerException.
     */
    public long getLong(String key, Long defVal) {
        return sp.getLong(key, defVal);
    }

    public SpUtils putFloat(String key, float val) {
        sp.edit().putFloat(key, val).apply();
        return this;
    }

    public Float getFloat(String key, Float defVal) {
        return sp.getFloat(key, defVal);
    }

    public SpUtils putBoolean(String key, boolean val) {
        sp.edit().putBoolean(key, val).apply();
        return this;
    }

    public Boolean getBoolean(String key, boolean defVal) {
        return sp.getBoolean(key, defVal);
    }

    public SpUtils putString(String key, String val) {
        sp.edit().putString(key, val).apply();
        return this;
    }

    public String getString(String key, String defVal) {
        return sp.getString(key, defVal);
    }

    public void remove(String key) {
        // Edits only when the key exists; a missing key leaves the file untouched.
        if (isExist(key)) {
            SharedPreferences.Editor mEditor = sp.edit();
            mEditor.remove(key);
            mEditor.apply();
        }
    }

    /**
     * 判断SharedPreferences文件中是否存在该key
     */
    public boolean isExist(String key) {
        return sp.contains(key);
    }

}
