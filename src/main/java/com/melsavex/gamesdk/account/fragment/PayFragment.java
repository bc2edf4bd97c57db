/*
 * Shows a payment page with the goods and count, lets the user pick a payment channel, and hands
 * the order to the host game or to a payment flow. initData reads the payment info from the
 * arguments, registers an IOrderInfoListener and loads the channel list, which addChannels turns
 * into selectable icon rows. The pay button either defers to the SDK's pay callback or builds and
 * RSA-signs a PayTradeBean for MHRGameSDK.orderInfoSuccess. The listener then opens a web page or
 * submits the trade, and for "alipay" runs PayTask off the main thread. handleFragmentMessage
 * receives that result as message 1, reports it to the server and maps its status to a callback
 * code.
 */
package com.melsavex.gamesdk.account.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brinotor.http.Request;
import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;
import com.brinotor.http.util.FastJsonTools;
import com.brinotor.http.util.Logger;
import com.melsavex.gamesdk.IOrderInfoListener;
import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHRGameSDKStatusCode;
import com.melsavex.gamesdk.app.BaseFragment;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.bean.CartBean;
import com.melsavex.gamesdk.bean.CartItemBean;
import com.melsavex.gamesdk.bean.Channels;
import com.melsavex.gamesdk.bean.Channels.ChannelGroup;
import com.melsavex.gamesdk.bean.PayResult;
import com.melsavex.gamesdk.bean.PayTradeBean;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.store.StringPrefs;
import com.melsavex.gamesdk.core.module.http.SdkHttpApi;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.util.RsaSigner;
import com.melsavex.gamesdk.core.util.StringUtils;
import com.melsavex.gamesdk.info.AppPaymentInfo;
import com.melsavex.gamesdk.info.PaymentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class PayFragment extends BaseFragment {

    /**
     * Name of the channel currently highlighted; starts empty so the first channel listed can
     * become the default, and is kept across channel-list rebuilds so the same channel can be
     * highlighted again.
     */
    String selectedChannel = "";
    /**
     * Set once an icon has been highlighted during the current rebuild, so only one icon gets the
     * selected background per rebuild; onSuccess resets it before adding views.
     */
    private boolean channelChosen = false;

    private TextView noticeText;
    private TextView group1Title;
    private TextView group2Title;

    private LinearLayout channelLayout1;
    private LinearLayout channelLayout2;

    /**
     * Every real channel icon added by addChannels; a click walks this list to clear all
     * highlights. It must be created before addChannels runs, which onSuccess does.
     */
    ArrayList<ImageView> payItemViews;

    TextView payButton;

    private TextView goodsText;
    private TextView sumText;

    /**
     * Taken from the "payType" argument; only when true does the pay button build and sign a trade
     * here, otherwise the host's pay callback gets the choice.
     */
    private boolean useAppPayment = false;

    /**
     * Set only on the app-payment path; the pay button reads its amount, goods, count and extra
     * when it builds the trade.
     */
    private AppPaymentInfo appPaymentInfo;

    @Override
    protected final String getLayoutName() {
        return "activity_pay";
    }

    @Override
    protected final void initView(View rootView) {
        channelLayout1 = findView("ll_channels1");
        channelLayout2 = findView("ll_channels2");
        noticeText = findView("tv_notice");
        group1Title = findView("tv_pay1");
        group2Title = findView("tv_pay2");
        payButton = findView("btn_pay");
        goodsText = findView("tv_goods");
        sumText = findView("tv_sum");
    }

    @Override
    protected final void initData() {
        // The flag decides which Serializable argument is read; a missing object shows a toast and
        // closes the page before any listener or request is set up.
        useAppPayment = getArguments().getBoolean("payType", false);
        final String goodsInfo;
        int sumInfo;
        if (useAppPayment) {
            appPaymentInfo = (AppPaymentInfo) getArguments().getSerializable("obj_appPayment");
            if (appPaymentInfo == null) {
                showErrorAndClose("请传入正确的支付信息");
                return;
            }
            goodsInfo = appPaymentInfo.getGoodsInfo();
            sumInfo = appPaymentInfo.getSumInfo();
        } else {
            PaymentInfo paymentInfo = (PaymentInfo) getArguments().getSerializable("obj_payment");
            if (paymentInfo == null) {
                showErrorAndClose("请传入正确的支付信息");
                return;
            }
            goodsInfo = paymentInfo.getGoodsInfo();
            sumInfo = paymentInfo.getSumInfo();
        }

        // Only goodsInfo is checked for null here; sumInfo is an int and is displayed as is.
        if (goodsInfo == null) {
            showErrorAndClose("请传入正确的支付信息");
            return;
        }
        goodsText.setText(StringUtils.toStr(goodsInfo));
        sumText.setText(StringUtils.toStr(sumInfo));

        // Receives the signed order; "paypal" and "heepay" are paid in a WebFragment, and every
        // other channel is first submitted to the server as a trade.
        DeviceInfo.getInstance().setOrderInfoListener(new IOrderInfoListener() {
            @Override
            public void onSuccess(final String channel, final String sign, final String payTradeJson) {
                if (channel.equalsIgnoreCase("paypal") || channel.equalsIgnoreCase("heepay")) {
                    WebFragment webFragment = new WebFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("str_sign", sign);
                    bundle.putString("str_channel", channel);
                    bundle.putString("str_payInfo", payTradeJson);
                    // The WebFragment gets the same sign, channel and JSON the trade carries, plus
                    // url_type 1.
                    bundle.putInt("url_type", 1);
                    webFragment.setArguments(bundle);
                    addFragment("fl_content", webFragment, "游戏充值");
                    hideProgress();
                    payButton.setEnabled(true);
                } else {
                    // The server's reply is an order map; only "alipay" goes on to launch payment,
                    // and for other channels the button is just re-enabled.
                    SdkHttpApi.submitTrade(sign, payTradeJson, PayFragment.this.toString(), new StringRequestCallbackListener<HashMap<String, String>>() {
                        @Override
                        public void onSuccess(HashMap<String, String> orderMap) {
                            payButton.setEnabled(true);
                            hideProgress();
                            // A null order map ends the flow quietly, with the button already
                            // re-enabled and the progress hidden.
                            if (orderMap == null) {
                                return;
                            }
                            if (channel.equalsIgnoreCase("alipay")) {
                                startAlipay(orderMap, payTradeJson);
                            }
                        }

                        @Override
                        public void onCustomException(String code, String message) {
                            hideProgress();
                            showToast(StringUtils.toStr(message));
                            payButton.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                payButton.setEnabled(true);
                // A failure to get the order closes the whole page, using the fallback text when
                // errorMsg is empty.
                showErrorAndClose(StringUtils.toText(errorMsg, "获取支付信息失败,请重新选择"));
            }
        });

        // Channel loading tries the cached JSON under the "channels" key first and stores each
        // fresh server response under the same key for the next visit.
        SdkHttpApi.getChannels(this.toString(), new StringRequestCallbackListener<Channels>() {

            @Override
            public void onPreExecute() {
                showProgress();
                super.onPreExecute();
            }

            @Override
            public Channels onAsyncPreRequest() {
                // An empty cache returns null so that no cached list is parsed.
                String channelsJsonString = StringPrefs.getString("channels", "");
                if (StringUtils.isEmpty(channelsJsonString)) {
                    return null;
                }
                return FastJsonTools.createJsonBean(channelsJsonString, Channels.class);
            }

            @Override
            public void onAsyncFirstSuccess(String channelsJson) {
                StringPrefs.putString("channels", channelsJson);
            }

            @Override
            public void onSuccess(Channels channels) {
                hideProgress();
                // A null list keeps whatever is already on screen.
                if (channels == null) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Every run clears both rows, the titles, the chosen flag and the view list, so a
                // second delivery rebuilds the rows instead of appending duplicate icons.
                channelLayout1.removeAllViews();
                channelLayout2.removeAllViews();
                group1Title.setText("");
                group2Title.setText("");
                channelChosen = false;
                payItemViews = new ArrayList<>();
                noticeText.setText(StringUtils.toStr(channels.getNotice()));
                ArrayList<ChannelGroup> channelGroups = channels.getChannelGroups();
                if (channelGroups != null) {
                    for (int i = 0; i < channelGroups.size(); i++) {
                        ChannelGroup channelGroup = channelGroups.get(i);
                        // The first group fills row 1; all later groups share row 2, and each one
                        // overwrites the row-2 title, so with three groups the title shown is the
                        // third group's.
                        if (i == 0) {
                            group1Title.setText(StringUtils.toStr(channelGroup.getDisplayName()));
                            addChannels(inflater, channelGroup, channelLayout1);
                        } else {
                            group2Title.setText(StringUtils.toStr(channelGroup.getDisplayName()));
                            addChannels(inflater, channelGroup, channelLayout2);
                        }
                    }
                }
            }

            @Override
            public void onCustomException(String errorCode, String errorMsg) {
                hideProgress();
                showToast(StringUtils.toStr(errorMsg));
            }
        });
    }

    /**
     * Shows the message and leaves the page; used for every case where the payment info can't be
     * used.
     */
    private void showErrorAndClose(String errorMsg) {
        showToast(errorMsg);
        goBack();
    }

    @Override
    protected final void initEvents() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until a callback re-enables it, so repeated taps can't
                // start a second order while one is in flight.
                payButton.setEnabled(false);
                showProgress();
                // Without a cached buyer id the click only fetches one, and that request's success
                // hands the channel to the host callback.
                if (StringUtils.isEmpty(LoginCache.getBuyerId())) {
                    queryBuyerId();
                } else {
                    final String channel = selectedChannel;
                    // proxyType is 1 for "alipay" and 0 for any other channel; the trade bean and
                    // the host callback get the same value.
                    int proxyType = channel.equalsIgnoreCase("alipay") ? 1 : 0;

                    // On the game-payment path, or if the app-payment info is absent, the choice
                    // goes to the host's payResult and no trade is built here.
                    if (!useAppPayment || null == appPaymentInfo) {
                        if (null != MHRGameSDK.defaultSDK().getPayCallbackListener()) {
                            MHRGameSDK.defaultSDK().getPayCallbackListener().payResult(LoginCache.getBuyerId(), channel, proxyType);
                        }
                        return;
                    }

                    PayTradeBean payTradeBean = new PayTradeBean();
                    HashMap bizArgs = new HashMap<>();
                    // bizArgs carries the game id and the caller's extra through to the server
                    // unchanged.
                    bizArgs.put("gameId", GameConfig.gameId);
                    bizArgs.put("extra", appPaymentInfo.getExtra());

                    payTradeBean.setAppId(GameConfig.appId);
                    payTradeBean.setChannel(channel);
                    payTradeBean.setProxyType(proxyType);
                    payTradeBean.setBizArgs(bizArgs);

                    payTradeBean.setBizName("game");
                    payTradeBean.setBuyerId(LoginCache.getBuyerId());

                    // The cart total and the single item's price are both the caller's amount, in
                    // CNY, with quantity 1.
                    CartBean cartBean = new CartBean();
                    HashMap<String, String> currency = new HashMap<String, String>();
                    currency.put("value", appPaymentInfo.getAmount());
                    currency.put("unit", "CNY");
                    cartBean.setAmount(currency);

                    ArrayList<CartItemBean> items = new ArrayList<CartItemBean>();
                    CartItemBean item = new CartItemBean();
                    // A new random UUID is made on every click, so each attempt carries a distinct
                    // item id.
                    item.setId(UUID.randomUUID().toString());
                    // Item name joins goods and count, for example goods "Gold" and count 100 give
                    // "Gold * 100".
                    item.setName(appPaymentInfo.getGoodsInfo() + " * " + appPaymentInfo.getSumInfo());
                    item.setDescription("");
                    HashMap<String, String> price = new HashMap<String, String>();
                    price.put("value", appPaymentInfo.getAmount());
                    price.put("unit", "CNY");
                    item.setPrice(price);
                    item.setQuantity(1);
                    items.add(item);
                    cartBean.setItems(items);

                    payTradeBean.setCart(cartBean);

                    // The exact JSON that is signed is the one passed on, so signature and payload
                    // match byte for byte.
                    String payTradeString = FastJsonTools.createJsonString(payTradeBean);

                    String sign = RsaSigner.sign(payTradeString, GameConfig.payKey);

                    // Passes channel, signature and JSON on; these are the same three values
                    // IOrderInfoListener.onSuccess receives.
                    MHRGameSDK.defaultSDK().orderInfoSuccess(channel, sign, payTradeString);
                }
            }
        });
    }

    @Override
    protected final void handleFragmentMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Message 1 carries the map that startAlipay builds; a null map is treated as an
                // error and closes the page.
                HashMap<String, String> payResultMap = (HashMap<String, String>) msg.obj;
                if (payResultMap == null) {
                    showToast("支付发生错误");
                    goBack();
                    return;
                }
                // The raw PayTask result string is parsed by PayResult to get its status code.
                String source = StringUtils.toStr(payResultMap.get("payAlipay"));
                final String resultStatus = new PayResult(source).getResultStatus();
                Logger.d("startRequest==============" + StringUtils.toStr(payResultMap.get("outTradeNo")) + "============" + resultStatus + "===========" + source);

                // The result is reported to the server in every case; its callbacks only log, so
                // reporting has no effect on what the user sees.
                SdkHttpApi.reportAlipayResult("postReportAlipay", StringUtils.toStr(payResultMap.get("outTradeNo")), resultStatus, source, new StringRequestCallbackListener<String>() {

                    @Override
                    public void onFailureLog(Request request, HttpException e) {
                        Logger.d("=====onFailureLog======");
                    }

                    @Override
                    public void onCustomException(String code, String message) {
                        Logger.d(code + "=====onCustomException====" + message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Logger.d("onSuccess============" + response);
                    }

                });
                // Status 9000 maps to PAY_SUCCESS and is the only outcome that closes the page;
                // 8000, 6001 and every other status keep the page open after the callback.
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast("支付成功");
                    if (null != MHRGameSDK.defaultSDK().getPayCallbackListener()) {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_SUCCESS, payResultMap.get("payTradeJson").toString());
                    }
                    goBack();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    showToast("支付结果确认中");
                    if (null != MHRGameSDK.defaultSDK().getPayCallbackListener()) {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_SUBMIT_ORDER, payResultMap.get("payTradeJson").toString());
                    }
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    showToast("支付取消");
                    if (null != MHRGameSDK.defaultSDK().getPayCallbackListener()) {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_CANCEL, payResultMap.get("payTradeJson").toString());
                    }
                } else {
                    showToast("支付失败");
                    if (null != MHRGameSDK.defaultSDK().getPayCallbackListener()) {
                        MHRGameSDK.defaultSDK().getPayCallbackListener().payResponse(MHRGameSDKStatusCode.PAY_FAIL, payResultMap.get("payTradeJson").toString());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 阿里支付
     */
    private void startAlipay(final HashMap<String, String> orderMap, final String payJsonString) {
        // PayTask.pay blocks until the payment UI returns, so it runs on a new thread and posts
        // its result back as message 1 to handleFragmentMessage.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The order fields come from the server's order map, not from the local trade
                // bean.
                String params = PayFragment.buildAlipayParams(orderMap);

                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(params, true);
                // The map carries the raw result, the order number used for the server report and
                // the original trade JSON returned to the host callback.
                HashMap<String, String> payResultMap = new HashMap<String, String>();
                payResultMap.put("payAlipay", result);
                payResultMap.put("outTradeNo", orderMap.get("out_trade_no"));
                payResultMap.put("payTradeJson", payJsonString);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = payResultMap;
                sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Adds an icon for each "paypal", "heepay" or "alipay" entry of the group and skips any other
     * name, then pads the row with invisible cells.
     */
    private void addChannels(LayoutInflater inflater, ChannelGroup channelGroup, LinearLayout channelLayout) {
        for (int i = 0; i < channelGroup.getChannels().size(); i++) {
            final HashMap<String, Object> channel = channelGroup.getChannels().get(i);
            final String channelName = channel.get("name").toString();
            if (channelName.equalsIgnoreCase("paypal") || channelName.equalsIgnoreCase("heepay") || channelName.equalsIgnoreCase("alipay")) {
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first cell has no margin and later cells get a 22-pixel left gap, so icons
                // are spaced only between each other.
                if (channelLayout.getChildCount() == 0) {
                    marginLayoutParams.setMargins(0, 0, 0, 0);
                } else {
                    marginLayoutParams.setMargins(22, 0, 0, 0);
                }
                final ImageView itemView = (ImageView) inflater.inflate(getResourceId("view_pay_item"), null);
                // A default is chosen only when nothing is selected yet and this is index 0 of the
                // group's full list; the index counts skipped entries too.
                if (StringUtils.isEmpty(selectedChannel) && i == 0) {
                    channelChosen = true;
                    selectedChannel = channelName;
                    itemView.setBackgroundResource(getDrawableId("bg_pay_select"));
                } else {
                    // On a rebuild the previously selected channel is highlighted again, once,
                    // when it appears in the new list.
                    if (StringUtils.isEqual(selectedChannel, channelName) && !channelChosen) {
                        channelChosen = true;
                        selectedChannel = channelName;
                        itemView.setBackgroundResource(getDrawableId("bg_pay_select"));
                    }
                }
                payItemViews.add(itemView);

                marginLayoutParams.weight = 1;
                // The icon drawable is found by name, so a channel "alipay" needs a drawable named
                // "icon_alipay".
                itemView.setImageResource(getDrawableId("icon_" + channelName.toLowerCase()));
                itemView.setOnClickListener(new View.OnClickListener() {

                    // Clicking resets every icon to the normal background, highlights this one and
                    // records its name for the pay button.
                    @Override
                    public void onClick(View v) {
                        for (ImageView imageView : payItemViews) {
                            imageView.setBackgroundResource(getDrawableId("bg_pay_btn"));
                        }
                        itemView.setBackgroundResource(getDrawableId("bg_pay_select"));
                        selectedChannel = channelName;
                    }
                });
                channelLayout.addView(itemView, marginLayoutParams);
            }
        }
        // Pads each row to at least three equal-weight cells with invisible views, so one or two
        // icons keep the same width as in a full row; for example two icons get one filler.
        while (channelLayout.getChildCount() < 3) {
            ImageView itemView = (ImageView) inflater.inflate(getResourceId("view_pay_item"), null);

            LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (channelLayout.getChildCount() == 0) {
                marginLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                marginLayoutParams.setMargins(22, 0, 0, 0);
            }

            marginLayoutParams.weight = 1;
            itemView.setVisibility(View.INVISIBLE);
            channelLayout.addView(itemView, marginLayoutParams);
        }
    }

    /**
     * Copies twelve fields from the server's order map into AjaxParams in a fixed order and joins
     * them into one string for PayTask. The sign and sign_type are passed through from the server,
     * not computed here.
     */
    static String buildAlipayParams(HashMap<String, String> orderMap) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("partner", orderMap.get("partner"));
        ajaxParams.put("seller_id", orderMap.get("seller_id"));
        ajaxParams.put("out_trade_no", orderMap.get("out_trade_no"));
        ajaxParams.put("subject", orderMap.get("subject"));
        ajaxParams.put("body", orderMap.get("body"));
        ajaxParams.put("total_fee", orderMap.get("total_fee"));
        ajaxParams.put("notify_url", orderMap.get("notify_url"));
        ajaxParams.put("service", orderMap.get("service"));
        ajaxParams.put("payment_type", orderMap.get("payment_type"));
        ajaxParams.put("_input_charset", orderMap.get("_input_charset"));
        ajaxParams.put("sign", orderMap.get("sign"));
        ajaxParams.put("sign_type", orderMap.get("sign_type"));
        return ajaxParams.getAllParamString();
    }

    /**
     * 查询买家ID
     */
    private void queryBuyerId() {
        // Fetches the buyer id; a successful reply both caches it and hands the current channel to
        // the host's payResult.
        SdkHttpApi.getBuyerId(PayFragment.this.toString(), new StringRequestCallbackListener<String>() {

            @Override
            public void onAsyncPreSuccess(String buyerId) {
                // onSuccess reads the id back from LoginCache rather than from its argument, so it
                // relies on this save having been made first.
                LoginCache.saveBuyerId(StringUtils.toStr(buyerId));
            }

            @Override
            public void onSuccess(String buyerId) {
                payButton.setEnabled(true);
                // An empty id re-enables the button and stops without calling the host.
                if (StringUtils.isEmpty(buyerId)) {
                    return;
                }
                // Uses the same alipay-to-1 rule as the pay button.
                int proxyType = selectedChannel.equalsIgnoreCase("alipay") ? 1 : 0;
                MHRGameSDK.defaultSDK().getPayCallbackListener().payResult(LoginCache.getBuyerId(), selectedChannel, proxyType);
            }

            @Override
            public void onCustomException(String errorCode, String errorMsg) {
                // On error the progress is hidden and the button is re-enabled so the user can tap
                // again.
                hideProgress();
                payButton.setEnabled(true);
                showToast(StringUtils.toStr(errorMsg));
            }
        });
    }
}
