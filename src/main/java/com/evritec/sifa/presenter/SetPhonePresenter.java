/*
 * Binds a phone number to the user's account after SMS verification. getVerifyCodeFromRegister
 * asks the server to send a code of type REGISTE, then getUpdateUserPhone sends the phone, code
 * and password together in one request. Requests are built as protobuf messages, tagged with TAG
 * and added to the application's user queue only while the view is present. A successful bind
 * leads to the main screen. Failures go through UpdateUserPhoneListener, which handles an already
 * registered phone separately from other errors.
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
import com.evritec.sifa.view.ISetPhoneView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class SetPhonePresenter extends UserPresenter {

    /**
     * Error listener for the bind request; GetVerifyCodeRequest creates its own instance instead.
     */
    private UpdateUserPhoneListener updateUserPhoneListener;

    public SetPhonePresenter(ISetPhoneView mISetPhoneView) {
        super(mISetPhoneView);
        updateUserPhoneListener = new UpdateUserPhoneListener(TAG, mISetPhoneView);
    }

    /**
     * Sends a CheckVerifyCodeReq built from all three inputs. The server checks the code and binds
     * the phone in this single call.
     */
    public void getUpdateUserPhone(String userPhone, String smsCode, String userPassword){
        CheckVerifyCodeRequest request = new CheckVerifyCodeRequest(getCheckVerifyCodeReq(userPhone, smsCode, userPassword));
        request.setTag(TAG);
        ISetPhoneView setPhoneView = (ISetPhoneView) mBaseView.get();
        if (setPhoneView != null) {
            setPhoneView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * Uses the CheckVerifyCodeReq message with action WECHAT_BIND_USER_PHONE and also sets the
     * password field, which a plain code check does not fill.
     */
    private MemberProPuf.CheckVerifyCodeReq getCheckVerifyCodeReq(String userPhone, String smsCode, String userPassword) {
        MemberProPuf.CheckVerifyCodeReq.Builder builder = MemberProPuf.CheckVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.WECHAT_BIND_USER_PHONE));
        builder.setPhoneNum(userPhone);
        builder.setVerifyCode(smsCode);
        builder.setPassword(userPassword);
        builder.setUserToken(getUserToken());
        return builder.build();
    }

    /**
     * Static, so it holds no reference to the presenter, only the tag and view handed to
     * MyErrorListener.
     */
    private static class UpdateUserPhoneListener extends BasePresenter.MyErrorListener {

        public UpdateUserPhoneListener(String TAG,ISetPhoneView view) {
            super(TAG,view);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // When the view is gone, nothing happens at all; the base handling is skipped as well.
            ISetPhoneView setPhoneView = (ISetPhoneView) mBaseView.get();
            if (setPhoneView != null) {
                setPhoneView.hideProgressBarDialog();
                if (volleyError instanceof MyError) {
                    MyError myError = (MyError) volleyError;
                    // The server code is compared with the enum ordinal. An already registered
                    // phone is shown as such, and the method returns before the base handling.
                    if (myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST.ordinal()) {
                        setPhoneView.setPhoneExists();
                        return;
                    }
                }
                // For any other error, the base handling runs first and then the view shows an SMS
                // error.
                super.onErrorResponse(volleyError);
                setPhoneView.sendSMSError();
            }
        }
    }

    /**
     * 根据用户注册手机号，获取验证码
     * @param phone
     */
    @Override
    public void getVerifyCodeFromRegister(String phone) {
        // Requests a code of type REGISTE. Its reply listener reports only failures, so a
        // successful send makes no call on the view.
        GetVerifyCodeRequest request = new GetVerifyCodeRequest(getVerifyCodeRequest(phone, MemberProPuf.VerifyType.REGISTE));
        request.setTag(TAG);
        ISetPhoneView userView = (ISetPhoneView) mBaseView.get();
        if (userView != null) {
            userView.getMyApplication().getUserQueue().add(request);
        }
    }

    /**
     * Fills the request header for GET_VERIFY_CODE_API, the phone, the user token and the given
     * verify type.
     */
    private MemberProPuf.GetVerifyCodeReq getVerifyCodeRequest(String phone, MemberProPuf.VerifyType verifyType){
        MemberProPuf.GetVerifyCodeReq.Builder builder = MemberProPuf.GetVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_VERIFY_CODE_API));
        builder.setPhoneNum(phone);
        builder.setUserToken(getUserToken());
        builder.setVerifyType(verifyType);
        return builder.build();
    }


    final class GetVerifyCodeRequest extends UserProtoBufRequest<MemberProPuf.GetVerifyCodeReq, MemberProPuf.GetVerifyCodeResp> {

        public GetVerifyCodeRequest(MemberProPuf.GetVerifyCodeReq data) {
            // The error listener is a new UpdateUserPhoneListener built from the view that is
            // current when the request is created, not the shared field.
            super(data, new Response.Listener<MemberProPuf.GetVerifyCodeResp>() {
                @Override
                public void onResponse(MemberProPuf.GetVerifyCodeResp getVerifyCodeResp) {
                    XLog.d(TAG, "GetVerifyCodeRequest.onResponse.getVerifyCodeResp=" + getVerifyCodeResp);
                    // Only a present reply with a header and a non-OK code is shown as an SMS
                    // error; the progress dialog is not touched here.
                    if (getVerifyCodeResp != null && getVerifyCodeResp.hasResponse() && getVerifyCodeResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK) {
                        ISetPhoneView userView = (ISetPhoneView) mBaseView.get();
                        if (userView != null) {
                            userView.sendSMSError();
                        }
                    }
                }
            }, new UpdateUserPhoneListener(TAG, (ISetPhoneView) mBaseView.get()));
            XLog.d(TAG, "GetVerifyCodeRequest.request.phoneNum=" + data.getPhoneNum());
        }

        @Override
        protected Response<MemberProPuf.GetVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.GetVerifyCodeResp> result = null;
            try {
                // Invalid protobuf bytes give null after the stack trace is printed.
                result = Response.success(MemberProPuf.GetVerifyCodeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 检验验证码Request
     */
    final class CheckVerifyCodeRequest extends UserProtoBufRequest<MemberProPuf.CheckVerifyCodeReq, MemberProPuf.CheckVerifyCodeResp> {

        public CheckVerifyCodeRequest(MemberProPuf.CheckVerifyCodeReq data) {
            super(data, new Response.Listener<MemberProPuf.CheckVerifyCodeResp>() {
                @Override
                public void onResponse(MemberProPuf.CheckVerifyCodeResp response) {
                    ISetPhoneView setPhoneView = (ISetPhoneView) mBaseView.get();
                    if (setPhoneView != null) {
                        setPhoneView.hideProgressBarDialog();
                        // A null reply or one without a header counts as success and opens the
                        // main screen; only a non-OK code shows a code failure.
                        if (response != null && response.hasResponse() && response.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK) {
                            setPhoneView.checkSMSCodeFail();
                        } else {
                            setPhoneView.toMainActivity();
                        }
                    }
                }
            }, updateUserPhoneListener);
        }

        @Override
        protected Response<MemberProPuf.CheckVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.CheckVerifyCodeResp> result = null;
            try {
                // Uses the same decoding as the other requests; a parse failure returns null.
                result = Response.success(MemberProPuf.CheckVerifyCodeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
