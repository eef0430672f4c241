package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;
import com.evritec.sifa.beans.UserFriend;

import java.util.List;

/**
 *添加关注好友view
 */
public interface IAddFriendView extends BaseView {

    /**
     * isLoadMore tells whether the list is appended to or replaces the shown one.
     */
    public void setListAdapter(List<UserFriend> userFriendList, int isLoadMore);

    public void loadFinish();

    public void setUserFriendRecommand(List<UserFriend> userFriends, int isLoadMore);

    /**
     * Page numbers let the view decide whether more pages can be loaded.
     */
    public void setPageNum(int totalPage, int curPage);
}
