/*
 * Password-reset screen: adds to IUserView the reset result, progress-dialog dismissal and a
 * return to login.
 */
package com.evritec.sifa.view;

/**
 *忘记密码View接口
 */
public interface IForgetPasswordView extends IUserView {

    public void hideProgressBarDialog();

    //密码更新失败
    public void updatePasswordFail();

    //密码更新成功
    public void updatePasswordSucccess();

    public void toLoginActivity();
}
