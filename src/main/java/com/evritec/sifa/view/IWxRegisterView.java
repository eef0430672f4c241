/*
 * WeChat registration screen: routes to the main page, login or phone setup, closes, uploads the
 * avatar from the given wxIcon string, and reports binding failure, success or an existing
 * binding.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *微信注册View接口
 */
public interface IWxRegisterView extends BaseView{

    public void toMainActivity();//跳转主页面

    public void toLoginActivity();//跳转登录页面

    public void toSetPhoneActivity();//跳转设置手机页面

    public void finishActivity();//关闭页面

    public void uploadUserIcon(String wxIcon);//上传用户头像

    public void showBangingWXFailToash();//显示提示框

    public void showBangingWXSuccessToash();

    public void showBangingWXExist();

}
