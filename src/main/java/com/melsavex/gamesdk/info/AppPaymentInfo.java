package com.melsavex.gamesdk.info;

import java.io.Serializable;

/**
 * A payment whose order the SDK makes: goods and count as shown, the amount in CNY, and extra
 * data the game gets back with the order.
 */
public class AppPaymentInfo implements Serializable {
    private static final long serialVersionUID = 6458173029467709212L;
    private String goodsInfo; // 商品名称
    private int sumInfo; // 商品数量
    /**
     * Total in CNY as text, e.g. "6.00"; sent as given.
     */
    private String amount;
    private String extra; // 透传参数

    public AppPaymentInfo() {
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public int getSumInfo() {
        return sumInfo;
    }

    public void setSumInfo(int sumInfo) {
        this.sumInfo = sumInfo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
