/*
 * Holds one user's profile as plain fields and is built either empty, then filled through setters,
 * or from a string map handed to BaseModel. Text data, including the various settings, is kept as
 * strings, while counts and a few numeric settings are boxed integers. Only some fields have
 * setters. Every integer getter turns a missing value into 0, while the string getters return
 * whatever is stored, null included.
 */
package com.dorvofen.app.hapu.model;

import com.wm.lib.annotation.Bind;
import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * 登录用户（或他人）的资料；服务器的 userNo 即 userId
 */
public class UserInfo extends BaseModel {
    @Bind("userNo")
    private String userId;
    private String token;
    private String nickName;
    private String headPortrait;
    private String mobile;
    private String sex;
    private String birthday;
    private String personalProfile;
    private String province;
    private String city;
    private String cityName;
    private String background;
    private String cutime;
    private String idCardName;
    private String idCardNo;
    private String wxOpenId;
    private String wxNickName;
    private String alipayNo;
    private String qqOpenId;
    private String qqNickName;
    private String weiboOpenId;
    private String weiboNickName;
    private String commentSettings;
    private String locationSettings;
    private String voiceSettings;
    private String videoSettings;
    private String personalizedRecommendation;
    /**
     * Counts and numeric settings are boxed, so an absent value stays null inside the object; the
     * getters below hide that by returning 0, so a profile without fansNum still reports 0 fans.
     */
    private Integer age;
    private Integer visitorNum;
    private Integer followNum;
    private Integer fansNum;
    private Integer collectionNum;
    private Integer power;
    private Integer electricityQuantity;
    private Integer privateMessageSettings;

    /**
     * Empty profile for filling through setters; every field starts null.
     */
    public UserInfo() {
    }

    /**
     * Builds the profile from a key-value map by passing the map to BaseModel.
     */
    public UserInfo(Map<String, String> m) {
        super(m);
    }

    /**
     * 性别 1 男、2 女
     */
    public String getSexName() {
        // Comparing against the literal first keeps a null sex from throwing: "1" gives 男, "2"
        // gives 女, and null or any other code gives an empty string, so the label can be shown
        // without a check.
        return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * This class has no setter for this field, unlike most of the text fields.
     */
    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPersonalProfile() {
        return personalProfile;
    }

    public void setPersonalProfile(String personalProfile) {
        this.personalProfile = personalProfile;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getCutime() {
        return cutime;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public String getAlipayNo() {
        return alipayNo;
    }

    public void setAlipayNo(String alipayNo) {
        this.alipayNo = alipayNo;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public void setQqNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }

    public String getWeiboOpenId() {
        return weiboOpenId;
    }

    public void setWeiboOpenId(String weiboOpenId) {
        this.weiboOpenId = weiboOpenId;
    }

    public String getWeiboNickName() {
        return weiboNickName;
    }

    public void setWeiboNickName(String weiboNickName) {
        this.weiboNickName = weiboNickName;
    }

    public Integer getAge() {
        // Returning 0 for a missing value lets callers unbox the result without a null check;
        // every integer getter below follows the same pattern.
        return age == null ? 0 : age;
    }

    public Integer getVisitorNum() {
        return visitorNum == null ? 0 : visitorNum;
    }

    public Integer getFollowNum() {
        return followNum == null ? 0 : followNum;
    }

    public Integer getFansNum() {
        return fansNum == null ? 0 : fansNum;
    }

    public Integer getCollectionNum() {
        return collectionNum == null ? 0 : collectionNum;
    }

    public Integer getPower() {
        return power == null ? 0 : power;
    }

    public Integer getElectricityQuantity() {
        return electricityQuantity == null ? 0 : electricityQuantity;
    }

    /**
     * Takes a primitive, so once a quantity is set it can't be reset to null through this setter.
     */
    public void setElectricityQuantity(int electricityQuantity) {
        this.electricityQuantity = electricityQuantity;
    }

    /**
     * A missing private message setting reads as 0, which here can't be told apart from a stored
     * 0.
     */
    public Integer getPrivateMessageSettings() {
        return privateMessageSettings == null ? 0 : privateMessageSettings;
    }
}
