/*
 * Serializable login history entry holding a user name, a last-login time string and a password.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.HistoryLoginUserBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class HistoryLoginUserEntity implements Serializable {

    private static final long serialVersionUID = 1275307300775049607L;
    private String userName;
    private String lastLogin;
    private String password;

    public HistoryLoginUserEntity() {
    }

    /**
     * Only userName and lastLogin are filled here, with lastLogin taken from the bean's
     * getLoginTime. password is set only through setPassword, and a null bean leaves all three
     * fields null.
     */
    public HistoryLoginUserEntity(HistoryLoginUserBean bean) {
        if (bean != null) {
            userName = StringUtils.toStr(bean.getUserName());
            lastLogin = StringUtils.toStr(bean.getLoginTime());
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
