/*
 * Reads and writes int, boolean and JSON-list values in the default SharedPreferences of
 * DeviceInfo's context. These are the same preferences StringPrefs uses, so a value written here
 * can be read back there under the same key.
 */
package com.melsavex.gamesdk.core.module.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinotor.http.util.FastJsonTools;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;

import java.util.List;

/**
 * Wrappers over the default SharedPreferences of DeviceInfo.getContext(). commit() writes
 * synchronously, so each put blocks the calling thread on disk I/O.
 */
public final class AppPrefs {


    public static void putInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).getInt(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).edit().putBoolean(key, value).commit();
    }

    /**
     * The default is fixed at false, so a missing key and a stored false give the same result.
     */
    public static boolean getBoolean(String key) {
        return PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).getBoolean(key, false);
    }

    /**
     * The list is turned into one JSON string by FastJsonTools. LoginCache reads it back with
     * StringPrefs.getString and parses it into a list again.
     */
    public static void putHistoryList(String key, List<HistoryLoginUserEntity> list){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext());
        SharedPreferences.Editor editor = sp.edit();
        String json = FastJsonTools.createJsonString(list);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * remove drops the key whatever type it was stored as, so this also clears strings written by
     * StringPrefs.
     */
    public static void removeKey(String key) {
        PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext()).edit().remove(key).commit();
    }

}
