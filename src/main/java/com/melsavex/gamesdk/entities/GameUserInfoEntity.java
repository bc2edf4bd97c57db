/*
 * Serializable user profile entity. The bean constructor copies a GameUserInfoBean field by field:
 * the two int fields directly and every string field through StringUtils.toStr. The no-arg
 * constructor and the setters let callers fill it by hand. No value in it is derived or computed.
 */
package com.melsavex.gamesdk.entities;

import com.melsavex.gamesdk.bean.GameUserInfoBean;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.io.Serializable;

public class GameUserInfoEntity implements Serializable {
    /**
     * userId is an int and mhrId is a string. Each is copied from the bean getter of the same
     * name.
     */
    private int userId;
    private String mhrId;
    private String userName;
    private String nickName;
    /**
     * userHeadimageUrl is filled from the bean's getHeadimageUrl.
     */
    private String userHeadimageUrl;
    private int authorityType;
    private String sex;
    private String job;
    private String birthday;
    private String email;
    private String phoneAreaCode;
    private String phone;

    public GameUserInfoEntity(){
    }

    public GameUserInfoEntity(GameUserInfoBean bean){
        // A null bean leaves userId and authorityType at 0 and every string null.
        if(bean!=null){
            // The int fields skip StringUtils.toStr because a primitive cannot be null.
            userId = bean.getUserId();
            authorityType = bean.getAuthorityType();
            mhrId = StringUtils.toStr(bean.getMhrId());
            userName = StringUtils.toStr(bean.getUserName());
            nickName = StringUtils.toStr(bean.getNickName());
            userHeadimageUrl = StringUtils.toStr(bean.getHeadimageUrl());
            sex = StringUtils.toStr(bean.getSex());
            job = StringUtils.toStr(bean.getJob());
            birthday = StringUtils.toStr(bean.getBirthday());
            email = StringUtils.toStr(bean.getEmail());
            phoneAreaCode = StringUtils.toStr(bean.getPhoneAreaCode());
            phone = StringUtils.toStr(bean.getPhone());
        }
    }

    /**
     * phone and phoneAreaCode are stored as separate fields and are never combined within this
     * class.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * authorityType is the bean's value, unchanged. This class assigns no meaning to its numbers.
     */
    public int getAuthorityType() {
        return authorityType;
    }

    public void setAuthorityType(int authorityType) {
        this.authorityType = authorityType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMhrId() {
        return mhrId;
    }

    public void setMhrId(String mhrId) {
        this.mhrId = mhrId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserHeadimageUrl() {
        return userHeadimageUrl;
    }

    public void setUserHeadimageUrl(String userHeadimageUrl) {
        this.userHeadimageUrl = userHeadimageUrl;
    }


}
