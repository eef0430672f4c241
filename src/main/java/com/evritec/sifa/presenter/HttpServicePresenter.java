/*
 * Presenter that supplies a shared error listener: for login-related result codes it logs the user
 * out and opens LoginActivity, then always hands the error to the base MyErrorListener handling.
 * The listener is created once in the constructor and returned by the getter. It keeps a reference
 * to this presenter to reach logout() and mContext.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.activity.LoginActivity;
import com.evritec.sifa.view.IHttpServiceView;
import com.evritec.sifa.volley.MyError;

public class HttpServicePresenter extends BasePresenter {

    private UserLoginErrorListener mUserLoginErrorListener = null;

    public HttpServicePresenter(IHttpServiceView iHttpServiceView) {
        super(iHttpServiceView);
        mUserLoginErrorListener = new UserLoginErrorListener(TAG, iHttpServiceView, this);
    }

    public UserLoginErrorListener getUserLoginErrorListener() {
        return mUserLoginErrorListener;
    }

    /**
     * Static nested class, so the presenter is passed in explicitly instead of being reached
     * implicitly.
     */
    public static class UserLoginErrorListener extends MyErrorListener {
        private HttpServicePresenter httpServicePresenter = null;
        UserLoginErrorListener(String tag, IHttpServiceView iHttpServiceView, HttpServicePresenter httpServicePresenter){
            super(tag, iHttpServiceView);
            this.httpServicePresenter = httpServicePresenter;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyError.printStackTrace();
            // 判断 用户要登录
            if (volleyError instanceof MyError) {
                // The error code is compared against enum ordinal values, matching
                // LOGIN_TOKEN_ERROR, USER_NOEXIST or LOGIN_USERPWD_ERROR. Any other code, or an
                // error that is not a MyError, skips the logout.
                MyError myError = (MyError)volleyError;
                // 重新登录 token验证失败，用户名或密码错误
                if (myError.getCode() == BaseAgreementProPuf.ResultCode.LOGIN_TOKEN_ERROR.ordinal()
                        || myError.getCode() == BaseAgreementProPuf.ResultCode.USER_NOEXIST.ordinal()
                        || myError.getCode() == BaseAgreementProPuf.ResultCode.LOGIN_USERPWD_ERROR.ordinal()
                        || myError.getCode() == BaseAgreementProPuf.ResultCode.USER_NOEXIST.ordinal()) {
                    // Logging out happens before the login screen is opened.
                    httpServicePresenter.logout();

                    // 跳转到登录界面
                    Intent intent = new Intent();
                    intent.setClass(httpServicePresenter.mContext, LoginActivity.class);
                    // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    httpServicePresenter.mContext.startActivity(intent);
                }
            }
            // Runs for every error, including after the redirect to login, so the base handling is
            // never skipped.
            super.onErrorResponse(volleyError);
        }
    }

}
