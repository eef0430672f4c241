/*
 * Friend-list form of the notification-or-friend view, adding a contact list and a redraw of that
 * list.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.beans.UserFriend;

import java.util.ArrayList;

/**
 *我的好友
 */
public interface IMessageFriendView extends INotificationOrFriendView {

    public void setContactList(ArrayList<UserFriend> userFriends);
    public void notifyAdapterContactsData();
}
