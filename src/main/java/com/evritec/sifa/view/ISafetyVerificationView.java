/*
 * Security-check screen on IUserView: routes to the second step with a phone, to password or phone
 * change, or to login.
 */
package com.evritec.sifa.view;

/**
 *安全验证View接口
 */
public interface ISafetyVerificationView extends IUserView {

    public void hideProgressBarDialog();

    public void toSafetyVerificationSecondStepActivity(String phone);

    public void toUpdateUserPasswordActivity();

    public void toUpdateUsrePhoneActivity();

    public void toLoginActivity();
}
