/*
 * Serializable view of a payment record. The bean constructor flattens an AccountPayNoteBean: text
 * fields pass through StringUtils.toStr, the fee and its unit are joined into one string, and the
 * purchase count is derived from the cart. The no-arg constructor and the setters let callers
 * build one by hand.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.AccountPayNoteBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class AccountPayNoteEntity implements Serializable {
    private String orderId; //交易码
    private String gameName; //游戏名称
    private String payChannel; //付费渠道
    private int payState; //付费状态
    private String payTime; //付费时间
    private String createTime;// 提交时间
    private String feeValue; //商品总金额
    private String payNumber; //购买总数量

    public AccountPayNoteEntity(AccountPayNoteBean bean) {
        // A null bean leaves every string null and payState at 0.
        if (bean != null) {
            orderId = StringUtils.toStr(bean.getTradeCode());
            gameName = StringUtils.toStr(bean.getGameName());
            payChannel = StringUtils.toStr(bean.getPayMode());
            payState = bean.getOrderStatus();
            payTime = StringUtils.toStr(bean.getPayTime());
            createTime = StringUtils.toStr(bean.getCreateTime());
            if (null != bean.getFee()) {
                // Value and unit are concatenated with no separator, so a value 6 with unit "USD"
                // gives "6USD". feeValue stays null when the bean has no fee.
                feeValue = bean.getFee().getValue() + StringUtils.toStr(bean.getFee().getUnit());
            }
            if (null != bean.getCart() && null != bean.getCart().getAmount()) {
                // The count is the number of entries in the cart's amount list, not a sum of those
                // entries: a list of three entries yields "3". It stays null when there is no cart
                // or no amount list.
                payNumber = bean.getCart().getAmount().size() + "";
            }
        }
    }

    public  AccountPayNoteEntity(){

    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(String feeValue) {
        this.feeValue = feeValue;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public void setPayNumber(String payNumber) {
        this.payNumber = payNumber;
    }
}
