/*
 * Serializable holder for an email, a phone area code and number, an int phoneCodeVerify flag, a
 * code and an app key. It has no logic beyond its accessors.
 */
package com.melsavex.gamesdk.entities;

import java.io.Serializable;

public class FoundAccountEntity implements Serializable {
    /**
     * email starts as an empty string while the other strings start null, and phoneCodeVerify
     * starts at 0.
     */
    private String email = "";
    private String phoneAreaCode;
    private String phone;
    private int phoneCodeVerify;
    private String code;
    private String appKey;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhoneCodeVerify() {
        return phoneCodeVerify;
    }

    public void setPhoneCodeVerify(int phoneCodeVerify) {
        this.phoneCodeVerify = phoneCodeVerify;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
