/*
 * Handles the SDK init request that comes before a first login. It shows progress, stores the
 * returned floating-window config, phone-code flag and API base URLs, then starts the password
 * login with the credentials it was built with. The follow-up login is started from
 * onAsyncPreSuccess; onSuccess does nothing. Errors hide the dialog's progress and show the server
 * or HTTP message.
 */
package com.melsavex.gamesdk.guided.widget;

import com.alibaba.fastjson.JSONObject;
import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.bean.InitializeSDKBean;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;

/**
 * 初始化SDK配置回调接口
 *
 */

class InitConfigCallback extends RequestCallbackListener<InitializeSDKBean> {

    InitConfigCallback(GuidedLoginDialog guidedLoginDialog, String userName, String password) {
        dialog = guidedLoginDialog;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public void onPreExecute() {
        dialog.showProgress();
    }

    @Override
    public void onAsyncPreSuccess(InitializeSDKBean bean) {
        // A null bean ends the chain here, without starting the login.
        if (bean == null) {
            return;
        }
        // The floating-window data is stored as a JSON string. When the returned data is empty the
        // stored value stays empty, so the next login attempt runs init again.
        String floatingConfig = "";
        if (!StringUtils.isEmpty(bean.getFloatingWindows())) {
            floatingConfig = JSONObject.toJSONString(bean.getFloatingWindows());
        }
        StringPrefs.putString("str_float_window_config", StringUtils.toStr(floatingConfig));
        AppPrefs.putInt("str_phone_code_verify", bean.getPhoneCodeVerify());
        // Each API base URL is taken from its entry in the returned map, with the current URL
        // passed as the alternative value.
        if (null != bean.getBaseurl()) {
            ApiUrls.userApiUrl = StringUtils.toText(bean.getBaseurl().get("baseurl"), ApiUrls.userApiUrl);
            ApiUrls.clubApiUrl = StringUtils.toText(bean.getBaseurl().get("clubBaseurl"), ApiUrls.clubApiUrl);
            ApiUrls.stsApiUrl = StringUtils.toText(bean.getBaseurl().get("stsBaseurl"), ApiUrls.stsApiUrl);
            ApiUrls.payApiUrl = StringUtils.toText(bean.getBaseurl().get("payBaseurl"), ApiUrls.payApiUrl);
            ApiUrls.gamePayApiUrl = StringUtils.toText(bean.getBaseurl().get("gamePayBaseurl"), ApiUrls.gamePayApiUrl);
        }
        // Continues with the same password login that the login button sends when the config
        // already exists.
        SdkHttpApi.loginWithPassword(userName, password,
                dialog.context.toString(), new SchemeCallback(dialog));

    }

    @Override
    public void onSuccess(InitializeSDKBean bean) {
    }

    @Override
    public void onCustomException(String responseCode, String responseMessage) {
        dialog.hideProgress();
        ToastUtils.showToast(dialog.context, StringUtils.toStr(responseMessage));
    }

    @Override
    public void onFailure(HttpException httpException) {
        dialog.hideProgress();
        if (httpException == null) {
            return;
        }
        ToastUtils.showToast(dialog.context, StringUtils.toStr(httpException.getErrorMessage()));
    }

    /**
     * 所属登录对话框及待登录的账号密码
     */
    final GuidedLoginDialog dialog;
    final String userName;
    final String password;
}
