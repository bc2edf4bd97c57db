/*
 * Runs password login as a chain of requests. loginWithPassword stores the returned auth token.
 * loginRealName then sends the device key list, saves the login history and config with the
 * password encrypted, notifies the listener, starts a buyer-id fetch, shows the account window and
 * fires the SDK login callback. Once release clears the enabled flag, every entry point and
 * callback returns early, so results still in flight are dropped. enableMinDelay stretches the
 * whole login to at least 1500 ms from the first request's start. A failure reported to either
 * step's exception or failure callbacks clears the cached login data and passes the message to the
 * listener.
 */
package com.melsavex.gamesdk.account.login;

import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.account.widget.window.AccountWindowManager;
import com.melsavex.gamesdk.core.module.account.AppPrefs;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.util.CryptoUtils;
import com.melsavex.gamesdk.core.util.DeviceInfo;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.entities.HistoryLoginUserEntity;

import java.util.HashMap;
import java.util.Map;

public final class LoginManager
{

    /**
     * Checked at every entry point and callback; once release clears it, nothing in this class
     * sets it back.
     */
    boolean enabled = true;
    boolean waitForMinDelay = false;

    public final void release()
    {
        enabled = false;
    }

    public final void enableMinDelay()
    {
        waitForMinDelay = true;
    }

    /**
     * Set when the first request starts and read by the second step to work out how much of the
     * minimum delay remains.
     */
    long loginStartTime = 0;

    public final void login(final String username, final String password, final String uuid, final LoginListener iLoginListener)
    {
        // A released manager ignores the call completely, so the listener is never invoked.
        if (!enabled) return;
        SdkHttpApi.loginWithPassword(username, password, uuid, new StringRequestCallbackListener<HashMap<String, String>>()
        {
            @Override
            public void onPreExecute()
            {
                loginStartTime = System.currentTimeMillis();
                if (iLoginListener != null)
                {
                    iLoginListener.onStart();
                }
                super.onPreExecute();
            }

            @Override
            public void onAsyncPreSuccess(HashMap<String, String> parsedObject)
            {
                if (!enabled) return;
                // The token is stored as scheme, a space, then parameter; for example scheme "S"
                // and parameter "P" give "S P". WebFragment later sends this value as its
                // Authorization header.
                if (parsedObject != null && null != parsedObject.get("scheme")
                        && null != parsedObject.get("parameter"))
                {
                    LoginCache.saveLoginToken(parsedObject.get("scheme") + " " + parsedObject.get("parameter"));
                }
            }

            @Override
            public void onCustomException(String errorCode, String errorMessage)
            {
                if (!enabled) return;
                LoginCache.clearLoginData();
                if (iLoginListener != null)
                {
                    iLoginListener.onFailure(errorMessage);
                }
            }

            @Override
            public void onSuccess(HashMap<String, String> hashMap)
            {
                if (!enabled) return;
                // The second step starts only when the response carries both token fields;
                // otherwise the listener gets a localized error and nothing is cached.
                if (hashMap != null && null != hashMap.get("scheme")
                        && null != hashMap.get("parameter"))
                {
                    // Passing true here is what later saves the automatic-login flag as enabled.
                    loginRealName(true, password, uuid, iLoginListener);
                }
                else if (iLoginListener != null)
                {
                    iLoginListener.onFailure(ResourceUtils.getString(MHRGameSDK.defaultSDK().getContext(), "str_account_note_error"));
                }
            }
        });
    }

    private void loginRealName(final boolean againLogin, final String password, final String uuid,
                               final LoginListener iLoginListener)
    {
        if (!enabled) return;
        SdkHttpApi.login(
                uuid,
                new RequestCallbackListener<HashMap<String, String>>()
                {
                    @Override
                    public Map<String, Object> onAsyncPrePostParams()
                    {
                        // Adds the device key list to the default parameters; if building the list
                        // throws, the request is cancelled and null is returned.
                        Map<String, Object> defaultParams = super.onAsyncPrePostParams();
                        try
                        {
                            defaultParams.put("keys", DeviceInfo.buildDeviceKeyList());
                            return defaultParams;
                        }
                        catch (Exception e)
                        {
                            cancel();
                        }
                        return null;
                    }

                    @Override
                    public void onAsyncPreSuccess(HashMap<String, String> loginResult)
                    {
                        if (!enabled) return;
                        if (loginResult != null)
                        {
                            try
                            {
                                HistoryLoginUserEntity htu = new HistoryLoginUserEntity();
                                if (null != loginResult.get("userName"))
                                {
                                    htu.setUserName(loginResult.get("userName"));
                                }
                                // The encrypted value goes both into the saved history and, under
                                // "password", into the result that is stored as login config, so
                                // the plain password is kept in neither. Any exception here is
                                // only printed, and the config is still saved below.
                                String encryptPassword = CryptoUtils.encryptDesToBase64(StringUtils.toStr(password), "password");
                                htu.setPassword(encryptPassword);
                                LoginCache.saveLoginHistory(htu);
                                loginResult.put("password", encryptPassword);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            AppPrefs.putBoolean("bool_automatic_login_config", againLogin);
                            LoginCache.saveLoginConfig(loginResult);
                        }

                        // 登录过程至少持续1500毫秒
                        if (waitForMinDelay)
                        {
                            // For example, if 400 ms have passed since the first request began,
                            // this thread sleeps for the remaining 1100 ms.
                            long elapsed = System.currentTimeMillis() - loginStartTime;
                            if (elapsed < 1500L)
                            {
                                try
                                {
                                    Thread.sleep(1500L - elapsed);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(HashMap<String, String> loginResult)
                    {
                        if (!enabled) return;
                        if(null != iLoginListener)
                        {
                            // The listener hears of success before the buyer id is fetched or the
                            // window is shown.
                            iLoginListener.onSuccess();
                        }
                        if (loginResult != null)
                        {
                            if(enabled)
                            {
                                // The buyer-id fetch runs on its own: its result is only cached,
                                // and its errors are ignored, so it never changes the login
                                // outcome.
                                SdkHttpApi.getBuyerId(uuid, new StringRequestCallbackListener<String>()
                                {
                                    @Override
                                    public void onAsyncPreSuccess(String parsedObject)
                                    {
                                        if (!enabled) return;
                                        LoginCache.saveBuyerId(StringUtils.toStr(parsedObject));
                                    }

                                    @Override
                                    public void onCustomException(String errorCode, String errorMessage)
                                    {
                                        if (!enabled) return;
                                    }

                                });
                            }

                            // The account window and the SDK-wide callback run only when the
                            // result map is non-null; the callback receives the user id taken from
                            // the result.
                            AccountWindowManager.show(MHRGameSDK.defaultSDK().getContext());
                            if(null != MHRGameSDK.defaultSDK().getMhrCallbackListener())
                            {
                                MHRGameSDK.defaultSDK().getMhrCallbackListener().callback(MHRGameSDKStatusCode.LOGIN_SUCCESS, loginResult.get("mhrId"));
                            }
                        }



                    }

                    @Override
                    public void onCustomException(String errorCode, String errorMessage)
                    {
                        if (!enabled) return;
                        // Clearing here also discards the token saved by the first step, so a
                        // half-finished login leaves no cached session.
                        LoginCache.clearLoginData();
                        if (iLoginListener != null)
                        {
                            iLoginListener.onFailure(errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception)
                    {
                        if (!enabled) return;
                        LoginCache.clearLoginData();
                        if (iLoginListener != null)
                        {
                            // A transport failure gets the same cleanup as a server-reported
                            // error; only the message source differs.
                            iLoginListener.onFailure(exception.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * onStart fires when the first request begins; success or failure follows, unless the manager
     * has been released.
     */
    public interface LoginListener
    {
        void onStart();

        void onSuccess();

        void onFailure(String message);
    }
}
