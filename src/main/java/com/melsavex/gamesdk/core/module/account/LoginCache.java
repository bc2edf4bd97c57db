/*
 * Keeps the signed-in user's state in the default SharedPreferences: a JSON config map holding
 * userId and mhrId, a login token, a buyer id, a bound user id, and a JSON list of earlier logins
 * keyed by user name. The static fields userId and mhrId hold the last values read from the config
 * map. The getters refresh them from storage on each call and keep the cached value when the map
 * or key is missing. clearLoginData resets both fields together with the stored map.
 */
package com.melsavex.gamesdk.core.module.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinotor.http.util.FastJsonTools;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LoginCache {
    public static int userId = -1;
    public static String mhrId = "";
    public static int cachedUserId = -1;

    /**
     * If the stored map is {"userId":"42"}, this sets userId to 42 and returns it. With no stored
     * map or key it returns the last cached value, which starts at -1. A stored value that is not
     * an integer makes parseInt throw NumberFormatException.
     */
    public static int getUserId() {
        HashMap loginConfig = getLoginConfig();
        if (loginConfig != null && null != loginConfig.get("userId")) {
            userId = Integer.parseInt(loginConfig.get("userId").toString());
        }

        return userId;
    }

    /**
     * Works like getUserId: the stored mhrId wins, otherwise the cached value, which starts empty,
     * is returned.
     */
    public static String getMhrId() {
        HashMap loginConfig = getLoginConfig();
        if (loginConfig != null && null != loginConfig.get("mhrId")) {
            mhrId = loginConfig.get("mhrId").toString();
        }

        return mhrId;
    }


    public static void saveBuyerId(String buyerId) {
        StringPrefs.putString("str_pay_buyerid", buyerId);
    }

    public static String getBuyerId() {
        return StringPrefs.getString("str_pay_buyerid", "");
    }

    public static void saveLoginToken(String token) {
        StringPrefs.putString("str_login_token", token);
    }

    public static String getLoginToken() {
        return StringPrefs.getString("str_login_token", "");
    }

    /**
     * Replaces the whole stored map under map_login_config. getLoginConfig reads it back through
     * StringPrefs because both use the same default preferences.
     */
    public static void saveLoginConfig(HashMap<String, String> configMap) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DeviceInfo.getContext());
        SharedPreferences.Editor editor = sp.edit();
        String json = FastJsonTools.createJsonString(configMap);
        editor.putString("map_login_config", json);
        editor.commit();
    }

    public static void saveBindUserId(int userId) {
        AppPrefs.putInt("int_bind_user_id", userId);
    }

    /**
     * Returns 0 when nothing has been bound, unlike the -1 that userId starts at.
     */
    public static int getBindUserId() {
        return AppPrefs.getInt("int_bind_user_id", 0);
    }

    /**
     * Puts the new entry first and drops older entries with the same user name. For example, with
     * a stored history [B, A], saving a new A gives [A', B]. The new entry's user name must be
     * non-null, because equals is called on it.
     */
    public static void saveLoginHistory(HistoryLoginUserEntity entity) {
        List<HistoryLoginUserEntity> newList = new ArrayList<>();
        List list = getLoginHistory();
        if (list != null) {
            // newest entry first, older entries of the same user dropped
            newList.add(entity);
            for (int i = 0; i < list.size(); ++i) {
                HistoryLoginUserEntity o = (HistoryLoginUserEntity) list.get(i);
                if (!entity.getUserName().equals(o.getUserName())) {
                    newList.add(o);
                }
            }
            AppPrefs.removeKey("list_login_history");
        } else {
            newList.add(entity);
        }

        AppPrefs.putHistoryList("list_login_history",newList);
    }

    public static List<HistoryLoginUserEntity> getLoginHistory() {
        String json = StringPrefs.getString("list_login_history", "");
        return FastJsonTools.createJsonToListBean(json, HistoryLoginUserEntity.class);
    }

    /**
     * Removes every entry whose user name matches and keeps the rest in their order. A null
     * entity, or no stored list, leaves storage unchanged.
     */
    public static void removeLoginHistory(HistoryLoginUserEntity entity) {
        if (entity != null) {
            List oldList = getLoginHistory();
            if (oldList != null) {
                List newList = new ArrayList();

                for (int i = 0; i < oldList.size(); ++i) {
                    HistoryLoginUserEntity oneEntity = (HistoryLoginUserEntity) oldList.get(i);
                    if (!entity.getUserName().equals(oneEntity.getUserName())) {
                        newList.add(oneEntity);
                    }
                }

                AppPrefs.putHistoryList("list_login_history", newList);
            }

        }
    }

    public static HashMap<String, String> getLoginConfig() {
        String json = StringPrefs.getString("map_login_config", "");
        return FastJsonTools.createJsonToHashMap(json);
    }

    /**
     * Removes the buyer id and token. Then it sets userId to -1 and mhrId to empty, both in the
     * static fields and in the stored map, but only for keys the map already holds.
     */
    public static void clearLoginData() {
        AppPrefs.removeKey("str_pay_buyerid");
        AppPrefs.removeKey("str_login_token");
        HashMap loginConfig = getLoginConfig();
        if (loginConfig != null) {
            if (null != loginConfig.get("userId")) {
                userId = -1;
                loginConfig.put("userId", "-1");
            }

            if (null != loginConfig.get("mhrId")) {
                mhrId = "";
                loginConfig.put("mhrId", "");
            }
        }

        saveLoginConfig(loginConfig);
    }
}
