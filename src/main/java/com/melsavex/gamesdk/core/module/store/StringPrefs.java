/*
 * Reads and writes string values in the default SharedPreferences of DeviceInfo's context,
 * committing each write synchronously.
 */
package com.melsavex.gamesdk.core.module.store;

import android.preference.PreferenceManager;

import com.melsavex.gamesdk.app.DeviceInfo;

public final class StringPrefs {

    public static void putString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).edit().putString(key, value).commit();
    }

    /**
     * Returns defaultValue when the key is absent. A key stored with another type makes getString
     * throw ClassCastException.
     */
    public static String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).getString(key, defaultValue);
    }
}
