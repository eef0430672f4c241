/*
 * Routes a tap on the user entry: signed-out users go to login, signed-in ones go to friend
 * details, and nothing happens once the view is gone.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.IUserInfoView;

public class UserInfoPresenter extends BasePresenter {

    public UserInfoPresenter(IUserInfoView userInfoView) {
        super(userInfoView);
    }

    public void onUserClick(){
        IUserInfoView userInfoView = (IUserInfoView) mBaseView.get();
        if(userInfoView != null){
            if(!isUserLogin()){
                userInfoView.toLoginActiviy();
            }else{
                userInfoView.toFriendDetailsActivity();
            }
        }
    }
}
