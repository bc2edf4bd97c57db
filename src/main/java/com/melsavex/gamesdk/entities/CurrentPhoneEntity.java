/*
 * Serializable pair of a login name and a login time string, both null until set. It has only a
 * no-arg constructor and accessors.
 */
package com.melsavex.gamesdk.entities;

import java.io.Serializable;

public class CurrentPhoneEntity implements Serializable {
    private String loginName;
    private String loginTime;
    public CurrentPhoneEntity(){

    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
