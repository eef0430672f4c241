/*
 * Requests an SMS verification code for registration and reports failures to the view. The request
 * is built with the phone number, token and REGISTE type, then queued on the user queue. A success
 * response with a non-OK code triggers sendSMSError. A Volley error carrying the phone-exists code
 * triggers setPhoneExists instead. Any other error gets BasePresenter's error handling and then
 * sendSMSError.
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
import com.evritec.sifa.view.IUserRegisterView;
import com.evritec.sifa.view.IUserView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf.GetVerifyCodeReq;
import com.evritec.user.api.protobuf.member.MemberProPuf.GetVerifyCodeResp;
import com.evritec.user.api.protobuf.member.MemberProPuf.VerifyType;

public class FillUserInfoPresenter extends UserRegisterPresenter{
    public FillUserInfoPresenter(IUserRegisterView userRegisterView) {
        super(userRegisterView);
    }

    /**
     * Always asks for the REGISTE verify type. The view passed to the constructor must also
     * implement IUserView, or the casts here and in the listener throw ClassCastException.
     */
    @Override
    public void getVerifyCodeFromRegister(String phoneNum) {
        GetVerifyCodeRequest request = new GetVerifyCodeRequest(getVerifyCodeRequest(phoneNum,VerifyType.REGISTE));
        request.setTag(TAG);
        IUserView userView = (IUserView) mBaseView.get();
        if(userView != null) {
            userView.getMyApplication().getUserQueue().add(request);
        }
    }

    private GetVerifyCodeReq getVerifyCodeRequest(String phoneNum,VerifyType verifyType) {
        GetVerifyCodeReq.Builder builder = GetVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_VERIFY_CODE_API));
        builder.setPhoneNum(phoneNum);
        builder.setUserToken(getUserToken());
        builder.setVerifyType(verifyType);
        return builder.build();
    }

    final class GetVerifyCodeRequest extends UserProtoBufRequest<GetVerifyCodeReq,GetVerifyCodeResp>{

        public GetVerifyCodeRequest(GetVerifyCodeReq getVerifyCodeReq) {
            super(getVerifyCodeReq, new Response.Listener<GetVerifyCodeResp>() {
                @Override
                public void onResponse(GetVerifyCodeResp getVerifyCodeResp) {
                    XLog.d(TAG,"GetVerifyCodeRequest.onResponse.getVerifyCodeResp=" + getVerifyCodeResp);
                    // An OK response does nothing here; only a non-OK code, in a response that has
                    // a header, reaches the view.
                    if(getVerifyCodeResp != null && getVerifyCodeResp.hasResponse()) {
                        if(getVerifyCodeResp.getResponse().getRetCode() !=
                                BaseAgreementProPuf.ResultCode.OK) {
                            IUserView userView = (IUserView) mBaseView.get();
                            if(userView!=null){
                                userView.sendSMSError();
                            }
                        }
                    }
                }
            }, new GetVerifyCodeListener(TAG, (IUserView) mBaseView.get()));
            XLog.d(TAG,"GetVerifyCodeRequest.request=" + request);
        }

        @Override
        protected Response<GetVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry entry) {
            Response<GetVerifyCodeResp> success = null;
            try {
                success = Response.success(GetVerifyCodeResp.newBuilder().mergeFrom(response.data).build(),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return success;
        }
    }

    /**
     * Being static, this listener cannot reach the presenter. The mBaseView it uses belongs to the
     * MyErrorListener it extends, not to the enclosing presenter.
     */
    private static class GetVerifyCodeListener extends BasePresenter.MyErrorListener {

        public GetVerifyCodeListener(String TAG, IUserView userView) {
            super(TAG, userView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The MyError code is matched against the ordinal of REGISTER_PHONE_EXIST. A match
            // only marks the phone as taken and returns early, skipping both the base handling and
            // sendSMSError.
            if(error instanceof MyError) {
                MyError myError = (MyError)error;
                if(myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST
                        .ordinal()) {
                    IUserView userView = (IUserView) mBaseView.get();
                    if(userView != null) {
                        userView.setPhoneExists();
                    }
                    return;
                }
            }
            // Every other error, including errors that are not MyError, first gets the base
            // listener's handling, then the view is told the SMS send failed.
            super.onErrorResponse(error);
            IUserView userView = (IUserView) mBaseView.get();
            if(userView != null) {
                userView.sendSMSError();
            }
        }
    }
}
