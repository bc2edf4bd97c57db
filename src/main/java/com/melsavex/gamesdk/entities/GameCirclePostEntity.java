/*
 * Serializable post entry holding a title and an id. The bean constructor copies postId and the
 * bean's post name through StringUtils.toStr, and a null bean leaves both fields null.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GameCirclePostBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class GameCirclePostEntity implements Serializable {
    private String postTitle;
    private String postId;

    public GameCirclePostEntity() {
    }

    public GameCirclePostEntity(GameCirclePostBean bean) {
        if (null == bean) {
            return;
        }
        postId = StringUtils.toStr(bean.getPostId());
        postTitle = StringUtils.toStr(bean.getPostName());
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
