package com.pelledor.taidiassistant.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelledor.taidiassistant.Configs;

import java.util.Set;

/**
 * Wrapper for SharedPreferences
 */
public class SettingsData {

    /**
     * Preference file name. Changing it or any key string below makes values saved earlier
     * unreachable.
     */
    public static final String NAME = "AppSettings";

    public static final String NEXT_VERSION_CODE = "NEXT_VERSION_CODE";
    public static final String SOFT_INPUT_HEIGHT = "SOFT_INPUT_HEIGHT";
    public static final String NAVIGATION_BAR_HEIGHT = "NAVIGATION_BAR_HEIGHT";
    public static final String SHOULD_WAKE_UP = "SHOULD_WAKE_UP";
    public static final String SHOULD_UPLOAD_APP = "SHOULD_UPLOAD_APP";
    public static final String LAST_APP_UPDATE_TIME = "LAST_APP_UPDATE_TIME";
    public static final String SHOULD_UPLOAD_CONTACT = "SHOULD_UPLOAD_CONTACT";
    public static final String LAST_CONTACT_UPDATE_TIME = "LAST_CONTACT_UPDATE_TIME";
    public static final String LAST_TIPS_UPDATE_TIME = "LAST_TIPS_UPDATE_TIME";
    public static final String LAST_HELPS_UPDATE_TIME = "LAST_HELPS_UPDATE_TIME";
    public static final String HELPS_VERSION = "HELPS_VERSION";
    public static final String TIPS_VERSION = "TIPS_VERSION";
    public static final String LAST_APK_UPDATE_TIME = "LAST_APK_UPDATE_TIME";
    public static final String XF_VOICE = "XF_VOICE";
    public static final String NEED_UPLOAD_APP = "NEED_UPLOAD_APP";

    /**
     * Null until init runs, so every save or get before init throws NullPointerException.
     */
    private static SharedPreferences mSharedPreferences;

    public static boolean isInitiated = false;

    /**
     * Needs Configs.APP_CONTEXT set. Repeat calls do nothing.
     */
    public static void init() {
        if (!isInitiated) {
            mSharedPreferences = Configs.APP_CONTEXT.getSharedPreferences(SettingsData.NAME, Context.MODE_PRIVATE);
            isInitiated = true;
        }
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so the
     * write is not finished when save returns.
     */
    public static void save(String key, boolean value) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.putBoolean(key, value);
        _editor.apply();
    }

    public static void save(String key, int value) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.putInt(key, value);
        _editor.apply();
    }

    public static void save(String key, long value) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.putLong(key, value);
        _editor.apply();
    }

    public static void save(String key, float value) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.putFloat(key, value);
        _editor.apply();
    }

    public static void save(String key, String value) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.putString(key, value);
        _editor.apply();
    }

    public static void save(String key, Set<String> value) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.putStringSet(key, value);
        _editor.apply();
    }

    /**
     * Removes every key in this file, including the upload flags and update times.
     */
    public static void clearData() {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.clear();
        _editor.apply();
    }

    public static void remove(String key) {
        SharedPreferences.Editor _editor = mSharedPreferences.edit();
        _editor.remove(key);
        _editor.apply();
    }

    /**
     * The default is returned only when the key is absent. A key stored with another type throws
     * ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return mSharedPreferences.getStringSet(key, defaultValue);
    }

    public static boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }


}
