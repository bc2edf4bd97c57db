/*
 * Holds int constants only: login success is 1 and payment outcomes take 10 to 13, so a game can
 * tell a login code from a pay code by its range.
 */
package com.melsavex.gamesdk;

/**
 * Status codes handed to the game's login and pay callbacks.
 */
public final class MHRGameSDKStatusCode {
    /** 登录成功 */
    public static final int LOGIN_SUCCESS = 1;
    /** 支付成功 */
    public static final int PAY_SUCCESS = 10;
    /** 订单已提交, 支付结果确认中 */
    public static final int PAY_SUBMIT_ORDER = 11;
    /** 支付取消 */
    public static final int PAY_CANCEL = 12;
    /** 支付失败 */
    public static final int PAY_FAIL = 13;

    private MHRGameSDKStatusCode() {
    }
}
