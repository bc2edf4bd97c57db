/*
 * Serializable holder of a goods name and its count, with plain getters and setters;
 * AppPaymentInfo extends it.
 */
package com.melsavex.gamesdk.info;

import java.io.Serializable;

/**
 * What the pay screen shows when the game makes the order itself: the goods and how many.
 */
public class PaymentInfo implements Serializable {
    private static final long serialVersionUID = -2315809342815066143L;
    private String goodsInfo; // 商品名称
    /**
     * Plain int, 0 until set; nothing here checks that it is positive.
     */
    private int sumInfo; // 商品数量

    public PaymentInfo() {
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
}
