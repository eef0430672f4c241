/*
 * Drives phone verification-code requests and avatar uploads for user screens. Each verification
 * request is a protobuf message carrying the inherited request header and user token. Each is
 * tagged with TAG and added to the application's user queue, and replies come back through an
 * anonymous success listener plus one of two error listeners. Those error listeners are created
 * once in the constructor and shared by every request. A REGISTE request that succeeds opens
 * FillUserInfoActivity with the token, logo and id the server returned, while a VERIFY success
 * needs no further step here. Avatar uploads skip the queue and hand a file path and an action
 * code to HttpService.
 */
package com.evritec.sifa.presenter;

import android.content.Intent;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.activity.FillUserInfoActivity;
import com.evritec.sifa.services.HttpService;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserView;
import com.evritec.sifa.volley.MyError;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class UserPresenter extends BasePresenter{

    /**
     * Shared by every GetVerifyCodeRequest this presenter builds; it is set in the constructor, so
     * it is ready before any public method can run.
     */
    private GetVerifyCodeListener getVerifyCodeListener;

    /**
     * Shared error listener for every CheckVerifyCodeRequest, set up the same way as
     * getVerifyCodeListener.
     */
    private CheckVerifyCodeListener checkVerifyCodeListener;

    public UserPresenter(IUserView userView) {
        super(userView);
        // Both listeners receive TAG and the view now and choose their handling from the error
        // alone, not from the request that failed.
        getVerifyCodeListener = new GetVerifyCodeListener(TAG, userView);
        checkVerifyCodeListener = new CheckVerifyCodeListener(TAG, userView);
    }

    /**
     * Starts HttpService rather than queueing a Volley request; the service reads the "file" path
     * and actionCode 10 to pick its job, so these keys and the code must match what it expects.
     */
    public void uploadUserIcon(String file){
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("file", file);
        intent.putExtra("actionCode", 10);
        mContext.startService(intent);
    }

    /**
     * Same hand-off as uploadUserIcon, but it adds the token and logo name from the registration
     * step and uses actionCode 15.
     */
    public void uploadUserIconByRegister(String file, String token, String userLogo){
        Intent intent = new Intent();
        intent.setClass(mContext, HttpService.class);
        intent.putExtra("file", file);
        intent.putExtra("token", token);
        intent.putExtra("userLogo", userLogo);
        intent.putExtra("actionCode", 15);
        mContext.startService(intent);
    }

    /**
     * Asks for a VERIFY code; if the view is already gone the request is built but never queued,
     * so nothing is sent.
     */
    public void getVerifyCode(String phone){
        GetVerifyCodeRequest getVerifyCodeRequest = new GetVerifyCodeRequest(getVerifyCodeRequest(phone,
                MemberProPuf.VerifyType.VERIFY));
        getVerifyCodeRequest.setTag(TAG);
        IUserView userView = (IUserView) mBaseView.get();
        if(userView != null ){
            userView.getMyApplication().getUserQueue().add(getVerifyCodeRequest);
        }
    }

    /**
     * Same as getVerifyCode but with REGISTE, which makes a successful reply navigate to
     * FillUserInfoActivity.
     */
    public void getVerifyCodeFromRegister(String phone){
        GetVerifyCodeRequest getVerifyCodeRequest = new GetVerifyCodeRequest(getVerifyCodeRequest(phone,
                MemberProPuf.VerifyType.REGISTE));
        getVerifyCodeRequest.setTag(TAG);
        IUserView userView = (IUserView) mBaseView.get();
        if(userView != null ){
            userView.getMyApplication().getUserQueue().add(getVerifyCodeRequest);
        }
    }

    /**
     * Fills the header from the inherited getRequest with GET_VERIFY_CODE_API and adds the current
     * user token from getUserToken.
     */
    private MemberProPuf.GetVerifyCodeReq getVerifyCodeRequest(String phone, MemberProPuf.VerifyType verifyType) {
        MemberProPuf.GetVerifyCodeReq.Builder builder = MemberProPuf.GetVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.GET_VERIFY_CODE_API));
        builder.setPhoneNum(phone);
        builder.setUserToken(getUserToken());
        builder.setVerifyType(verifyType);
        return builder.build();
    }

    /**
     * Passes the phone and the server's token, logo and id as extras, then closes the current
     * view. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
     */
    public void toFillUserInfoActivity(String phone, String token, String userLogo, String userId){
        Intent intent = new Intent();
        intent.setClass(mContext, FillUserInfoActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("token", token);
        intent.putExtra("userLogo", userLogo);
        intent.putExtra("userId", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        IUserView userView = (IUserView) mBaseView.get();
        if(userView != null){
            userView.finishActivity();
        }
    }

    /**
     * Inner class, so its success listener can reach mBaseView, TAG and toFillUserInfoActivity of
     * this presenter; data is captured so the reply can be matched to the verify type and phone
     * that were sent.
     */
    final class GetVerifyCodeRequest extends UserProtoBufRequest<MemberProPuf.GetVerifyCodeReq, MemberProPuf.GetVerifyCodeResp>{

        public GetVerifyCodeRequest(final MemberProPuf.GetVerifyCodeReq data) {
            super(data, new Response.Listener<MemberProPuf.GetVerifyCodeResp>() {
                @Override
                public void onResponse(MemberProPuf.GetVerifyCodeResp getVerifyCodeResp) {
                    XLog.d(TAG, "GetVerifyCodeRequest.onResponse.getVerifyCodeResp=" + getVerifyCodeResp);
                    // Failure here means a result header is present with a code other than OK; a
                    // reply without a header goes on to the success branch.
                    if (getVerifyCodeResp != null && getVerifyCodeResp.hasResponse() && getVerifyCodeResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK) {
                        IUserView userView = (IUserView) mBaseView.get();
                        if (userView != null) {
                            userView.sendSMSError();
                        }
                    } else if (data.getVerifyType().name().equals(MemberProPuf.VerifyType.REGISTE.name())) {
                        IUserView userView = (IUserView) mBaseView.get();
                        if (userView != null) {
                            // The view is read only to confirm it still exists; the navigation
                            // itself uses mContext.
                            toFillUserInfoActivity(data.getPhoneNum(), getVerifyCodeResp.getQiniuToken(), getVerifyCodeResp.getUserLogoFile(), getVerifyCodeResp.getUserId());
                        }
                    }
                }
            }, getVerifyCodeListener);
            XLog.d(TAG, "GetVerifyCodeRequest.request=" + String.valueOf(request));
        }

        @Override
        protected Response<MemberProPuf.GetVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.GetVerifyCodeResp> retResp = null;
            try {
                retResp = Response.success(MemberProPuf.GetVerifyCodeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return retResp;
        }
    }

    /**
     * Static nested class, so it keeps no reference to the enclosing presenter.
     */
    private static class GetVerifyCodeListener extends MyErrorListener {

        public GetVerifyCodeListener(String tag, IUserView userView) {
            super(tag, userView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof MyError) {
                MyError myError = (MyError) error;
                // Error codes are compared with enum ordinals, so a code must equal the constant's
                // position in ResultCode. A taken phone is reported on its own and returns before
                // the base handling runs.
                if (myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST.ordinal()) {
                    IUserView userView = (IUserView) mBaseView.get();
                    if (userView != null) {
                        userView.setPhoneExists();
                    }
                    return;
                }
            }
            // Every other failure, including errors that are not MyError, runs the base handling
            // first and then reports an SMS send error.
            super.onErrorResponse(error);
            IUserView userView = (IUserView) mBaseView.get();
            if(userView != null) {
                userView.sendSMSError();
            }
        }
    }

    /**
     * Sends the phone and the typed code for checking; as with getVerifyCode, nothing is queued
     * when the view is gone.
     */
    public void checkVerifyCode(String phone, String code){
        CheckVerifyCodeRequest checkVerifyCodeRequest = new CheckVerifyCodeRequest(getCheckVerifyCodeRequest(phone, code));
        checkVerifyCodeRequest.setTag(TAG);
        IUserView userView = (IUserView) mBaseView.get();
        if(userView != null) {
            userView.getMyApplication().getUserQueue().add(checkVerifyCodeRequest);
        }
    }

    private MemberProPuf.CheckVerifyCodeReq getCheckVerifyCodeRequest(String phone, String code) {
        MemberProPuf.CheckVerifyCodeReq.Builder builder = MemberProPuf.CheckVerifyCodeReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.CHECK_VERIFY_CODE_API));
        builder.setPhoneNum(phone);
        builder.setUserToken(getUserToken());
        builder.setVerifyCode(code);
        return builder.build();
    }

    /**
     * Inner class so the success listener can read mBaseView and the captured request data.
     */
    final class CheckVerifyCodeRequest extends UserProtoBufRequest<MemberProPuf.CheckVerifyCodeReq, MemberProPuf.CheckVerifyCodeResp>{

        public CheckVerifyCodeRequest(final MemberProPuf.CheckVerifyCodeReq data) {
            super(data, new Response.Listener<MemberProPuf.CheckVerifyCodeResp>() {
                @Override
                public void onResponse(MemberProPuf.CheckVerifyCodeResp checkVerifyCodeResp) {
                    XLog.d(TAG, "CheckVerifyCodeRequest.onResponse.checkVerifyCodeResp=" + checkVerifyCodeResp);
                    // Only a present header with OK marks the phone as valid; any other reply
                    // leaves the view unchanged.
                    if (checkVerifyCodeResp != null && checkVerifyCodeResp.hasResponse()) {
                        if (checkVerifyCodeResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            IUserView userView = (IUserView) mBaseView.get();
                            if (userView != null) {
                                // The phone comes from the sent request, not from the reply.
                                userView.setValidPhone(data.getPhoneNum());
                            }
                        }
                    }
                }
            }, checkVerifyCodeListener);
            XLog.d(TAG, "CheckVerifyCodeRequest.request=" + String.valueOf(request));
        }

        @Override
        protected Response<MemberProPuf.CheckVerifyCodeResp> doParse(NetworkResponse response, Cache.Entry cache) {
            Response<MemberProPuf.CheckVerifyCodeResp> retResp = null;
            try {
                retResp = Response.success(MemberProPuf.CheckVerifyCodeResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return retResp;
        }
    }

    private class CheckVerifyCodeListener extends MyErrorListener{

        public CheckVerifyCodeListener(String tag, IUserView userView) {
            super(tag, userView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof MyError) {
                MyError myError = (MyError) error;
                // Both handled codes return before super.onErrorResponse, so the base handling
                // runs only for other codes or for errors that are not MyError.
                if(myError.getCode() == BaseAgreementProPuf.ResultCode.REGISTER_PHONE_EXIST.ordinal()) {
                    IUserView userView = (IUserView) mBaseView.get();
                    if(userView != null) {
                        userView.setPhoneExists();
                    }
                    return;
                }else if(myError.getCode() == BaseAgreementProPuf.ResultCode.HANDLE_FAIL.ordinal()){
                    IUserView userView = (IUserView) mBaseView.get();
                    if(userView != null) {
                        userView.checkSMSCodeFail();
                    }
                    return;
                }

            }
            // Fallback: base handling, then the view is told the code check failed.
            super.onErrorResponse(error);
            IUserView userView = (IUserView) mBaseView.get();
            if(userView != null) {
                userView.checkSMSCodeFail();
            }
        }
    }
}
