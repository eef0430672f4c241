/*
 * Phone-setting screen on IUserView, adding a main-page jump and progress-dialog dismissal.
 */
package com.evritec.sifa.view;

/**
 *设置手机View接口
 */
public interface ISetPhoneView extends IUserView {

    public void toMainActivity(); //跳转主页面

    public void hideProgressBarDialog();
}
