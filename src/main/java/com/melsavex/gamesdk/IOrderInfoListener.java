package com.melsavex.gamesdk;

/**
 * Told whether the order for a payment could be made.
 */
public interface IOrderInfoListener {
    /**
     * @param channel      支付渠道, e.g. "alipay"
     * @param sign         签名 of payTradeJson
     * @param payTradeJson 订单 JSON
     */
    void onSuccess(String channel, String sign, String payTradeJson);

    /**
     * @param msg 失败原因, may be null
     */
    void onFailure(String msg);
}
