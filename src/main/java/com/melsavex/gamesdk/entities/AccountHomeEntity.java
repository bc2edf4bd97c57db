/*
 * Plain serializable data holder for an account home view. It carries identity fields for a user,
 * an account-change flag, a style type and the list of item entities, and has no logic beyond its
 * getters and setters.
 */
package com.melsavex.gamesdk.entities;

import java.io.Serializable;
import java.util.List;

public class AccountHomeEntity implements Serializable {
    private String id;
    private String headIcon;
    private String userName;
    private String userId;
    /**
     * accountChange defaults to false and itemStyleType to 0 until they are set.
     */
    private boolean accountChange;
    private int itemStyleType;
    private List<AccountHomeItemEntity> accountHomeItemEntityList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isAccountChange() {
        return accountChange;
    }

    public void setAccountChange(boolean accountChange) {
        this.accountChange = accountChange;
    }

    public int getItemStyleType() {
        return itemStyleType;
    }

    public void setItemStyleType(int itemStyleType) {
        this.itemStyleType = itemStyleType;
    }

    public List<AccountHomeItemEntity> getAccountHomeItemEntityList() {
        return accountHomeItemEntityList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through the
     * getter.
     */
    public void setAccountHomeItemEntityList(List<AccountHomeItemEntity> accountHomeItemEntityList) {
        this.accountHomeItemEntityList = accountHomeItemEntityList;
    }
}
