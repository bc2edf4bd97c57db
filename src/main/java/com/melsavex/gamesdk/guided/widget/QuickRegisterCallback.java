/*
 * Fetches a server-issued user name for quick registration and caches it on the quick-register
 * button's tag, so later entries into that mode reuse it. It writes the name into the account
 * field only if the dialog still shows quick-register mode. Errors only show a toast; the progress
 * overlay is not used.
 */
package com.melsavex.gamesdk.guided.widget;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.ToastUtils;

import java.util.HashMap;

/**
 * 快速注册获取用户名回调
 *
 */

class QuickRegisterCallback extends RequestCallbackListener<HashMap<String, String>> {

    QuickRegisterCallback(GuidedLoginDialog guidedLoginDialog) {
        dialog = guidedLoginDialog;
    }

    @Override
    public void onPreExecute() {
        // Clears the account field while the name is being fetched.
        dialog.accountInput.setText("");
    }

    @Override
    public void onSuccess(HashMap<String, String> stringHashMap) {

        if (stringHashMap == null) {
            return;
        }
        if (null != stringHashMap.get("userName")) {
            dialog.quickRegisterButton.setTag(StringUtils.toStr(stringHashMap.get("userName")));
            // The title check stops a late response from overwriting the account field after the
            // user has left quick-register mode. The tag is cached either way.
            if (dialog.titleText.getText().toString().equals(ResourceUtils.getString(dialog.context, "str_quick_register"))) {
                dialog.accountInput.setText(dialog.quickRegisterButton.getTag().toString());
            }
        }
    }

    @Override
    public void onCustomException(String responseCode, String responseMessage) {
        ToastUtils.showToast(dialog.context, StringUtils.toStr(responseMessage));
    }

    @Override
    public void onFailure(HttpException httpException) {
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
