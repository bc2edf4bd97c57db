/*
 * Serializable holder for area code entries plus a default area code and a version string. It is
 * built from a GetPhoneAreaCodeBean by converting each PhoneAreaCodeBean into a
 * PhoneAreaCodeEntity in order.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GetPhoneAreaCodeBean;
import com.melsavex.gamesdk.bean.PhoneAreaCodeBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电话区号列表
 */
public class GetPhoneAreaCodeEntity implements Serializable {
    private List<PhoneAreaCodeEntity> phoneAreaCodes;//区号列表数组
    private String defaultAreaCode;//默认区号
    private String version;//版本号

    public GetPhoneAreaCodeEntity() {
    }

    public GetPhoneAreaCodeEntity(GetPhoneAreaCodeBean bean) {
        // A null bean leaves all three fields null.
        if (bean != null) {
            // phoneAreaCodes is created only when the bean's list is non-empty and otherwise stays
            // null. The two strings are copied either way.
            if (!StringUtils.isEmpty(bean.getPhoneAreaCodes())) {
                phoneAreaCodes = new ArrayList<>();
                for (PhoneAreaCodeBean codeBean : bean.getPhoneAreaCodes()) {
                    PhoneAreaCodeEntity entity = new PhoneAreaCodeEntity(codeBean);
                    phoneAreaCodes.add(entity);
                }
            }
            defaultAreaCode = StringUtils.toStr(bean.getDefaultAreaCode());
            version = StringUtils.toStr(bean.getVersion());
        }
    }


    /**
     * Despite its singular name, this getter returns the whole list, and the matching setter
     * replaces the list reference.
     */
    public List<PhoneAreaCodeEntity> getPhoneAreaCodeEntity() {
        return phoneAreaCodes;
    }

    public void setPhoneAreaCodeEntity(List<PhoneAreaCodeEntity> phoneAreaCodeEntityList) {
        this.phoneAreaCodes = phoneAreaCodeEntityList;
    }

    public String getDefaultAreaCode() {
        return defaultAreaCode;
    }

    public void setDefaultAreaCode(String defaultAreaCode) {
        this.defaultAreaCode = defaultAreaCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
