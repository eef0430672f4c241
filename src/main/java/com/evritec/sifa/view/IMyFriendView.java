/*
 * My-friends screen; its single callback hands it the UserFriend list to display.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserFriend;

import java.util.List;

/**
 *我的好友View接口
 */
public interface IMyFriendView extends BaseView {

    public void setUserFriendList(List<UserFriend> userFriends);
}
