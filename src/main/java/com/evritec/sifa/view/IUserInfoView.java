/*
 * User-info screen that navigates to friend details or to login.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *用户信息View之类接口
 */
public interface IUserInfoView extends BaseView {

    public void toFriendDetailsActivity();

    public void toLoginActiviy();
}
