/*
 * Friend picker screen; it is handed the UserFriend list to choose from.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserFriend;

import java.util.List;

/**
 *选择好友view
 */
public interface ISelectFriendView extends BaseView {

    public void setUserFriendList(List<UserFriend> userFriends);
}
