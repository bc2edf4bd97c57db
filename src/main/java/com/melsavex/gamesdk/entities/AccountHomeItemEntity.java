/*
 * Serializable data holder for one item in the account home list: a name, an id, a checked state,
 * a fragment tag and a style type.
 */
package com.melsavex.gamesdk.entities;

import java.io.Serializable;

public class AccountHomeItemEntity implements Serializable {
    private String itemName;
    private String itemId;
    /**
     * checked starts false and fragmentTag starts as an empty string, so getFragmentTag returns
     * non-null unless null is explicitly set.
     */
    private  boolean checked = false;
    private String fragmentTag = "";
    private int itemStyleType;

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getItemStyleType() {
        return itemStyleType;
    }

    public void setItemStyleType(int itemStyleType) {
        this.itemStyleType = itemStyleType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}
