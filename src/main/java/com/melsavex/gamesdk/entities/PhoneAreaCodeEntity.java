/*
 * Holds one phone area code entry: the code, the area name, a name index and a group title. It is
 * Serializable, so it can be passed whole through serialization. The bean constructor fills every
 * field except groupTitle, which is only ever set through its setter.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.PhoneAreaCodeBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class PhoneAreaCodeEntity implements Serializable {

    private String groupTitle;
    private String areaCode;
    private String areaName;
    private String nameIndex;

    public PhoneAreaCodeEntity() {
    }

    /**
     * A null bean leaves all four fields null. Otherwise each bean value is passed through
     * StringUtils.toStr before it is stored.
     */
    public PhoneAreaCodeEntity(PhoneAreaCodeBean bean) {
        if (null != bean) {
            this.areaCode = StringUtils.toStr(bean.getAreaCode());
            this.areaName = StringUtils.toStr(bean.getAreaName());
            this.nameIndex = StringUtils.toStr(bean.getNameIndex());
        }
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(String nameIndex) {
        this.nameIndex = nameIndex;
    }
}
