/*
 * Handles the final login request. It adds device keys to the request parameters and stores the
 * login history, the auto-login choice and the login config. On success it requests the buyer id,
 * closes the dialog, shows the account floating window, reports LOGIN_SUCCESS with mhrId to the
 * SDK listener and finishes the owning activity. Both error paths clear stored login data, hide
 * progress and show the message.
 */
package com.melsavex.gamesdk.guided.widget;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.account.widget.window.AccountWindowManager;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.DeviceInfo;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;
import com.melsavex.gamesdk.guided.activity.GuidedActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录回调
 */
class LoginCallback extends RequestCallbackListener<HashMap<String, String>> {


    LoginCallback(GuidedLoginDialog guidedLoginDialog) {
        dialog = guidedLoginDialog;
    }

    @Override
    public Map<String, Object> onAsyncPrePostParams() {
        // If building the device key list throws, the request is cancelled and null is returned in
        // place of the parameters.
        Map<String, Object> map = super.onAsyncPrePostParams();
        try {
            map.put("keys", DeviceInfo.buildDeviceKeyList());
        } catch (Exception e) {
            this.cancel();
            return null;
        }
        return map;
    }

    @Override
    public void onAsyncPreSuccess(HashMap<String, String> stringHashMap) {
        if (stringHashMap == null) {
            return;
        }
        try {
            // The history entry takes its user name from the response but its password from the
            // dialog's input, stored as Base64 DES. The input must therefore still hold the
            // password typed for this login.
            HistoryLoginUserEntity historyLoginUserEntity = new HistoryLoginUserEntity();
            if (null != stringHashMap.get("userName")) {
                historyLoginUserEntity.setUserName(stringHashMap.get("userName"));
            }
            String password = CryptoUtils.encryptDesToBase64(StringUtils.toStr(dialog.passwordInput.getText().toString()), "password");
            historyLoginUserEntity.setPassword(password);
            LoginCache.saveLoginHistory(historyLoginUserEntity);
            // The encrypted password is also put into the response map, so saveLoginConfig stores
            // it and showLoginMode can later decrypt it to prefill the field.
            stringHashMap.put("password", password);
        } catch (Exception e) {
            // If encryption fails, no history entry is saved and the map has no password, but the
            // auto-login flag and config below are still saved.
            e.printStackTrace();
        }
        AppPrefs.putBoolean("bool_automatic_login_config", dialog.autoLoginCheck.isChecked());
        LoginCache.saveLoginConfig(stringHashMap);
    }

    @Override
    public void onSuccess(HashMap<String, String> stringHashMap) {
        dialog.hideProgress();

        if (stringHashMap == null) {
            return;
        }
        // The buyer id request starts before the dialog is dismissed; StringSaveCallback only
        // stores its result.
        SdkHttpApi.getBuyerId(dialog.toString(), new StringSaveCallback(dialog));
        dialog.dismiss();

        // 显示用户浮层窗口
        AccountWindowManager.show(dialog.context);
        if (null != MHRGameSDK.defaultSDK().getMhrCallbackListener()) {
            MHRGameSDK.defaultSDK().getMhrCallbackListener().callback(
                    MHRGameSDKStatusCode.LOGIN_SUCCESS,
                    stringHashMap.get("mhrId"));
        }
        // context is the GuidedActivity given to the dialog's constructor.
        GuidedActivity ownerActivity = (GuidedActivity) dialog.context;
        if (null != ownerActivity) {
            ownerActivity.finish();
        }
    }

    @Override
    public void onCustomException(String responseCode, String responseMessage) {
        LoginCache.clearLoginData();
        dialog.hideProgress();
        ToastUtils.showToast(dialog.context, StringUtils.toStr(responseMessage));
    }

    @Override
    public void onFailure(HttpException httpException) {
        LoginCache.clearLoginData();
        dialog.hideProgress();
        if (httpException == null) {
            return;

        }
        ToastUtils.showToast(dialog.context, StringUtils.toStr(httpException.getErrorMessage()));
    }


    /**
     * 所属登录对话框
     */
    final GuidedLoginDialog dialog;
}
