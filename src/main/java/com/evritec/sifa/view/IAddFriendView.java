package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserFriend;

import java.util.List;

/**
 *添加关注好友view
 */
public interface IAddFriendView extends BaseView {

    /**
     * pageNumInt, the page loaded, tells whether the list is appended to or replaces the shown one.
     */
    public void setListAdapter(List<UserFriend> userFriendList, int pageNumInt);

    public void loadFinish();

    public void setUserFriendRecommand(List<UserFriend> userFriends, int pageNumInt);

    /**
     * Page numbers let the view decide whether more pages can be loaded.
     */
    public void setPageNum(int loadPage, int totalNum);
}
