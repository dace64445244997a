/*
 * Holds the user's profile, auth token and two album switches parsed from JSON; tokenEndTime is in
 * seconds.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息
 */
public class UserInfo extends BaseInfo {

    private static final long serialVersionUID = -3875937503010649415L;

    @SerializedName("uid")
    public String uid;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("openid")
    public String openId;

    @SerializedName("unionID")
    public String unionID;

    @SerializedName("token")
    public String token;

    @SerializedName("tokenEndTime")
    public long tokenEndTime;

    /**
     * Starts at 1, so both switches read as open unless the response sets another value.
     */
    @SerializedName("albumGoodSwitch")
    public int albumGoodSwitch = 1;
    @SerializedName("albumCommentSwitch")
    public int albumCommentSwitch = 1;



    public boolean isTokenTimeout() {
        // A zero tokenEndTime never times out. Otherwise the token counts as timed out only once
        // its end is 30 minutes past: end 1000 s times out from 1000000 + 1800000 ms on.
        return tokenEndTime != 0 && tokenEndTime * 1000 <= (System.currentTimeMillis() - 30 * 60 * 1000);
    }
    public boolean isOpenAlbumGoodSwitch() {
        return albumGoodSwitch == 1;
    }
   public boolean isOpenAlbumCommentSwitch() {
        return albumCommentSwitch == 1;
    }

}
