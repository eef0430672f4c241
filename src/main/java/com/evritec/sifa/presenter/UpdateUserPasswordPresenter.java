/*
 * Sends a password change for the signed-in user and routes the view by the result.
 * updateUserPassword builds the protobuf message in getUpdateUserPasswordReq, wraps it in the
 * inner request type and adds it to the application's user queue. Volley calls doParse to decode
 * the body, and then the listener hides the progress dialog and either reports an error or moves
 * on to login. Transport failures go to updatePhoneCheckUserInfoListener instead of the listener.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.view.ISafetyVerificationView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

public class UpdateUserPasswordPresenter extends SafetyVerificationFirstStepPresenter{

    public UpdateUserPasswordPresenter(ISafetyVerificationView baseView) {
        super(baseView);
    }

    public void updateUserPassword(String password){
        UpdateUserPasswordRequest request = new UpdateUserPasswordRequest(getUpdateUserPasswordReq(password));
        // The tag groups this request with the presenter's other requests, so Volley can cancel
        // them together by tag.
        request.setTag(TAG);
        // The view is read through a reference that can come back null; if the view is gone, the
        // request is built but never queued.
        ISafetyVerificationView safetyVerificationView = (ISafetyVerificationView) mBaseView.get();
        if(safetyVerificationView != null){
            safetyVerificationView.getMyApplication().getUserQueue().add(request);
        }
    }

    private MemberProPuf.UpdateUserPasswordReq getUpdateUserPasswordReq(String password){
        MemberProPuf.UpdateUserPasswordReq.Builder builder = MemberProPuf.UpdateUserPasswordReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.UPDATE_USER_PASSWORD));
        builder.setPassword(password);
        builder.setUserToken(getUserToken());
        // Phone and verify code are sent as empty strings rather than left unset; only the
        // password and the token carry data for this action.
        builder.setPhoneNum("");
        builder.setVerifyCode("");
        return builder.build();
    }

    class UpdateUserPasswordRequest extends UserProtoBufRequest<MemberProPuf.UpdateUserPasswordReq,MemberProPuf.UpdateUserPasswordResp>{

        public UpdateUserPasswordRequest(MemberProPuf.UpdateUserPasswordReq req) {
            super(req, new Response.Listener<MemberProPuf.UpdateUserPasswordResp>() {
                @Override
                public void onResponse(MemberProPuf.UpdateUserPasswordResp updateUserPasswordResp) {
                    ISafetyVerificationView verificationView = (ISafetyVerificationView) mBaseView.get();
                    if(verificationView != null){
                        verificationView.hideProgressBarDialog();
                        // Only an explicit non-OK result code counts as failure; a null response,
                        // or one without a response header, falls to the else branch and leads to
                        // login like a success.
                        if(updateUserPasswordResp != null && updateUserPasswordResp.hasResponse()
                                && updateUserPasswordResp.getResponse().getRetCode() != BaseAgreementProPuf.ResultCode.OK){
                            verificationView.sendSMSError();
                        }else{
                            verificationView.toLoginActivity();
                        }
                    }
                }
            },updatePhoneCheckUserInfoListener);
        }

        @Override
        protected Response<MemberProPuf.UpdateUserPasswordResp> doParse(NetworkResponse networkResponse, Cache.Entry cache) {
            MemberProPuf.UpdateUserPasswordResp updateUserPasswordResp = null;
            Response<MemberProPuf.UpdateUserPasswordResp> response;
            try {
                // A body that fails to decode is logged and null is returned in place of a
                // Response.
                updateUserPasswordResp = MemberProPuf.UpdateUserPasswordResp.newBuilder().mergeFrom(networkResponse.data).build();
                response = Response.success(updateUserPasswordResp, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }
    }
}
