/*
 * Serializable holder for a code string and a time string, both of which start empty.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GameGiftCodeBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class GameCodeEntity implements Serializable {

    private static final long serialVersionUID = 5986889552833093591L;
    private String gameCode = "";
    private String gameCodeTime = "";

    public GameCodeEntity() {
    }

    /**
     * Only the bean's secret key is copied, into gameCode. gameCodeTime stays empty unless
     * setGameCodeTime is called, and a null bean leaves gameCode empty.
     */
    public GameCodeEntity(GameGiftCodeBean bean) {
        if (bean != null) {
            gameCode = StringUtils.toStr(bean.getSecretKey());
        }
    }

    public String getGameCodeTime() {
        return gameCodeTime;
    }

    public void setGameCodeTime(String gameCodeTime) {
        this.gameCodeTime = gameCodeTime;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
