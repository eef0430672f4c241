/*
 * Recommended-friends screen: takes a contact list, redraws it, and ends its loading and refresh
 * indicators.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserFriend;

import java.util.ArrayList;

/**
 * 推荐好友
 */
public interface IRecommendFriendView extends BaseView {

    public void setContactList(ArrayList<UserFriend> contacts);

    public void notifyAdapterData();

    public void onLoadFinish();

    public void stopRefresh();
}
