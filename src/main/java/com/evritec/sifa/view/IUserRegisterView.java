/*
 * Registration screen on IUserView: routes to phone setup, the main page or login.
 */
package com.evritec.sifa.view;

/**
 *用户注册View之类接口
 */
public interface IUserRegisterView extends IUserView {

    public void toSetPhoneActivity();

    public void toMainActivity();

    public void toLoginActivity(); //跳转登录页面

    public void hideProgressBarDialog();
}
