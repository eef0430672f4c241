/*
 * Logs a user in by login name and password and routes the view. login builds a UserLoginReq with
 * login type USEPHONE and queues it on the application's user queue. On an OK result, the listener
 * saves the user info, passes the cloud token to loginSuccess, starts the TCP server, closes the
 * screen and opens either the set-phone or the main screen. Transport and server errors go to
 * UserLoginErrorListener, which hides the dialog and shows a password error when the code matches
 * LOGIN_USERPWD_ERROR.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserLoginView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class UserLoginPresenter extends BasePresenter {

    /**
     * Created once in the constructor and shared by every login request that this presenter sends.
     */
    private UserLoginErrorListener myUserLoginErrorListener;

    public UserLoginPresenter(IUserLoginView userLoginView) {
        super(userLoginView);
        // The listener gets the view directly, because as a static nested class it cannot reach
        // the presenter's own view reference.
        myUserLoginErrorListener = new UserLoginErrorListener(TAG,userLoginView);
    }

    public void login(String userName,String pwd){
        UserLoginRequest userLoginRequest = new UserLoginRequest(getUserLoginRequestByPwd(userName,pwd));
        userLoginRequest.setTag(TAG);
        IUserLoginView userLoginView = (IUserLoginView) mBaseView.get();
        if(userLoginView != null){
            userLoginView.getMyApplication().getUserQueue().add(userLoginRequest);
        }
    }

    /**
     * Login type is fixed to USEPHONE, and userName is sent unchanged as the login name.
     */
    private MemberProPuf.UserLoginReq getUserLoginRequestByPwd(String userName,String pwd){
        MemberProPuf.UserLoginReq.Builder builder = MemberProPuf.UserLoginReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.USER_LOGIN));

        MemberProPuf.UserLogin.Builder loginBuilder = MemberProPuf.UserLogin.newBuilder();
        loginBuilder.setPassword(pwd);
        loginBuilder.setLoginName(userName);
        loginBuilder.setLoginType(MemberProPuf.LoginType.USEPHONE);
        builder.setLogin(loginBuilder.build());
        return builder.build();
    }

    final class UserLoginRequest extends UserProtoBufRequest<MemberProPuf.UserLoginReq,MemberProPuf.UserLoginResp> {

        UserLoginRequest(MemberProPuf.UserLoginReq req) {
            super(req,new Response.Listener<MemberProPuf.UserLoginResp>() {
                @Override
                public void onResponse(MemberProPuf.UserLoginResp userLoginResp) {
                    IUserLoginView userLoginView = (IUserLoginView) mBaseView.get();
                    if(userLoginView != null){
                        userLoginView.hideProgressBarDialog();
                        // the response carries the cloud token, so only the result part is logged
                        XLog.d(TAG,"UserLoginRequest.userLoginResp.response=" + (userLoginResp != null ? userLoginResp.getResponse() : null));
                        // A non-OK or missing result only hides the dialog; there is no message
                        // and no navigation here.
                        if(userLoginResp != null && userLoginResp.hasResponse() && userLoginResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK){
                            MemberProPuf.UserInfo userInfo = userLoginResp.getUserInfo();
                            saveUserInfo(userInfo);
                            // The order of steps matters: the user info is saved before the token
                            // is handed on and before getUserPhone is read below, so that check
                            // sees what saveUserInfo stored.
                            loginSuccess(userLoginResp.getRongCloudToken());
                            userLoginView.startTcpSever();
                            userLoginView.finishActivity();
                            // A null or empty stored phone sends the user to set a phone first;
                            // otherwise they go to the main screen.
                            if(getUserPhone() == null || getUserPhone().length() == 0){
                                userLoginView.toSetPhoneActivity();
                            }else{
                                userLoginView.toMainActivity();
                            }
                        }
                    }
                }
            },myUserLoginErrorListener);
            // the request carries the password, so only the login name is logged
            XLog.d(TAG,"UserLoginRequest.request.loginName=" + req.getLogin().getLoginName());
        }

        @Override
        protected Response<MemberProPuf.UserLoginResp> doParse(NetworkResponse networkResponse, Cache.Entry cache) {
            MemberProPuf.UserLoginResp userLoginResp = null;
            Response<MemberProPuf.UserLoginResp> response;
            try {
                // An undecodable body is logged and null is returned instead of a Response.
                userLoginResp = MemberProPuf.UserLoginResp.newBuilder().mergeFrom(networkResponse.data).build();
                response = Response.success(userLoginResp, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }
    }

    /**
     * Extends the shared error handling with login-specific steps, which run before the parent
     * handler.
     */
    private static class UserLoginErrorListener extends MyErrorListener{

        UserLoginErrorListener(String TAG,IUserLoginView baseView) {
            super(TAG,baseView);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            IUserLoginView userLoginView = (IUserLoginView) mBaseView.get();
            if(userLoginView != null){
                userLoginView.hideProgressBarDialog();
                volleyError.printStackTrace();
                if(volleyError instanceof MyError){
                    MyError userLoginError = (MyError)volleyError;
                    // The server code is compared with the ordinal of LOGIN_USERPWD_ERROR; other
                    // MyError codes and other error types show nothing extra here.
                    if(userLoginError.getCode() == BaseAgreementProPuf.ResultCode.LOGIN_USERPWD_ERROR.ordinal()){
                        userLoginView.showUserPwdError();
                    }
                }
            }
            // The parent handler runs for every error, even when the view is gone and the steps
            // above were skipped.
            super.onErrorResponse(volleyError);
        }
    }
}
