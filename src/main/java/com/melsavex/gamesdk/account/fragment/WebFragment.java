/*
 * Hosts an embedded web page: initView configures the WebView and installs the JavaScript bridge,
 * initData builds the headers and URL and loads it, and initEvents wires up the progress bar and
 * back-key handling. There are two load paths. A payment request (url_type 1) loads the trade
 * endpoint with the supplied sign and pay body. Any other request appends signed system parameters
 * to a supplied or fallback URL. A payment page reports its outcome through the bridge, which
 * posts a message; handleFragmentMessage turns that message into a pay callback, a toast and a
 * return to the previous screen.
 */
package com.melsavex.gamesdk.account.fragment;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brinotor.http.core.AjaxParams;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.account.interfaces.IMHRGameJavascriptInterface;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.module.http.signing.RequestSigner;
import com.melsavex.gamesdk.core.module.sync.SyncTimeUtils;
import com.melsavex.gamesdk.core.util.ChannelUtils;
import com.melsavex.gamesdk.core.util.ResourceUtils;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.core.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内嵌H5页面
 */
public class WebFragment extends BaseFragment
{

    /**
     * Created in initView, and used without a null check by initData, initEvents and the back-key
     * listener.
     */
    WebView webView;
    /**
     * When this equals "goBack", the back key walks the WebView history; any other value is handed
     * to the page's goBackCtrl function. It is package-private and never reassigned in this class.
     */
    String backAction = "goBack";
    private ProgressBar progressBar;
    /**
     * Sent with every load; the payment path adds an Authorization header to it.
     */
    private Map<String, String> headers;
    /**
     * Set only on the payment path and passed back with every pay callback, so it is null for
     * pages loaded any other way.
     */
    private String payInfo;

    @Override
    protected final String getLayoutName()
    {
        return "fragment_web";
    }

    @Override
    protected final void initView(View view)
    {
        progressBar = findView("pb_progress");
        // The id is resolved by resource name at runtime instead of through a generated R
        // constant.
        webView = view.findViewById(ResourceUtils.getId(getActivity(), "wv_readweb"));
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        if (SystemUtils.isHoneycombOrLater())
        {
            // Software rendering by default; initData switches back to LAYER_TYPE_NONE for one
            // particular payment channel.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        // Registered as "mhrGame", so page scripts reach payStatus and closePage through that
        // global name.
        webView.addJavascriptInterface(new IMHRGameJavascriptInterface(this), "mhrGame");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webSettings.setDisplayZoomControls(false);
        }

        // Caching follows connectivity at view creation: when online, pages load normally; when
        // offline, a cached copy is preferred. The payment path later forces LOAD_NO_CACHE.
        if (SystemUtils.isNetworkAvailable(getActivity()))
        {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setDomStorageEnabled(true); // 启用DOM
        webSettings.setUseWideViewPort(true);
        //自动缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 关闭ZOOM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            webSettings.setDisplayZoomControls(false);
        }

        if (SystemUtils.isNetworkAvailable(getActivity()))
        {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setDomStorageEnabled(true); // 启用DOM
        webSettings.setUseWideViewPort(true);
        //自动缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // On any certificate error the bar is left visible at 5 and the load is cancelled,
                // so an invalid certificate stops the page.
                progressBar.setProgress(5);
                progressBar.setVisibility(View.VISIBLE);
                // 证书无效时不继续加载
                handler.cancel();
            }
        });
    }

    @Override
    protected final void initData()
    {
        // Built fresh on every initData call, so a repeated call does not keep an Authorization
        // header from an earlier payment load.
        headers = new HashMap<>();
        headers.put("X-Yq-yqci", DeviceInfo.getInstance().getUserAgent());
        headers.put("X-Yq-Key", LoginCache.getUserId() + "");
        // Every system parameter, orderId included, must be added before the signing step further
        // down, because the signature covers only what is present at that point.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.putSystemParams("gsm", "md5");
        ajaxParams.putSystemParams("gft", "json");
        ajaxParams.putSystemParams("gts", SyncTimeUtils.currentSyncTimeString());
        ajaxParams.putSystemParams("gak", "YOUR_APP_KEY");
        ajaxParams.putSystemParams("gat", "");
        ajaxParams.putSystemParams("gui", LoginCache.getUserId() + "");
        ajaxParams.putSystemParams("gsgi", GameConfig.gameId);
        ajaxParams.putSystemParams("gsca", ChannelUtils.getChannel(DeviceInfo.getContext()));
        ajaxParams.putSystemParams("deviceModel", StringUtils.toStr(Build.MODEL));
        String defaultUrl = "https://www.gamesdk.example/gamefeedbackindex";
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // The default of -1 means that a missing key never selects the payment path; only an
            // explicit 1 does.
            int urlType = getArguments().getInt("url_type", -1);
            // 支付类型
            if (urlType == 1)
            {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // The channel comparison ignores case, and the layer change applies only on
                // Honeycomb or later.
                if (arguments.getString("str_channel").equalsIgnoreCase("heepay") && SystemUtils.isHoneycombOrLater())
                {
                    webView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
                // These parameters are separate from ajaxParams and do not go through
                // RequestSigner; the signature comes ready-made from the arguments.
                AjaxParams payParams = new AjaxParams();
                payParams.put("sign", arguments.getString("str_sign"));
                payInfo = arguments.getString("str_payInfo");
                payParams.put("body", arguments.getString("str_payInfo"));
                headers.put("Authorization", LoginCache.getLoginToken());
                // The early return skips the system parameters and the default URL entirely.
                loadUrl(webView, ApiUrls.payApiUrl + "trade?" + payParams.getAllParamString(), headers);
                return;
            }
            ajaxParams.putSystemParams("orderId", StringUtils.toStr(getArguments().getString("str_order_id")));
            // A non-empty supplied URL replaces defaultUrl; an empty or missing one keeps the
            // fallback.
            String url = getArguments().getString("str_url_value");
            if (StringUtils.isEmpty(url))
            {
                url = defaultUrl;
            }
            else
            {
                defaultUrl = url;
            }
        }
        // The signature over the collected system parameters is added as one more parameter, so it
        // travels in the query string with the others.
        ajaxParams.putSystemParams("gsn", RequestSigner.signGet(ajaxParams.getSystemParams()));
        String url = defaultUrl;
        String ps = ajaxParams.getAllParamString();
        if (!StringUtils.isEmpty(url) && url.contains("?"))
        {
            url = url + "&" + ps;
        }
        else
        {
            url = url + "?" + ps;
        }
        loadUrl(webView, url, headers);
    }

    @Override
    protected final void handleFragmentMessage(Message msg)
    {
        // Only what == 1 is handled. The bridge posts these with arg1 parsed from the page's
        // status: 1 reports success, -1 or 3 report failure and 2 reports cancellation.
        // Non-numeric text parses to -1, so a status of "abc" becomes a failure.
        if (msg.what == 1)
        {
            switch (msg.arg1)
            {
                case 1:
                    if(null != MHRGameSDK.defaultSDK().getPayCallbackListener())
                    {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_SUCCESS, payInfo);
                    }
                    break;
                case -1:
                case 3:
                    if(null != MHRGameSDK.defaultSDK().getPayCallbackListener())
                    {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_FAIL, payInfo);
                    }
                    break;
                case 2:
                    if(null != MHRGameSDK.defaultSDK().getPayCallbackListener())
                    {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_CANCEL, payInfo);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every arg1, even unmatched ones: the page's message is toasted and the
            // fragment leaves, whether or not a pay callback was sent.
            showToast(StringUtils.toText(msg.obj, ""));
            goBack();
        }
    }

    /**
     * Uses the header overload only when a map is given; initData always passes a non-null map.
     */
    private static void loadUrl(WebView webView, String url, Map<String, String> header)
    {
        webView.setVisibility(View.VISIBLE);
        if (header != null)
        {
            webView.loadUrl(url, header);
        }
        else
        {
            webView.loadUrl(url);
        }
    }

    @Override
    protected final void initEvents()
    {
        webView.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
            {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress is mirrored into the bar, and the bar is hidden once the page reports
                // 100.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only ACTION_DOWN is handled, so each press acts once. Returning true consumes
                // the key; returning false lets the host handle back when there is no history.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (!"goBack".equals(backAction))
                        {
                            // For example, a backAction of "x" runs javascript:goBackCtrl('x') in
                            // the page instead of navigating.
                            webView.loadUrl("javascript:goBackCtrl('" + backAction + "')");
                        }
                        else if (webView.canGoBack())
                        {
                            webView.goBack();
                        }
                        else
                        {
                            return false;
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs after super.onDestroy and hides any progress indicator still showing.
        hideProgress();
    }
}
