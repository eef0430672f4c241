/*
 * Shows the user's friends read from the local UserFriendModel store, queried by nick name. After
 * the base presenter accepts or refuses a friend request, the list is read again.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.view.IMyFriendView;

import java.util.List;

public class MyFriendPresenter extends BasePresenter {

    public MyFriendPresenter(IMyFriendView mFriendView) {
        super(mFriendView);
    }

    /**
     * The list is read again after the base refusal, so the view shows the local friends as they
     * are after that change.
     */
    @Override
    public void refuseAddFriend(UserFriend userFriend) {
        super.refuseAddFriend(userFriend);
        loadUserFriendList();
    }

    @Override
    public void acceptAddFriend(UserFriend userFriend) {
        super.acceptAddFriend(userFriend);
        loadUserFriendList();
    }

    /**
     * 查询自己的好友列表
     */
    public void loadUserFriendList() {
        // Delegates with an empty nick name string.
        loadUserFriendList("");
    }

    public void loadUserFriendList(String nickName){
        List<UserFriend> userFriends = new UserFriendModel(mContext).getUserFriendList(nickName);
        IMyFriendView mFriendView = (IMyFriendView) mBaseView.get();
        if (mFriendView != null) {
            mFriendView.setUserFriendList(userFriends);
        }
    }

}
