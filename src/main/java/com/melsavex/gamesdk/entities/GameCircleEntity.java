/*
 * Serializable view of a club: its id, name and member count, plus a list of posts and a list of
 * hot club items. The bean constructor converts each GameCirclePostBean and GameHotCircleBean into
 * its entity in source order, so the two lists mirror the bean's lists one for one.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GameCircleBean;
import com.melsavex.gamesdk.bean.GameCirclePostBean;
import com.melsavex.gamesdk.bean.GameHotCircleBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameCircleEntity implements Serializable {
    private List<GameCirclePostEntity> postList;
    private String clubId;
    private String clubMemberCount;
    private List<GameHotCircleEntity> hotList;
    private String clubName;

    public GameCircleEntity() {

    }

    public GameCircleEntity(GameCircleBean bean) {
        // A null bean leaves both lists null. Any other bean gets two non-null lists, which are
        // empty when StringUtils.isEmpty judges the bean's list empty.
        if (null == bean) {
            return;
        }
        // clubId, clubName and the member count are copied without StringUtils.toStr, so null
        // values stay null here.
        clubId = bean.getClubId();
        clubName = bean.getClubName();
        clubMemberCount = bean.getClubTotalMembers();
        postList = new ArrayList<>();
        if (!StringUtils.isEmpty(bean.getClubPosts())) {
            for (GameCirclePostBean postBean : bean.getClubPosts()) {
                GameCirclePostEntity entity = new GameCirclePostEntity(postBean);
                postList.add(entity);
            }
        }
        hotList = new ArrayList<>();
        if (!StringUtils.isEmpty(bean.getHotClubItems())) {
            for (GameHotCircleBean hotBean : bean.getHotClubItems()) {
                GameHotCircleEntity entity = new GameHotCircleEntity(hotBean);
                hotList.add(entity);
            }
        }
    }

    /**
     * The post and hot list accessors hand out and store the list reference itself.
     */
    public List<GameCirclePostEntity> getGameCirclePostEntityList() {
        return postList;
    }

    public void setGameCirclePostEntityList(List<GameCirclePostEntity> postList) {
        this.postList = postList;
    }

    public List<GameHotCircleEntity> getGameHotCircleEntityList() {
        return hotList;
    }

    public void setGameHotCircleEntityList(List<GameHotCircleEntity> hotList) {
        this.hotList = hotList;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    /**
     * The club-people-number accessors read and write clubMemberCount.
     */
    public String getClubPeopleNumber() {
        return clubMemberCount;
    }

    public void setClubPeopleNumber(String clubMemberCount) {
        this.clubMemberCount = clubMemberCount;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }
}
