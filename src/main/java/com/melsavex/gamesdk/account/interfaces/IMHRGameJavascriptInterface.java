/*
 * Bridges page JavaScript to WebFragment. payStatus parses the status as an int, using -1 for text
 * that is not numeric, and posts it as a what=1 Message carrying the info text; the fragment turns
 * that Message into the pay result. closePage does nothing.
 */
package com.melsavex.gamesdk.account.interfaces;

import android.os.Message;
import android.webkit.JavascriptInterface;

import com.melsavex.gamesdk.account.fragment.WebFragment;
import com.melsavex.gamesdk.core.util.StringUtils;

public class IMHRGameJavascriptInterface
{
    private WebFragment webFragment;

    public IMHRGameJavascriptInterface(WebFragment webFragment)
    {
        this.webFragment = webFragment;
    }

    @JavascriptInterface
    public void payStatus(String status, String info)
    {
        WebFragment webFragment = this.webFragment;
        String str_payInfo = info;
        String payStatus = status;
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = StringUtils.toInt(payStatus, -1);
        msg.obj = str_payInfo;
        webFragment.sendMessageDelayed(msg);
    }

    @JavascriptInterface
    public void closePage(String status)
    {

    }
}
