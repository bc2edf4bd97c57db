/*
 * Adds the amount and extra text to the goods and count it inherits from PaymentInfo; both new
 * fields are plain strings stored as given and null until set, with no check that amount is a
 * number.
 */
package com.melsavex.gamesdk.info;

/**
 * A payment whose order the SDK makes: goods and count as shown, the amount in CNY, and extra
 * data the game gets back with the order.
 */
public class AppPaymentInfo extends PaymentInfo {
    private static final long serialVersionUID = 6458173029467709212L;
    /**
     * Total in CNY as text, e.g. "6.00"; sent as given.
     */
    private String amount;
    private String extra; // 透传参数

    public AppPaymentInfo() {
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
