/*
 * Stores the buyer id returned after a successful login, passing it through StringUtils.toStr.
 * Server errors are ignored, so a failed request saves nothing.
 */
package com.melsavex.gamesdk.guided.widget;

import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.util.StringUtils;

/**
 * 买家编号保存回调
 */
class StringSaveCallback extends StringRequestCallbackListener<String> {


    StringSaveCallback(GuidedLoginDialog guidedLoginDialog) {
        dialog = guidedLoginDialog;
    }

    @Override
    public void onAsyncPreSuccess(String s) {
        LoginCache.saveBuyerId(StringUtils.toStr(s));
    }

    @Override
    public void onCustomException(String responseCode, String responseMessage) {
    }

    /**
     * 所属登录对话框
     */
    final GuidedLoginDialog dialog;
}
