/*
 * Base for the phone and SMS-code screens: SMS check or send failures, a valid or existing phone,
 * and closing.
 */
package com.evritec.sifa.view;

import com.evritec.sifa.BaseView;

/**
 *用户View接口
 */
public interface IUserView extends BaseView {

    public void checkSMSCodeFail();//验证码错误

    public void setValidPhone(String phone);

    public void setPhoneExists(); //手机号码已存在

    public void finishActivity(); //关闭页面

    public void sendSMSError();//发送验证码失败
}
