/*
 * Serializable entry for a hot club game. The bean constructor copies the bean's id, icon, name,
 * intro and vitality string into gameId, gameIcon, gameName, gameDetail and addedNumber, each
 * through StringUtils.toStr.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GameHotCircleBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class GameHotCircleEntity implements Serializable {
    /**
     * These field names differ from the bean getters they are filled from, so any change to the
     * mapping has to be made in the constructor.
     */
    private String gameId;
    private String gameIcon;
    private String gameName;
    private String gameDetail;
    private String addedNumber;

    public GameHotCircleEntity() {

    }

    public GameHotCircleEntity(GameHotCircleBean bean) {
        // A null bean leaves every field null.
        if (null == bean) {
            return;
        }
        gameId = StringUtils.toStr(bean.getId());
        gameIcon = StringUtils.toStr(bean.getIcon());
        gameName = StringUtils.toStr(bean.getName());
        gameDetail = StringUtils.toStr(bean.getIntro());
        addedNumber = StringUtils.toStr(bean.getVitalityString());
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameDetail() {
        return gameDetail;
    }

    public void setGameDetail(String gameDetail) {
        this.gameDetail = gameDetail;
    }

    /**
     * addedNumber holds the bean's vitality string as given. It is not a number derived here.
     */
    public String getAddedNumber() {
        return addedNumber;
    }

    public void setAddedNumber(String addedNumber) {
        this.addedNumber = addedNumber;
    }
}
