/*
 * Handles the password-login response. It saves the returned scheme and parameter as the login
 * token, then starts the final login with LoginCallback. Progress shows when the request starts. A
 * response lacking either field hides progress and shows an account error, and a server error also
 * clears stored login data.
 */
package com.melsavex.gamesdk.guided.widget;

import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;

import java.util.HashMap;

/**
 * 账号密码登录回调，保存登录凭证后继续登录
 */
class SchemeCallback extends StringRequestCallbackListener<HashMap<String, String>> {


    SchemeCallback(GuidedLoginDialog guidedLoginDialog) {
        dialog = guidedLoginDialog;
    }

    @Override
    public void onPreExecute() {
        dialog.showProgress();
        super.onPreExecute();
    }

    @Override
    public void onAsyncPreSuccess(HashMap<String, String> stringHashMap) {
        if (stringHashMap != null) {
            if (null != stringHashMap.get("scheme") && null != stringHashMap.get("parameter")) {
                // The token is scheme and parameter joined by a single space: scheme "Bearer" with
                // parameter "abc" is saved as "Bearer abc".
                LoginCache.saveLoginToken(stringHashMap.get("scheme") + " " + stringHashMap.get("parameter"));
            }
        }
    }

    @Override
    public void onSuccess(HashMap<String, String> stringHashMap) {
        // Both fields must be present, the same condition under which the token was saved, before
        // the final login is sent.
        if (stringHashMap == null || null == stringHashMap.get("scheme") || null == stringHashMap.get("parameter")) {
            dialog.hideProgress();
            ToastUtils.showToast(dialog.context, ResourceUtils.getString(dialog.context, "str_account_note_error"));
            return;
        }
        if (null != stringHashMap.get("scheme") && null != stringHashMap.get("parameter")) {
            // Progress stays visible during the next request; LoginCallback hides it when that
            // request ends.
            SdkHttpApi.login(dialog.context.toString(), new LoginCallback(dialog));
        }
    }

    @Override
    public void onCustomException(String responseCode, String responseMessage) {
        LoginCache.clearLoginData();
        dialog.hideProgress();
        ToastUtils.showToast(dialog.context, StringUtils.toStr(responseMessage));
    }


    /**
     * 所属登录对话框
     */
    final GuidedLoginDialog dialog;
}
