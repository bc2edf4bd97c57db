/*
 * Serializable gift entity built from either a GameGiftBean or a GameGiftRecordBean. Each
 * constructor fills a different subset of fields, and both flatten the bean's content list into
 * one comma-separated string. Fields a constructor does not touch keep their defaults: giftId,
 * giftName and giftIntro start empty and the rest start null. giftExpiryDate is set only through
 * its setter.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GameGiftBean;
import com.melsavex.gamesdk.bean.GameGiftRecordBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class GameGiftEntity implements Serializable {
    private String giftId = "";
    private String giftName = "";
    private String giftIntro = "";
    private String icon;
    private String id;
    private String getTime;
    private String secretKey;
    private String name;
    private String giftContent;
    private String giftExpiryDate;
    //剩余量
    private String giftSurplus;

    public GameGiftEntity() {

    }

    /**
     * Fills giftId, giftName, giftSurplus and giftContent only. giftIntro stays empty and the
     * record fields (id, name, icon, getTime, secretKey) stay null.
     */
    public GameGiftEntity(GameGiftBean bean) {
        giftId = StringUtils.toStr(bean.getGiftId());
        giftName = StringUtils.toStr(bean.getGiftName());
        //剩余量
        giftSurplus = StringUtils.toStr(bean.getGiftSurplus());
        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(bean.getGiftContent())) {
            // Commas go only between items, never after the last one. For example, ["a", "b", "c"]
            // becomes "a,b,c", a single item gets no comma, and an empty or missing list leaves
            // the builder empty.
            for (int i = 0; i < bean.getGiftContent().size(); i++) {
                builder.append(bean.getGiftContent().get(i));
                if (i < bean.getGiftContent().size() - 1) {
                    builder.append(",");
                }
            }
        }
        giftContent = StringUtils.toStr(builder.toString());
    }

    /**
     * Fills the record fields plus giftId, giftIntro and giftContent. giftName stays empty and
     * giftSurplus stays null. A null bean returns early with all defaults in place.
     */
    public GameGiftEntity(GameGiftRecordBean bean) {
        if (bean == null) {
            return;
        }
        id = StringUtils.toStr(bean.getId());
        giftId = StringUtils.toStr(bean.getGiftId());
        name = StringUtils.toStr(bean.getName());
        giftIntro = StringUtils.toStr(bean.getGiftIntro());
        icon = StringUtils.toStr(bean.getIcon());
        getTime = StringUtils.toStr(bean.getGetTime());
        secretKey = StringUtils.toStr(bean.getSecretKey());
        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(bean.getGiftContent())) {
            // Uses the same joining as the GameGiftBean constructor, so equal content lists give
            // equal giftContent strings on both paths.
            for (int i = 0; i < bean.getGiftContent().size(); i++) {
                builder.append(bean.getGiftContent().get(i));
                if (i < bean.getGiftContent().size() - 1) {
                    builder.append(",");
                }
            }
        }
        giftContent = StringUtils.toStr(builder.toString());
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftIntro() {
        return giftIntro;
    }

    public void setGiftIntro(String giftIntro) {
        this.giftIntro = giftIntro;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGiftContent() {
        return giftContent;
    }

    public void setGiftContent(String giftContent) {
        this.giftContent = giftContent;
    }

    public String getGiftExpiryDate() {
        return giftExpiryDate;
    }

    public void setGiftExpiryDate(String giftExpiryDate) {
        this.giftExpiryDate = giftExpiryDate;
    }

    /**
     * giftSurplus is filled only by the GameGiftBean constructor or by this setter.
     */
    public String getGiftSurplus() {
        return giftSurplus;
    }

    public void setGiftSurplus(String giftSurplus) {
        this.giftSurplus = giftSurplus;
    }
}
