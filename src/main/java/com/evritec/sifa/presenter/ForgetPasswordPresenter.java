/*
 * Resets a user's password from a phone number, SMS verification code and new password. It sends
 * one protobuf request on the application's user queue and reports the outcome to the
 * forget-password view. On success the view is sent to login, and a non-OK reply reports failure.
 * Request errors go through one shared error listener that treats one result code apart from the
 * rest.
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
import com.evritec.sifa.view.IForgetPasswordView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class ForgetPasswordPresenter extends UserPresenter {
    /**
     * Built once in the constructor and used as the error listener for every update request this
     * presenter sends.
     */
    private UpdateUserPasswordListener updateUserPasswordListener;

    public ForgetPasswordPresenter(IForgetPasswordView mForgetPasswordView) {
        super(mForgetPasswordView);
        updateUserPasswordListener = new UpdateUserPasswordListener(TAG,mForgetPasswordView);
    }

    /**
     * The request is built and tagged before the view check, but it is queued only while the view
     * is still alive.
     */
    public void getUpdataUserPasswordRequest(String phone, String smsCode, String password){
        UpdateUserPasswordRequest updateUserPasswordRequest = new UpdateUserPasswordRequest(getUpdateUserPasswordReq(phone,smsCode,password));
        updateUserPasswordRequest.setTag(TAG);
        IForgetPasswordView forgetPasswordView = (IForgetPasswordView) mBaseView.get();
        if(forgetPasswordView!=null) {
            forgetPasswordView.getMyApplication().getUserQueue().add(updateUserPasswordRequest);
        }
    }

    private MemberProPuf.UpdateUserPasswordReq getUpdateUserPasswordReq(String phone, String smsCode, String password){
        MemberProPuf.UpdateUserPasswordReq.Builder builder = MemberProPuf.UpdateUserPasswordReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.UPDATE_USER_PASSWORD));
        builder.setPhoneNum(phone);
        builder.setVerifyCode(smsCode);
        builder.setPassword(password);
        // The current user token from UserPresenter is sent along with the phone, code and new
        // password.
        builder.setUserToken(getUserToken());

        return builder.build();
    }
    /**
     * Error listener that hides the progress dialog before anything else, then handles one server
     * result code separately from all other errors.
     */
    private static class UpdateUserPasswordListener extends BasePresenter.MyErrorListener{

        public UpdateUserPasswordListener(String tag, IForgetPasswordView mForgetPasswordView) {
            super(tag, mForgetPasswordView);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            IForgetPasswordView forgetPasswordView = (IForgetPasswordView) mBaseView.get();
            if(forgetPasswordView != null ) {
                forgetPasswordView.hideProgressBarDialog();
                if (volleyError instanceof MyError) {
                    MyError myError = (MyError) volleyError;
                    // The error code is compared with the enum constant's ordinal, so a match
                    // depends on the numeric code equalling the constant's position. On a match
                    // only setPhoneExists runs, and the early return skips the base handling.
                    if (myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST.ordinal()) {
                        forgetPasswordView.setPhoneExists();
                        return;
                    }
                }
                // Every other error, including Volley errors that are not MyError, gets the base
                // listener's handling followed by sendSMSError.
                super.onErrorResponse(volleyError);
                forgetPasswordView.sendSMSError();
            }
        }
    }
    /**
     * An inner class rather than a static one, so its constructor can pass the presenter's shared
     * updateUserPasswordListener to the base request.
     */
    final class UpdateUserPasswordRequest extends UserProtoBufRequest<MemberProPuf.UpdateUserPasswordReq, MemberProPuf.UpdateUserPasswordResp> {

        public UpdateUserPasswordRequest(MemberProPuf.UpdateUserPasswordReq data) {
            super(data, new Response.Listener<MemberProPuf.UpdateUserPasswordResp>() {
                @Override
                public void onResponse(MemberProPuf.UpdateUserPasswordResp updataUserPasswordResp) {
                    IForgetPasswordView forgetPasswordView = (IForgetPasswordView) mBaseView.get();
                    if(forgetPasswordView != null) {
                        forgetPasswordView.hideProgressBarDialog();
                        // A null body, a missing response header or any non-OK code all end in
                        // updatePasswordFail.
                        if (updataUserPasswordResp != null && updataUserPasswordResp.hasResponse() && updataUserPasswordResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            forgetPasswordView.toLoginActivity();
                            // The move to login is requested before the success notice is shown.
                            forgetPasswordView.updatePasswordSucccess();
                        } else {
                            forgetPasswordView.updatePasswordFail();
                        }
                    }
                }
            }, updateUserPasswordListener);
        }

        /**
         * On a protobuf parse failure it prints the trace and returns null instead of a Response;
         * otherwise the parsed reply carries the HTTP cache headers.
         */
        @Override
        protected Response<MemberProPuf.UpdateUserPasswordResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            MemberProPuf.UpdateUserPasswordResp updateUserPasswordResp;
            try {
                updateUserPasswordResp = MemberProPuf.UpdateUserPasswordResp.newBuilder().mergeFrom(response.data).build();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }

            return Response.success(updateUserPasswordResp,
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
