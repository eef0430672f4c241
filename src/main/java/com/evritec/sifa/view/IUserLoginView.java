/*
 * Login screen: starts the TCP service, shows a password error, opens phone setup or the main
 * page, closes, hides progress.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *用户登录View之类接口
 */
public interface IUserLoginView extends BaseView {

    public void startTcpSever();

    public void showUserPwdError();

    public void toSetPhoneActivity();

    public void toMainActivity();

    public void finishActivity();//关闭页面

    public void hideProgressBarDialog();
}
