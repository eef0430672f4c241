package com.evritec.sifa.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend (or friend request) of the current user; the fields are the columns of
 * tab_user_friend.
 */
public class UserFriend implements Parcelable {
    private String userId;
    private String userNickName;
    /**
     * Logo key; its MD5 is the image cache key.
     */
    private String userLogo;
    /**
     * Avatar download URL.
     */
    private String logo;
    /**
     * MemberProPuf.Sex constant name.
     */
    private String userSex;
    private String userRemark;
    private String userEmail;
    private String userSign;
    /**
     * MemberProPuf.FriendStatus constant name.
     */
    private String status;

    public UserFriend() {
        super();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userNickName);
        dest.writeString(userLogo);
        dest.writeString(logo);
        dest.writeString(userSex);
        dest.writeString(userRemark);
        dest.writeString(userEmail);
        dest.writeString(userSign);
        dest.writeString(status);
    }

    public static final Parcelable.Creator<UserFriend> CREATOR = new Parcelable.Creator<UserFriend>() {
        @Override
        public UserFriend createFromParcel(Parcel in) {
            UserFriend friend = new UserFriend();
            friend.setUserId(in.readString());
            friend.setUserNickName(in.readString());
            friend.setUserLogo(in.readString());
            friend.setLogo(in.readString());
            friend.setUserSex(in.readString());
            friend.setUserRemark(in.readString());
            friend.setUserEmail(in.readString());
            friend.setUserSign(in.readString());
            friend.setStatus(in.readString());
            return friend;
        }

        @Override
        public UserFriend[] newArray(int size) {
            return new UserFriend[size];
        }
    };
}
