/*
 * Loads the user's friends through UserFriendModel, filtered by a search key, and passes the list
 * to the selection view if that view is still present.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.view.ISelectFriendView;

import java.util.List;

/**
 * 选择好友
 */
public class SelectFriendPresenter extends BasePresenter {

    public SelectFriendPresenter(ISelectFriendView mBaseView) {
        super(mBaseView);
    }

    public void loadUserFriendList() {
        loadUserFriendList("");
    }

    public void loadUserFriendList(String userFriendSearchKey) {
        // A new model is created on each call, and its result is fetched directly before the view
        // is looked up.
        List<UserFriend> userFriendList =
                new UserFriendModel(mContext).getBestUserFriendList(userFriendSearchKey);
        ISelectFriendView mISelectFriendView = (ISelectFriendView) mBaseView.get();
        if (mISelectFriendView != null) {
            mISelectFriendView.setUserFriendList(userFriendList);
        }
    }
}
